package com.lanreren.app;

/**
 * Matching mode of a property
 */
enum MatchMode {
    /**
     * Returned per property by StandardProperties.getMatchMode. NONE is the default for any
     * property not listed there.
     */
    NONE, WILCARD_ALWAYS, WILDCARD_OR_REGEX
};
