/*
 * Gives each requirement group a title, then merges groups whose titles coincide and links every
 * group except group 0 to its most similar groups. nameGroup needs setProgress to have been called
 * first, and mergeAndLinkGroups compares the names that nameGroup set, so naming must come before
 * merging. A title comes from the LLM when one was requested in the constructor, from a fixed
 * localized string for group 0, and otherwise from the group id. Both phases share the group map
 * and the embeddings computer passed at construction, and merging removes entries from that map.
 */
package com.lanreren.analysis;

import com.lanreren.app.error.ReqException;
import com.lanreren.app.i18n.I18N;
import com.lanreren.data.outapi.ReqComputed;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.data.outapi.RequirementGroup;
import com.lanreren.llm.LlmException;
import com.lanreren.llm.LlmSelection;
import com.lanreren.llm.LlmTextAccess;
import com.lanreren.llm.Prompt;
import com.lanreren.llm.SharedTextGenerator;
import com.lanreren.nlp.EmbeddingsComputer;
import com.lanreren.nlp.lang.LanguageEnum;
import com.lanreren.shared.RuntimeError;
import com.lanreren.util.gui.ProgressManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.jspecify.annotations.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * The group name indicates the topic the requirements in the group have in
 * common. Group #0 is reserved for requirements that are not clustered and gets
 * a fixed name.
 */
public class ClusterNamer {

	private static Logger log = LoggerFactory.getLogger(ClusterNamer.class);

	/**
	 * Group map keyed by group id; mergeAndLinkGroups deletes merged duplicates from this same
	 * map, so the caller sees the reduced set of groups.
	 */
	private HashMap<Integer, RequirementGroup> groups;

	private EmbeddingsComputer embeddings;

	/**
	 * Stays null when useLLM is false; nameGroup checks this to choose between an LLM title and
	 * the numbered fallback.
	 */
	private LlmTextAccess llm;

	/**
	 * Must be set through setProgress before nameGroup runs, and is advanced once per named group.
	 */
	private ProgressManager.Step progress;

	public ClusterNamer(HashMap<Integer, RequirementGroup> groups, EmbeddingsComputer embeddings, boolean useLLM,
			@NonNull LlmSelection llmSelection) throws ReqException {
		try {
			this.groups = groups;
			this.embeddings = embeddings;
			if (useLLM) {
				// A failure to obtain the LLM maps to E41 with its own message; any other
				// exception maps to E02 with the message placed on a new line.
				this.llm = SharedTextGenerator.INSTANCE.access(llmSelection);
			}
		} catch (LlmException e) {
			throw new ReqException(RuntimeError.E41, e, e.getMessage());
		} catch (Exception e) {
			throw new ReqException(RuntimeError.E02, e, "\n" + e.getMessage());
		}
	}

	public final void mergeAndLinkGroups() throws ReqException {
		var seenGroupNames = new HashMap<String, RequirementGroup>();

		var groupIter = groups.values().iterator();
		while (groupIter.hasNext()) {
			var group = groupIter.next();
			// Names compare case-insensitively, so "Data Export" and "data export" count as
			// duplicates; the first group met in the map's iteration order becomes the master.
			var name = group.getName().toLowerCase();

			if (seenGroupNames.containsKey(name)) {
				var master = seenGroupNames.get(name);
				/*
				 * add all requirement of group into master group and remove group afterwards
				 */
				for (var req : group.getRequirements()) {
					// Moves each requirement together with its computed data into the master; the
					// cast relies on the computed object being mutable.
					master.add(req, (ReqComputedMutable) req.getComputed());
				}
				// Removing through the iterator is what allows deleting from the map while walking
				// it; calling groups.remove here would throw ConcurrentModificationException on
				// the next step.
				groupIter.remove();
			} else {
				// remember existing group name
				seenGroupNames.put(name, group);
			}
		}

		/* compute individual group relationships */
		/*
		 * between all non-misc groups
		 */
		for (var fromGroup : groups.values()) {
			// Group 0 holds unclustered requirements, so it gets an empty neighbour list and is
			// also filtered out of every other group's candidates.
			if (fromGroup.getGroupId() == 0) {
				fromGroup.setNeighbourMatches(List.of());
				continue;
			}

			final var groupEmbeddings = fromGroup.getEmbedding();

			// Only group 0 is excluded from the candidates, so fromGroup itself is among the
			// groups it is compared with.
			var matches = embeddings.search(groupEmbeddings,
					/* all groups apart from misc */
					groups.values().stream().filter(g -> g.getGroupId() != 0).toList(), 5,
					0.95, null);

			// Rewraps each match with a typed RequirementGroup item while keeping its score.
			fromGroup.setNeighbourMatches(matches.stream()
					.map(m -> new EmbeddingsComputer.RagMatch<RequirementGroup>(m.score(), (RequirementGroup) m.item()))
					.toList());
		}
	}

