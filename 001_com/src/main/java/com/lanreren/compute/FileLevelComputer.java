package com.lanreren.compute;

import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.inapi.ReqFileMutable;
import com.lanreren.data.outapi.FileComputed;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Computes the level of each file from its parent files: a file gets the
 * highest level of its parents plus one. Fails on a cycle between files.
 */
final class FileLevelComputer implements ComputeStep {
	FileLevelComputer(OutputMutable output) {
		// Initialize
		Deque<FileComputed> stack = new ArrayDeque<>();
		for (ReqFileMutable reqFile : output.getMutableFiles()) {
			// Levels are reset to 0 because 0 means "not leveled" below.
			reqFile.computed().clearLevel();  // reset level computation
			stack.add(reqFile.computed());
		}
		// run like a depth first search
		nextFile:
		while (!stack.isEmpty()) {
			FileComputed fileComputed = stack.removeFirst();
			if (fileComputed.getLevel() != 0) {
				// nothing to do
				continue;
			}
			// continue the search
			int maxLevel = 0;
			for (FileComputed fileComputed2 : fileComputed.getParents()) {
				int levelFile = fileComputed2.getLevel();
				if (levelFile == 0) {
					// not already leveled, do it right now and level the current later...
					// or detect a file cycle
					stack.addFirst(fileComputed);
					stack.addFirst(fileComputed2);
					// Each retry grows the stack by one. More than twice the file count is taken
					// as a cycle.
					if (stack.size() > output.getMutableFiles().size() *2) {
						throw new IllegalStateException("Cycle detected in file dependency graph.");
					}
					continue nextFile;
				}
				maxLevel = Math.max(maxLevel, levelFile);
			}
			// A file without parents gets 1; parents at 1 and 2 give 3.
			fileComputed.setLevel(maxLevel + 1);
		}
	}
	
	/**
	 * Inherit the level from the Requirement file node.
	 */
	public static void inheritFileLevel(Requirement requirement, ReqComputedMutable computed) {
		// A requirement without a file keeps its current level.
		ReqFile reqFile = requirement.getReqFile();
		if (reqFile == null) {
			// no file to inherit of
			return;
		}
		int lvl = reqFile.computed().getLevel();
		computed.setLevel(lvl);
	}

}
