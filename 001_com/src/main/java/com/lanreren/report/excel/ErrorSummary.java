package com.lanreren.report.excel;

import com.lanreren.data.outapi.ControlError;
import com.lanreren.data.outapi.ControlRule;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.util.TextNormalizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFFont;

/**
 * Summarizes Requirement's Errors messages
 *
 */
public final class ErrorSummary {

    /**
     * Create content of an excel cell for statistics on all errors in ALL requirements of given output
     *
     * @param errors as list of all errors in ALL requirements of given list
     * @param styles fonts used for the cell content
     * @return Excel content after summing duplicates
     */
    static HighlightedText summarizeErrors(List<ControlError> errors, WorkbookStyles styles) {
        // Both maps share one key per distinct category and message. The first error seen for a
        // key is kept as its sample, and later ones only raise the count.
        Map<String, ControlError> errorsByMessage = new HashMap<>();
        Map<String, Integer> errorCountsByMessage = new HashMap<>();
        for (ControlError error : errors) {
            // The category is part of the key, so the same message under two categories is counted
            // on two separate lines.
            String key = error.getRule().getCategory() + error.getMessage();
            if (errorsByMessage.containsKey(key)) {
                errorCountsByMessage.put(key, errorCountsByMessage.get(key) + 1);
            } else {
                errorsByMessage.put(key, error);
                errorCountsByMessage.put(key, 1);
            }
        }
        // The summary starts empty with no font, and every entry is appended after it.
        HighlightedText summaryBuilder = HighlightedText.create("",(XSSFFont) null);
        // HashMap iteration order is not defined, so the summary lines come out in no particular
        // order, unlike countAndRegisterErrors.
        for (Map.Entry<String, ControlError> errorByMessage : errorsByMessage.entrySet()) {
            String message = errorByMessage.getKey();
            ControlError error = errorByMessage.getValue();
            int count = errorCountsByMessage.get(message);
            summaryBuilder.append(String.format("(x%d) ", count), styles.getBaseFont());
            summaryBuilder.append(" ");
            summaryBuilder.append(TextNormalizer.normalizeWhitespace(error.getMessage()), styles.getBoldFont());
            summaryBuilder.append(TextNormalizer.normalizeWhitespace(String.format("-> %s\n", error.getRule().getWorkaround())), styles.getBaseFont());
        }
        return summaryBuilder;
    }

    /**
     * Iterates over all errors in collection of requirements
     * It counts duplicates by rule error,
     * Register each error in summary with its workaround for user help, most frequent first
     * @param requirements requirements whose errors are counted
     * @param rules receives each distinct error
     * @return number of registered errors
     */
    public static int countAndRegisterErrors(Collection<? extends Requirement> requirements, RuleRegistrar rules) {
        Map<String, Integer> countsByErrorMessage = new HashMap<>();
        Map<String, ControlRule> rulesByError = new HashMap<>();

        for (Requirement requirement : requirements) {
            for (ControlError error : requirement.getComputed().getErrors()) {
                // The key is the rule's error text, not the error's own message. Errors of one
                // rule merge into one row, and the first rule seen supplies the category and
                // workaround.
                String key = error.getRule().getError();
                Integer errorCount;
                if ((errorCount = countsByErrorMessage.get(key)) == null) {
                    countsByErrorMessage.put(key, 1);
                    rulesByError.put(key, error.getRule());
                } else {
                    countsByErrorMessage.put(key, errorCount + 1);
                }
            }
        }

        ArrayList<String> keys = new ArrayList<>();
        keys.addAll(countsByErrorMessage.keySet());
        // Sorts by count, descending. For counts {a:3, b:5}, b comes before a. Counts are small
        // positive values, so the subtraction cannot overflow.
        keys.sort((left, right) -> countsByErrorMessage.get(right) - countsByErrorMessage.get(left));

        int index = 0;
        for (final String key : keys) {
            index++;
            int errorCount = countsByErrorMessage.get(key);
            ControlRule rule = rulesByError.get(key);
            rules.register(rule.getCategory(), errorCount, key, rule.getWorkaround());
        }

        // Equals the number of distinct rule errors, which is 0 when no requirement has an error.
        return index;
    }

}