	/**
	 * Each template takes two format arguments: the number of requirements actually included and
	 * their joined texts, filled in by generateTitle.
	 */
	private final static @NonNull Prompt titlePrompt = Prompt.of(Map.of(
			Locale.GERMAN,
			"Hier sind %d Anforderungen:\n\n\n"
					+ "%s\n\n"
					+ "Schlagen Sie unter Berücksichtigung dieser Anforderungen einen kurzen und aussagekräftigen Titel (3 bis 5 Wörter) vor, "
					+ "der das gemeinsame Thema zusammenfasst. Der Titel muss auf Deutsch verfasst sein.\n"
					+ "Antworten Sie nur mit dem Titel, ohne weitere Erläuterungen.",
			Locale.FRENCH,
			"Voici %d exigences :\n\n\n"
					+ "%s\n\n"
					+ "En fonction de ces exigences, proposez un titre court et significatif (3 à 5 mots) qui résume leur thème commun. "
					+ "Le titre doit être rédigé en Français.\r\n"
					+ "Répondez uniquement avec le titre, sans aucune explication.",
			Locale.ENGLISH,
			"Here are %d requirements:\\n\n\n"
					+ "%s\n\n"
					+ "Based on these requirements, come up with a short, meaningful title (3 to 5 words) that summarizes their common theme. "
					+ "The title should be written in English.\n"
					+ "Respond only with the title, without any explanation."

	));

	/**
	 * Fixed instruction text per locale; its token count is charged against the prompt budget
	 * together with the title template.
	 */
	private final static @NonNull Prompt systemPrompt = Prompt.of(
			Map.of(
					Locale.GERMAN,
					"Sie sind ein Assistent, der auf Anforderungsanalysen spezialisiert ist."
							+ "Ihre Aufgabe besteht darin, kurze, klare und aussagekräftige Titel für Anforderungssätze zu generieren."
							+ "Jeder Anforderungssatz enthält mehrere miteinander verbundene Anforderungen."
							+ "Das Ziel ist es, einen prägnanten Titel (3 bis 5 Wörter) zu finden, der das gemeinsame Thema oder den gemeinsamen Zweck dieser Anforderungen am besten zusammenfasst."
							+ "Ihre Antwort muss auf Deutsch sein.",
					Locale.FRENCH,
					"Vous êtes assistant spécialisé dans l'analyse des exigences. "
							+ "Votre tâche consiste à trouver des titres courts, clairs et significatifs pour des ensembles d'exigences. "
							+ "Chaque ensemble contient plusieurs exigences connexes. "
							+ "L'objectif est de trouver un titre concis (3 à 5 mots) qui résume au mieux le thème ou l'objectif commun à ces exigences. "
							+ "Votre réponse doit être en Français.",
					Locale.ENGLISH,
					"You are an assistant specialized in requirement analysis. "
							+ "Your task is to generate short, clear, and meaningful titles for sets of requirements. "
							+ "Each set contains several related requirements. "
							+ "The goal is to find a concise title (3 to 5 words) that best summarizes the shared topic or purpose of these requirements."
							+ "Your answer must be in English."));

	public final void setProgress(ProgressManager.Step step) {
		this.progress = step;
	}

	/* visitor methods */

