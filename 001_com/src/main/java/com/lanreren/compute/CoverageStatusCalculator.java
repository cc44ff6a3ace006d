/*
 * Derives a requirement's status, coverage rate and management rate from its statements, its
 * coverages and its deleted and leaf state, and writes them into the mutable computed record.
 * calculate runs its checks in a fixed order, and the first check that fails sets an error status
 * and returns. A record is filled only once. When any coverage carries its own rate, the per-kind
 * rate sums decide the result. Otherwise the mix of coverage statuses decides it.
 */
package com.lanreren.compute;

import com.lanreren.data.outapi.Coverage;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Rate;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.data.outapi.Version;

import java.util.List;

final class CoverageStatusCalculator implements ComputeStep
{

	/**
	 * Computes the coverage status, coverage rate and management rate of a requirement.
	 */
	public static void calculate(Requirement target, ReqComputedMutable computed)
	{	
		final List<?>  		statements 		= target.getStatements();
		final List<Coverage>  		coverages 		= target.getCoverages();
		assert (statements != null);
		assert (coverages != null);
		assert (computed.getFootPrint() != null);

		// A rate other than UNDEF_RATE means an earlier call already filled this record, so the
		// work is skipped.
		if(computed.getCoverageRate() != Rate.UNDEF_RATE)
		{
			return;
		}
		
		// Both rates are reset before any check, so every early error return leaves them at
		// NOT_A_RATE; only the deleted, explicit-rate and final paths set real values.
		computed.setManagementRate(Rate.NOT_A_RATE);
		computed.setCoverageRate(Rate.NOT_A_RATE);

		if(!computed.getErrors().isEmpty())
		{
			final REQSTATUS errSta;
			// With validation errors present, a missing, COVERED or MIXED status becomes
			// VALIDATION_ERROR, while any other status already set is kept.
			if((errSta = computed.getErrorStatus())== null || errSta==REQSTATUS.COVERED || errSta==REQSTATUS.MIXED)
			{
				computed.setErrorStatus(REQSTATUS.VALIDATION_ERROR);
			}
			return;
		}
		// Exactly one statement is required: two or more, or none, are each their own error.
		if(statements.size() > 1)
		{
			computed.setErrorStatus(REQSTATUS.SEVERAL_STAT_ERROR);
			return;
		}
		if(statements.isEmpty())
		{
			computed.setErrorStatus(REQSTATUS.NO_STATEMENT_ERROR);
			return;
		}
		if(!coverages.isEmpty() && target.isDeleted())
		{
			computed.setErrorStatus(REQSTATUS.DELETED_COVERED_ERROR);
			return;
		}
		
		// Covering a requirement that is deleted is also an error, whichever side is deleted.
		for(Coverage coverage: coverages)
		{
			if(coverage.getEnclosingRequirement() != null && coverage.getEnclosingRequirement().isDeleted())
			{
				computed.setErrorStatus(REQSTATUS.DELETED_COVERED_ERROR);
				return;
			}
		}

		// A deleted requirement reaching here has no coverages, and it counts as fully managed.
		if(target.isDeleted())
		{
			computed.setManagementRate(Rate.RATE100);
			computed.setErrorStatus(REQSTATUS.DELETED);
			return;
		}
		// A leaf must carry no coverages and a non-leaf must carry at least one; an uncovered leaf
		// passes on to the final COVERED result at 100/100.
		if(target.isLeaf() && !coverages.isEmpty())
		{
			computed.setErrorStatus(REQSTATUS.LEAF_COVERED_ERROR);
			return;
		}
		if(!target.isLeaf() && !target.isDeleted() && coverages.isEmpty())
		{
			computed.setErrorStatus(REQSTATUS.NO_COVERAGE_ERROR);
			return;
		}
		/**
		 * A circular coverage has occured 
		 */
		if(target.getComputed().getLevel() <= 0)
		{
			computed.setErrorStatus(REQSTATUS.CYCLIC_COVERAGE_ERROR);
			return;
		}

		// A coverage passes if its version equals the requirement's, or if the requirement's
		// version is unset and the coverage version's text equals the footprint; the first
		// coverage failing both stops the loop.
		boolean versionsAreOk = true;
		for (Coverage coverage: coverages)
		{
			final Version coverageV = coverage.getVersion();
			final boolean ok1 = target.getVersion().equals(coverageV);
			final boolean ok2 = target.getVersion().isUnset() && coverageV.toString().equals(computed.getFootPrint());
			if (!ok1 && !ok2) // both components unknown or (known but) different
			{
				versionsAreOk = false;
				break;
			}		
		}
		if(!versionsAreOk) 
		{
			computed.setErrorStatus(REQSTATUS.BAD_VERSION_ERROR);
			return;
		}
		
		if(!coverages.isEmpty())
		{
			int 	nFragments = 0;
			int 	nFulls = 0;
			int 	nUncovereds = 0;
			int 	nAmbiguous = 0;
			int     nNotApplicables= 0;
			
			
			// FULL and FRAGMENT add into fragRate, UNCOVERED into canceledRate and NOT_APPLICABLE
			// into naRate. A coverage without its own rate adds 100, or 50 for a fragment.
			// AMBIGUOUS adds nothing.
			Rate 	fragRate = Rate.RATE0;
			Rate 	canceledRate = Rate.RATE0;
			Rate 	naRate = Rate.RATE0;
			
			boolean rateOverflow = false;
			
			
			Rate coverageRate;
			for (final Coverage coverage: coverages)
			{
				coverageRate = coverage.getRate();
				switch (coverage.getStatus())
				{
					case UNCOVERED:
					{
						nUncovereds++;
						if (coverageRate != Rate.NOT_A_RATE)
						{
							rateOverflow = true; 
							canceledRate = canceledRate.add(coverageRate);
						}
						else
						{
							canceledRate = canceledRate.add(Rate.RATE100);
						}
						break;
					}
					case FULL:
					{
						nFulls++;
						// A FULL coverage is expected to carry no rate of its own, so it always
						// adds 100.
						assert (coverageRate == Rate.NOT_A_RATE);
						fragRate = fragRate.add(Rate.RATE100);
						break;
					}
					case FRAGMENT:
					{
						nFragments++;
						if (coverageRate != Rate.NOT_A_RATE)
						{
							rateOverflow = true; 
							fragRate = fragRate.add(coverageRate);
						}
						else
						{
							fragRate = fragRate.add(Rate.RATE50);
						}
						break;
					}
					case AMBIGUOUS:
					{
						nAmbiguous++;
						break;
					}
					case NOT_APPLICABLE:
					{
						nNotApplicables++;
						if (coverageRate != Rate.NOT_A_RATE)
						{
							rateOverflow = true; 
							naRate = naRate.add(coverageRate);
						}
						else
						{
							naRate = naRate.add(Rate.RATE100);
						}
						break;
					}
					default:
					{
						assert (false);
					}
				}
			}

			assert (nAmbiguous + nFragments + nFulls
					+ nUncovereds + nNotApplicables == coverages.size());
			
			// Once any coverage has an explicit rate, the management rate is the sum of the three
			// accumulators. The requirement's own management rate then picks an ambiguous error
			// (overflow, or any AMBIGUOUS coverage), an incomplete-management error (partial), or
			// a computed result.
			if(rateOverflow)
			{
				computed.setManagementRate(fragRate.add(canceledRate).add(naRate));
				computed.setCoverageRate(Rate.NOT_A_RATE);
				if(target.getManagementRate().isOverflow() || nAmbiguous > 0)
				{      
					computed.setManagementRate(Rate.RATE0);
					computed.setErrorStatus(REQSTATUS.AMBIGUOUS_COVERAGE_ERROR);
					return;
				}
				else 
				if(target.getManagementRate().isPartial()) 
				{
					computed.setErrorStatus(REQSTATUS.INCOMPLETE_MANAGEMENT_ERROR);
					return;
				}
				else
				{
					if(fragRate.add(canceledRate).isNotZero())
					{
						// The coverage rate is fragRate's share of fragRate plus canceledRate: for
						// example frag 30 and canceled 70 give 100/(1+70/30) = 30.
						computed.setCoverageRate(Rate.of(100f/(1f+canceledRate.toFloat()/fragRate.toFloat())));
					}
					assert(target.getManagementRate().isNotZero());
					// If fragments and not-applicables together make exactly 100, the status is
					// MIXED when any not-applicable share exists and COVERED otherwise; any
					// smaller fragment share is PARTIAL, and none is UNCOVERED.
					if(fragRate.add(naRate) == Rate.RATE100)
					{
						computed.setErrorStatus(naRate.isNotZero()?REQSTATUS.MIXED:REQSTATUS.COVERED);
					}
					else 
					if(fragRate.isNotZero()) 
					{
						computed.setErrorStatus(REQSTATUS.PARTIAL);
					}
					else
					{
						computed.setErrorStatus(REQSTATUS.UNCOVERED);
					}
				}
				return;
			}
			
			// Without explicit rates, the coverages are ambiguous if two or more of the uncovered,
			// not-applicable and full kinds appear, if fragments appear with uncovered or
			// not-applicable ones, or if any coverage is AMBIGUOUS. For example, one FULL and one
			// UNCOVERED is ambiguous, while FULL with FRAGMENT is not.
			boolean nCoveragePossibility = 
			((nUncovereds > 0 ? 1: 0) +	(nNotApplicables > 0 ? 1 : 0) + (nFulls > 0 ? 1 : 0)) > 1; 
			nCoveragePossibility = nCoveragePossibility || (nFragments > 0 && (nUncovereds + nNotApplicables > 0));
			boolean isAmbiguous= nCoveragePossibility||nAmbiguous>0;

			if(isAmbiguous) 
			{
				computed.setCoverageRate(Rate.NOT_A_RATE);
				computed.setManagementRate(Rate.NOT_A_RATE);
				computed.setErrorStatus(REQSTATUS.AMBIGUOUS_COVERAGE_ERROR);
				return;
			}
			// Past the ambiguity check only one kind remains, so not-applicable or uncovered
			// coverages stand alone here.
			if(nNotApplicables > 0)
			{
				assert (nUncovereds==0 && nAmbiguous==0);
				assert (nFragments==0 && nFulls==0);
				computed.setCoverageRate(Rate.NOT_A_RATE);
				computed.setManagementRate(Rate.RATE100);
				computed.setErrorStatus(REQSTATUS.NOT_APPLICABLE);
				return;
			}
			if(nUncovereds > 0)
			{
				assert (nNotApplicables==0 && nAmbiguous==0);
				assert (nFragments==0 && nFulls==0);
				computed.setCoverageRate(Rate.RATE0);
				computed.setManagementRate(Rate.RATE100);
				computed.setErrorStatus(REQSTATUS.UNCOVERED);
				return;
			}
			assert (nAmbiguous==0);
			assert (nNotApplicables==0);
			// Any FULL coverage, or two or more fragments without rates (2 × 50), falls through to
			// the fully covered result. Only a single fragment without a rate takes the branch
			// below.
			if(nFulls > 0 || nFragments > 1)
			{
				assert (nFulls >= 0 || nFragments >1);
			}
			else
			{
				/**
				 * If there is exactly one Coverage and it has FRAGMENT status with no rate
				 */
				computed.setCoverageRate(Rate.RATE50);
				computed.setManagementRate(Rate.RATE100);
				computed.setErrorStatus(REQSTATUS.PARTIAL);
				return;
			}
		}

		/**
		 * No coverages at all, or the coverages fully cover the requirement
		 */
		computed.setCoverageRate(Rate.RATE100);
		computed.setManagementRate(Rate.RATE100);
		computed.setErrorStatus(REQSTATUS.COVERED);
	}
}
