package com.lanreren.analysis;

import static com.lanreren.data.outapi.REQSTATUS.COVERED;
import static com.lanreren.data.outapi.REQSTATUS.CYCLIC_COVERAGE_ERROR;
import static com.lanreren.data.outapi.REQSTATUS.DELETED;
import static com.lanreren.data.outapi.REQSTATUS.LEAF;
import static com.lanreren.data.outapi.REQSTATUS.LEAF_COVERED_ERROR;
import static com.lanreren.data.outapi.REQSTATUS.MIXED;
import static com.lanreren.data.outapi.REQSTATUS.NOT_APPLICABLE;
import static com.lanreren.data.outapi.REQSTATUS.NO_COVERAGE_ERROR;
import static com.lanreren.data.outapi.REQSTATUS.PARTIAL;
import static com.lanreren.data.outapi.REQSTATUS.UNCOVERED;

import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Rate;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.data.outapi.Version;

final class StatusStep implements ComputationStep {
	
	/**
	 * Checks run in priority order and the first failing check returns, so reordering them changes
	 * which error is reported.
	 */
	public static void apply(Requirement req, ReqComputedMutable out) { 
		var statements = req.getStatements();
		var coverages = req.getCoverages(); 
		assert (statements != null);
		assert (coverages != null);
		assert (out.getFootPrint() != null);
		// already computed
		if (out.getCoverageRate() != Rate.UNDEF_RATE)
			return;
		
		// Both rates are reset, so every early exit leaves them NOT_A_RATE except on paths that
		// set them explicitly.
		out.setManagementRate(Rate.NOT_A_RATE);
		out.setCoverageRate(Rate.NOT_A_RATE);
		
		// A validation error overrides only null, COVERED, LEAF or MIXED. Any other status already
		// set is kept.
		if (!out.getErrors().isEmpty()) {
			var status = out.getErrorStatus();		
			if(status == null || status.equals(COVERED) || status.equals(LEAF) || status.equals(MIXED))
				out.setErrorStatus(REQSTATUS.VALIDATION_ERROR);
			return;
		}
// **** STATEMENT ERROR **** //
		if (statements.size() > 1) {
			// Several statement error: requirement has several argumentative text (not linked to any coverage), its management is not possible.			
			out.setErrorStatus(REQSTATUS.SEVERAL_STAT_ERROR);
			return;
		}		
		if (statements.isEmpty()) {
			// No stat error: requirement has no argumentative text (neither statement nor coverages). Cannot know which requirement to manage.		
			out.setErrorStatus(REQSTATUS.NO_STATEMENT_ERROR);
			return;
		}		
// **** IMPOSSIBLE ERROR **** //

		if (!coverages.isEmpty() && req.isDeleted()) {
			// Deleted covered error : A deleted requirement has coverage(s).
			out.setErrorStatus(REQSTATUS.DELETED_COVERED_ERROR);
			return;
		}
		for (var coverage : coverages) {
			var enclosingRequirement = coverage.getEnclosingRequirement();
			if (enclosingRequirement != null && enclosingRequirement.isDeleted()) {
				// Deleted covered error: A requirement is covered by a deleted requirement.
				out.setErrorStatus(REQSTATUS.DELETED_COVERED_ERROR);
				return;
			}
		}			
// **** NOT APPLICABLE or DELETED **** //

		if (req.isDeleted()) {
			// Deleted requirement :
			out.setManagementRate(Rate.RATE100);
			out.setErrorStatus(DELETED);
			return;
		}
// **** Missing attribute error **** //
		if (!out.getMissingAttributes().isEmpty()) {
			// Missing attribute error.
			out.setErrorStatus(REQSTATUS.MISSING_ATTRIBUTE_ERROR);
			return;
		}		
// **** LEAF CASES **** //
		if (req.isLeaf() && !coverages.isEmpty()) {
			// Requirement is declared as Leaf but it has coverage(s).
			out.setErrorStatus(LEAF_COVERED_ERROR);
			return;
		}
		if (!req.isLeaf() && !req.isDeleted() && coverages.isEmpty()) {
			// Requirement has a statement but no coverages and is not a leaf.
			// Cannot compute its management status.
			out.setErrorStatus(NO_COVERAGE_ERROR);
			return;
		}
// **** CYCLIC ERROR **** //
		if(req.getComputed().getLevel() <= 0) {
			out.setErrorStatus(CYCLIC_COVERAGE_ERROR);
			return;
		}
// **** VERCOV ERROR **** //
		boolean ok = true;
		for (var coverage : coverages) {
			Version coverageVersion = coverage.getVersion();
			Version reqVersion = req.getVersion();
			// A coverage passes if its version equals the requirement version, or if the
			// requirement version is unset and the coverage version text equals the footprint.
			boolean a = reqVersion.isUnset() && coverageVersion.toString().equals(out.getFootPrint());
			boolean b = reqVersion.equals(coverageVersion);
			if(!a && !b) {
				ok = false;
				break;
			}						
		}
		if(!ok) {
			// The requirement version is different from its previous (computed FootPrint) in the coverage
			// Or it is not defined and target does not contain the coverage version
			out.setErrorStatus(REQSTATUS.BAD_VERSION_ERROR);
			return;
		}
// **** LEAF STATUS **** //
		if (req.isLeaf()) {
			// Leaf requirement : no management activity.
			out.setManagementRate(Rate.RATE100);
			out.setErrorStatus(LEAF);
			return;
		}		
// **** Coverage rate computation **** //
		int fragment = 0;
		int covered = 0;
		int uncovered = 0;
		int ambiguous = 0;
		int notapplicable = 0;
		Rate fragmentRate = Rate.RATE0;
		Rate notapplicableRate = Rate.RATE0;
		Rate uncoveredRate = Rate.RATE0;
		// set when a coverage carries an explicit rate
		boolean warning = false;
		// Rates are summed per kind. FRAGMENT defaults to 50, UNCOVERED and NOT_APPLICABLE default
		// to 100, FULL adds 100 to fragmentRate, and AMBIGUOUS adds nothing.
		for (var coverage : coverages) {
			var r = coverage.getRate();
			switch (coverage.getStatus()) {
			case FRAGMENT:
				fragment++;
				if (r != Rate.NOT_A_RATE) {
					warning = true;
					fragmentRate = fragmentRate.add(r);
				} else {
					fragmentRate = fragmentRate.add(Rate.RATE50);
				}
				break;
			case UNCOVERED:
				uncovered++;
				if (r != Rate.NOT_A_RATE) {
					warning = true;
					uncoveredRate = uncoveredRate.add(r);
				} else {
					uncoveredRate = uncoveredRate.add(Rate.RATE100);
				}
				break;
			case FULL:
				covered++;
				assert (r == Rate.NOT_A_RATE);
				fragmentRate = fragmentRate.add(Rate.RATE100);
				break;
			case AMBIGUOUS:
				ambiguous++;
				break;
			case NOT_APPLICABLE:
				notapplicable++;
				if(r != Rate.NOT_A_RATE) { 
					warning = true;
					notapplicableRate = notapplicableRate.add(r);
				}else
					notapplicableRate = notapplicableRate.add(Rate.RATE100);
				break;
			default:
				assert (false);
				break;
			}
		}
		assert (fragment + covered + uncovered + ambiguous + notapplicable == coverages.size());

		// **** WARNING ****////
		if(warning) { 
			// Explicit rates make management the sum of all kinds. Example: fragments 30 and 20
			// plus uncovered 50 give 100.
			out.setManagementRate(fragmentRate.add(uncoveredRate).add(notapplicableRate));			
			out.setCoverageRate(Rate.NOT_A_RATE);
			if (req.getManagementRate().isOverflow() || ambiguous > 0) {
				out.setManagementRate(Rate.RATE0);
				out.setErrorStatus(REQSTATUS.AMBIGUOUS_COVERAGE_ERROR);
				return;
			}			
			if (req.getManagementRate().isPartial()) {
				out.setErrorStatus(REQSTATUS.INCOMPLETE_MANAGEMENT_ERROR);
				return;
			}
			if (fragmentRate.add(uncoveredRate).isNotZero())
				out.setCoverageRate(Rate.of(100 / (1 + uncoveredRate.toFloat() / fragmentRate.toFloat())));
			assert (req.getManagementRate().isNotZero());
			if (fragmentRate.add(notapplicableRate) == Rate.RATE100) {
				out.setErrorStatus(notapplicableRate.isNotZero() ? MIXED : COVERED);
				return;
			} else if (fragmentRate.isNotZero()) {
				out.setErrorStatus(PARTIAL);
				return;
			} else {
				out.setErrorStatus(UNCOVERED);
				return;
			}
		} else {			
			// more than one kind among uncovered, not applicable and full coverages
			int kinds = (uncovered > 0 ? 1 : 0) + (notapplicable > 0 ? 1 : 0) + (covered > 0 ? 1 : 0);
			boolean ambiguous_coverage = kinds > 1;
			// Fragments mixed with uncovered or not-applicable coverages are also ambiguous. Full
			// coverages plus fragments are not.
			ambiguous_coverage = ambiguous_coverage || (fragment > 0) && (uncovered + notapplicable > 0);
			ambiguous_coverage = ambiguous_coverage || ambiguous > 0;			
			if (ambiguous_coverage) {
				out.setCoverageRate(Rate.NOT_A_RATE);
				out.setManagementRate(Rate.NOT_A_RATE);
				out.setErrorStatus(REQSTATUS.AMBIGUOUS_COVERAGE_ERROR);
				return;
			}
			if (notapplicable > 0) { //management exlusion
				assert (uncovered == 0 && ambiguous == 0 && fragment == 0 && covered == 0);
				out.setCoverageRate(Rate.NOT_A_RATE);
				out.setManagementRate(Rate.RATE100);
				out.setErrorStatus(NOT_APPLICABLE);
				return;
			}
			if (uncovered > 0) { // uncovered : zero coverage
				assert (notapplicable == 0 && ambiguous == 0 && fragment == 0 && covered == 0);
				out.setCoverageRate(Rate.RATE0);
				out.setManagementRate(Rate.RATE100);
				out.setErrorStatus(UNCOVERED);
				return;
			}
			// Two or more fragments with no other kind count as full coverage. A single fragment
			// falls through to PARTIAL at 50.
			if (covered > 0 || (fragment > 1)) {
				out.setCoverageRate(Rate.RATE100);
				out.setManagementRate(Rate.RATE100);
				out.setErrorStatus(COVERED);
				return;
			}
			// fragment : partial coverage			
			if (covered < 0 && fragment < 2)
				assert (false);
			assert (notapplicable == 0 && ambiguous == 0);
			out.setManagementRate(Rate.RATE100);
			out.setCoverageRate(Rate.RATE50);
			out.setErrorStatus(PARTIAL);
		}
	}
}
