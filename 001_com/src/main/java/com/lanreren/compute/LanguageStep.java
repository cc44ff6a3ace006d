/*
 * Detects one language per file. The constructor creates an identifier for each file and clears
 * the file's language. collectText feeds requirement titles and texts to the identifier for that
 * file. applyLanguages then writes each result back, and it only covers files known at
 * construction.
 */
package com.lanreren.compute;

import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.inapi.ReqFileMutable;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.nlp.LanguageIdentifier;
import com.lanreren.nlp.NlpFactory;

import java.util.HashMap;

final class LanguageStep implements ComputeStep {
	private HashMap<ReqFile, LanguageIdentifier> languages = new HashMap<>();
	private OutputMutable files;
	
	LanguageStep(OutputMutable files) {
		this.files = files;
		for (ReqFileMutable f : this.files.getMutableFiles()) {
			languages.put(f, NlpFactory.createLanguageIdentifier());
			f.computed().setLang(null);
		}
	}
	
	public final void collectText(Requirement requirement) {
		ReqFile file = requirement.getReqFile();
		if (file == null) {
			return;
		}
		LanguageIdentifier language = languages.get(requirement.getReqFile());
		final int maxSampleSize = 8192;
		// The size is checked before appending, so a sample may end past 8192 by one requirement's
		// text.
		if (language == null || language.getSampleSize() > maxSampleSize) {
			return;
		}
		language.append(requirement.getTitle()).append(" ").append(requirement.getText());
	}
	
	public final void applyLanguages() {
		for (ReqFileMutable f : this.files.getMutableFiles()) {
			LanguageIdentifier linguist = languages.get(f);
			f.computed().setLang(linguist.getLanguage());
		}
	}
}
