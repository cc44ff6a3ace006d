/*
 * Locates a chapter or heading within a document by a HeadingNumber and an optional title, and
 * renders it as text, an HTML link and a section id. Titles passed to the public file constructors
 * are trimmed and shortened to MAX_TITLE_LEN characters. Ordering depends only on the heading
 * number, while equality and hashing also take in title, file and distance through the parent
 * class. PagePosition builds on this class and reuses its chapter and title fields.
 */
package com.lanreren.reader.common.implement.position;

import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.implement.headingstrategy.HeadingNumber;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * Chapter position.
 *
 */
public class ChapterPosition extends AbstractPosition {

    /**
     * Max number of chars of a title.
     */
    public static final int MAX_TITLE_LEN = 128;

    /**
     * Chapter number.
     */
    protected HeadingNumber chapter;

    /**
     * Chapter Title.
     */
    protected String title;

    /**
     * @param chapter
     *            the chapter to set
     */
    public void setChapter(final HeadingNumber chapter) {
        this.chapter = chapter;
    }

    /**
     * @return the chapter
     */
    public HeadingNumber getChapter() {
        return this.chapter;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(final String title) {
        // Unlike the constructor, this setter stores the title without trimming or shortening it.
        this.title = title;
    }

    /**
     * Constructor.
     */
    protected ChapterPosition() {
        // For subclasses: the position gets no file, distance 0, an empty HeadingNumber and a null
        // title.
        super(null, 0);
        this.chapter = new HeadingNumber();
    }

    /**
     * Constructor.
     */
    public ChapterPosition(final File file, final HeadingNumber chapter, final String title) {

        // Delegates with a distance of 0.
        this(file, chapter, title, 0);
    }

    /**
     * Constructor.
     * 
     * @param heading
     *            string representation of heading number.
     */
    public ChapterPosition(final String heading) {
        // The heading number is parsed from the given text by HeadingNumber.fromString. File and
        // title stay null.
        super(null, 0);
        this.chapter = new HeadingNumber();
        this.chapter.fromString(heading);
    }

    /**
     * Constructor.
     */
    public ChapterPosition(final File file, final HeadingNumber chapter, final String title, final int distance) {
        super(file, distance);
        this.chapter = chapter;
        if (title != null) {
            // StringUtils.abbreviate keeps titles of up to 128 characters unchanged. A
            // 200-character title becomes its first 125 characters followed by three dots.
            this.title = StringUtils.abbreviate(title.trim(), MAX_TITLE_LEN);
        } else {
            this.title = null;
        }
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public int compareTo(final PositionInterface o) {
        // Only a ChapterPosition or a subclass can be compared. File, title and distance are
        // ignored, so two positions with the same heading number compare as 0 even when equals
        // reports false.
        final ChapterPosition ep = (ChapterPosition) o;
        return this.chapter.compareTo(ep.chapter);
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuffer b = new StringBuffer(50);
        // The file name, when present, is followed by a space and then the getPosInFile text.
        if (this.file != null) {
            b.append(this.file.getName()).append(' ');
        }
        b.append(this.getPosInFile());
        return b.toString();
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (this.chapter == null ? 0 : this.chapter.hashCode());
        result = prime * result + (this.title == null ? 0 : this.title.hashCode());
        return result;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // super.equals has already checked the class; this check repeats it before the cast.
        if (this.getClass() != obj.getClass())
            return false;
        final ChapterPosition other = (ChapterPosition) obj;
        if (this.chapter == null) {
            if (other.chapter != null)
                return false;
        } else if (!this.chapter.equals(other.chapter))
            return false;
        if (this.title == null) {
            if (other.title != null)
                return false;
        } else if (!this.title.equals(other.title))
            return false;
        return true;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public String getPosInFile() {
        StringBuffer b = new StringBuffer(50);
        // Either part may be null, and the space is added only when both exist. A heading whose
        // text is 2.1 with title Intro gives 2.1 Intro, and a null chapter gives just Intro.
        if (chapter != null) {
            b.append(chapter.toString());
        }
        if (title != null) {
            if (b.length() > 0) {
                b.append(" ");
            }
            b.append(title);
        }
        return b.toString();
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public String toHtmlLink(final String title, final String extension, final String customTypeName) {
        final StringBuilder sb = new StringBuilder();
        sb.append("<a href='");
        // Unlike the cell and line links, the TITLE here holds no file name and the href has no
        // fragment. The file must be set.
        sb.append(escapeAttribute(this.file.getAbsolutePath()));
        sb.append("' TITLE='").append(escapeAttribute(customTypeName)).append(" ");
        sb.append(escapeAttribute(this.getPosInFile()));
        sb.append("'");
        if (extension != null) {
            sb.append(extension);
        }
        sb.append(">");
        sb.append(title);
        sb.append("</a>");
        return sb.toString();
    }

    /**
     * Encodes text for use inside an HTML attribute value.
     * 
     * @param text
     *            text to encode
     * @return encoded text
     */
    private static String escapeAttribute(final String text) {
        // Null becomes the text null. Quotes, ampersands and angle brackets become entities so
        // that the text stays inside the single-quoted attribute.
        final String s = String.valueOf(text);
        final StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            switch (c) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&#39;"); break;
            default: out.append(c);
            }
        }
        return out.toString();
    }

    @Override
    public AbstractPosition prototype() {
        // The copy shares the same HeadingNumber object and keeps the distance. The title is
        // trimmed and shortened again, which leaves a title stored by the constructor unchanged.
        return new ChapterPosition(this.file, this.chapter, this.title, this.distance);
    }

    /**
     * @return Chapter title
     */
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getSectionID() {
        if (chapter == null) {
            // With no chapter, the id is the text of a fresh, empty HeadingNumber.
            return new StringBuilder(35).append(new HeadingNumber().toString()).toString();
        } else {
            return new StringBuilder(35).append(this.chapter.toString()).toString();
        }
    }

}
