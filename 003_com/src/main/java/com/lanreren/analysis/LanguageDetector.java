/*
 * Detects one language per file by feeding requirement texts into a per-file identifier during
 * visit, and stores each file's result in finish. The constructor clears every file's previous
 * language, so files have no language until finish runs.
 */
package com.lanreren.analysis;

import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.inapi.ReqFileMutable;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.nlp.LanguageIdentifier;
import com.lanreren.nlp.NlpFactory;

import java.util.HashMap;

final class LanguageDetector implements ComputationStep {

	private HashMap<ReqFile, LanguageIdentifier> languageIdentifiers = new HashMap<>();
	private OutputMutable output;

	LanguageDetector(OutputMutable output) {
		this.output = output;
		for (ReqFileMutable file : this.output.getMutableFiles()) {
			languageIdentifiers.put(file, NlpFactory.createLanguageIdentifier());
			file.computed().setLang(null);
		}
	}

	@SuppressWarnings("null")
	public final void visit(Requirement req) {
		ReqFile reqFile = req.getReqFile();
		if (reqFile == null) {
			// no file: no language
			return;
		}
		LanguageIdentifier languageIdentifier;
		// Text is added only while the sample size is at most 8192; the check runs before
		// appending, so the last text can push the sample past that limit. Requirements whose file
		// is not among the output's files are ignored.
		if ((languageIdentifier = languageIdentifiers.get(req.getReqFile())) != null && languageIdentifier.getSampleSize() <= 8192) {
			languageIdentifier.append(req.getSemanticText());
		}
	}

	@SuppressWarnings("null")
	public final void finish() {
		for (ReqFileMutable file : output.getMutableFiles()) {
			LanguageIdentifier languageIdentifier = languageIdentifiers.get(file);
			file.computed().setLang(languageIdentifier.getLanguage());
		}
	}

}
