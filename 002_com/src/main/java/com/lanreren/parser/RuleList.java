/*
 * Ordered rule list; the copy constructor seeds per-character lists with shared rules.
 */
package com.lanreren.parser;

import java.util.ArrayList;

/**
 * List of lexical rules
 */
public final class RuleList extends ArrayList<LexicalRule> {

    public RuleList(RuleList rs) {
        super(rs);
    }

    public RuleList() {
        super();
    }

}
