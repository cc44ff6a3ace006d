package com.lanreren.parser;

import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.pattern.rule.Matcher2;
import com.lanreren.readers.TextExtractor;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.reader.common.implement.headingstrategy.HeadingNumber;

import java.awt.Image;
import java.io.IOException;

/**
 * Splits a text into lexical tokens using a set of rules
 */
public final class LexicalAnalyzer implements Matcher2 {

    /**
     * All known rules to this analyzer
     */
    private RuleList rules;

    /**
     * Local storage of the pending token
     */
    private LexicalToken pending;

    /**
     * Set when a new line ended the previous scan, so a paragraph break is pending
     */
    private boolean newLinePending;

    /**
     * Rules indexed by their trigger character
     */
    private RuleList[] rulesByChar;

    /**
     * Builds the analyzer from the rules provided for the given file
     * 
     * @throws AppException
     */
    public LexicalAnalyzer(RuleProvider p, ReqFile rf) throws AppException {

        HeadingNumber.setFormat("\u00a7%s", "\u00a7%d\u00a7%s");

        final RuleList ruleSet = p.getRules(rf);

        // initialize sets and group acceptable rules
        this.rules = new RuleList();
        LexicalRule rule;
        for (LexicalRule rule2 : ruleSet) {
            rule2.init(this);
            rule = rule2;

            // rules triggered by '\uffff' are left out
            if (rule.getTriggerChar() != '\uffff') {
                this.rules.add(rule);
            }
        }

        // rules triggered by '\ufffe' are tried for every indexed character
        final RuleList ruleSetTriggeredNL = new RuleList();
        for (LexicalRule rule2 : this.rules) {
            rule = rule2;
            if (rule.getTriggerChar() == '\ufffe') {
                ruleSetTriggeredNL.add(rule);
            }
        }

        // index the rules by trigger character
        this.rulesByChar = new RuleList[256];
        for (char i = 1; i < this.rulesByChar.length; i++) {
            this.rulesByChar[i] = new RuleList(ruleSetTriggeredNL);
            for (LexicalRule rule2 : this.rules) {
                rule = rule2;
                final char triggerChar = rule.getTriggerChar();
                if (triggerChar == i && triggerChar != '\uffff'
                        && triggerChar != '\ufffe') {
                    this.rulesByChar[i].add(rule);
                }
            }
        }

    }

