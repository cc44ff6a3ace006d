package com.lanreren.app;

import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.StringExtMutable;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public final class RequirementIdGenerator {

    private static final Pattern idPattern = Pattern.compile("[A-Z0-9]+#[A-Z0-9]{3,6}");

    /**
     * Generate an ID for a requirement. This function is stateless.
     *
     * Minimum 4 characters. Maximum 6.
     *
     * @param reqFile  the source
     * @param output   the destination
     * @param reqBlock the input in which to generate
     * @return the generated ID
     */
    public @NonNull String generateId(ReqFile reqFile, OutputMutable output, StringExtMutable reqBlock) {

        // the first few words
        String blktext = new RequirementPrint("", StringUtils.left(reqBlock.toString(), 30), null).getPrintText();

        // Generated ID must be unique
        @Nullable String requestedId;
        // The ID is ID3, "#", and then the first characters of the block's print text. Example:
        // prefix "AB#" with text "HELLO" gives "AB#HELL", and if that is taken, "AB#HELM".
        String idPrefix = reqFile.getID3() + "#";

        final int generatedIdStart = idPrefix.length();
        int generatedIdEnd = 4;

        final int maxCharacter = blktext.length();

        var builder = new StringBuilder(idPrefix + StringUtils.left(blktext, generatedIdEnd));

        requestedId = builder.toString();
        while (output.getRequirementMutableByID(requestedId) != null) {
            requestedId = null;

            // increment by 1 - identifier unique ?
            for (int i = builder.length() - 1; i >= generatedIdStart; i--) {
                var currChar = builder.charAt(i);
                // Counts like an odometer from the right, stopping before the prefix. 'Z' wraps to
                // 'A' and carries left, and '9' plus 8 is 'A'. Example: "AB#HELZ" becomes
                // "AB#HEMA".
                if (currChar == 'Z') {
                    // carry over will increment the value of the next character
                    builder.setCharAt(i, 'A');
                } else {
                    // '9' is followed by 'A', other characters are incremented by one
                    builder.setCharAt(i, (char) (currChar + ((currChar == '9') ? 8 : 1)));
                    requestedId = builder.toString();
                    break;
                }
            }

            // all identifiers with the same number of chars have been used, increase the number
            // of chars
            if (requestedId == null) {
                // Every position wrapped, so one more character is taken from the text. Once the
                // text is used up, generation throws.
                generatedIdEnd = generatedIdEnd + 1;
                if (generatedIdEnd > maxCharacter) {
                    throw new IllegalStateException("Automatic ID generation fails, too many requirements");
                }

                // Counting restarts from the longer text, not from the wrapped value.
                builder = new StringBuilder(idPrefix + blktext.substring(0, generatedIdEnd));
                requestedId = builder.toString();
            }
        }

        // The result must match [A-Z0-9]+#[A-Z0-9]{3,6}. Lowercase or punctuation in the text, a
        // suffix shorter than 3, or a suffix longer than 6 makes this throw.
        if (requestedId == null || !isValidId(requestedId)) {
            throw new IllegalStateException("Automatic ID generation fails, unsupported requirement ID");
        }

        return requestedId;
    }

    public static boolean isValidId(String id) {
        return idPattern.matcher(id).matches();
    }

}
