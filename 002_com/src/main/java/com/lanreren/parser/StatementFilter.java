package com.lanreren.parser;

import com.lanreren.core.ReqProject;
import com.lanreren.persistence.StringRecord;
import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.FontInfo;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.util.project.ObjectContainerMemory;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;

/**
 * Filters statements by position, title and style name.
 * Instantiated from project's statement filter properties
 *
 * Filters are string patterns with ? and *
 */
public class StatementFilter
{
    // filter chapter position (some string patterns)
    private ObjectContainerMemory<StringRecord> positionPatterns;
    // filter chapter title (some string patterns)
    private ObjectContainerMemory<StringRecord> textPatterns;
    // filter doc style name (some string patterns)
    private ObjectContainerMemory<StringRecord> stylePatterns;

    /**
     * Pattern lists are taken from the project once, when the filter is built.
     */
    public StatementFilter(final ReqProject project)
    {
        try {
            this.positionPatterns = (ObjectContainerMemory<StringRecord>) project.getPositionFilters().clone();
            this.textPatterns = (ObjectContainerMemory<StringRecord>) project.getTitleFilters().clone();
            this.stylePatterns = (ObjectContainerMemory<StringRecord>) project.getStyleNameFilters().clone();
        } catch (CloneNotSupportedException e) {
            assert(false);
            this.positionPatterns = null;
            this.textPatterns = null;
            this.stylePatterns = null;
        }
    }

    /**
     * Verify statement Position
     * @return true if given Position matches one of the positions
     */
    public final boolean matchesPosition(final PositionInterface position)
    {
        // Positions without a file or without position text never match.
        if (position == null || position.getFile() == null)
            return false;
        String posInFile = position.getPosInFile();
        if (posInFile == null || posInFile.isEmpty())
            return false;
        // Patterns are matched against file name, space, position. For example, "spec.doc 2.1"
        // matches "spec.doc 2.*". Matching is case-sensitive and must cover the whole string.
        String value = new StringBuilder(256).append(position.getFile().getName()).append(' ').append(posInFile).toString();
        for (int i = 0; i < positionPatterns.size(); ++i) {
            if (FilenameUtils.wildcardMatch(value, positionPatterns.get(i).getValue(), IOCase.SENSITIVE))
                return true;
        }
        return false;
    }

    /**
     * Verify statement title
     * @return true if given text matches to one of titles
     */
    public final boolean matchesText(final String text)
    {
        // Null or empty titles never match; "Table of*" matches "Table of contents" but not "table
        // of contents".
        if (text != null && !text.isEmpty()) {
            for (int i = 0; i < textPatterns.size(); ++i) {
                if (FilenameUtils.wildcardMatch(text, textPatterns.get(i).getValue(), IOCase.SENSITIVE))
                    return true;
            }
        }
        return false;
    }

    /**
     * Verify statement style
     * @return true if given style name matches to one of style names
     */
    public final boolean matchesStyleName(String styleName)
    {
        // The same style patterns also serve matchesFontStyle.
        if (styleName != null && !styleName.isEmpty()) {
            for (int i = 0; i < stylePatterns.size(); ++i) {
                if (FilenameUtils.wildcardMatch(styleName, stylePatterns.get(i).getValue(), IOCase.SENSITIVE))
                    return true;
            }
        }
        return false;
    }

    /**
     * @param info - character
     * @return - true if character belong to style, which name matches one of
     * the styleNameFilters.
     */
    public final boolean matchesFontStyle(CharInfo info)
    {
        // Characters without font info or style name never match; info itself must not be null.
        FontInfo fi = info.getFontInfo();
        if (fi != null) {
            String name = fi.getFontStyleName();
            if (name != null)
                return matchesStyleName(name);
        }
        return false;
    }
}
