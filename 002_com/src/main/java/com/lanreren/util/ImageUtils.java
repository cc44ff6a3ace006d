package com.lanreren.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Helper class for handling images.
 */
public final class ImageUtils {

    /**
     * A buffered image is returned as is. Any other image must already be loaded: its width and
     * height are read with no observer, and a size of -1 makes the BufferedImage constructor
     * throw.
     */
    public static BufferedImage toBufferedImage(Image image) {
	// Nothing to convert for buffered images
	if (image instanceof BufferedImage) {
	    return (BufferedImage) image;
	}

	// Create a buffered image with transparency
	BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null),
		BufferedImage.TYPE_INT_ARGB);

	// Draw the image on to the buffered image
	Graphics2D bGr = bufferedImage.createGraphics();
	bGr.drawImage(image, 0, 0, null);
	// Releases the graphics context once drawing is done.
	bGr.dispose();

	// Return the buffered image
	return bufferedImage;
    }

    /**
     * A byte buffer is wrapped, so array() returns the raster's own array. Short and int samples
     * are copied big-endian, e.g. int 0x11223344 gives bytes 11 22 33 44. Only the first bank is
     * read, and other buffer types throw IllegalArgumentException.
     */
    public static java.nio.ByteBuffer toByteBuffer(DataBuffer buf) {
	java.nio.ByteBuffer bbuf = null;

	if (buf instanceof DataBufferByte) {
	    byte[] data = ((DataBufferByte) buf).getData();
	    bbuf = java.nio.ByteBuffer.wrap(data);
	} else if (buf instanceof DataBufferUShort) {
	    short[] data = ((DataBufferUShort) buf).getData();
	    bbuf = java.nio.ByteBuffer.allocate(data.length * 2);
	    bbuf.asShortBuffer().put(java.nio.ShortBuffer.wrap(data));
	} else if (buf instanceof DataBufferShort) {
	    short[] data = ((DataBufferShort) buf).getData();
	    bbuf = java.nio.ByteBuffer.allocate(data.length * 2);
	    bbuf.asShortBuffer().put(java.nio.ShortBuffer.wrap(data));
	} else if (buf instanceof DataBufferInt) {
	    int[] data = ((DataBufferInt) buf).getData();
	    bbuf = java.nio.ByteBuffer.allocate(data.length * 4);
	    bbuf.asIntBuffer().put(java.nio.IntBuffer.wrap(data));
	} else {
	    throw new java.lang.IllegalArgumentException("Not implemented for data buffer type: " + buf.getClass());
	}
	return bbuf;
    }

    /**
     * The function loads an image as a resource.
     *
     * @param iconName
     *            name of the resource.
     * @return image loaded
     */
    public static Image loadImage(String iconName) {
	// The name is resolved by the context class loader against the class path root. A missing
	// resource yields null.
	final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
	URL imgURL = classLoader.getResource(iconName);

	if (imgURL == null)
	    return null;

	// ImageIcon waits until the image is loaded, so its width and height are known when the ARGB
	// copy is sized.
	Image img = new ImageIcon(imgURL).getImage();

	if (img == null)
	    return null;

	// Create a buffered image with transparency
	BufferedImage bufferedImage = new BufferedImage(
		new ImageIcon(imgURL).getIconWidth(),
		new ImageIcon(imgURL).getIconHeight(),
		BufferedImage.TYPE_INT_ARGB);

	// Draw the image on to the buffered image
	bufferedImage.getGraphics().drawImage(img, 0, 0, null);

	// The pixels now live in the buffered copy, so the source image's resources can be released.
	img.flush();

	return bufferedImage;
    }
}
