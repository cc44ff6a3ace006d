package com.lanreren.parser;

/**
 * Checks whether a code is one of the expected codes 4, 6 and 8.
 */
public final class ExpectedCodeChecker
{
    /**
     * Only 4, 6 and 8 give true; zero, negatives and every other code give false.
     */
    static boolean isExpectedCode(int lexicalCode)
    {
        switch (lexicalCode) {
        case 4:
        case 6:
        case 8:
            return true;
        default:
            return false;
        }
    }
}
