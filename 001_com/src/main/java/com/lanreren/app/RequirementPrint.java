package com.lanreren.app;

import com.lanreren.util.DigestImage;
import com.lanreren.util.ImageUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class representing the unique fingerprint of a requirement, represented in its text and image form 
 * within a document.  
 */

public class RequirementPrint {

	private String printText;	// the complete print in ASCII text form  
	private int checkBits;		// lower 2 bits of the first decoded byte, 0 for a valid print

	private static final Logger log =
		LoggerFactory.getLogger(RequirementPrint.class);

	/**
	 * Computes the print of the requirement from its text and its picture. 
	 * 
	 * @param text
	 * @param reqNumber
	 * @param imageList 
	 */
	public RequirementPrint(String text, String reqNumber, List<Image> imageList) {

		{
			// An input counts only if it is non-null and non-empty; with none of them the print is
			// "" and no digest is computed, and isValidPrint rejects "".
			boolean useText = text != null && text.length() > 0;
			boolean useReqNumber = reqNumber != null && reqNumber.length() > 0;
			boolean useImage = imageList != null && imageList.size() > 0;

			if (!(useText || useReqNumber || useImage)) {
				printText = "";
				return;
			}

			String textToUse;

			// Text comes first, joined to the number by one space, so the same parts in another
			// order give another print.
			if  (useText && useReqNumber) {
				StringBuilder sb = new StringBuilder(text);
				sb.append(' ').append(reqNumber);
				textToUse = sb.toString();
			}
			else if (useReqNumber)
				textToUse = reqNumber;
			else if (useText)
				textToUse = text;
			else textToUse = "";

			checkBits = 0;

			/*
			 * CALCULATION OF THE SIGNATURE
			 */

			assert (checkBits <=  3);

			/*
			 * NORMALIZED TEXT BUILDING
			 */
			String normalizedText; // output

			{
				log.trace("RequirementPrint.encodev0");
				log.trace(" Text = {}", textToUse);
				log.trace(" # images = {}", imageList == null ? 0 : imageList.size());

				CharSequence in = textToUse;
				int length = in.length();
				final StringBuilder normalizedTextBuffer = new StringBuilder(length);
				for (int i = 0; i < length; i++) {

					char ch = in.charAt(i);
					// Normalization maps layout variants of the same requirement to one text so
					// they give the same print.
					switch (ch) {
					case '\u00a0': // non-breaking space
					case ' ': 
					case '\u2022': // bullet
					case '\t': 
					case '\n': 
					case '\r': {
						// A run of whitespace becomes a single space, and a leading one is never
						// written.
						if (normalizedTextBuffer.length() > 0
								&& normalizedTextBuffer
								.charAt(normalizedTextBuffer.length() - 1) != ' ')
							normalizedTextBuffer.append(' ');
						break;
					}

					case '.':
					// A point or comma is kept only right after a digit: "1.5" stays, "end."
					// becomes "end" once the trailing space is trimmed.
					case ',': { // allow digit separation
						if (normalizedTextBuffer.length() > 0
								&& Character.isDigit(normalizedTextBuffer
										.charAt(normalizedTextBuffer.length() - 1))) {
							normalizedTextBuffer.append(ch);
							break;
						}
						// otherwise treated like a space
						if (normalizedTextBuffer.length() > 0
								&& normalizedTextBuffer
								.charAt(normalizedTextBuffer.length() - 1) != ' ')
							normalizedTextBuffer.append(' ');
						break;
					}

						// symbols that can be used as synonymous for the normal sign "-"
						// such symbols can be more than one for the same glyph
					case '-':
					case '\uF0B7': // private-use area bullet
					case '\u00b7': // middle dot
					case '\u0387': // Greek ano teleia
					case '\u16eb': // runic single punctuation
					case '\u2013': // en dash
					case '\u2023': // ‣ triangular bullet
					case '\u2024': // one dot leader
					case '\u2043': // ⁃ hyphen bullet
					case '\u204c': // black leftwards bullet
					case '\u204d': // black rightwards bullet
					case '\u2192': // →
					case '\u21d2': // ⇒
					case '\u2212': // minus sign
					case '\u2218': // ∘ (small bullet or ring operator)  
					case '\u2219': // ∙ bullet operator
					case '\u25a0': // ■ black square
					case '\u25a1': // □ white square
					case '\u25ac': // black rectangle
					case '\u25a2':
					case '\u25aa': // BLACK SMALL SQUARE ▪
					case '\u25ab': // WHITE SMALL SQUARE ▫
					case '\u25b2': // ▲ up, filled
					case '\u25b3': // △ up, void
					case '\u25b4': // ▴ up, small filled
					case '\u25b5': // ▵ up, small void 
					case '\u25ba': // ► right pointer, filled
					case '\u25bb': // ▻ right pointer, void
					case '\u25bc':
					case '\u25bd':
					case '\u25be':// ▾ down, small, filled
					case '\u25bf': // ▿ down, small, void
					case '\u2b24': // ⬤ black large circle
					case '\u25b6': // ▶ black right-pointing triangle
					case '\u25b7': // ▷ white right-pointing triangle
					case '\u25b8': // ▸ small black right pointing triangle
					case '\u25b9': // ▹ white right pointing triangle 
					case '\u25c6': // diamond
					case '\u25c7': // ◇ diamond void 
					case '\u25c8':
					case '\u25c9': // ◉ fisheye
					case '\u25ca': // ◊ lozenge 
					case '\u25cb': // ○ circle
					case '\u25cc': // dotted circle
					case '\u25ce': // ◎ bullseye
					case '\u25cf': // ● solid circle 
					case '\u29bf': // ⦿ circled bullet
					case '\u29be': // ⦾ circled white bullet 
					case '\u25d8': // ◘ inverse bullet
					case '\u25d9': // ◙ inverse white circle
					case '\u25e6': // ◦ small circle
					case '\u25fb': // medium white square
					case '\u25fc': // ◼ black medium square
					case '\u25fd': // ◽ white medium small square 
					case '\u25fe': // ◾ black medium small square  
					case '\u2666':
					case '\uF02D':
					case '\uF0A7': {
						// Every listed glyph becomes one '-', with no collapsing, so two bullets
						// in a row give "--".
						normalizedTextBuffer.append('-');
						break;
					}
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
					case 'Z': {
						// Only ASCII capitals are lowered ('A' 65 + 32 = 'a' 97); other letters
						// such as 'É' are kept unchanged.
						normalizedTextBuffer.append((char) (ch + 32));
						break;
					}
					default: { // any other character is kept as is
						normalizedTextBuffer.append(ch);
						break;
					}
					}
				}

				// Drops the trailing spaces left by closing whitespace or punctuation.
				while (normalizedTextBuffer.length() > 0
						&& normalizedTextBuffer
						.charAt(normalizedTextBuffer.length() - 1) == ' ')
					normalizedTextBuffer.setLength(normalizedTextBuffer.length() - 1);

				normalizedText = normalizedTextBuffer.toString();

			}

			log.trace(" normalizedText = {}", normalizedText);
			byte[] normalizedTextBytes = normalizedText
					.getBytes(StandardCharsets.UTF_8);
			log.trace(" normalizedText bytes = {}",
					ArrayUtils.toString(normalizedTextBytes));

			MessageDigest digest;
			try {
				digest = MessageDigest.getInstance("SHA-256");
			} catch (NoSuchAlgorithmException e1) {
				throw new IllegalStateException(e1.toString()); // should never happen
			}

			int digestLength;

			// Text is hashed first, then the images in list order, so reordering images changes
			// the print.
			digest.update(normalizedTextBytes); // doesn't matter if zero-length

			if (imageList != null)
				for (int k = 0; k < imageList.size(); k++) {
					// A DigestImage adds its stored digest rather than its pixels.
					if (imageList.get(k) instanceof DigestImage) {
						DigestImage localImage = (DigestImage) imageList.get(k);
						byte[] imageBytes = localImage.getDigest();
						log.trace(" normalized CImage bytes = {}", ArrayUtils.toString(imageBytes));
						digest.update(imageBytes);
					} else {
						BufferedImage in = ImageUtils
								.toBufferedImage(imageList.get(k));
						ByteBuffer imageSegment = ImageUtils.toByteBuffer(in.getRaster().getDataBuffer());
						byte[] imageBytes = imageSegment.array();
						log.trace(" normalized Image bytes = {}", ArrayUtils.toString(imageBytes));
						digest.update(imageBytes);
					}
				}

			byte[] digestBytes = digest.digest();
			digestLength = digest.getDigestLength();
			assert (digestLength == digestBytes.length);
			log.trace(" digest = {}", ArrayUtils.toString(digestBytes));

			// Byte i of the 32-byte SHA-256 digest goes into bucket i % 4, so each bucket is the
			// XOR of 8 digest bytes.
			int buckets = 4; // the digest is xor-folded into 4 bytes
			byte[] fb = new byte[buckets];
			Arrays.fill(fb, (byte) 0);
			for (int i = 0; i < digestLength; i++)
				fb[i % buckets] ^= digestBytes[i];

			// rotation of the 2 lower bits
			int l = fb[buckets - 1] & 3;
			int f = fb[0] & 3;

			fb[0] &= ~3; // clear the check bits
			fb[buckets - 1] &= ~3;
			fb[2] ^= (f | (l << 2)); // scramble

			assert ((fb[0] & 3) == 0);

			log.trace(" bytes = {}", ArrayUtils.toString(fb));
			Base32 en = new Base32();
			// The 4 bytes (32 bits) encode as 7 Base32 characters plus "=". The 7th character
			// holds only the cleared last 2 bits and 3 padding zeros, so it is always 'A' and the
			// 6-character print drops nothing.
			printText = en.encodeAsString(fb);
			assert (printText.length() < 7 || printText.charAt(6) == 'A');
			log.trace(" print full = {}", printText);
			printText = printText.substring(0, 6);
			log.trace(" print final = {}", printText);
		}

	}

	/**
	 * Used only by isValidPrint; printText stays null.
	 */
	private RequirementPrint() {}

	/**
	 * Checks the validity of a string as print of a requirement.
	 * 
	 * @return <code>true</code> if and only if the print can be at least a valid requirement print.
	 */
	public static boolean isValidPrint(String print) {
		RequirementPrint r = new RequirementPrint();
		if (print != null && print.length() == 6) {
			Base32 converter = new Base32();

			byte[] digest = converter
					.decode(print.toUpperCase() + "A=");
			// Any other decoded length means the six characters do not form a print.
			if (digest.length != 4)
				return false;
			assert (digest.length == 4);
			// These are the bits the constructor clears, carried by the second character, so about
			// one random string in four passes.
			r.checkBits = digest[0] & 3;
			return r.checkBits == 0;
		} else
			return false;
	}

	@Override
	public String toString() {
		return printText;
	}

	public final String getPrintText() {
		return printText;
	}

}
