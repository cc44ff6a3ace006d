package com.lanreren.reader.common.implement.reader;

import com.lanreren.reader.common.api.FontInfo;

/**
 * Information about a font.
 *
 * @param fontName font family name.
 * @param fontSizex2 font size multiplied by 2.
 * @param fontStyleName font style, or null when it's unavailable.
 */
public record FontInfoImpl(String fontName, int fontSizex2, String fontStyleName) implements FontInfo {
    /**
     * Creates new font information.
     *
     * @param fontName font family name.
     * @param fontSize font size.
     */
    FontInfoImpl(String fontName, float fontSize) {
        // Size is kept doubled and rounded, so only half points survive. 10.3 becomes 21 and reads
        // back as 10.5.
        this(fontName, Math.round(fontSize * 2), null);
    }

    /**
     * Creates new font information.
     * @param fontName font family name.
     * @param fontSize font size.
     * @param fontStyleName font style.
     */
    FontInfoImpl(String fontName, float fontSize, String fontStyleName) {
        this(fontName, Math.round(fontSize * 2), fontStyleName);
    }

    @Override
    public String getFontName() {
        return fontName;
    }

    @Override
    public float getFontSize() {
        // Halving restores the .5 steps, so 25 becomes 12.5.
        return fontSizex2 / 2f;
    }

    /**
     * Key is the name chars, one char holding the doubled size, then the style chars. ("Arial",
     * 12, "Bold") gives "Arial" + (char) 24 + "Bold", 10 chars. Names over 255 chars do not fit
     * the 256-char buffer, and the style is cut to fit.
     */
    public static String getID(String fontName, float fontSize, String fontStyleName) {
        char[] buffer = new char[256];
        int length = fontName.length();
        fontName.getChars(0, length, buffer, 0);
        buffer[length++] = (char) Math.round(fontSize * 2);
        if (fontStyleName != null) {
            for (int i = 0; i < fontStyleName.length() && length < buffer.length; i++) {
                buffer[length++] = fontStyleName.charAt(i);
            }
        }
        return String.valueOf(buffer, 0, length);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128)
                .append(fontName);
        if (fontSizex2 >= 0) {
            // An odd doubled size means a .5 fraction, so 25 prints "12.5". A negative size prints
            // nothing, giving "name,,style".
            if ((fontSizex2 & 1) == 0) {
                sb.append(',').append(fontSizex2 / 2);
            } else {
                sb.append(',').append(fontSizex2 / 2).append(".5");
            }
        } else {
            sb.append(',');
        }
        sb.append(',');
        if (fontStyleName != null && !fontStyleName.isEmpty()) {
            sb.append(fontStyleName);
        }
        return sb.toString();
    }

    @Override
    public int getFontSizex2() {
        return fontSizex2;
    }

    @Override
    public String getFontStyleName() {
        return fontStyleName;
    }
}
