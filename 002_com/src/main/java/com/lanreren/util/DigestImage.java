package com.lanreren.util;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple implementation of an image that only computes a digest of the passed image.
 */
public class DigestImage extends Image {

	private static final Logger LOG = LoggerFactory.getLogger(DigestImage.class);

	/*
	 * The digest information computed out of the image
	 */
	private byte[] digest;

	/**
	 * Returns the stored array itself, so a caller that changes it changes this object's digest.
	 */
	public final byte[] getDigest() {
		return this.digest;
	}

	/**
	 * Create a new digest from the passed image.
	 * 
	 * @param srcImg
	 *            image to create a digest from
	 */
	public DigestImage(final Image srcImg) {
		// Convert to a buffered image if needed
		final BufferedImage bufferedImage;
		// Buffered images are hashed directly; any other image is first drawn into a new ARGB
		// buffered image.
		if (srcImg instanceof BufferedImage) {
			bufferedImage = (BufferedImage) srcImg;
		} else {
			bufferedImage = ImageUtils.toBufferedImage(srcImg);
		}

		final MessageDigest lMessageDigest;
		try {
			// Every Java platform must provide SHA-256, so this exception is not expected; it is
			// rethrown unchecked.
			lMessageDigest = MessageDigest.getInstance("SHA-256");
		} catch (final NoSuchAlgorithmException e1) {
			throw new IllegalStateException(e1.toString());
		}
		// Only the raster's sample data is hashed. Width, height and color model are not, so two
		// images with the same samples get the same digest.
		final DataBuffer buf = bufferedImage.getRaster().getDataBuffer();
		final ByteBuffer byteBuffer = ImageUtils.toByteBuffer(buf);
		lMessageDigest.update(byteBuffer.array());
		this.digest = lMessageDigest.digest();

		LOG.trace("CImage.CImage() digest={}", this.digest);
		LOG.trace(" info= class={} {}", srcImg.getClass().toString(), bufferedImage.toString());
	}

	/**
	 * This image only carries a digest, so it cannot be measured, drawn or queried.
	 */
	@Override
	public int getWidth(final ImageObserver observer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getHeight(final ImageObserver observer) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see java.awt.Image#getSource()
	 */
	@Override
	public ImageProducer getSource() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see java.awt.Image#getGraphics()
	 */
	@Override
	public Graphics getGraphics() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see java.awt.Image#getProperty(java.lang.String, java.awt.image.ImageObserver)
	 */
	@Override
	public Object getProperty(final String name, final ImageObserver observer) {
		throw new UnsupportedOperationException();
	}
}
