package com.lanreren.app;

import com.lanreren.util.DigestImage;
import com.lanreren.util.helpers.ImageHelper;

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
import org.jspecify.annotations.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fingerprint of a requirement built from its caption, proposition and images. When all three are
 * null or empty, the print stays the empty string.
 */
public class RequirementPrint {

	private static final Logger	log	= LoggerFactory.getLogger(RequirementPrint.class);
	/**
	 * Version 0 requirement fingerprint: the first 6 Base32 characters of a 4-byte xor fold of the SHA-256 digest of
	 * the normalized text and the images. The two low bits of b[0] are kept at 0 and checked by {@link #validate}.
	 */
	private @NonNull String	print	= "";
	private int				checkBits;
	
	public RequirementPrint(String caption, String proposition, List<Image> images) {
		boolean captionProvided = caption != null && caption.length() > 0;
		boolean propositionProvided = proposition != null && proposition.length() > 0;
		boolean imagesProvided = images != null && images.size() > 0;
		// With no content at all, encodev0 is not run and print keeps its "" default.
		if (captionProvided || propositionProvided || imagesProvided) {
			String text;
			if (captionProvided && propositionProvided) {
				// Caption and proposition are joined by one space. Normalization collapses runs of
				// spaces anyway, so the joint never adds more than one space.
				text = new StringBuilder(caption).append(' ').append(proposition).toString();
			}
			else if (propositionProvided) {
				text = proposition;
			}
			else if (captionProvided) {
				text = caption;
			}
			else {
				text = "";
			}
			encodev0(text, images);
		}
	}

	/**
	 * Creates an empty Requirement fingerprint (used by validate for id checking)
	 */
	private RequirementPrint() {
	}
	
	/**
	 * Checks if the text is a 6-character print whose check bits are valid. The text is upper-cased before decoding.
	 * 
	 * @param text the print to check
	 * @return true if the text is a valid print
	 */
	public static boolean validate(String text) {
		RequirementPrint fp = new RequirementPrint();
		// A null text, or any length other than 6, is rejected before decoding.
		if (text == null || text.length() != 6) {
			return false;
		}
		Base32 b32 = new Base32();
		// Six characters plus "A=" make an 8-character padded Base32 group that decodes to 4
		// bytes. The added 'A' (value 0) restores the seventh character that encodev0 always
		// produces and then strips.
		byte[] b = b32.decode(text.toUpperCase() + "A=");
		// Any decoded length other than 4 means the text is not a well-formed print.
		if (b.length != 4) {
			return false;
		}
		assert b.length == 4;
		// A genuine print always has the two low bits of the first byte cleared. About one random
		// 6-character string in four passes this check.
		fp.checkBits = b[0] & 0x03;
		if (fp.checkBits != 0) {
			return false;
		}
		return true;
	}

	/**
	 * Computes the version 0 print from the normalized text and the images.
	 */
	private void encodev0(String text, List<Image> imgs) {
		// Version 0 never sets check bits, so this is always 0 after encoding.
		checkBits = 0;
		assert checkBits <= 3;
		log.trace("RequirementPrint.encodev0");
		log.trace(" Text = {}", text);
		log.trace(" # images = {}", imgs == null ? 0 : imgs.size());

		CharSequence cs = text;
		int length = cs.length();
		// The text is normalized before hashing so that layout differences give the same print.
		// Whitespace and 0x2022 collapse to one space, with no leading or trailing space. ',' and
		// '.' are kept only right after a digit, otherwise they count as a space. Listed bullet
		// and dash characters become '-'. Only ASCII A-Z is lower-cased, and the word joiner is
		// dropped. Example: "Shall  be 1.5, OK." gives "shall be 1.5, ok".
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			final char ch = cs.charAt(i);
			switch (ch) {
			// 0xA0 and the 0x2022 bullet act as separators, unlike the bullets below, which turn
			// into '-'.
			case 0xA0:
			case '\r':
			case '\n':
			case '\t':
			case ' ':
			case 0x2022: // bullet
				if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
					sb.append(' ');
				}
				break;
			case ',': // only whenever follow a digit
			case '.': // only whenever follow a digit
				if (sb.length() > 0 && Character.isDigit(sb.charAt(sb.length() - 1))) {
					sb.append(ch);
				}
				else {
					if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
						sb.append(' ');
					}
				}
				break;
			case 0x00B7: //·
			case 0x16EB: // · RUNIC SINGLE PUNCTUATION
			case 0x2043: //⁃ HYPHEN BULLET
			case 0x2219: //∙ BULLET OPERATOR
			case 0x25aa: //▪ BLACK SMALL SQUARE
			case 0x25ab: //▫ white small square
			case 0x25e6: //◦ white bullet
			case 0xF0B7: // ·   Wingdings
			case 0xF0A7: // § Wingdings
			case 0xF02D: // -   Wingdings
			
