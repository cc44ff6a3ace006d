package com.lanreren.data.outapi;

import java.util.Locale;

/**
 * A percentage (0..100, more on overflow). The constants are shared instances: callers
 * compare rates with == against them, so {@link #of(float)}, {@link #add(Rate)} and
 * {@link #div(int)} return a constant whenever the value is one.
 */
public final class Rate {

  /** no rate applies (e.g. a requirement that needs no coverage) */
  public static final Rate NOT_A_RATE = new Rate(-2f);
  /** not computed yet */
  public static final Rate UNDEF_RATE = new Rate(-1f);
  public static final Rate RATE0 = new Rate(0f);
  public static final Rate RATE50 = new Rate(50f);
  public static final Rate RATE100 = new Rate(100f);

  private final float value;

  private Rate(final float value) {
    this.value = value;
  }

  /**
   * @param percent rate in percent
   */
  public static Rate of(final float percent) {
    if (percent == 0f) {
      return RATE0;
    } else if (percent == 50f) {
      return RATE50;
    } else if (percent == 100f) {
      return RATE100;
    } else if (percent < 0f) {
      return NOT_A_RATE;
    }
    return new Rate(percent);
  }

  /** Sum of two valid rates; an invalid operand gives the other one. */
  public Rate add(final Rate other) {
    if (other.isInvalid()) {
      return this;
    }
    if (this.isInvalid()) {
      return other;
    }
    return of(value + other.value);
  }

  public Rate div(final int divisor) {
    if (isInvalid()) {
      return this;
    }
    return of(value / divisor);
  }

  public float toFloat() {
    return value;
  }

  public int toInt() {
    return Math.round(value);
  }

  /**
   * @return the rate as "66.7%", or "-" when no rate applies
   */
  public String toText(final int decimals) {
    if (isInvalid()) {
      return "-";
    }
    return String.format(Locale.ROOT, "%." + decimals + "f%%", value);
  }

  public boolean isValid() {
    return value >= 0f;
  }

  public boolean isInvalid() {
    return !isValid();
  }

  public boolean isNotZero() {
    return isValid() && value != 0f;
  }

  public boolean isOverflow() {
    return value > 100f;
  }

  public boolean isPartial() {
    return isValid() && value < 100f;
  }

  @Override
  public String toString() {
    return toText(1);
  }
}
