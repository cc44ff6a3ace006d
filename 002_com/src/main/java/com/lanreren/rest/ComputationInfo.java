/*
 * Gson serializes these fields to form the computation status JSON; the percentage fields hold
 * whole numbers.
 */
package com.lanreren.rest;

import java.util.ArrayList;

@SuppressWarnings("unused")
class ComputationInfo {
	boolean isComputed;
	int progress;				// 0-100%

	int requirementCount;
	int requirementErrorCount;
	int coverageRate;			// 0-100%
	int managementRate;			// 0-100%

	String computationTime;

	ArrayList<CoverageStatusInfo> statistics;
}
