/*
 * Matches whole requirement IDs against the project's REQ_PREFIX pattern. The OPTION_ADVREGEXP
 * flag is passed to MatcherFactory with the pattern, and the source text is kept for display. The
 * pattern is fixed when the object is built, and the constructor throws IllegalStateException if
 * no matcher can be created.
 */
package com.lanreren.app;

import com.lanreren.util.matchers.AbstractMatcher;
import com.lanreren.util.matchers.MatcherFactory;

public final class ReqRegex {

    private String regexSource;
    private AbstractMatcher regex;

    public ReqRegex(ReqProject reqModel) {
        this.regexSource = reqModel.getString2(StandardProperties.reqPrefix);

        boolean isAdvanced = reqModel.getBoolean2(StandardProperties.optionAdvRegexp);
        this.regex = MatcherFactory.createMatcher(this.regexSource, isAdvanced)
                .orElseThrow(() -> new IllegalStateException("Unable to create the regular expression"));
    }

    public boolean matches(String id) {
        return regex.matchWhole(id);
    }

    public String getRegexSource() {
        return regexSource;
    }

}
