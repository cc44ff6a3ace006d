/*
 * Describes a font as a name, a size rounded to the nearest half point, and an optional style
 * name, all fixed at construction. equals compares name, doubled size and style, and hashCode
 * returns the hash of the getID key computed once in the constructor, so instances can serve as
 * keys, as FontInfoFactory uses them.
 */
package com.lanreren.reader.common.implement.reader;

import com.lanreren.reader.common.api.FontInfo;

public final class FontInfoImpl implements FontInfo {
    private String fontName;
    private transient float fontSize;
    private int fontSizeInt;
    private transient int hashCode;
    private String fontStyleName;

    FontInfoImpl( String fontName, float fontSize) {
        this.fontName = fontName;
        // Rounds to half points: 12.3 gives round(24.6) = 25, so fontSizeInt is 25 and fontSize
        // 12.5, while 12.2 gives 24 and 12.0.
        int size2 = Math.round(fontSize * 2);
        fontSizeInt = size2;
        this.fontSize = size2 / 2f;
        hashCode = getID(this.fontName, this.fontSize, null).hashCode();
    }

    FontInfoImpl(String fontName, float fontSize, String fontStyleName)  {
        this.fontName = fontName;
        int size2 = Math.round(fontSize * 2);
        fontSizeInt = size2;
        this.fontSize = size2 / 2f;
        this.fontStyleName = fontStyleName;
        hashCode = getID(this.fontName, this.fontSize, fontStyleName).hashCode();
    }

    public String getFontName() {
        return fontName;
    }

    public float getFontSize() {
        return fontSize;
    }

    @Override
    public int hashCode() {
        return this.hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof FontInfoImpl))
            return false;
        FontInfoImpl other = (FontInfoImpl) obj;
        if (this.fontName == null) {
            if (other.fontName != null)
                return false;
        } else if (!this.fontName.equals(other.fontName))
            return false;
        // Compares the doubled int size, so any two sizes that round to the same half point are
        // equal.
        if (fontSizeInt != other.fontSizeInt)
            return false;
        if (this.fontStyleName == null) {
            if (other.fontStyleName != null)
                return false;
        } else if (!this.fontStyleName.equals(other.fontStyleName))
            return false;
        return true; 
    }

    /**
     * Builds a key from the name's chars, one char holding the doubled rounded size, then the
     * style chars, with style chars added only while the key is under 256 chars. A null style adds
     * nothing, so it yields the same key as an empty style.
     */
    public static String getID(String fontName, float fontSize, String fontStyleName) {
        char[] chars = new char[256];
        int length = fontName.length();
        fontName.getChars(0, length, chars, 0);
        chars[length++] = (char) Math.round(fontSize * 2f);
        if (fontStyleName != null) {
            for (int k = 0; k < fontStyleName.length() && length < chars.length; k++) {
                chars[length++] = fontStyleName.charAt(k);
            }
        }
        return String.valueOf(chars,0,length);
    }

    /**
     * Writes "name,size,style", adding .5 for an odd doubled size: 25 with no style gives
     * "Arial,12.5,". A negative size leaves the size field empty.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder(128).append(fontName);

        if (fontSizeInt>=0) {
            if ((fontSizeInt&1)==0) {
                sb.append(',').append(fontSizeInt/2);
            }else {
                sb.append(',').append(fontSizeInt/2).append(".5");
            }
        }else {
            sb.append(',');
        }

        sb.append(',');
        if (fontStyleName!=null&&!fontStyleName.isEmpty()) {
            sb.append(fontStyleName);
        }
        return sb.toString();
    }

    @Override
    public int getFontSizex2() {
        return fontSizeInt;
    }

    @Override
    public String getFontStyleName() {
        return fontStyleName;
    }
}
