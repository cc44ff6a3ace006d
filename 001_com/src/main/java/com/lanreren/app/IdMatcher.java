/*
 * Checks whether an ID fully matches one fixed pattern made by MatcherFactory. The constructor
 * throws IllegalStateException if the factory returns no matcher.
 */
package com.lanreren.app;

import com.lanreren.util.matchers.AbstractMatcher;
import com.lanreren.util.matchers.MatcherFactory;

public final class IdMatcher {

    private AbstractMatcher matcher;

    public IdMatcher() {
        matcher = MatcherFactory
                .createMatcher(
                        "([A-Z0-9]{2,8}#\\d*)|([A-Z0-9]{2,8}#[A-Z0-9]{0,4})|(([A-Z0-9]{2,8})?(§\\d*)?§[-\\w\\d]?[\\.\\w\\d]*(#\\d*)?)",
                        true)
                .orElseThrow(() -> new IllegalStateException("Unable to create the regular expression"));
    }

    public boolean matches(String id) {
        return matcher.matchWhole(id);
    }
}
