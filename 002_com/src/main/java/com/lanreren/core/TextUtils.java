package com.lanreren.core;

import com.lanreren.error.ErrorCode;
import com.lanreren.report.ReportLocation;
import com.lanreren.util.regex.RegexSolver;

import java.awt.Font;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import javax.swing.JComponent;

/**
 * Some commons text utilities
 *
 */
public class TextUtils {

	/**
	 * Validate a project for general errors
	 * 
	 * @param reqProject
	 * @return error message or null if correct
	 */
	public static String validateProject(ReqProject reqProject) {
		if (reqProject.getAnalyzedFiles().size() <= 0) {
			return ErrorCode.E03.getMessage();
		}

		try {
			Path path;
			if ((path = new ReportLocation(reqProject).getDirectory()) == null || path.toString().isEmpty()
					|| !Files.exists(path)) {
				return String.format(ErrorCode.E01.getMessage(), path);
			}
		} catch (InvalidPathException x) {
			return String.format(ErrorCode.E01.getMessage(), reqProject.getStringProperty(ProjectProperties.OUTPUTFILE));
		}

		// Check for invalid expressions
		String[] error = new String[1];
		StandardTags.acceptPriorityTags(reqProject, (tag, label, color, shortcut, shape, columnLogic, description, defaultTag, enabled, regexpValid) -> {
			if (regexpValid && RegexSolver.solveRegexp(shortcut) == null) {
				error[0] = String.format(ErrorCode.E33.getMessage(), tag, shortcut);
				return;
			}
		});

		StandardTags.acceptCoverageTags(reqProject, (tag, label, color, shortcut, shape, columnLogic, description, defaultTag, enabled, regexpValid) -> {
			if (regexpValid && RegexSolver.solveRegexp(shortcut) == null) {
				error[0] = String.format(ErrorCode.E33.getMessage(), tag, shortcut);
				return;
			}
		});

		if (error[0] != null) {
			return error[0];
		}

		return null;
	}

