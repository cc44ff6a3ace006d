package com.lanreren.reader.common.implement.position;

import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.implement.headingstrategy.HeadingNumber;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * Handling a position in a file via chapters, independent from the particular
 * position implementation.
 *
 * @see PositionInterface
 */
public class ChapterPosition extends AbstractPosition {
	/**
	 * Maximum length of a stored chapter title.
	 */
	public static final int MAX_TITLE_LEN = 128;
	/**
	 * The hierarchical chapter.
	 */
	protected HeadingNumber chapter;
	/**
	 * Optional title of the chapter.
	 */
	protected String title;
	
	public void setChapter(HeadingNumber chapter) {
		this.chapter = chapter;
	}

	public HeadingNumber getChapter() {
		return chapter;
	}
	
	/**
	 * Unlike the constructor, this setter neither trims the title nor limits its length.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Constructor for de-serialization
	 */
	protected ChapterPosition() {
		// file stays null and chapter is an empty HeadingNumber, so chapter is non-null after this
		// constructor.
		super(null, 0);
		chapter = new HeadingNumber();
	}

	/**
	 * Creates a new object for a position in the XML-file.
	 * 
	 * @param file    the name of the PDF file
	 * @param chapter the chapter number
	 */
	public ChapterPosition(final File file, final HeadingNumber chapter, String title) {
		this(file, chapter, title, 0);
	}

	/**
	 * Creates a new object by parsing a string representation
	 * of a chapter position starting with the chapter number
	 * but no file name.
	 * 
	 * @param str a string with a position of a chapter.
	 */
	public ChapterPosition(String str) {
		super(null, 0);
		chapter = new HeadingNumber();
		chapter.fromString(str);
	}
	
	/**
	 * Contructor for prototype. Maintains fixed distance.
	 * 
	 * @param file
	 * @param chapter
	 * @param title
	 * @param distance
	 */
	public ChapterPosition(final File file, final HeadingNumber chapter, String title, final int distance) {
		super(file, distance);
		this.chapter = chapter;
		if (title != null) {
			// The title is trimmed and cut to MAX_TITLE_LEN. A 200-character title becomes its
			// first 125 characters plus "...".
			this.title = StringUtils.abbreviate(title.trim(), MAX_TITLE_LEN);
		} else {
			this.title = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(final PositionInterface object) {
		// Orders by chapter only, so file, title and distance are ignored. A result of 0 does not
		// mean equals is true.
		final ChapterPosition r = (ChapterPosition) object;
		return chapter.compareTo(r.chapter);
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer(50);
		if (file != null) {
			result.append(file.getName());
			result.append(' ');
		}
		result.append(getPosInFile());

		return result.toString();
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// chapter can be null through setChapter, so both fields are hashed null-safely.
		result = prime * result + ((chapter == null) ? 0 : chapter.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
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
		ChapterPosition other = (ChapterPosition) obj;
		if (chapter == null) {
			if (other.chapter != null) {
				return false;
			}
		} else if (!chapter.equals(other.chapter)) {
			return false;
		}
		if (title == null) {
			if (other.title != null) {
				return false;
			}
		} else if (!title.equals(other.title)) {
			return false;
		}
		return true;
	}

	@Override
	public String getPosInFile() {
		// Gives the chapter text, then the title. The separating space is added only when the
		// chapter text is non-empty.
		StringBuffer buf = new StringBuffer(50);
		if (chapter != null) {
			buf.append(chapter.toString());
		}

		if (title != null) {
			if (buf.length() > 0) {
				buf.append(" ");
			}
			buf.append(title);
		}
		return buf.toString();
	}

	@Override
	public String toHtmlLink(String label, String additionalAttr, String refTitle) {
		StringBuilder result = new StringBuilder();
		
		result.append("<a href='");
		// Requires a non-null file; the de-serialization and string constructors leave it null.
		result.append(escapeAttribute(super.file.getAbsolutePath()));
		result.append("' TITLE='");
		result.append(escapeAttribute(refTitle));
		result.append(" ");
		result.append(escapeAttribute(getPosInFile()));
		result.append("'");
		if (additionalAttr != null) {
			result.append(additionalAttr);
		}
		result.append(">");
		result.append(label);
		result.append("</a>");
		return result.toString();
	}


	private static String escapeAttribute(final String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	@Override
	public AbstractPosition prototype() {
		// The prototype shares the same HeadingNumber instance, so changes to it show in both
		// positions.
		return new ChapterPosition(file, chapter, title, distance);
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String getSectionID() {
		if (chapter == null) {
			// A null chapter yields the text of an empty HeadingNumber.
			return new StringBuilder(35).append(new HeadingNumber().toString()).toString();
		} else {
			return new StringBuilder(35).append(chapter.toString()).toString();
		}
	}
}