	/**
	 * This Visitor uses the results of a {@link ClusteringStep ClusteringStep} to
	 * give each cluster a title.
	 *
	 * @param group the group to name
	 */
	public final void nameGroup(RequirementGroup group) {
		// Throws NullPointerException if setProgress was not called first.
		progress.progress();
		/* set group name */
		@NonNull
		String groupName;
		if (group.getGroupId() == 0) {
			groupName = I18N.of("common.MISC");
		} else {
			/* compute representative requirements */
			var matches = embeddings.search(
					Objects.requireNonNull(group.getEmbedding()),
					group.getRequirements().stream().map(r -> r.getComputed()).toList(),
					10,
					Double.NEGATIVE_INFINITY,
					null);
			@NonNull
			List<@NonNull Requirement> representatives = matches.stream()
					.map(m -> ((ReqComputed) m.item()).getRequirement()).toList();

			/* determine most common language */
			var langFreq = new HashMap<LanguageEnum, Integer>();
			// Only representatives vote, and those without a detected language are skipped; for
			// example 6 German, 3 English and 1 unknown give German.
			for (var req : representatives) {
				LanguageEnum l;

				if ((l = req.getComputed().getLanguageObject()) != null) {
					langFreq.merge(l, 1, (a, b) -> a + b);
				}
			}
			// Ties go to whichever language the HashMap yields first; if no representative has a
			// language, English is used.
			var lang = langFreq.entrySet()
					.stream()
					.max(Map.Entry.comparingByValue())
					.map(java.util.Map.Entry::getKey)
					.orElse(LanguageEnum.EN);

			// Without an LLM the title is built from the id, e.g. "Group #7" for id 7, so groups
			// with different ids get different names.
			if (llm != null) {
				groupName = generateTitle(representatives, lang);
			} else {
				/* dummy group title */
				groupName = String.format("Group #%d", group.getGroupId());
			}
		}
		group.setName(groupName);
		log.debug(group.toString());
	}

	/**
	 * Packs as many representative texts into the prompt as the token budget allows and asks the
	 * LLM for a title in the chosen language; every failure reaches the caller as
	 * IllegalStateException.
	 */
	private String generateTitle(
			@NonNull Collection<@NonNull Requirement> representatives,
			LanguageEnum lang) {
		try {
			final @NonNull Locale locale;
			// Only French and German have their own prompts; every other language falls back to
			// English.
			switch (lang) {
				case FR -> locale = Locale.FRENCH;
				case DE -> locale = Locale.GERMAN;
				default -> locale = Locale.ENGLISH;
			}
			;

			String promptBase = titlePrompt.getText(locale);

			// Build user prompt
			final var userPrompt = new StringBuilder();
			int consideredReqs = 0;
			// Starting cost is the system prompt plus the title template in this locale, counted
			// before any requirement text is added.
			int tokenCount = llm.countPromptTokens(systemPrompt, titlePrompt, locale);
			int promptBaseTokenCount = 0;

			// The same 64 is passed to complete below.
			final int maxTokens = llm.maxPromptTokens(64);

			// add clusters requirements to the prompt: skip those exceeding the limit
			for (@NonNull
			Requirement req : representatives) {
				String reqTxt = req.getSemanticText();
				var nbTokens = llm.countTokens(reqTxt);
				// Greedy fill in ranking order: a text that would overflow is skipped, but later
				// shorter ones can still fit. Example: budget 1000, base 200, texts of 300, 600
				// and 250 tokens add the first (500), skip the second (1100) and add the third
				// (750).
				if (tokenCount + promptBaseTokenCount + nbTokens <= maxTokens) {
					// add current req
					userPrompt.append(reqTxt).append("\n\n");
					promptBaseTokenCount += nbTokens;
					consideredReqs++;
				}
			}

			var finalPrompt = String.format(promptBase, consideredReqs, userPrompt.toString());

			// check prompt size (at least half of the representatives, at most 3 required)
			if (consideredReqs < Math.min(3, representatives.size() / 2)) {
				throw new IllegalStateException(
						String.format(
								"The size of the LLM prompt (%d tokens, %d requirements) is not sufficient to calculate the cluster names.",
								maxTokens, consideredReqs));
			}
			// Sends the filled template as the user prompt together with the fixed system prompt;
			// the reply becomes the group name as returned.
			return llm.complete(systemPrompt, Prompt.of(finalPrompt), locale, 64, false,
					true, null);
		} catch (LlmException e) {
			// Wrapped as an unchecked exception, so nameGroup and its caller receive it as a
			// runtime exception.
			throw new IllegalStateException("Unable to compute the cluster name.", e);
		}
	}
}
