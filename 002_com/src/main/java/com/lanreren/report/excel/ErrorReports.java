package com.lanreren.report.excel;

import com.lanreren.core.TextUtils;
import com.lanreren.data.outapi.ControlError;
import com.lanreren.data.outapi.ControlRule;
import com.lanreren.data.outapi.Requirement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFFont;

/**
 * Aggregates control errors so that each distinct error or rule is reported once, with its
 * occurrence count.
 */
public final class ErrorReports {
	/**
	 * Returns a summary of all control errors found on a list of requirements
	 * formatted as a {@link CellValueBuilder}. Each distinct error (same message and same rule category) is displayed 
	 * only once, preceded by a number indicating how many times the error was found.
	 */
	static CellValueBuilder errorSummary(final List<ControlError> errors, final CellStyles styles) {
		Map<String, ControlError> errorMap = new HashMap<>();
		Map<String, Integer> countMap = new HashMap<>();
		for (ControlError error : errors) {
			// The key is the category followed by the message. A null in either one becomes the
			// text "null" inside the key.
			String key = error.getRule().getCategory() + error.getMessage();
			if (!errorMap.containsKey(key)) {
				errorMap.put(key, error);
				countMap.put(key, 1);
			}
			else {
				// Counts how many times this error is found
				countMap.put(key, countMap.get(key) + 1);
			}
		}

		// Starts empty and without a font, because every fragment below sets its own font. An
		// empty error list returns this empty builder.
		CellValueBuilder cvb = CellValueBuilder.of("", (XSSFFont) null);
		// Iterates in HashMap order, so the order of lines in the cell is not the order of the
		// errors in the list.
		for (Map.Entry<String, ControlError> e : errorMap.entrySet()) {
			String text = e.getKey();
			ControlError error = e.getValue();
			int count = countMap.get(text);
			cvb.append(String.format("(x%d) ", count), styles.defaultFont());
			cvb.append(" ");
			cvb.append(TextUtils.toPlainText(error.getMessage()), styles.messageFont());
			// Every entry ends with a newline, so any non-empty summary ends with one.
			cvb.append(TextUtils.toPlainText(String.format("-> %s\n", error.getRule().getWorkaround())), styles.defaultFont());
		}
		return cvb;
	}

	/**
	 * Registers every rule activated in a collection of requirements, ordered by
	 * number of activations (most activated first) in a {@link RuleRegistrar}. 
	 * Each call to the registrar indicates how many times the corresponding rule 
	 * was activated, with its workaround. 
	 * Returns the number of unique rules activated
	 */
	public static int registerRules(final Collection<? extends Requirement> reqs, RuleRegistrar registrar) {
		Map<String, Integer> countMap = new HashMap<>();
		Map<String, ControlRule> ruleMap = new HashMap<>();
		for (Requirement req : reqs)
			for (ControlError error : req.getComputed().getErrors()) {
				// Rules are grouped by their error text, not by category. The first rule seen with
				// a given text supplies the category and workaround.
				String key = error.getRule().getError();
				Integer count = countMap.get(key);
				if (count == null) {
					countMap.put(key, 1);
					ruleMap.put(key, error.getRule());
				}
				else
					countMap.put(key, count + 1);
			}

		ArrayList<String> sortedKeys = new ArrayList<>();
		sortedKeys.addAll(countMap.keySet());
		// Sorts by descending count, e.g. counts {A=3, B=5} give B then A. Equal counts keep the
		// key set order, because List.sort is stable.
		sortedKeys.sort((key1, key2) -> countMap.get(key2) - countMap.get(key1));

		// Ends equal to sortedKeys.size(). It is zero when no requirement has errors, and then the
		// registrar is never called.
		int errorCount = 0;
		for (String key : sortedKeys) {
			errorCount++;
			int count = countMap.get(key);
			ControlRule rule = ruleMap.get(key);
			registrar.register(rule.getCategory(), count, key, rule.getWorkaround());
		}
		return errorCount;
	}

}
