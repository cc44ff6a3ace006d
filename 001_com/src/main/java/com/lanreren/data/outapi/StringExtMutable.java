package com.lanreren.data.outapi;

import com.lanreren.util.DigestImage;

/**
 * Text of a requirement that can be built.
 */
public interface StringExtMutable extends StringExt {

  StringExtMutable append(char c);

  /** Append an image; it stands at the current position. */
  StringExtMutable append(DigestImage image);

  StringExtMutable append(CharSequence text);

  /** Append a part of another text with its images. */
  StringExtMutable append(StringExt text, int start, int end);

  /** Append a text, cut at maxLen characters in all. */
  StringExtMutable appendText(StringExt text, int maxLen);

  StringExtMutable appendText(StringExt text, int start, int maxLen);

  StringExtMutable appendText(String text, int maxLen);

  /** Clear the text; returns this. */
  StringExtMutable empty();

  StringExtMutable duplicate();

  void setStyleName(String styleName);

  String getStyleName();
}
