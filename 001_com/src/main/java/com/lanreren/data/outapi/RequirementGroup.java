/*
 * Holds the requirements that the semantic computation put together, with a numeric id, an
 * optional name and a list of neighbouring groups. add records a member and sets this group on the
 * member's computed data, so a requirement can also reach its group. getEmbedding averages the
 * members' embeddings each time it is called.
 */
package com.lanreren.data.outapi;

import com.lanreren.nlp.lang.EVector;

import java.util.ArrayList;
import java.util.List;

/**
 * Requirements that the semantic computation put together.
 */
public class RequirementGroup {

  private final int groupId;
  private final List<Requirement> requirements = new ArrayList<>();
  private String name = "";
  /**
   * Replaced by the list given to setNeighbours, which is kept rather than copied.
   */
  private List<RequirementGroup> neighbours = new ArrayList<>();

  public RequirementGroup(final int groupId) {
    this.groupId = groupId;
  }

  public void add(final Requirement requirement, final ReqComputedMutable computed) {
    requirements.add(requirement);
    computed.setGroup(this);
  }

  public List<Requirement> getRequirements() {
    return requirements;
  }

  public int getGroupId() {
    return groupId;
  }

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  /** @return the average of the members' embeddings, null if none has one */
  public EVector getEmbedding() {
    float[] sum = null;
    int n = 0;
    for (Requirement r : requirements) {
      final EVector e = r.getComputed().getEmbedding();
      if (e == null) {
        continue;
      }
      if (sum == null) {
        // The dimension comes from the first member that has an embedding.
        sum = new float[e.dimension()];
      }
      for (int i = 0; i < sum.length; ++i) {
        sum[i] += e.values()[i];
      }
      ++n;
    }
    if (sum == null) {
      return null;
    }
    for (int i = 0; i < sum.length; ++i) {
      // The sum is divided by the members that had an embedding, not by all members: [1,3] and
      // [3,5] plus one without give [2,4].
      sum[i] /= n;
    }
    return new EVector(sum);
  }

  public List<RequirementGroup> getNeighbours() {
    return neighbours;
  }

  public List<RequirementGroup> getNeighbours(final int max) {
    // With max 3 and five neighbours this is a view of the first three, backed by the stored list.
    return neighbours.subList(0, Math.min(max, neighbours.size()));
  }

  public void setNeighbours(final List<RequirementGroup> neighbours) {
    this.neighbours = neighbours;
  }

  @Override
  public String toString() {
    // An unnamed group with id 7 shows as "Group #7".
    return name.isEmpty() ? "Group #" + groupId : name;
  }
}
