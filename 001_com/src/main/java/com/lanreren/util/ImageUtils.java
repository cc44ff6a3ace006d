package com.lanreren.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.swing.ImageIcon;

/**
 * Miscellaneous functions to deal with native AWT Image/BufferedImage/DataBuffer.
 */
public final class ImageUtils {

	/**
	 * Can convert any AWT image into a BufferedImage.
	 */
	public static BufferedImage toBufferedImage( Image img ) {
		// Returns the same instance, not a copy, so the caller shares its pixels.
		if (img instanceof BufferedImage) {
			return (BufferedImage)img;
		}
	
		// Create a buffered image with transparency
		BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
	
		// Draw the image on to the buffered image
		Graphics2D bGr = bimage.createGraphics();
		bGr.drawImage(img, 0, 0, null);
		bGr.dispose();
	
		// Return the buffered image
		return bimage;
	}

	/**
	 * Creates a ByteBuffer containing the data of the given DataBuffer.
	 * Supports byte, short, unsigned short and int data buffers.
	 */
	public static ByteBuffer toByteBuffer( DataBuffer data ) {
		ByteBuffer rtn;
		
		// all supported Buffer types
		if (data instanceof DataBufferByte) {
			// wrap shares the backing array, so writes through the buffer change the image data.
			rtn = ByteBuffer.wrap( ((DataBufferByte)data).getData() );
		}
		else if (data instanceof DataBufferUShort) {
			short[] sdata = ((DataBufferUShort)data).getData();
			// Two bytes per short, e.g. 100 shorts need 200 bytes. The buffer is big-endian by
			// default, so each short is written high byte first.
			rtn = ByteBuffer.allocate(sdata.length<<1);
			ShortBuffer dest = rtn.asShortBuffer();
			dest.put(ShortBuffer.wrap(sdata));
		}
		else if (data instanceof DataBufferShort) {
			short[] sdata = ((DataBufferShort)data).getData();
			rtn = ByteBuffer.allocate(sdata.length<<1);
			ShortBuffer dest = rtn.asShortBuffer();
			dest.put(ShortBuffer.wrap(sdata));
		}
		else if (data instanceof DataBufferInt) {
			int[] idata = ((DataBufferInt)data).getData();
			// Four bytes per int, e.g. 1,000 pixels need 4,000 bytes, also big-endian.
			rtn = ByteBuffer.allocate(idata.length<<2);
			IntBuffer dest = rtn.asIntBuffer();
			dest.put(IntBuffer.wrap(idata));
		}
		else {
			// Any other buffer type, such as float or double, is rejected.
			throw new IllegalArgumentException("Not implemented for data buffer type: " + data.getClass());
		}

		// done
		return rtn;
	}

	/**
	 * Loads an image from the classpath and converts it into
	 * a BufferedImage.
	 */
	public static Image loadImage( String name ) {
		// from classpath
		URL url = Thread.currentThread().getContextClassLoader().getResource(name);
		// A missing resource gives null rather than an exception.
		if (url == null)
			return null;

		// load it
		Image rtn = new ImageIcon(url).getImage();
		if (rtn == null)
			return null;
	
		// convert to buffered image and return
		BufferedImage bImg = new BufferedImage(	new ImageIcon(url).getIconWidth(),
												new ImageIcon(url).getIconHeight(),
												BufferedImage.TYPE_INT_ARGB  );
		Graphics bg = bImg.getGraphics();
		bg.drawImage(rtn, 0, 0, null);
		// A converted copy is returned, so the source image's cached resources can be released.
		rtn.flush();

		// done
		return bImg;
	}

}
