/*
 * Chapter position that also records a page number: the page leads the text form, becomes a page
 * fragment in the URI parameters, and breaks ties after the chapter comparison. Equality and
 * hashing add the page to the inherited file, distance, chapter and title.
 */
package com.lanreren.reader.common.implement.position;

import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.implement.headingstrategy.HeadingNumber;

import java.io.File;

public class PagePosition extends ChapterPosition {
	/**
	 * Page number; no range check, so any int is kept.
	 */
	private int page;
	
	public int getPage() {
		return page;
	}

	public PagePosition(final File file, final HeadingNumber chapter, final String title, final int page) {
		super(file, chapter, title);
		this.page = page;
	}

	/**
	 * Uses an empty heading number and an empty, non-null title, so getPosInFile still appends a
	 * space after the chapter text.
	 */
	public PagePosition(File path, int page) {
		super(path, new HeadingNumber(), "");
		this.page = page;
	}

	@Override
	public String getUriParameters() {
		return "#page=" + page;
	}

	@Override
	public AbstractPosition prototype() {
		// Built through the public constructor, so the copy's distance is 0 and the title is
		// trimmed and abbreviated again.
		return new PagePosition(file, chapter, title, page);
	}

	@Override
	public String getPosInFile() {
		StringBuffer buf = new StringBuffer(50);
		// Example: page 12 gives "P12", then the chapter's string and the title, each after a
		// space.
		buf.append('P').append(page);
		if (chapter != null) {
			if (buf.length() > 0) {
				buf.append(" ");
			}
			buf.append(chapter.toString());
		}

		if (title != null) {
			if (buf.length() > 0) {
				buf.append(" ");
			}
			buf.append(title);
		}
		return buf.toString();	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + page;
		return result;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		PagePosition other = (PagePosition) obj;
		if (page != other.page) {
			return false;
		}
		return true;
	}

	@Override
	public int compareTo(PositionInterface object) {
		int result = super.compareTo(object);
		if (result == 0) {
			// Same chapter, so the pages decide: page 7 against page 4 gives 3, ordering it later.
			result = page - ((PagePosition)object).page;
		}
		return result;
	}
}
