/*
 * Position that points at a web address rather than a place inside the file: the URI becomes the
 * link target and the page id serves as the in-file position. Ordering uses the file path,
 * ignoring case, and then the distance. Equality and hashing come from the base class, so the URI
 * and page id play no part in them.
 */
package com.lanreren.reader.common.implement.position;

import com.lanreren.reader.common.api.PositionInterface;

import jakarta.annotation.Nullable;

import java.io.File;
import java.net.URI;
import java.net.URL;

public final class UrlPosition extends AbstractPosition {
	private URI mUri;
	private String mPageId;

	/**
	 * Leaves the URI and page id null; the link then has an empty href and getUri returns null.
	 */
	public UrlPosition(final File file, final int distance) {
		super(file, distance);
	}

	public UrlPosition(final File file, final int distance, final URL url, final String pageId) {
		super(file, distance);
		// URI.create throws IllegalArgumentException when the URL's external form is not a valid
		// URI.
		mUri = URI.create(url.toExternalForm());
		mPageId = pageId;
	}

	public UrlPosition(final File file, final int distance, final URI uri, final String pageId) {
		super(file, distance);
		mUri = uri;
		mPageId = pageId;
	}

	@Override
	public String getPosInFile() {
		return mPageId;
	}

	@Override
	public String getSectionID() {
		return "";
	}

	@Override
	public int compareTo(PositionInterface object) {
		final UrlPosition r = (UrlPosition) object;
		final int result = file.getAbsolutePath().compareToIgnoreCase(r.file.getAbsolutePath());
		if (result != 0) {
			return result;
		}

		// Plain subtraction of distances: 10 against 4 gives 6.
		return distance - r.distance;
	}

	@Override
	public String toHtmlLink(String label, String additionalAttr, String refTitle) {
		StringBuilder result = new StringBuilder();

		result.append("<a href='");
		// The link carries only href and the extra attributes, with no TITLE attribute as the
		// other positions add.
		result.append(mUri == null ? "" : escapeAttribute(mUri.toASCIIString()));
		result.append("'");
		if (additionalAttr != null) {
			result.append(additionalAttr);
		}
		result.append(">");
		result.append(label);
		result.append("</a>");
		return result.toString();
	}

	@Override
	public String toString() {
		// Needs a non-null file, since getName is called without a check.
		return new StringBuilder()
			.append("UrlPosition [file=").append(file.getName())
			.append(", distance=").append(distance)
			.append(", mUri=").append(getUri())
			.append(", mPageId=").append(mPageId)
			.append("]")
			.toString();
	}

	private static String escapeAttribute(final String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	@Override
	public AbstractPosition prototype() {
		return new UrlPosition(file, distance, mUri, mPageId);
	}

	@Override
	@Nullable
	public String getUri() {
		if (mUri == null) {
			return null;
		}
		// The ASCII form percent-encodes any non-ASCII characters in the URI.
		return mUri.toASCIIString();
	}
}