			case 0x2212: // −
			case '-':
			case 0x25ba: // ►
			case 0x25bb: // ▻
			case 0x2013: // – EN DASH
			case 0x25b8: // ▸
			case 0x25B9: // ▹
			case 0x25b2: // ▲
			case 0x25bc: // ▼
			case 0x29BE: // ⦾
			case 0x29BF: // ⦿
			case 0x25b6: // ▶
			case 0x2192: // →
			case 0x25b7: // ▷ 
			case 0x25B5: // ▵
			case 0x2218: // ∘
			case 0x25FD: // ◽
			case 0x25A0: // ■
			case 0x25FC: // ◼
			case 0x25FE: // ◾
			case 0x25A1: // □
			case 0x2024: // ․
			case 0x2023: // ‣ Triangle bullet
			case 0x25CF: // ● 
			case 0x25BD: // ▽
			case 0x2B24: // ⬤ Black large circle
			case 0x25FB: // ◻ White medium square
			case 0x25A2: // ▢ white square with rounded corners
			case 0x25B3: // △
			case 0x25D8: // ◘ INVERSE BULLET
			case 0x2666: // ♦ DIAMOND
			case 0x25CC: // ◌ DOTTED CIRCLE
			case 0x25BF: // ▿ 
			case 0x0387: // · (ano Teleia)
			case 0x25B4: // ▴
			case 0x25BE: // ▾
			case 0x25C6: // ◆ BLACK DIAMOND
			case 0x25C7: // ◇
			case 0x25C8: // ◈
			case 0x25C9: // ◉
			case 0x25CA: // ◊
			case 0x25D9: // ◙ INVERSE WHITE CIRCLE
			case 0x25CB: // ○ WHITE CIRCLE
			case 0x25CE: // ◎ BULLSEYE
			case 0x25AC: // ▬ black rectangle
			case 0x204D: // ⁍
			case 0x204C: // ⁌
			case 0x21D2: // ⇒
				sb.append('-');
				break;
			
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
				sb.append((char) (ch + 0x20));
				break;
			case 0x2060: // word joiner is dropped
				break;
			default:
				sb.append(ch);
			}
		}
		// Only a trailing space can remain, because a space is never appended to an empty builder.
		while (sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ') {
			sb.setLength(sb.length() - 1);
		}
		final String normalizedText = sb.toString();
		log.trace(" normalizedText = {}", normalizedText);
		// The hash covers UTF-8 bytes, so the print does not depend on the platform charset.
		final byte[] normalizedBytes = normalizedText.getBytes(StandardCharsets.UTF_8);
		log.trace(" normalizedText bytes = {}", ArrayUtils.toString(normalizedBytes));

		// Compute the SHA-256 digest
		MessageDigest md256;
		try {
			md256 = MessageDigest.getInstance("SHA-256");
		}
		catch (NoSuchAlgorithmException e) {
			// SHA-256 is required on every Java platform, so this is not expected to happen.
			throw new IllegalStateException(e.toString());
		}
		md256.update(normalizedBytes);

		// update with images if provided
		if (imgs != null) {
			// Images are hashed in list order after the text, so reordering the images changes the
			// print.
			for (int i = 0; i < imgs.size(); i++) {
				// A DigestImage contributes its precomputed digest instead of pixel data.
				if (imgs.get(i) instanceof DigestImage) {
					DigestImage ci = (DigestImage) imgs.get(i);
					log.trace(" normalized CImage bytes = {}", ArrayUtils.toString(ci.getDigest()));
					md256.update(ci.getDigest());
				}
				else {
					// Any other image is hashed as the bytes of its raster data buffer.
					BufferedImage bi = ImageHelper.toBufferedImage(imgs.get(i));
					ByteBuffer byteBuffer = ImageHelper.toByteBuffer(bi.getRaster().getDataBuffer());
					log.trace(" normalized Image bytes = {}", ArrayUtils.toString(byteBuffer.array()));
					md256.update(byteBuffer.array());
				}
			}
		}
		byte[] digest = md256.digest();
		int size = md256.getDigestLength();
		assert size == digest.length;
		log.trace(" digest = {}", ArrayUtils.toString(digest));

		// 4-byte xor checksum
		byte[] b = new byte[4];
		Arrays.fill(b, (byte) 0);
		// The 32-byte digest is folded into 4 bytes. b[k] is the xor of digest[k], digest[k+4], …,
		// digest[k+28].
		for (int i = 0; i < size; i++) {
			b[i % 4] = (byte) (b[i % 4] ^ digest[i]);
		}
		// Extract checksums
		int s0 = b[0] & 0x03;
		int s1 = b[3] & 0x03;
		// Clear the two low bits of b[0] and b[3]
		b[0] &= 0xFC;
		// Clearing b[3]'s two low bits makes the seventh Base32 character always 'A', so the first
		// six characters carry all remaining bits. Clearing b[0]'s bits gives the zero check bits
		// that validate requires.
		b[3] &= 0xFC;
		// Fold the extracted bits into the four low bits of b[2]
		byte cksp = (byte) (s0 | (s1 << 2));
		b[2] = (byte) (b[2] ^ cksp);
		assert (b[0] & 0x03) == 0;
		b[0] = (byte) b[0];
		log.trace(" bytes = {}", ArrayUtils.toString(b));

		// Base32 encoding of the 4 bytes
		Base32 b32 = new Base32();
		// 4 bytes encode to 7 Base32 characters plus one '=' pad.
		print = b32.encodeAsString(b);
		assert print.length() < 7 || print.charAt(6) == 'A';
		log.trace(" print full = {}", print);

		// Only the fixed 'A' and the '=' pad are dropped, so no information is lost.
		print = print.substring(0, 6);
		log.trace(" print final = {}", print);

	}

	@Override
	public @NonNull String toString() {
		return print;
	}

	/**
	 * Empty when the constructor received no caption, proposition or images.
	 */
	public final @NonNull String getPrint() {
		return print;
	}

}
