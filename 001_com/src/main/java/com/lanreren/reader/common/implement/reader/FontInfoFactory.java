/*
 * Caches FontInfoImpl objects by the key FontInfoImpl.getID builds, so an equal name, size and
 * style return one shared object. It also parses the comma form that FontInfoImpl.toString writes.
 */
package com.lanreren.reader.common.implement.reader;

import com.lanreren.reader.common.api.FontInfo;

import java.util.HashMap;

public class FontInfoFactory {
    private HashMap<String, FontInfoImpl> fonts = new HashMap<String, FontInfoImpl>();

    /**
     * Null name or negative size gives null; otherwise it keys on a null style and shares entries
     * with the three-argument form.
     */
    public FontInfo createFontInformation(String fontName, float fontSize) {
        if (fontName == null || fontSize < 0f)
            return null;

        String fontId = FontInfoImpl.getID(fontName, fontSize, null);
        FontInfoImpl fontInformation = fonts.get(fontId);
        if (fontInformation == null) {
            fontInformation = new FontInfoImpl(fontName, fontSize);
            fonts.put(fontId, fontInformation);
        }
        return fontInformation;
    }
    
    /**
     * String.split drops trailing empty fields, so "Arial,12," takes the two-part path, "," yields
     * no parts and null, and a lone name gets size -1.
     */
    public FontInfo createFontInformation(String idH) {
        if (idH == null || idH.isEmpty()) return null;
        String[] split = idH.split(",");
        switch (split.length) {
        case 0: return null;
        case 1: return createFontInformation(split[0],-1f, null);
        case 2: return createFontInformation(split[0],Float.parseFloat(split[1]));
        default : return createFontInformation(split[0],Float.parseFloat(split[1]), split[2]);
        }
    }

    /**
     * Unlike the two-argument form, this accepts a negative size.
     */
    public FontInfo createFontInformation(String fontName, float fontSize, String fontStyleName) {
        if (fontName == null)
            return null;

        String fontId = FontInfoImpl.getID(fontName, fontSize, fontStyleName);
        FontInfoImpl fontInformation = fonts.get(fontId);
        if (fontInformation == null) {
            fontInformation = new FontInfoImpl(fontName, fontSize, fontStyleName);
            fonts.put(fontId, fontInformation);
        }
        return fontInformation;
    }

}
