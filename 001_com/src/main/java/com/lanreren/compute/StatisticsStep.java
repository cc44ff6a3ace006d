/*
 * Accumulates statistics one requirement at a time, then publishes them on finish: rate averages,
 * total, error count and a count per error status. accumulate must run for each requirement before
 * finish.
 */
package com.lanreren.compute;

import com.lanreren.data.outapi.ComputationInfoMutable;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Rate;
import com.lanreren.data.outapi.Requirement;

import java.time.LocalDateTime;

//-- Compute rates
final class StatisticsStep implements ComputeStep {
	private float coverageRateSum;
	private float managementRateSum;
	private int requirementTotal;
	private int errorCount;
	private int coverageCount;
	private ComputationInfoMutable computationInfo;

	StatisticsStep(OutputMutable output) {
		computationInfo = output.getComputationInfoMutable();		
	}
	
	public final void accumulate(Requirement requirement) {
		requirementTotal++;
		// A coverage rate is counted only when the management rate is also valid.
		if (requirement.getManagementRate().isValid()) {
			managementRateSum += requirement.getManagementRate().toFloat();
			if (requirement.getCoverageRate().isValid()) {
				coverageCount++;
				coverageRateSum += requirement.getCoverageRate().toFloat();				
			}	
		}
		if (requirement.getErrorStatus().isError()) {
			errorCount++;
		}
		// add requirement types count
		REQSTATUS key = requirement.getErrorStatus(); 
		// Per-status counts are added to whatever the computation info already holds.
		int currentValue = computationInfo.getRequirementCount(key);
		computationInfo.setRequirementCount(key, currentValue + 1);		
	}
	public final void finish() {
		// The management sum holds only valid rates but is divided by the full total, so rates 0.5
		// and 1.0 plus one invalid give 1.5/3 = 0.5. Coverage divides by its own count, so the
		// same two give 0.75.
		Rate managementRate = requirementTotal != 0 ? Rate.of( managementRateSum / requirementTotal ) : Rate.NOT_A_RATE;
		Rate coverageRate = coverageCount != 0 ? Rate.of( coverageRateSum / coverageCount ) : Rate.NOT_A_RATE;
		computationInfo.setManagementRate(managementRate);
		computationInfo.setCoverageRate(coverageRate);
		computationInfo.setComputationTime(LocalDateTime.now());
		computationInfo.setRequirementCount(requirementTotal);
		computationInfo.setRequirementErrorCount(errorCount);
	}
}