    /**
     * Reads the next token; text found before it is returned first as a paragraph token
     * 
     * @param minParsedChars
     * @return a new LexicalToken instance
     * @throws AppException
     *             for unresolvable conflicts
     * @throws IOException
     */
    final LexicalToken nextToken(ReaderText r, int minParsedChars) throws IOException, AppException {

        LexicalToken lastLtt = null;

        if ((lastLtt = this.pending) != null) {
            // hand out the token kept back behind the previous paragraph
            r.consume(lastLtt.length());
            this.pending = null;
            return lastLtt;
        }

        int offset = 0;

        while (true) {
            final Image i = r.isImage(offset);
            final char currentChar = r.seeChar(offset);

            if (i == null) {
                final RuleList rulesApplicable = rulesFor(currentChar);
                for (int i2 = 0; i2 < rulesApplicable.size(); i2++) {
                    final LexicalRule rule = rulesApplicable.get(i2);
                    LexicalToken lastLttTemp = rule.match(r, offset);
                    if (lastLttTemp == null) {
                        continue;
                    } else if (lastLtt == null) {
                        lastLtt = lastLttTemp;
                    } else // conflict:
                    if (lastLttTemp.getType() == LexicalType.LEXICAL_SECTION) {
                        continue;// merge
                    } else if (lastLtt.getType() == LexicalType.LEXICAL_SECTION) {
                        lastLtt = lastLttTemp; // this one wins
                    } else if (lastLttTemp.getType() == lastLtt.getType()
                            && lastLttTemp.getType() == LexicalType.LEXICAL_COVERAGE) {
                        continue;// merge
                    } else {

                        // detect a conflict in versions
                        boolean versionConflict1 = lastLttTemp.getType().equals(LexicalType.LEXICAL_VERSION_STAT)
                                && lastLtt.getType().equals(LexicalType.LEXICAL_VERSION_COVER);
                        boolean versionConflict2 = lastLttTemp.getType().equals(LexicalType.LEXICAL_VERSION_COVER)
                                && lastLtt.getType().equals(LexicalType.LEXICAL_VERSION_STAT);

                        if (versionConflict1) {
                            lastLtt = ExpectedCodeChecker.isExpectedCode(minParsedChars) ? lastLtt : lastLttTemp;
                        } else if (versionConflict2) {
                            lastLtt = ExpectedCodeChecker.isExpectedCode(minParsedChars) ? lastLttTemp : lastLtt;
                        } else {

                            // detect a conflict in statements: the longer first word extending the other wins
                            String firstLastLttWord = null;
                            if (lastLttTemp.getReference() == null) {
                                final String array = lastLttTemp.getRaw();
                                String[] s;
                                if (array != null && (s = array.split("[\t ]")) != null && s.length > 0) {
                                    firstLastLttWord = s[0];
                                }
                            } else {
                                firstLastLttWord = lastLttTemp.getReference().getName();
                            }

                            String firstLastLttLMessy = null;
                            if (lastLtt.getReference() == null) {
                                final String array = lastLtt.getRaw();
                                String[] s;
                                if (array != null && (s = array.split("[\t ]")) != null && s.length > 0) {
                                    firstLastLttLMessy = s[0];
                                }
                            } else {
                                firstLastLttLMessy = lastLtt.getReference().getName();
                            }

                            LexicalToken ltt = null;
                            if (firstLastLttWord != null && firstLastLttLMessy != null) {
                                if (firstLastLttWord.length() > firstLastLttLMessy.length()
                                        && firstLastLttWord.startsWith(firstLastLttLMessy)) {
                                    ltt = lastLttTemp;
                                } else if (firstLastLttLMessy.length() > firstLastLttWord.length()
                                        && firstLastLttLMessy.startsWith(firstLastLttWord)) {
                                    ltt = lastLtt;
                                }
                            }
                            if (ltt == null) {
                                r.setRegionToLine(offset);
                                throw new AppException(ErrorCode.E09, r.toString() + "...",
                                        lastLttTemp.toString(), lastLtt.toString());
                            }
                            lastLtt = ltt;
                        }
                    }
                }
            }

            // stop on a token or at the end of the text
            if (lastLtt != null || currentChar == '\uffff') {
                break;
            } else if (currentChar == '\u0007') {
                offset++;
                break;
            } else if (r.isNewLine(offset) && !this.newLinePending) {
                this.newLinePending = true;
                break;
            } else {
                this.newLinePending = false;
                offset++;
                continue;
            }
        }

        assert this.pending == null;
        if (offset > 0 || this.newLinePending) {// = if there is a paragraph pending
            this.pending = lastLtt;
            lastLtt = new LexicalToken(r.getPosition(), LexicalType.LEXICAL_PARAGRAPH);
            if (offset > 0) {
                TextExtractor.appendText(r, 0, offset, lastLtt.getText(), false, true);
                r.consume(offset);
            }
        } else {
            // consume the matched token
            if (lastLtt != null) {
                r.consume(lastLtt.length());
            }
        }

        return lastLtt;
    }

    /**
     * 
     * @param currentChar
     * @return the rules that may match at the given character
     */
    private RuleList rulesFor(final char currentChar) {

        if (currentChar > 0 && currentChar <= 255) {
            return this.rulesByChar[currentChar];
        } else {
            return this.rules; // characters outside the index use all rules
        }

    }

    @Override
    public final boolean matches(ReaderText r, int offset) throws IOException, AppException {
        final RuleList applicableRuleList = rulesFor(r.seeChar(offset));
        for (int i2 = 0; i2 < applicableRuleList.size(); i2++) {
            final LexicalRule rule = applicableRuleList.get(i2);
            if (rule.matches(r, offset)) {
                return true;
            }
        }
        return false;

    }
}
