/*
 * Computes a depth level for every file from its parents in the dependency graph, and lets
 * requirements copy their file's level. All levels are computed in the constructor, so apply sees
 * final values only after construction.
 */
package com.lanreren.analysis;

import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.inapi.ReqFileMutable;
import com.lanreren.data.outapi.FileComputed;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.util.helpers.CollectionHelper;

import java.util.ArrayDeque;
import java.util.Deque;

final class FileLevelCalculator implements ComputationStep {

	FileLevelCalculator(OutputMutable output) {
		Deque<FileComputed> queue = new ArrayDeque<>();

		// Reset levels and queue all files
		for (ReqFileMutable file : output.getMutableFiles()) {
			file.computed().clearLevel();
			queue.add(file.computed());
		}
		int file_capacity = CollectionHelper.count(output.getMutableFiles());
		LOOP: while (!queue.isEmpty()) {
			FileComputed elem = queue.removeFirst();
			// Level 0 means not yet computed; a file dequeued again after its level was set is
			// skipped.
			if (elem.getLevel() == 0) {
				int parent_max_level = 0;
				for (FileComputed parent : elem.getParents()) {
					// level != 0 : Level already calculated
					int pLevel = parent.getLevel();
					if (pLevel == 0) {
						// add parent to front of the queue
						queue.addFirst(elem);
						queue.addFirst(parent);
						// A cycle keeps pushing pairs without end, so a queue longer than twice
						// the file count is treated as a cycle.
						if (queue.size() > 2 * file_capacity) {
							throw new IllegalStateException("Cycle detected in file dependency graph.");
						}
						continue LOOP;
					} else {
						parent_max_level = Math.max(parent_max_level, pLevel);
					}
				}
				// Files without parents get level 1.
				elem.setLevel(parent_max_level + 1);
			}
		}
	}

	public static void apply(Requirement req, ReqComputedMutable computed) {
		// Get level from file
		ReqFile reqFile;
		// Requirements without a file keep their current level.
		if ((reqFile = req.getReqFile()) != null) {
			computed.setLevel(reqFile.computed().getLevel());
		}
	}
}
