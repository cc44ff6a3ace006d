/*
 * Assigns levels by walking upward from a requirement through the requirements enclosing its
 * coverages, one level higher per step. When the walk reaches an id already on its path, the
 * requirement is marked -2 and that path is kept for getCyclePath, each new cycle overwriting the
 * last.
 */
package com.lanreren.compute;

import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.data.outapi.RequirementMutable;

import jakarta.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;

final class CycleDetector implements ComputeStep {
	private String cyclePath;

	public final void propagateLevels(Requirement requirement, ReqComputedMutable requirementComputed) {
		if (requirementComputed.getLevel() != 0) {
			// it has already been computed
			return;
		}
		// This uses an explicit stack, and each node carries its own copy of the ids visited, so
		// sibling branches never share a path.
		final Deque<PathNode> toProcess = new ArrayDeque<>();
		toProcess.push(new PathNode(requirement, 1, new LinkedHashSet<>()));
		while (!toProcess.isEmpty()) {
			PathNode c = toProcess.pop();
			int lvl = c.requirement.getComputed().getLevel();
			if (lvl < -1) {
				// cyclic or excluded requirement, nothing to do
				continue;
			}
			// Max keeps the deepest level reached: a requirement stored at 2 and reached again at
			// 1 stays 2, while a stored -1 yields to the path level.
			int newLevel = Math.max(c.level, lvl);
			ReqComputedMutable computed = ((RequirementMutable )c.requirement).getComputed();
			assert newLevel > 0;
			computed.setLevel(newLevel);
			c.requirement.getCoverages().forEach(coverage -> {
				Requirement enclosingRequirement = coverage.getEnclosingRequirement();
				if (enclosingRequirement == null) {
					return;
				}
				LinkedHashSet<String> path = new LinkedHashSet<>(c.path);
				path.add(c.requirement.getID());
				if (path.contains(enclosingRequirement.getID())) {
					// cycle
					computed.setLevel(-2);
					cyclePath = String.join(",", path);
					return;
				}
				if (enclosingRequirement.getComputed().getLevel() >= -1) {
					toProcess.push(new PathNode(enclosingRequirement, c.level + 1, path));
				}
			});
		}
	}
	
	@Nullable
	final String getCyclePath() {
		return cyclePath;
	}
}
