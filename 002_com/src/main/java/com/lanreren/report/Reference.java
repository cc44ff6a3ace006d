package com.lanreren.report;

/**
 * A local or on-line link.
 *
 */
public interface Reference {

}
