package com.lanreren.analysis;

import com.lanreren.data.outapi.Coverage;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.data.outapi.Version;

import java.util.Iterator;
import java.util.List;

public class RequirementStatusCalculator  {
	
	/**
	 * Sets the management rate, coverage rate and error status of one requirement. It runs only
	 * once per requirement, guarded by the -2 marker checked below.
	 */
	public static void computeStatus(RequirementMutable req) {
		
		final List<?> codeElements = req.getStatements();
		final List<Coverage> coverages = req.getCoverages();
		ReqComputedMutable computed = req.getComputed();
		assert codeElements !=null;
		assert coverages !=null;
		
		// only requirements whose coverage rate is still unset (-2) are computed
		if(computed.getCoverageRate() != -2f){
			return;
		}
		// Both rates leave -2 before any early return, so a second call for the same requirement
		// returns at once.
		computed.setManagementRate(-1f);
		computed.setCoverageRate(-1f);
		// Errors already recorded take precedence. An existing status is replaced only when it is
		// null or the first constant.
		if(!computed.getErrors().isEmpty()){
			if(computed.getErrorStatus() == null || computed.getErrorStatus().ordinal() == 0){
				computed.setErrorStatus(REQSTATUS.of(13));
			}
			return;
		}
		
		// If the requirement has more than one statement associated to it
		// we can make no sense of the situation
		if(codeElements.size() > 1){
			computed.setErrorStatus(REQSTATUS.of(6));
			return;
		}
		// if the requirement does not have a statement associated
		else if(codeElements.isEmpty()){
			computed.setErrorStatus(REQSTATUS.of(8));
			return;
		}
		else if(!coverages.isEmpty() && req.isDeleted()){
			computed.setErrorStatus(REQSTATUS.of(7));
			return;
		}
		// The requirement is deleted and isn't linked to some code
		else if(req.isDeleted()){
			computed.setManagementRate(1f);
			computed.setErrorStatus(REQSTATUS.of(3));
			return;
		}
		// If requirement is leaf we want to make sure that there isn't some ghost coverage link
		else if(req.isLeaf() && !coverages.isEmpty()){
			computed.setErrorStatus(REQSTATUS.of(12));
			return;
		}
		// a requirement that is neither leaf nor deleted needs coverage links
		else if( !req.isLeaf() && (!req.isDeleted() && coverages.isEmpty())){
			computed.setErrorStatus(REQSTATUS.of(5));
			return;
		}
		
	
		// Starts true so an empty coverage list passes the version check. The loop stops at the
		// first mismatching link.
		boolean foundAtLeastOneValid = true;
		// check if all coverage link are pointing to the same revision
		// meaning check that there aren't two revision of the requirement covered by the code (maintenance error)
		for(Coverage coverage : coverages){
			Version covReqVersion = coverage.getVersion();
			Version reqVersion = req.getVersion();
			// A requirement with an unset version still matches when the link's version text
			// equals the computed footprint.
			boolean under = reqVersion.isUnset() && covReqVersion.toString().equals(computed.getFootPrint());
			foundAtLeastOneValid = reqVersion.equals(covReqVersion) || under;
			if(!foundAtLeastOneValid){
				break;
			}
		}
		// at least one coverage link is incompatible with the one the code holds
		if(!foundAtLeastOneValid){
			computed.setErrorStatus(REQSTATUS.of(9));
			return;
		}
		
		// COMPUTE STATUS
		if(!coverages.isEmpty()){
			int partial = 0;
			int full = 0;
			int uncovered = 0;
			int ambiguous = 0;
			int notApplicable = 0;
			boolean hasRate = false;
			int sumPartial = 0;
			int sumNotApplicable = 0;
			int sumUncovered = 0;
			
			// Rates are percentages. For example, a partial link rated 40 plus an uncovered link
			// rated 60 gives sums of 40 and 60, a management rate of 1.0 and a coverage rate of
			// 0.4.
			for(Iterator<Coverage> ic = coverages.iterator(); ic.hasNext();){
				int rate;
				Coverage coverage = ic.next();
				rate = coverage.getRate();
				switch (coverage.getStatus()) {
				case PARTIAL:
					partial++;
					if(rate != -1){
						hasRate = true;
						sumPartial += rate;
					}
					else sumPartial += 50; // a partial link without rate counts as half
					break;
				case FULL:
					full++;
					assert rate == -1;
					sumPartial += 100;
					break;
				case AMBIGUOUS:
					ambiguous++;
					break;
				case NOT_APPLICABLE:
					notApplicable++;
					if(rate != -1){
						hasRate = true;
						sumNotApplicable += rate;
					}
					else sumNotApplicable += 100;
					break;
				case UNCOVERED:
					uncovered++;
					if(rate != -1){
						hasRate = true;
						sumUncovered += rate;
					}
					else sumUncovered += 100;
					break;
				default:
					assert false; // should never reach here at the moment
					break;
				}
			}
			assert partial + full + uncovered + ambiguous + notApplicable == coverages.size();
			// at least one coverage link carries an explicit rate
			if(hasRate){
				// Divided by 100, so the explicit rates adding up to 100 gives exactly 1.
				computed.setManagementRate((sumPartial + sumUncovered + sumNotApplicable)/100f);
				computed.setCoverageRate(-1f);
				if(req.getManagementRate() > 1 || ambiguous > 0){
					computed.setManagementRate(0);
					computed.setErrorStatus(REQSTATUS.of(10));
					return;
				}
				else if(req.getManagementRate() < 1){
					computed.setErrorStatus(REQSTATUS.of(11));
					return;
				}
				else if(sumPartial + sumUncovered > 0) 
					computed.setCoverageRate(((float)sumPartial)/(sumPartial + sumUncovered));
				{ // management rate should be one
				// impl rate should be sumPartial/(sumUncovered + sumPartial)
				assert req.getManagementRate() > 0;
					// This block runs whenever neither branch above returned, whether or not the
					// coverage rate was just set.
					if(sumPartial + sumNotApplicable == 100){
						computed.setErrorStatus(REQSTATUS.of(0));
					}
					else if(sumPartial > 0) 
						computed.setErrorStatus(REQSTATUS.of(1));
					else
						computed.setErrorStatus(REQSTATUS.of(4));
					return;
				}
			}
			// No explicit rates: the coverage links must not contradict each other
			if( (partial > 0 && (uncovered + notApplicable > 0)) ||
				uncovered + notApplicable > 1 ||
				+ ambiguous > 0){
				// Reached without explicit rates when partial links mix with uncovered or
				// not-applicable ones, when there are several uncovered or not-applicable links,
				// or when any link is ambiguous.
				computed.setCoverageRate(-1f);
				computed.setManagementRate(-1f);
				computed.setErrorStatus(REQSTATUS.of(10));
				return;
			}
			else if(notApplicable > 0){
				assert (uncovered == 0 & ambiguous == 0
						&& partial == 0 && full ==0);
				computed.setCoverageRate(-1f);
				computed.setManagementRate(1);
				computed.setErrorStatus(REQSTATUS.of(2));
				return;
			}
			else if(uncovered > 0){
				assert (notApplicable == 0 && ambiguous ==0
						&& partial == 0 && full ==0);
				computed.setCoverageRate(0);
				computed.setManagementRate(1);
				computed.setErrorStatus(REQSTATUS.of(4));
				return;
			}
			else if(full != 0 || partial > 1){
				// Falls through to the fully covered result at the end.
				assert full >= 0 || partial >= 2;
			}
 			else if(partial <= 1){
 				// a single partial link without rate counts as half covered
				assert notApplicable == 0 && ambiguous ==0;
				computed.setManagementRate(1);
				computed.setCoverageRate(0.5f);
				computed.setErrorStatus(REQSTATUS.of(1));
				return;
			}
		}
		// Reached by a leaf with no coverage links, or by full links or several partial links
		// without rates.
		computed.setCoverageRate(1);
		computed.setManagementRate(1);
		computed.setErrorStatus(REQSTATUS.of(0));
	}

}
