/*
 * Builds text one character or sequence at a time and keeps images in a TreeMap keyed by the index
 * of the character they belong to, so getImages returns them in text order. An appended image goes
 * to the last character, or to an inserted U+FFFC when the text is still empty. Range copies from
 * another instance carry each image over to the new index of its character, and appendText and
 * duplicate build on those copies. Plain strings are appended with no images.
 */
package com.lanreren.data.impl;

import com.lanreren.data.outapi.StringExt;
import com.lanreren.data.outapi.StringExtMutable;
import com.lanreren.util.DigestImage;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Text with images: an image belongs to the character appended last (the reader's
 * placeholder of the image), or to an object replacement character in an empty text.
 */
public final class StringExtImpl implements StringExtMutable {

  static final char IMAGE_CHAR = '\uFFFC';

  private final StringBuilder text = new StringBuilder();
  /**
   * Key is a character index in text; the value is the image attached to that character.
   */
  private final TreeMap<Integer, Image> images = new TreeMap<>();
  private String styleName;

  public StringExtImpl() {
  }

  public StringExtImpl(final CharSequence initial) {
    append(initial);
  }

  @Override
  public int length() {
    return text.length();
  }

  @Override
  public char charAt(final int index) {
    return text.charAt(index);
  }

  @Override
  public CharSequence subSequence(final int start, final int end) {
    return text.subSequence(start, end);
  }

  @Override
  public String toString() {
    return text.toString();
  }

  @Override
  public List<Image> getImages() {
    return new ArrayList<>(images.values());
  }

  @Override
  public boolean hasImage(final int index) {
    // A negative index asks whether there is any image at all: hasImage(-1) turns true once one
    // image is stored.
    return index < 0 ? !images.isEmpty() : images.containsKey(index);
  }

  @Override
  public StringExtMutable append(final char c) {
    text.append(c);
    return this;
  }

  @Override
  public StringExtMutable append(final DigestImage image) {
    // The placeholder gives the image index 0; two images appended with no character between them
    // share one index, and the later one is kept.
    if (text.length() == 0) {
      text.append(IMAGE_CHAR);
    }
    images.put(text.length() - 1, image);
    return this;
  }

  @Override
  public StringExtMutable append(final CharSequence s) {
    // A StringExt goes through the range copy so its images come along; null appends nothing.
    if (s instanceof StringExt) {
      return append((StringExt) s, 0, s.length());
    }
    if (s != null) {
      text.append(s);
    }
    return this;
  }

  @Override
  public StringExtMutable append(final StringExt s, final int start, final int end) {
    for (int i = start; i < end; ++i) {
      if (s.hasImage(i) && s instanceof StringExtImpl) {
        // The key is taken before the character is appended, which is the index that character
        // will get: with "ab" here, a source image at index 0 lands on key 2.
        images.put(text.length(), ((StringExtImpl) s).images.get(i));
      }
      text.append(s.charAt(i));
    }
    return this;
  }

  @Override
  public StringExtMutable appendText(final StringExt s, final int maxLen) {
    return appendText(s, 0, maxLen);
  }

  @Override
  public StringExtMutable appendText(final StringExt s, final int start, final int maxLen) {
    // Room is what is left up to maxLen: at length 8 with maxLen 10 and start 3, only s[3..5) is
    // copied, and at or past maxLen nothing is.
    final int room = Math.max(0, maxLen - text.length());
    return append(s, start, Math.min(s.length(), start + room));
  }

  @Override
  public StringExtMutable appendText(final String s, final int maxLen) {
    final int room = Math.max(0, maxLen - text.length());
    text.append(s, 0, Math.min(s.length(), room));
    return this;
  }

  @Override
  public StringExtMutable empty() {
    text.setLength(0);
    images.clear();
    return this;
  }

  @Override
  public StringExtMutable duplicate() {
    // Text, image positions and style name are carried over; the same image objects are put into
    // the copy's map.
    final StringExtImpl copy = new StringExtImpl();
    copy.append(this, 0, length());
    copy.styleName = styleName;
    return copy;
  }

  @Override
  public void setStyleName(final String styleName) {
    this.styleName = styleName;
  }

  @Override
  public String getStyleName() {
    return styleName;
  }
}
