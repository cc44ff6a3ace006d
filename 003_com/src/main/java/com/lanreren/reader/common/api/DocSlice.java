/*
 * Gives read access to a sequence of CharInfo entries, one per character, with images, fonts and
 * text-unit boundaries looked up by index. The static freeze and empty factories hand construction
 * to implementation classes. The dump helpers walk every index through getCharInfoAt and write a
 * JSON-like text per character for logging, while getStyleName reads only the first character's
 * font.
 */
package com.lanreren.reader.common.api;

import com.lanreren.reader.common.implement.reader.DocSliceEmpty;
import com.lanreren.reader.common.implement.reader.DocSliceStoreImpl;

import java.awt.Image;
import java.io.IOException;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;
import org.slf4j.LoggerFactory;

@NullMarked
public interface DocSlice {

    char IMAGE_MARKER = '▧';

    /**
     * Any IOException raised while reading the raw slice propagates to the caller.
     */
    static DocSlice freeze(DocSlice raw) throws IOException {
        return DocSliceStoreImpl.freeze(raw);
    }

    static DocSlice empty() {
        return DocSliceEmpty.instance();
    }

    default String dump() {
        // Capacity guesses 96 chars per character plus 64 for the wrapper; for length 10 that is
        // 1024, and the builder grows if the guess is short.
        StringBuilder strb = new StringBuilder(length() * 96 + 64);
        // A two-character frozen slice starts as {"length":2,"frozen":true,"chars":[ and each
        // character adds one object to the array.
        strb.append("{\"length\":").append(length()).append(",\"frozen\":").append(isFrozen()).append(",\"chars\":[");
        for (int pos = 0; pos < length(); pos++) {
            // A comma goes before every entry except the first, so the array stays well formed.
            if (pos > 0)
                strb.append(',');
            appendCharDump(strb, pos, getCharInfoAt(pos));
        }
        strb.append("]}");
        return strb.toString();
    }

    default void dumpToLog(boolean asError) {
        // dump() is evaluated before the logger call, so the full text is built whichever level is
        // enabled.
        if (asError)
            LoggerFactory.getLogger(DocSlice.class).error("DocSlice dump: {}", dump());
        else
            LoggerFactory.getLogger(DocSlice.class).debug("DocSlice dump: {}", dump());
    }

    private static void appendCharDump(StringBuilder strb, int pos, CharInfo info) {
        strb.append("{\"i\":").append(pos).append(",\"c\":\"");
        appendJsonEscaped(strb, String.valueOf(info.getCharacter()));
        // The numeric UTF-16 code unit keeps control and marker characters identifiable even when
        // the escaped "c" value is hard to read.
        strb.append("\",\"u\":").append((int) info.getCharacter());
        appendFlags(strb, info);
        appendFont(strb, info.getFontInfo());
        if (info.getImage() != null)
            strb.append(",\"image\":true");
        strb.append('}');
    }

    private static void appendFlags(StringBuilder strb, CharInfo info) {
        // With no flag set the whole "flags" key is left out rather than written as an empty
        // array.
        if (!(info.isNewLine() || info.isNewCell() || info.isSameCell() || info.isNewBullet() || info.isNewSection()))
            return;
        strb.append(",\"flags\":[");
        // Despite its name, first means "a name was already written": it starts false and becomes
        // true after the first name, so later names get a leading comma; newLine plus newBullet
        // gives ["newLine","newBullet"].
        boolean first = false;
        first = appendFlag(strb, first, info.isNewLine(), "newLine");
        first = appendFlag(strb, first, info.isNewCell(), "newCell");
        first = appendFlag(strb, first, info.isSameCell(), "sameCell");
        first = appendFlag(strb, first, info.isNewBullet(), "newBullet");
        appendFlag(strb, first, info.isNewSection(), "newSection");
        strb.append(']');
    }

    /**
     * Returns the updated "already written" state, unchanged when this flag is off.
     */
    private static boolean appendFlag(StringBuilder strb, boolean first, boolean flag, String name) {
        if (!flag)
            return first;
        if (first)
            strb.append(',');
        strb.append('"').append(name).append('"');
        return true;
    }

    private static void appendFont(StringBuilder strb, @Nullable FontInfo font) {
        // A missing font leaves the "font" key out entirely.
        if (font == null)
            return;
        strb.append(",\"font\":{\"name\":\"");
        appendJsonEscaped(strb, font.getFontName());
        // size2 is written exactly as getFontSizex2 returns it, with no scaling.
        strb.append("\",\"size2\":").append(font.getFontSizex2()).append(",\"style\":\"");
        appendJsonEscaped(strb, font.getFontStyleName());
        strb.append("\"}");
    }

    private static void appendJsonEscaped(StringBuilder strb, @Nullable String text) {
        // The caller has already opened a quote, so a null name or style shows up as the string
        // "null", not a JSON null.
        if (text == null) {
            strb.append("null");
            return;
        }
        for (int pos = 0; pos < text.length(); pos++)
            appendJsonEscaped(strb, text.charAt(pos));
    }

    private static void appendJsonEscaped(StringBuilder strb, char value) {
        switch (value) {
            case '\\' -> strb.append("\\\\");
            case '"' -> strb.append("\\\"");
            case '\b' -> strb.append("\\b");
            case '\f' -> strb.append("\\f");
            case '\n' -> strb.append("\\n");
            case '\r' -> strb.append("\\r");
            case '\t' -> strb.append("\\t");
            default -> {
                if (value < 0x20)
                    strb.append(String.format("\\u%04x", (int) value));
                else
                    strb.append(value);
            }
        }
    }

    int length();

    @Nullable
    Image getImageAt(int pos);

    int indexOfFirstImage();

    CharInfo getCharInfoAt(int location);

    @Nullable
    FontInfo getFontAt(int loc) throws IOException;

    boolean isNewTextUnit(int location) throws IOException;

    boolean isFrozen();

    /**
     * @return style name of the font of the first character, or {@code null} if there is none
     */
    @SuppressWarnings("null")
    default @Nullable String getStyleName() {
        // An empty slice has no first character, so null is returned before getCharInfoAt(0) is
        // called.
        var len = length();
        if (len == 0)
            return null;
        CharInfo firstCharInfo = getCharInfoAt(0);
        // Either a null entry or a null font for the first character gives null.
        if (firstCharInfo != null) {
            FontInfo font = firstCharInfo.getFontInfo();
            if (font != null)
                return font.getFontStyleName();
        }
        return null;
    }
}
