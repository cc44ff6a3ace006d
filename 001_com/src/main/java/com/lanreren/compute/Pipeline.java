/*
 * Runs six ordered passes over the requirements of a generated output document, with step objects,
 * a group map and one embeddings computer shared between the passes. Pass one trims and checks
 * each requirement and collects data; steps that gather across requirements (unmatched ids,
 * languages, clustering) finish only after that loop. Later passes rely on this state: level
 * propagation, then group naming and neighbour search when AI semantics is enabled, then project
 * controls, and last coverage, statistics and indexing of unfiltered requirements. Each pass
 * reports progress through its own progress step.
 */
package com.lanreren.compute;

import com.lanreren.app.AppPreferences;
import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.error.AppException;
import com.lanreren.core.messages.Messages;
import com.lanreren.control.common.ControlFactory;
import com.lanreren.control.common.api.Controler;
import com.lanreren.control.common.api.ControlerPerReq;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.OutputMutable.Indexer;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.RequirementGroup;
import com.lanreren.nlp.EmbeddingsComputer;
import com.lanreren.nlp.NlpFactory;
import com.lanreren.util.gui.ProgressManager;
import com.lanreren.util.gui.ProgressManager.Step;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.slf4j.LoggerFactory;

/**
 * Top-level orchestrator of the requirements processing pipeline. It wires
 * together the individual processing steps into a series of passes over the
 * generated requirements and drives the progress reporting.
 */
public interface Pipeline {

	/**
	 * Initialising this flag asks the logger factory for a logger for this interface once, when
	 * the interface is initialised; the value is always true.
	 */
	public static boolean loggerReady = initLogger();

	private static boolean initLogger() {
		LoggerFactory.getLogger(Pipeline.class);
		return true;
	}

