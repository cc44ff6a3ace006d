package com.lanreren.pattern.rule;

import com.lanreren.error.AppException;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

/**
 * A guard tested by the scanning rules of this package at each position.
 * A scan stops at a position where the guard matches.
 *
 */
public interface Matcher2 {

    /**
     * Exceptions thrown here make the scanning rules return -1, the same as a failed match.
     */
    public abstract boolean matches(ReaderText text, int i) throws IOException, AppException;

}
