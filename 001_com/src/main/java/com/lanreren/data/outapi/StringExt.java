package com.lanreren.data.outapi;

import java.util.List;

/**
 * Text of a requirement, with the images found inside it.
 */
public interface StringExt extends CharSequence {

  @SuppressWarnings("rawtypes")
  List getImages();

  /**
   * @param index character position, -1 for any position
   * @return true when an image stands at that position
   */
  boolean hasImage(int index);

  @Override
  default boolean isEmpty() {
    return length() == 0;
  }
}
