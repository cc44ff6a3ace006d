/*
 * Fills in a requirement's language from its requirement file when none is set yet; a language
 * that is already set is kept.
 */
package com.lanreren.analysis;

import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.nlp.lang.LanguageEnum;

import java.util.Objects;

final class LanguageStep implements ComputationStep {
	
	public static void apply(Requirement req, ReqComputedMutable computed) {
		LanguageEnum lang = computed.getLanguageObject();
		// Throws NullPointerException if the file's computed language is null.
		if (lang == null && req.getReqFile() != null)
			computed.setLanguageObject(Objects.requireNonNull(Objects.requireNonNull(req.getReqFile()).computed().getLang()));
	}
}
