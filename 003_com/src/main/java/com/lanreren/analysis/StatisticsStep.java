/*
 * Gathers statistics into the output's computation info. accumulate is called once for each
 * requirement, then finish writes the averages, the counts and the computation time. The
 * management rate is averaged over all requirements. The coverage rate is averaged only over
 * requirements whose management rate and coverage rate are both valid.
 */
package com.lanreren.analysis;

import com.lanreren.data.outapi.ComputationInfoMutable;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Rate;
import com.lanreren.data.outapi.Requirement;

import java.time.LocalDateTime;

final class StatisticsStep implements ComputationStep {

	private float managementRateSum;
	private int requirementCount;
	private float coverageRateSum;
	private int coverageCount;
	private int errorCount;

	private ComputationInfoMutable computationInfo;

	StatisticsStep(OutputMutable output) {
		this.computationInfo = output.getComputationInfoMutable();
	}

	public final void accumulate(Requirement req) {
		requirementCount++;
		// An invalid management rate adds nothing to the sum but still counts in the divisor,
		// which lowers the average; for example, values 80 and one invalid rate average to 40.
		if (req.getManagementRate().isValid()) {
			managementRateSum += req.getManagementRate().toFloat();
			if (req.getCoverageRate().isValid()) {
				coverageCount++;
				coverageRateSum += req.getCoverageRate().toFloat();
			}
		}
		REQSTATUS status = req.getErrorStatus();
		// A null status does not count as an error, but it is still passed to the per-status
		// counter.
		if (status != null) {
			if (status.isError()) {
				errorCount++;
			}
		}
		int count = computationInfo.getRequirementCount(status);
		computationInfo.setRequirementCount(status, count + 1);
	}

	public final void finish() {	
		// With no requirements, or no valid coverage, the result is NOT_A_RATE rather than a
		// division by zero.
		Rate managementRate = (requirementCount != 0) ? Rate.of(managementRateSum / requirementCount) : Rate.NOT_A_RATE;
		Rate coverageRate = (coverageCount != 0) ? Rate.of(coverageRateSum / coverageCount) : Rate.NOT_A_RATE;
		computationInfo.setManagementRate(managementRate);
		computationInfo.setCoverageRate(coverageRate);
		computationInfo.setComputationTime(LocalDateTime.now());
		computationInfo.setRequirementCount(requirementCount);
		computationInfo.setRequirementErrorCount(errorCount);
	}
}
