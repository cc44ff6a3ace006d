package com.lanreren.reader.common.implement.reader;

import com.lanreren.reader.common.api.FontInfo;

import java.util.HashMap;

/**
 * A factory to produce FontInformation objects, using a flyweight pattern. The number of FontInformation objects must be limited, as much as possible, and FontInformation object must be reused, to have the object easily comparable.
 *
 */
public class FontInfoFactory {
	/**
	 * Keyed by FontInfoImpl.getID, so equal name, half-point size and style always yield the same
	 * instance, and instances can be compared by identity.
	 */
	private HashMap<String,FontInfoImpl> fonts= new HashMap<String, FontInfoImpl>();
	/**
	 * Create or return FontInfo
	 * @param _strFontName
	 * @param _fFontSize
	 * @return the shared FontInfo, or null if the name is null or the size is negative
	 */
	public FontInfo createFontInformation(String _strFontName, float _fFontSize) {
		// Unlike the three-argument form, this one refuses a negative size.
		if (_strFontName == null || _fFontSize<0)
			return null;
		
		FontInfoImpl fontInfo = null;
		// A null style gives the same key as the three-argument form with a null style, so both
		// forms share instances.
		String strID = FontInfoImpl.getID(_strFontName, _fFontSize, null);
		fontInfo = fonts.get(strID);
		if(fontInfo==null){
			fontInfo = new FontInfoImpl(_strFontName, _fFontSize);
			fonts.put(strID, fontInfo);
		}
		return fontInfo;
	}
	
	
	/**
	 * Creates a font w/ given name, size and style, delimited by comma.
	 * @param fontNameAndSize A string, composed of font name, font size and optionally style name, delimited by comma. Example:'Times New Roman' or 'Arial,9' or 'Arial,9.5' etc
	 * @return FontInfo
	 */
	public FontInfo createFontInformation(String fontNameAndSize){
		String[] sAry = null;
		if (fontNameAndSize==null|| fontNameAndSize.isEmpty())
			return null;
		
		// split drops trailing empty strings, so an input made only of commas yields no parts.
		// Parts after the third are ignored; a non-numeric size throws NumberFormatException.
		sAry = fontNameAndSize.split(",");
		
		switch (sAry.length){
		case 0: return null;
		// A bare name gets size -1, which the two-argument form would refuse.
		case 1: return createFontInformation(sAry[0], -1f, null);
		case 2: return createFontInformation(sAry[0], Float.parseFloat(sAry[1]));
		}
		return createFontInformation(sAry[0], Float.parseFloat(sAry[1]), sAry[2]);
	}
	
	
	/**
	 * Create or return FontInfo
	 * @param _strFontName
	 * @param _fFontSize
	 * @param _strFontStyleName
	 * @return the shared FontInfo, or null if the name is null
	 */
	public FontInfo createFontInformation(String _strFontName, float _fFontSize, String _strFontStyleName) {
		if (_strFontName == null)
			return null;
		
		FontInfoImpl fontInfo = null;
		String strID = FontInfoImpl.getID(_strFontName, _fFontSize, _strFontStyleName);
		fontInfo = fonts.get(strID);
		if(fontInfo==null){
			fontInfo = new FontInfoImpl(_strFontName, _fFontSize, _strFontStyleName);
			fonts.put(strID, fontInfo);
		}
		return fontInfo;
	}

}
