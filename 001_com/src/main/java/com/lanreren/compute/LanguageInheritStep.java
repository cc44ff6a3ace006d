/*
 * Gives a requirement its file's detected language when it has none of its own. Requirements
 * without a file, or with a language already set, are left unchanged.
 */
package com.lanreren.compute;

import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.nlp.lang.LanguageEnum;

final class LanguageInheritStep implements ComputeStep {

	public static void inheritLanguage(Requirement requirement, ReqComputedMutable computed) {
		LanguageEnum lang = computed.getLanguageObject();
		if (lang != null) {
			return;
		}
		ReqFile file = requirement.getReqFile();
		if (file == null) {
			return;
		}
		lang = requirement.getReqFile().computed().getLang();
		assert lang != null;
		computed.setLanguageObject(lang);
	}
}
