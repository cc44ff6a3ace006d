/*
 * Both methods read a character sequence once and keep only characters allowed in XML 1.0: tab,
 * LF, CR, 0x20–0xD7FF, well-formed surrogate pairs and 0xE000–0xFFFD. Every other char becomes a
 * space. escapeXml also turns markup characters into entities and every character above ASCII into
 * a decimal character reference.
 */
package com.lanreren.util;

/**
 * Escapes XML texts.
 *
 */
public final class XmlEscaper {

	/**
	 * Escapes XML tags and characters that needs to be escaped. 
	 * Removes forbidden XML characters.
	 * @return null on null parameter
	 */
	public static String escapeXml(CharSequence in) {
		if (in == null)
			return null;
	
		int i, len = in.length();
	
		StringBuilder out = new StringBuilder(len + len>>2);
	
		for (i = 0; i < len; i++) {
			char c = in.charAt(i);
	
			// Control characters other than tab, LF and CR are not allowed in XML, so each one
			// becomes a single space.
			if (c < 0x20) {
				if (c == '\t'  ||  c == '\n'  ||  c == '\r') {
					out.append(c);
				}
				else {
					out.append(' ');
				}
			}
			else if (c <= 0x7f) {
				switch (c) {
				case '<':
					out.append("&lt;");
					break;
				case '>':
					out.append("&gt;");
					break;
				case '&':
					out.append("&amp;");
					break;
				case '"':
					out.append("&quot;");
					break;
				case '\'':
					out.append("&apos;");
					break;
				default:
					out.append(c);
					break;
				}
			}
			else if (c <= 0xd7ff) {
				// For example 'é' (0xE9) becomes "&#233;".
				out.append("&#").append(Integer.toString(c, 10)).append(';');
			}
			else if (c < 0xe000) {
				// A high surrogate followed by a low surrogate is joined into one code point, and
				// ++i consumes the low half. For example U+1F600 gives "&#128512;". A lone
				// surrogate of either kind becomes a space.
				if (Character.isHighSurrogate(c) && i + 1 < len && Character.isLowSurrogate(in.charAt(i + 1)))
					out.append("&#").append(Integer.toString(Character.toCodePoint(c, in.charAt(++i)), 10)).append(';');
				else
					out.append(' ');
			} 
			else if (c <= 0xfffd) {
				out.append("&#").append(Integer.toString(c, 10)).append(';');
			} 
			else {
				// Only 0xFFFE and 0xFFFF reach this branch.
				out.append(' ');
			}
		}
	
		return out.toString();
			
	}

	
	/**
	 * Removes forbidden XML characters.
	 * @return null on null parameter
	 */
	public static String stripInvalidXmlChars(CharSequence in) {
		if (in == null)
			return null;
	
		int i, len = in.length();
	
		StringBuilder out = new StringBuilder(len + len>>2);
	
		for (i = 0; i < len; i++) {
			char c = in.charAt(i);
	
			if (c < 0x20) {
				if (c == '\t'  ||  c == '\n'  ||  c == '\r') {
					out.append(c);
				}
				else {
					out.append(' ');
				}
			}
			else if (c <= 0xd7ff) {
				out.append(c);
			}
			else if (c < 0xe000) {
				// A well-formed pair is copied as its two chars; a lone surrogate is replaced, as
				// in escapeXml.
				if (Character.isHighSurrogate(c) && i + 1 < len && Character.isLowSurrogate(in.charAt(i + 1)))
					out.append(c).append(in.charAt(++i));
				else
					out.append(' ');
			} 
			else if (c <= 0xfffd) {
				out.append(c);
			} 
			else {
				out.append(' ');
			}
		}
	
		return out.toString();
			
	}

	
}
