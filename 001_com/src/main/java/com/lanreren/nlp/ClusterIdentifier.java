/*
 * Groups embedded items in three steps, in this order: addItem collects items, computerClustering
 * fills assignment with one group index per item, and assignGroups writes those indexes back and
 * hands each item on. The items list and the assignment array are the state these steps share,
 * matched by position. If assignGroups runs before computerClustering, every item gets MISC_GROUP.
 * Only embeddings of the configured dimension take part in clustering, and groups are numbered
 * from 0 to k-1.
 */
package com.lanreren.nlp;

import com.lanreren.error.AppException;
import com.lanreren.nlp.lang.EVector;
import com.lanreren.nlp.lang.SemanticMetadataMutable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

/**
 * Puts items into groups by their embeddings: k-means over cosine similarity, k growing
 * with the square root of the number of items. Items without an embedding, or far from
 * every group centre, go to the miscellaneous group {@link #MISC_GROUP}.
 */
public final class ClusterIdentifier {

  /** group of the items that fit no group */
  public static final int MISC_GROUP = -7;
  /**
   * An item whose cosine to its own centre is below this goes to MISC_GROUP after clustering.
   */
  private static final double MIN_SIMILARITY = 0.3;
  private static final int ITERATIONS = 50;

  private final int dimension;
  private final List<SemanticMetadataMutable> items = new ArrayList<>();
  private int[] assignment;

  ClusterIdentifier(final int dimension) {
    this.dimension = dimension;
  }

  public void addItem(final SemanticMetadataMutable item) {
    items.add(item);
  }

  /**
   * Compute the groups of the items added.
   */
  public void computerClustering() throws AppException {
    final int n = items.size();
    assignment = new int[n];
    final List<Integer> usable = new ArrayList<>();
    for (int i = 0; i < n; ++i) {
      final EVector e = items.get(i).getEmbedding();
      assignment[i] = MISC_GROUP;
      if (e != null && e.dimension() == dimension) {
        usable.add(i);
      }
    }
    if (usable.isEmpty()) {
      return;
    }
    // Examples: 50 usable items give sqrt(25) = 5 groups; 1 or 3 usable items give 1 group.
    final int k = Math.max(1, Math.min(usable.size(), (int) Math.round(Math.sqrt(usable.size() / 2.0))));
    final float[][] centres = seed(usable, k);
    for (int it = 0; it < ITERATIONS; ++it) {
      boolean changed = false;
      for (int i : usable) {
        final int best = nearest(items.get(i).getEmbedding().values(), centres);
        if (assignment[i] != best) {
          assignment[i] = best;
          changed = true;
        }
      }
      // Stops once an iteration after the first moves no item, because the centres would no longer
      // change.
      if (!changed && it > 0) {
        break;
      }
      for (int c = 0; c < k; ++c) {
        final float[] sum = new float[dimension];
        int count = 0;
        for (int i : usable) {
          if (assignment[i] == c) {
            add(sum, items.get(i).getEmbedding().values());
            ++count;
          }
        }
        // A centre that lost all its members keeps its previous vector.
        if (count > 0) {
          // The centre is the sum, not the mean, of its members. Cosine ignores length, so the sum
          // points the same way as the mean.
          centres[c] = sum;
        }
      }
    }
    for (int i : usable) {
      final float[] v = items.get(i).getEmbedding().values();
      // Items that are still far from their centre after the loop go to the miscellaneous group.
      if (cosine(v, centres[assignment[i]]) < MIN_SIMILARITY) {
        assignment[i] = MISC_GROUP;
      }
    }
  }

  /** k-means++ seeding, with a fixed random sequence so that runs give the same groups. */
  private float[][] seed(final List<Integer> usable, final int k) {
    final Random random = new Random(42);
    final float[][] centres = new float[k][];
    centres[0] = items.get(usable.get(0)).getEmbedding().values().clone();
    for (int c = 1; c < k; ++c) {
      final double[] weight = new double[usable.size()];
      double total = 0;
      for (int j = 0; j < usable.size(); ++j) {
        double best = Double.MAX_VALUE;
        for (int p = 0; p < c; ++p) {
          best = Math.min(best, 1 - cosine(items.get(usable.get(j)).getEmbedding().values(), centres[p]));
        }
        // A squared cosine distance: an item equal to a chosen centre weighs 0 and cannot be
        // picked again unless every weight is 0.
        weight[j] = best * best;
        total += weight[j];
      }
      double r = random.nextDouble() * total;
      // This default covers r staying above 0 through rounding. Example: weights 0, 0.25, 1 and r
      // = 0.5 leave 0.5, 0.25 and -0.75, so index 2 is chosen. A total of 0 chooses index 0.
      int chosen = usable.size() - 1;
      for (int j = 0; j < usable.size(); ++j) {
        r -= weight[j];
        if (r <= 0) {
          chosen = j;
          break;
        }
      }
      centres[c] = items.get(usable.get(chosen)).getEmbedding().values().clone();
    }
    return centres;
  }

  private static int nearest(final float[] v, final float[][] centres) {
    int best = 0;
    // Below any cosine, so some centre is always chosen; on a tie the lower index wins.
    double bestScore = -2;
    for (int c = 0; c < centres.length; ++c) {
      final double s = cosine(v, centres[c]);
      if (s > bestScore) {
        bestScore = s;
        best = c;
      }
    }
    return best;
  }

  private static void add(final float[] sum, final float[] v) {
    for (int i = 0; i < sum.length; ++i) {
      sum[i] += v[i];
    }
  }

  private static double cosine(final float[] a, final float[] b) {
    return EVector.cosineSimilarity(new EVector(a), new EVector(b));
  }

  /**
   * Give each item its group id, then hand it to the consumer.
   */
  public void assignGroups(final Consumer<SemanticMetadataMutable> consumer) {
    for (int i = 0; i < items.size(); ++i) {
      items.get(i).setGroupId(assignment == null ? MISC_GROUP : assignment[i]);
      consumer.accept(items.get(i));
    }
  }
}
