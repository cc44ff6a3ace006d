package com.lanreren.compute;

import com.lanreren.data.outapi.Requirement;

import java.util.LinkedHashSet;

/**
 * A requirement reached while {@link CycleDetector} walks the coverages: its level and the
 * identifiers of the requirements on the way to it.
 */
final class PathNode {

  final Requirement requirement;
  final int level;
  final LinkedHashSet<String> path;

  PathNode(final Requirement requirement, final int level, final LinkedHashSet<String> path) {
    this.requirement = requirement;
    this.level = level;
    this.path = path;
  }
}
