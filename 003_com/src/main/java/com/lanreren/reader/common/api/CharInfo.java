/*
 * Describes one character of a read document: the char itself, its distance, font, optional image,
 * position and layout flags such as new line, bullet, section or table cell.
 */
package com.lanreren.reader.common.api;

import com.lanreren.reader.common.implement.position.AbstractPosition;

import java.awt.Image;

import org.jspecify.annotations.Nullable;

public interface CharInfo {
    /**
     * Each flag constant is a distinct power of two, so several can be ORed into the masks passed
     * to matchesOr and matchesOrExcept.
     */
    int NEWSECTION = 1;
    int NEWBULLET = 2;
    int NEWLINE = 4;
    int NEWCELL = 8;
    int SAMECELL = 16;
    int MERGEDCELL = 64;
    int ISIMAGE = 256;
    int ISBLANK = 512;

    boolean isImage();

    boolean isBlank();

    boolean matchesOr(int mask);

    boolean matchesOrExcept(int mask, int exceptMask);

    char getCharacter();

    int getDistance();

    @Nullable
    FontInfo getFontInfo();

    @Nullable
    Image getImage();

    boolean isNewLine();

    boolean isNewBullet();

    boolean isNewSection();

    boolean isNewCell();

    default boolean isSameCell() {
        return false;
    }

    @Nullable
    AbstractPosition getPosition();
}
