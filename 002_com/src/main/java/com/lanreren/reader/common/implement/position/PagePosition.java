/*
 * Adds a page number to a chapter position, so a spot in a paged document is known by heading
 * number, title and page. Its text, URI fragment and ordering add the page to the inherited
 * chapter logic. The HTML link and the section id come unchanged from ChapterPosition.
 */
package com.lanreren.reader.common.implement.position;

import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.implement.headingstrategy.HeadingNumber;

import java.io.File;

/**
 * Page position in a document.
 *
 */
public class PagePosition extends ChapterPosition {

    /**
     * Page number.
     */
    private int page;

    /**
     * @return the page
     */
    public int getPage() {
        return this.page;
    }

    /**
     * Constructor with chapter number infos.
     * 
     * @param file
     * @param chapterNumber
     * @param title
     * @param page
     */
    public PagePosition(final File file, final HeadingNumber chapterNumber, final String title, final int page) {
        super(file, chapterNumber, title);
        this.page = page;
    }

    /**
     * Constructor.
     * 
     * @param page
     *            page number
     */
    public PagePosition(final File file, final int page) {
        // Without chapter information, the heading is an empty HeadingNumber and the title is an
        // empty string.
        super(file, new HeadingNumber(), "");
        this.page = page;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public String getUriParameters() {
        // Page 4 gives #page=4.
        return "#page=" + this.page;
    }

    @Override
    public AbstractPosition prototype() {
        return new PagePosition(this.file, this.chapter, this.title, this.page);
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public String getPosInFile() {
        StringBuffer b = new StringBuffer(50);
        // The P prefix makes the buffer non-empty, so a space always comes before the chapter text
        // and before the title when the title is not null. Page 3 with an empty title therefore
        // ends in a space after the chapter text.
        b.append("P").append(page);
        if (chapter != null) {
            if (b.length() > 0) {
                b.append(" ");
            }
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
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + this.page;
        return result;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // super.equals covers class, distance, file, chapter and title, so only the page is left
        // to compare.
        if (!super.equals(obj)) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        PagePosition other = (PagePosition) obj;
        if (this.page != other.page) {
            return false;
        }
        return true;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public int compareTo(final PositionInterface o) {
        int ret;
        // The heading number decides first. Only equal headings fall back to the page difference,
        // so pages 5 and 2 under the same heading give 3.
        ret = super.compareTo(o);
        if (ret == 0) {
            final PagePosition ep = (PagePosition) o;
            ret = this.page - ep.page;
        }
        return ret;
    }

}