	/**
	 * Trim and normalize spaces, remove various escaped chars.<br>
	 * All text is normalized in lowercase
	 * 
	 * @param str
	 * @return
	 */
	public static String normalize(CharSequence str) {
		final int length = str.length();
		StringBuilder builder = new StringBuilder(length); // Probably too big

		for (int i = 0; i < length; ++i) {
			char c;
			switch (c = str.charAt(i)) {

			case '-':
			case '\u2013': // En Dash
			case '\u25a0': // Black Square
			case '\u25a1': // White Square
			case '\u25a2': // White Square with Rounded Corners
			case '\u25aa': // Black Small Square
			case '\u25ab': // White Small Square
			case '\u25ac': // Black Rectangle
			case '\u25b2': // Black Up-Pointing Triangle
			case '\u25b3': // White Up-Pointing Triangle
			case '\u25b4': // Black Up-Pointing Small Triangle
			case '\u25b5': // White Up-Pointing Small Triangle
			case '\u25bc': // Black Down-Pointing Triangle
			case '\u25bd': // White Down-Pointing Triangle
			case '\u25be': // Black Down-Pointing Small Triangle
			case '\u25bf': // White Down-Pointing Small Triangle
			case '\u25ba': // Black Right-Pointing Pointer
			case '\u25bb': // White Right-Pointing Pointer
			case '\u25b6': // Black Right-Pointing Triangle
			case '\u25b7': // White Right-Pointing Triangle
			case '\u25b8': // Black Right-Pointing Small Triangle
			case '\u25b9': // White Right-Pointing Small Triangle
			case '\u25e6': // White Bullet
			case '\u2023': // Triangular Bullet
			case '\u2219': // Bullet Operator
			case '\u00b7': // Middle Dot
			case '\u2024': // One Dot Leader
			case '\u2043': // Hyphen Bullet
			case '\u25d8': // Inverse Bullet
			case '\u25d9': // Inverse White Circle
			case '\u204c': // Black Leftwards Bullet
			case '\u204d': // Black Rightwards Bullet
			case '\u2218': // Ring Operator
			case '\u29be': // Circled White Bullet
			case '\u29bf': // Circled Bullet
			case '\u25cf': // Black Circle
			case '\u25cb': // White Circle
			case '\u25ce': // Bullseye (O with inner circle)
			case '\u25c9': // Fisheye (o with inner circle)
			case '\u16eb': // Runic Single Punctuation
			case '\u21d2': // Rightwards Double Arrow
			case '\u2192': // Rightwards Arrow
			case '\u2212': // Minus Sign
				// Bullets
			case '\uf0b7': // Bullet point unicode in symbol font
			case '\uf0a7': // Bullet point unicode in symbol font
			case '\uf02d': // Bullet point unicode in symbol font
			case '\u2666': // Black Diamond Suit
			case '\u2b24': // Black Large Circle
			case '\u25c6': // Black Diamond
			case '\u25c7': // White Diamond
			case '\u25c8': // White Diamond Containing Black Small Diamond
			case '\u25ca': // Lozenge
			case '\u25cc': // Dotted Circle
				// Symbols
			case '\u25fb': // White Medium Square
			case '\u25fc': // Black Medium Square
			case '\u25fd': // White Medium Small Square
			case '\u25fe': // Black Medium Small Square
				//
			case '\u0387': // Greek Ano Teleia
				builder.append('-');
				break;

			// Normalize everything
			case '\u00a0': // Unbreakable space.
			case '\u2022': // Bullet
			case '\n':
			case '\r':
			case '\t':
			case ' ':
				if (builder.length() > 0 && builder.charAt(builder.length() - 1) != ' ') { // Don't
																							// repeat
																							// spaces
					builder.append(' ');
				}
				break;

			// Normalize floating points
			case ',':
			case '.':
				if (builder.length() > 0 && Character.isDigit(builder.charAt(builder.length() - 1))) {
					builder.append(c); // Avoid space before punct sign

				} else if (builder.length() > 0 && builder.charAt(builder.length() - 1) != ' ') { // Don't
										// repeat spaces
					builder.append(' ');
				}
				break;

			// Make everything lowercase
			case 'A':
			case 'B':
			case 'C':
			case 'D':
			case 'E':
			case 'F':
			case 'G':
			case 'H':
			case 'I':
			case 'J':
			case 'K':
			case 'L':
			case 'M':
			case 'N':
			case 'O':
			case 'P':
			case 'Q':
			case 'R':
			case 'S':
			case 'T':
			case 'U':
			case 'V':
			case 'W':
			case 'X':
			case 'Y':
			case 'Z':
				builder.append((char) (c + 'a' - 'A'));
				break;

			default:
				builder.append(c);
			}

		}

		while (builder.length() > 0 && builder.charAt(builder.length() - 1) == ' ') {
			builder.setLength(builder.length() - 1);
		}
		return builder.toString();
	}

	/**
	 * Convert tabs to three spaces, unbreakable and other special spaces to single spaces and line
	 * breaks to '\n'.<br>
	 * Dashes are replaced with a simple hyphen
	 * 
	 * @param str
	 * @return
	 */
	public static String toPlainText(CharSequence str) {
		if (str == null) {
			return "";
		}
		final int length = str.length();
		StringBuilder builder = new StringBuilder(length); // Probably too big

		for (int i = 0; i < length; ++i) {
			char c;
			switch (c = str.charAt(i)) {
			case '\t':
				builder.append("   ");
				break;
			case '\r':
				if (i + 1 < length && str.charAt(i + 1) == '\n') {
					break;
				}
			case '\n':
				builder.append('\n');
				break;
			case '\u00a0':
			case '\u0001':
			case '\u000b':
			case ' ':
				builder.append(' ');
				break;
			case '-':
			case '\u2013': // En Dash
				builder.append('-');
				break;

			default:
				builder.append(c);
			}
		}

		while (builder.length() > 0 && builder.charAt(builder.length() - 1) == ' ') {
			builder.setLength(builder.length() - 1);
		}
		return builder.toString();
	}

