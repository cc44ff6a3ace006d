/*
 * Recognises numbered heading lines. parseLine checks one line against a given numbering system
 * and returns its title. startsChapter tries several systems on a line until one yields a heading
 * number. parseLine hands newNumber's array to the numbering system and writes its verdict into
 * the caller's styleName, so both serve as outputs that startsChapter reuses across attempts.
 */
package com.lanreren.reader.common.implement.headingstrategy;

import com.lanreren.util.helpers.StringHelper;

public final class ChapterTitle {

    private ChapterTitle() {
    }

    /**
     * Returns the title, or null for any rejected line. styleName is cleared first. It ends as
     * "heading N" on success, as "toc" when a table-of-contents delimiter rejected the line, and
     * empty otherwise. If validate leaves newNumber at level 1, "  3 Intro" yields "Intro" with
     * "heading 1", while "3Intro" is rejected.
     */
    static CharSequence parseLine(CharSequence line, HeadingNumber oldNumber, HeadingNumber newNumber,
            NumberingSystem nsystem, StringBuilder styleName) {
        final int len = line.length();
        styleName.setLength(0);
        int wsStart = 0;

        while (wsStart < len) {
            switch (line.charAt(wsStart)) {
            case ' ':
            case '\t':
                ++wsStart;
                continue;
            default:
                break;
            }
            break;
        }

        if (wsStart == len) { // empty line
            return null;
        }

        // Stage 0: Read numbering record
        int wsEnd = wsStart;
        while (wsEnd < len && nsystem.isNumberChar(line, wsEnd)) {
            ++wsEnd;
        }

        if (wsStart == wsEnd) { // missing numbering
            return null;
        }

        // Validate the numbering
        boolean isOk = nsystem.validate(line.subSequence(wsStart, wsEnd),
                oldNumber == null ? null : oldNumber.getNumbers(), newNumber.getNumbers());
        if (!isOk) {
            return null;
        }

        // This runs before the title checks, so newNumber keeps nsystem even when the line is
        // rejected further down.
        newNumber.setNumberingSystem(nsystem); // all ok, record the numbering system to new number
        int titleStart = wsEnd;

        // Stage 1: skip whitespace before the title
        while (titleStart < len) {
            switch (line.charAt(titleStart)) {
            case ' ':
            case '\t':
                ++titleStart;
                continue;
            default:
                break;
            }
            break;
        }

        // Only level-1 numbers need whitespace before the title; deeper numbers may run straight
        // into it.
        if (titleStart == wsEnd && newNumber.getLevel() == 1) { // missing space between number and title
            return null;
        }

        if (titleStart == len) { // no title
            return null;
        }

        // title must not start with a character below '0'
        if (line.charAt(titleStart) < '0') {
            return null;
        }

        // title must not start with an en dash
        if (line.charAt(titleStart) == '\u2013') {
            return null;
        }

        // do not match paragraphs; a table of contents delimiter rejects the line
        int i = titleStart;
        // The scan stops at the first control character other than tab, or at the first delimiter
        // match. Either way i stays below len and the line is rejected, so a title is accepted
        // only when the scan reaches the line end.
        scan: while (i < len) {
            if (line.charAt(i) < ' ' && line.charAt(i) != '\t') {
                break;
            }
            for (int k = 0; k < StringHelper.TOC_DELIMITER.length; ++k) {
                if (StringHelper.regionMatches(line, i, StringHelper.TOC_DELIMITER[k], 0, StringHelper.TOC_DELIMITER[k]
                        .length())) {
                    styleName.append("toc");
                    break scan;
                }
            }
            ++i;
        }
        if (i < len) {
            return null;
        }

        styleName.append("heading ").append(newNumber.getLevel());
        return line.subSequence(titleStart, i);
    }

    /**
     * Never returns null. When no system matches the result is empty, so callers test isEmpty.
     */
    public static HeadingNumber startsChapter(String line) {
        HeadingNumber number = new HeadingNumber(line.trim(), NumberingSystem.I);
        if (!number.isEmpty()) {
            return number;
        }
        StringBuilder style = new StringBuilder();
        CharSequence result = parseLine(line, null, number, NumberingSystem.J, style);
        if (result != null) {
            return number;
        }
        result = parseLine(line, null, number, NumberingSystem.K, style);
        if (result != null) {
            return number;
        }
        // A fresh object, so nothing written during the J and K attempts carries into the GRP
        // attempts.
        number = new HeadingNumber(line.trim(), NumberingSystem.GRP);
        if (!number.isEmpty()) {
            return number;
        }
        result = parseLine(line, null, number, NumberingSystem.GRP, style);
        if (result != null) {
            return number;
        }

        // Clears whatever a failed parseLine call may have left in the numbers.
        number.clear();
        return number;
    }

}
