/*
 * Gathers the images of a DocSlice, from index 0 up to its length, into a new list whose elements
 * are all DigestImage instances.
 */
package com.lanreren.p1read;

import com.lanreren.reader.common.api.DocSlice;
import com.lanreren.reader.common.api.DocSliceProjection;
import com.lanreren.util.DigestImage;

import java.awt.Image;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class ImageExtractor implements DocSliceProjection<List<Image>> {

	/**
	 * Retrieves all {@code Image}s of a {@code DocSlice} and returns them in a
	 * {@code List}.
	 */
	public static List<Image> extractImages(DocSlice slice) throws IOException {
		final List<Image> images = new ArrayList<>();

		for (int i = 0; i < slice.length(); i++) {
			final Image img = slice.getImageAt(i);
			// Null positions are skipped, so the list may be shorter than the slice length.
			if (img != null) {
				final DigestImage dimg;
				// An image that already is a DigestImage is added as is, not wrapped again.
				if (img instanceof DigestImage) {
					final DigestImage turned = (DigestImage) img;
					dimg = turned;
				} else {
					dimg = new DigestImage(img);
				}

				images.add(dimg);
			}
		}

		return images;
	}

}