	/**
	 * <p>Escapes the characters in a <code>String</code> using XML entities.</p>
	 * 
	 * <p>Supports only the five basic XML entities (gt, lt, quot, amp, apos).
	 * Does not support DTDs or external entities.</p>
	 * 
	 * <p>Unicode characters greater than 0x7f are escaped to their numerical
	 * decimal character reference.</p>
	 *
	 * @param text  
	 * @return the escaped text, <code>null</code> if null input
	 */
	public static String escapeXml(CharSequence text) {
		if (text == null) {
			return null;
		}

		final int length = text.length();
		StringBuilder sb = new StringBuilder(length + length >> 2);
		for (int i = 0; i < length; ++i) {
			char c;
			switch (c = text.charAt(i)) {
			case '<':
				sb.append("&lt;"); //$NON-NLS-1$
				break;
			case '>':
				sb.append("&gt;"); //$NON-NLS-1$
				break;
			case '&':
				sb.append("&amp;"); //$NON-NLS-1$
				break;
			case '"':
				sb.append("&quot;"); //$NON-NLS-1$
				break;
			case '\'':
				sb.append("&apos;"); //$NON-NLS-1$
				break;
			case '\n':
			case '\r':
			case '\t':
				// in XML 1.1, valid
				sb.append(c);
				break;
			default:
				if (c < ' ') {
					sb.append(' ');
				} else if (c <= 0x7f) {
					sb.append(c);
				} else if (c <= 0xd7ff) {
					sb.append("&#").append(Integer.toString(c, 10)).append(';');
				} else if (c < 0xe000) {
					if (Character.isHighSurrogate(c) && i + 1 < length && Character.isLowSurrogate(text.charAt(i + 1)))
						sb.append("&#").append(Integer.toString(Character.toCodePoint(c, text.charAt(++i)), 10)).append(';');
					else
						sb.append(' ');
				} else if (c <= 0xfffd) {
					sb.append("&#").append(Integer.toString(c, 10)).append(';');
				} else {
					sb.append(' ');
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Strip invalid xml characters for exporting via streams
	 * 
	 * @param text
	 * @return
	 */
	public static String stripInvalidXmlChars(CharSequence text) {
		if (text == null) {
			return null;
		}

		final int length = text.length();
		StringBuilder sb = new StringBuilder(length + length >> 2);
		for (int i = 0; i < length; ++i) {
			char c;
			switch (c = text.charAt(i)) {
			case '\n':
			case '\r':
			case '\t':
				// in XML 1.1, valid
				sb.append(c);
				break;
			default:
				if (c < ' ') {
					sb.append(' ');
				} else if (c <= 0xd7ff) {
					sb.append(c);
				} else if (c < 0xe000) {
					if (Character.isHighSurrogate(c) && i + 1 < length && Character.isLowSurrogate(text.charAt(i + 1)))
						sb.append(c).append(text.charAt(++i));
					else
						sb.append(' ');
				} else if (c <= 0xfffd) {
					sb.append(c);
				} else {
					sb.append(' ');
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Set a bold font for swing labels
	 * 
	 * @param component
	 */
	public static void setBoldFont(JComponent component) {
		Font existing = component.getFont();
		component.setFont(new Font(null, Font.BOLD, existing.getSize()));
	}

	/**
	 * Set a bold font (family) for swing labels
	 * 
	 * @param component
	 * @param family
	 * @param bold
	 */
	public static void setBoldFontFamily(JComponent component, String family, boolean bold) {
		Font existing = component.getFont();
		component.setFont(new Font(family, Font.BOLD, existing.getSize()));
	}
}
