package com.lanreren.nlp.lang;

/**
 * An embedding vector.
 */
public final class EVector {

  private final float[] values;

  public EVector(final float[] values) {
    this.values = values;
  }

  public float[] values() {
    return values;
  }

  public int dimension() {
    return values.length;
  }

  /** Scale the vector to length 1 (a zero vector stays as it is). */
  public void normalize() {
    double norm = 0;
    for (float v : values) {
      norm += v * v;
    }
    norm = Math.sqrt(norm);
    if (norm > 0) {
      for (int i = 0; i < values.length; ++i) {
        values[i] = (float) (values[i] / norm);
      }
    }
  }

  /**
   * @return the cosine of the angle between the vectors, 0 when one is missing or null
   */
  public static double cosineSimilarity(final EVector a, final EVector b) {
    if (a == null || b == null || a.values.length != b.values.length) {
      return 0;
    }
    double dot = 0, na = 0, nb = 0;
    for (int i = 0; i < a.values.length; ++i) {
      dot += a.values[i] * b.values[i];
      na += a.values[i] * a.values[i];
      nb += b.values[i] * b.values[i];
    }
    if (na == 0 || nb == 0) {
      return 0;
    }
    return dot / Math.sqrt(na * nb);
  }
}
