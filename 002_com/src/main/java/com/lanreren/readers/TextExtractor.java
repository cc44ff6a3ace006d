package com.lanreren.readers;

import com.lanreren.data.OutFactory;
import com.lanreren.data.outapi.StringExtMutable;
import com.lanreren.reader.common.api.FontInfo;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.util.DigestImage;
import com.lanreren.util.helpers.StringHelper;

import java.io.IOException;

public class TextExtractor {

    /**
     * Returns a requirement-mutable populated with contents of an element, and sets its 'style' according to the style
     * of the first character in this element
     * 
     * @param reader
     *            reader from which the text is extracted
     * @param start
     *            start index, relative to the reader's region
     * @param end
     *            end index (exclusive), relative to the reader's region
     * @param trim
     *            whether leading and trailing blanks are skipped
     * @return a stylable char sequence containing the text
     * @throws IOException
     */
    public static StringExtMutable extractText(ReaderText reader, int start, int end, boolean trim) throws IOException {
        final int offset = reader.getRegionStartIndex();
        start += offset;
        // end becomes inclusive and absolute. For example, start 2 and end 5 with a region start
        // of 10 gives 12..14.
        end -= 1;
        end += offset;

        if (trim) {
            for (; start <= end; start++) {
                // An image counts as content even on a blank character.
                if (!StringHelper.isBlank(reader.seeChar(start)) || reader.isImage(start) != null) {
                    break;
                }
            }
            for (; end > 0; end--) {
                if (!StringHelper.isBlank(reader.seeChar(end)) || reader.isImage(end) != null) {
                    break;
                }
            }
        }
        // An empty or all-blank range yields an empty string with no style.
        if (end < start) {
            return OutFactory.getInstance().createStringExt();
        } else {
            final StringExtMutable res = OutFactory.getInstance().createStringExt(reader.extract(start, end + 1));
            // The style comes from the first character kept after trimming.
            final FontInfo fi = reader.getCharInfoAt(start).getFontInfo();
            if (fi != null) {
                res.setStyleName(fi.getFontStyleName());
            }
            return res;
        }
    }

    /**
     * Adds text from an element to an existing mutable and sets its 'style' according to the style of the first
     * character in this element
     */
    public static void appendText(ReaderText reader, int start, int end, StringExtMutable mutable, boolean trim,
            boolean newSectionMatters) throws IOException {

        // the destination must be empty
        assert mutable.length() == 0;

        // Unlike extractText, these indexes are not shifted by the region start. to is inclusive.
        int from = start;
        int to = end - 1;
        if (trim) {
            while (from <= to && StringHelper.isBlank(reader.seeChar(from)) && reader.isImage(from) == null) {
                from++;
            }
            while (to > 0 && StringHelper.isBlank(reader.seeChar(to)) && reader.isImage(to) == null) {
                to--;
            }
        }
        if (to < from) {
            // An empty or all-blank range leaves the mutable empty and its style unset.
            return;
        }

        /*
         * Consider each character separately
         */
        reader.forEachCharacter(from, to + 1, (info, nextInfo) -> {
            final char c = info.getCharacter();
            if (info.isNewSection() || info.isNewLine()) {
                // A break at the very start is written only when newSectionMatters is set. Later
                // breaks are always written.
                if (newSectionMatters || mutable.length() > 0) {
                    mutable.append('\n');
                }
            } else if (info.isNewCell()) {
                mutable.append('\t');
            }
            if (info.isNewBullet() && nextInfo != null) {
                // A bullet marker is added only when StringHelper.isBullet finds none in the text.
                // The last character has no nextInfo and never gets one.
                if (!StringHelper.isBullet(c, nextInfo.getCharacter())) { // ignore contents bullets
                    mutable.append('\u2022').append(' ');
                }
            }

            // consider this character
            mutable.append(c);
            // add the image if any
            if (info.getImage() != null) {
                mutable.append(new DigestImage(info.getImage()));
            }
        });

        // The style is taken at start, even when trimming moved from past it.
        FontInfo fi = reader.getCharInfoAt(start).getFontInfo();
        if (fi != null) {
            mutable.setStyleName(fi.getFontStyleName());
        }
    }
}
