/*
 * Holds the running sums and counts filled in by Analysis.runAnalysis.
 */
package com.lanreren.analysis;

final class Tally {
    float managementSum;
    float coverageSum;
    int coverageCount;
    int total;
    int errorCount;
}
