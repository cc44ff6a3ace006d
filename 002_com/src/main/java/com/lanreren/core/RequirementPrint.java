package com.lanreren.core;

import com.lanreren.util.DigestImage;
import com.lanreren.util.ImageUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A Print encodes the text of the Requirement.
 *  <p>
 *  The result of encoding is a 6 character code, such as: HXN3T6.
 */
public class RequirementPrint {

	// -------------------------------------------------------------------------
	//  Fields
	// -------------------------------------------------------------------------

	private final static Logger LOG = LoggerFactory.getLogger(RequirementPrint.class);

	private String printCode; // "H3XN6T"

	private int encodeCount;

	// -------------------------------------------------------------------------
	//  Constructors
	// -------------------------------------------------------------------------

	/**
	 *
	 * @param title May be {@code null}
	 * @param text May be {@code null}
	 * @param imagePNGs List of raw or digest images, may be {@code null}
	 */
	public RequirementPrint(String title, String text, List<Image> imagePNGs) {
		super();
		// A null title or text counts as empty, so null and "" give the same print.
		encode(title == null ? "" : title, text == null ? "": text, imagePNGs);
	}

	private void encode(String title, String text, List<Image> imagePNGs) {

		encodeCount = 0;

		LOG.trace("RequirementPrint.encodev0");
		LOG.trace(" Title = {}", title);
		LOG.trace(" Text = {}", text);

		LOG.trace(" # images = {}", imagePNGs == null ? 0 : imagePNGs.size());

		// Title and text are joined by one space and normalized before hashing, so only the
		// normalized form affects the print.
		String normalizedText = TextUtils.normalize(new StringBuilder(title)
				.append(' ').append(text));

		LOG.trace(" normalizedText = {}", normalizedText);

		byte[] bytes;
		try {
			bytes = normalizedText.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			LOG.trace("Failed to convert a string to UTF-8! Use default");
			assert false : "Failed to convert a string to UTF-8! Use default";
			bytes = normalizedText.getBytes();
		}

		LOG.trace(" normalizedText bytes = {}", ArrayUtils.toString(bytes));

		MessageDigest digest;
		try {
			// Java platforms must provide SHA-256, so a failure here is turned into an unchecked
			// exception.
			digest = MessageDigest.getInstance("SHA-256");
		}
		catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.toString());
		}
		// Images are hashed in list order, so reordering them changes the print. A DigestImage
		// gives its stored digest, and any other image gives its raw raster bytes.
		digest.update(bytes);

		// for each image as we find
		if (imagePNGs != null)
			for (int j = 0; j < imagePNGs.size(); j++)
				if(imagePNGs.get(j) instanceof DigestImage) {
					DigestImage cimage = (DigestImage) imagePNGs.get(j);
					LOG.trace(" normalized CImage bytes = {}",  ArrayUtils.toString(cimage.getDigest()));
					digest.update(cimage.getDigest());
				} else {
					BufferedImage bi = ImageUtils.toBufferedImage(imagePNGs.get(j));
					DataBuffer db = bi.getRaster().getDataBuffer();
					ByteBuffer buffer = ImageUtils.toByteBuffer(db);
					LOG.trace(" normalized Image bytes = {}",  ArrayUtils.toString(buffer.array()));
					digest.update(buffer.array());
				}

		bytes = digest.digest();

		int dlen = digest.getDigestLength();
		assert dlen == bytes.length;

		LOG.trace(" digest = {}", ArrayUtils.toString(bytes));

		// calculate a new value by XOR bytes together
		byte[] xor = new byte[4];
		Arrays.fill(xor, (byte) 0);
		// Folds the 32-byte digest into 4 bytes. Byte i is XORed into xor[i % 4], so bytes 0, 4, 8
		// and so on go into xor[0].
		for (int i = 0; i < dlen; i++)
			xor[i % 4] = (byte) (xor[i % 4] ^ bytes[i]);

		// fold the low 2 bits of the first and last byte into the third byte
		int b0 = xor[0] & 0x03;
		int b3 = xor[3] & 0x03;

		xor[0] &= 0xFC; // clear low 2 bits
		xor[3] &= 0xFC; // clear low 2 bits

		// The six kept Base32 characters carry only 30 of the 32 bits. The low 2 bits of xor[3]
		// would be cut off, so they move into xor[2] first, together with xor[0]'s low bits.
		xor[2] ^= b0 | (b3 << 2); // save data

		// confirm our result
		assert (xor[0] & 0x03) == 0;

		xor[0] = (byte) xor[0];

		LOG.trace(" bytes = {}", ArrayUtils.toString(xor));

		// encode the 4 bytes as Base32 characters
		Base32 base32 = new Base32();
		// Four bytes encode to 7 Base32 characters plus "=" padding. The seventh holds only the
		// cleared bits.
		printCode = base32.encodeAsString(xor);

		// confirm results
		if (printCode.length() < 7)
			; // nothing to check
		else {
			// the seventh character holds only the cleared bits
			assert printCode.charAt(6) == 'A';
		}

		LOG.trace(" print full = {}", printCode);

		// keep the first 6 characters
		printCode = printCode.substring(0, 6);
		LOG.trace(" print final = {}", printCode);

	} // encode


	@Override
	public String toString() {
		return printCode;
	}

	public final String getPrintCode() {
		return printCode;
	}

}
