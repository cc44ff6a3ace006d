package com.lanreren.util.helpers;

/**
 * Mutable counter that lambdas can update.
 */
public final class LambdaCounter {

  private int value;

  /**
   * @return the new value
   */
  public int inc() {
    return ++value;
  }

  public int value() {
    return value;
  }

  public void reset() {
    value = 0;
  }
}
