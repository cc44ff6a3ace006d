/*
 * Holds a font's name, size and optional style, with the size kept in half-point steps as sizeX2.
 * The constructors round the given size to the nearest half and store the hash of the getID key.
 * That key encodes the same rounded size, so hashCode agrees with equals, which compares name,
 * sizeX2 and style. FontInfoFactory uses getID as its map key to share one instance per
 * description, and toString writes the comma form that factory's string parser reads.
 */
package com.lanreren.reader.common.implement.reader;

import com.lanreren.reader.common.api.FontInfo;

public final class FontInfoImpl implements FontInfo {

	public final String getFontName() {
		return name;
	}

	public final float getFontSize() {
		return size;
	}

	public final int getFontSizex2() {
		return sizeX2;
	}

	public final String getFontStyleName() {
		return style;
	}

	FontInfoImpl(String strName, float fSize) {
		this.name = strName;
		// Rounds to the nearest half: 9.3 gives sizeX2 19 and size 9.5, so 9.3 and 9.4 describe
		// the same font.
		this.sizeX2 = Math.round(fSize * 2);
		this.size = this.sizeX2 / 2f;
		this.hash = getID(name, size, null).hashCode();
	}

	FontInfoImpl(String strName, float fSize, String strStyleName) {
		this.name = strName;
		this.sizeX2 = Math.round(fSize * 2);
		this.size = this.sizeX2 / 2f;
		this.style = strStyleName;
		this.hash = getID(name, size, strStyleName).hashCode();
	}

	@Override
	public final boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		
		if (!(obj instanceof FontInfoImpl)) {
			return false;
		}
		
		final FontInfoImpl other = (FontInfoImpl) obj;
		if (this.name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!this.name.equals(other.name)) {
			return false;
		}

		if (this.sizeX2 != other.sizeX2) {
			return false;
		}
		if (this.style == null) {
			if (other.style != null) {
				return false;
			}
		} else if (!this.style.equals(other.style)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		return hash;
	}

	public static String getID(String strName, float fSize, String strStyleName) {
		char[] chAry = new char[256];
		int pos=0, i, nLen = strName.length();
		strName.getChars(0, nLen, chAry, 0);
		pos = nLen;
		// The doubled size fits in a single char, so 9 and 9.5 give distinct keys (18 vs 19)
		// without formatting a number.
		chAry[pos] = (char)Math.round(fSize*2f); 
		pos++;
		if (strStyleName!=null){
			for(i=0; i<strStyleName.length() && pos<256; i++) 
				chAry[pos++] = strStyleName.charAt(i);
			}
		return String.valueOf(chAry, 0, pos);
		
	}
	
	@Override
	public final String toString(){
		StringBuilder sb = new StringBuilder(128);
		sb.append(name);
		// 9.5 prints as "Arial,9.5," and a negative size leaves the field empty, as in "Arial,,",
		// which the factory's parser splits to the name alone and reads as size -1.
		if (sizeX2>=0){
			if ((sizeX2&0x1)==0)
				sb.append(',').append(sizeX2/2);
			else
				sb.append(',').append(sizeX2/2).append(".5");
		}
		else
			sb.append(',');
		
		sb.append(',');
		if (style!=null && !style.isEmpty())
			sb.append(style);
		
		return sb.toString();
	}
	

	
	/**
	 * The name of the font
	 */
	private String name;
	/**
	 * The size of the font
	 */
	private transient float size;

	private int sizeX2;

	private transient int hash;

	/**
	 * The style of the font, such as italic, bold, or color, etc.
	 */
	private String style;
}
