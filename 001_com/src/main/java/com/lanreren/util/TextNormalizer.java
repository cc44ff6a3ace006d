package com.lanreren.util;

/**
 * Provides functions to normalize texts from various external formats.
 *
 */
public final class TextNormalizer {

	/**
	 * Replaces special whitespace characters (like tabulator) 
	 */
	public static String normalizeWhitespace( CharSequence seq ) {
		if (seq==null)
			return "";
		
		// replace individual characters
		int len = seq.length();
		StringBuilder rtn = new StringBuilder(len);
		for (int i=0; i<len; i++) {
			switch (seq.charAt(i)) {
				case '\r':	if (i+1<len && seq.charAt(i+1)=='\n')
								i++;
				case '\n':	rtn.append('\n');
							break;
				case '\t':	rtn.append("   ");
							break;
				case ' ':
				case '\001':	// start of heading
				case '\u000B':	// vertical tab
				case '\u00A0':	rtn.append(' ');
							break;
				case '–':	// Dash
				case '-':
							rtn.append('-');
							break;
				default:
					rtn.append(seq.charAt(i));
			}
		}

		// remove trailing whitespace and done
		while (rtn.length() > 0  &&  rtn.charAt(rtn.length() - 1) == ' ')
			rtn.setLength(rtn.length() - 1);
		
		// done
		return rtn.toString();
	}

}