	/**
	 * Processes the given requirements document: runs the ordered sequence of
	 * processing passes (basic attributes, level computation, AI clustering,
	 * controls, cover statistics) over all generated requirements. The
	 * {@code idxLimit} parameter is not used.
	 *
	 * @param project              The current requirement project
	 * @param lanreRen           The generated requirements document to process
	 * @param progress             The progress manager used to report status
	 * @param idxLimit             Unused
	 * @throws URISyntaxException The model or AI resource locations are invalid
	 * @throws IOException         The model or AI resources cannot be loaded
	 * @throws AppException        Any other processing error
	 */
	public static void process(final ReqProject project, final OutputMutable lanreRen, final ProgressManager progress,
			final int idxLimit) throws URISyntaxException, IOException, AppException {
		boolean bAiSem = project.getBoolean2(StandardProperties.optionEnableAiSem);
		final boolean bGenDesc = project.getBoolean2(StandardProperties.optionEnableAiGen);
		// Splits the progress left up to 80 evenly over the six passes: with current progress 20,
		// each pass gets (80 - 20) / 6 / 100 = 0.1.
		final float step = (80 - progress.getProgress()) / 6.f / 100.f;
		// Used as the step count of every pass that walks the requirements.
		final long totalReqs = lanreRen.requirementMutableStream().count();

		// components required for the different pipeline passes
		final EmbeddingsComputer embeddingsComputer = NlpFactory.createRagComputer();
		// Filled by clustering and read by group naming and neighbour search; it stays empty when
		// AI semantics is off, so pass 3 then has zero steps.
		final HashMap<Integer, RequirementGroup> groups = new HashMap<>();
		final TrimFilter trimFilter = new TrimFilter(project, progress);
		final TagListFilter tagListFilter = new TagListFilter(project.getStatTags());
		final LeafMarker leafMarker = new LeafMarker();
		final VersionFilterStep versionFilterStep = new VersionFilterStep(project);
		final LanguageStep languageStep = new LanguageStep(lanreRen);
		final FootPrintStep footPrintStep = new FootPrintStep();
		final UnmatchedIdCollector basicsStep = new UnmatchedIdCollector(project);
		final FileLinker fileLinker = new FileLinker(project);
		// Both AI steps stay null unless AI semantics is enabled, and every later use is guarded
		// by the same flag; clustering is built second because it needs the embedding dimension.
		final EmbeddingStep embeddingStep = bAiSem ? new EmbeddingStep(embeddingsComputer) : null;
		final ClusteringStep clusteringStep = bAiSem ? new ClusteringStep(embeddingStep.getDimension(), groups) : null;

		// Passe #1: basic attributes and group clustering
		final Step basicsPass = new Step(progress, Messages.format("Processing.Pass.Basics", 1), step, totalReqs);
		// Trimming and tag-list filtering run first, so the later steps of this loop see the
		// trimmed text and checked tags.
		lanreRen.forEachRequirementMutable(req -> {
			basicsPass.progress();
			final ReqComputedMutable reqComputed = req.getComputed();
			trimFilter.apply(req);
			tagListFilter.apply(req);
			leafMarker.apply(req);
			versionFilterStep.filterByVersion(req, reqComputed);
			languageStep.collectText(req);
			FootPrintStep.computeFootPrint(req, reqComputed);
			basicsStep.checkRequirement(req);
			fileLinker.linkFiles(req);
			if (bAiSem) {
				// The embedding is computed before the requirement is queued for clustering.
				embeddingStep.computeEmbedding(req, reqComputed);
				clusteringStep.addForClustering(req, reqComputed);
			}
		});
		// These steps run once after the loop because they need data from all requirements.
		basicsStep.reportUnmatched();
		languageStep.applyLanguages();
		if (bAiSem)
			clusteringStep.assignGroups();
		ComputeStep.dumpCycleComputation(project, lanreRen, "Pass #1");

		// Passe #2: level computation
		final LanguageInheritStep levelStep = new LanguageInheritStep();
		// Kept beyond pass 2: its cycle path decides whether file levels are computed and which
		// warning is reported at the end.
		final CycleDetector cycleStep = new CycleDetector();
		final Step levelPass = new Step(progress, Messages.format("Processing.Pass.Level", 2), step, totalReqs);
		// Relies on pass 1 having applied the collected languages before inheritance runs here.
		lanreRen.forEachRequirementMutable(req -> {
			levelPass.progress();
			final ReqComputedMutable reqComputed = req.getComputed();
			LanguageInheritStep.inheritLanguage(req, reqComputed);
			cycleStep.propagateLevels(req, reqComputed);
		});
		ComputeStep.dumpCycleComputation(project, lanreRen, "Pass #2");

		// Passe #3: group naming
		final Step groupsPass = new Step(progress, Messages.format("Processing.Pass.Groups", 3), step, groups.values().size());
		// Without AI semantics the pass is skipped instead of advanced.
		if (bAiSem) {
			final GroupNamer groupNamer = new GroupNamer(groups, embeddingsComputer, bGenDesc);
			// The namer reports progress itself through this pass step.
			groupNamer.setProgressStep(groupsPass);
			for (RequirementGroup g : groups.values()) {
				groupNamer.nameGroup(g);
				groupNamer.linkNeighbours(g);
			}
			// Merging runs only after every group has been named and linked.
			groupNamer.mergeDuplicateGroups();
		} else
			groupsPass.skip();

		// Passe #4: neighbour computation
		final Step neighboursPass = new Step(progress, Messages.format("Processing.Pass.Neighbours", 4), step, totalReqs);
		if (bAiSem) {
			// Uses the groups as left by pass 3, after merging.
			final NeighboursStep neighboursStep = new NeighboursStep(embeddingsComputer, groups);
			lanreRen.forEachRequirementMutable(req -> {
				neighboursPass.progress();
				neighboursStep.computeNeighbours(req, req.getComputed());
			});
		} else
			neighboursPass.skip();

		// Passe #5: controls
		final Step controlPass = new Step(progress, Messages.format("Processing.Pass.Control", 5), step,
				ControlFactory.instance().getControlers().size());
		// The pass advances once per controller, enabled or not, matching its total;
		// per-requirement controllers run on each requirement, the others once on the whole
		// document, and the feature is recorded only for enabled ones.
		for (Controler ctl : ControlFactory.instance().getControlers()) {
			controlPass.progress();
			if (ctl.isEnabled(project)) {
				if (ctl instanceof ControlerPerReq) {
					AppPreferences.getInstance().recordFeature("CONTROL_" + ctl.getName());
					lanreRen.forEachRequirementMutable(req -> ((ControlerPerReq) ctl).onRun(project, lanreRen, req, req.getComputed()));
				} else {
					AppPreferences.getInstance().recordFeature("CONTROL_" + ctl.getName());
					ctl.onRun(project, lanreRen);
				}
			}
		}

		// Passe #6: cover statistic
		final boolean bFileLevels = fileLinker.isNoSameFileFound() && cycleStep.getCyclePath() == null;
		final CoverageStatusCalculator coverStep = new CoverageStatusCalculator();
		final StatisticsStep statisticsStep = new StatisticsStep(lanreRen);
		// Only whether this is null matters in the loop, which calls the static inherit method.
		final FileLevelComputer fileLevelsStep = bFileLevels ? new FileLevelComputer(lanreRen) : null;
		final Indexer indexer = lanreRen.getIndexer();
		// The indexer is opened before the cover loop and closed only after statistics are
		// finished.
		indexer.open();
		final Step coverPass = new Step(progress, Messages.format("Processing.Pass.Cover", 6), step, totalReqs);
		lanreRen.forEachRequirementMutable(req -> {
			coverPass.progress();
			final ReqComputedMutable reqComputed = req.getComputed();
			// Filtered requirements still count for progress but get no coverage, statistics or
			// index entry.
			if (reqComputed.isFiltered())
				return;
			if (fileLevelsStep != null)
				FileLevelComputer.inheritFileLevel(req, reqComputed);
			CoverageStatusCalculator.calculate(req, reqComputed);
			statisticsStep.accumulate(req);
			indexer.add(req);
		});
		// The extra dump happens only when file levels were inherited in this pass.
		if (fileLevelsStep != null)
			ComputeStep.dumpCycleComputation(project, lanreRen, "Pass #6");
		// add severity levels status messages
		if (cycleStep.getCyclePath() != null)
			progress.note(String.format(Messages.lookup("WARNING.CycleDetected"), cycleStep.getCyclePath()));
		else if (fileLinker.isNoSameFileFound())
			progress.note(Messages.lookup("WARNING.SingleLevelMode"));
		else
			progress.note(Messages.lookup("WARNING.MultiLevelMode"));
		// Statistics are finished after the warning note and before the indexer is closed.
		statisticsStep.finish();
		lanreRen.getIndexer().close();
	}
}
