package com.lanreren.pattern;

import com.lanreren.error.AppException;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

/**
 * Abstract stop condition interface.
 * It is used by ReadUntilPattern, ReadToLinePattern and ReadToEndPattern to check stop conditions.
 *
 */
public interface StopTest{
    /**
     * Any exception thrown here makes the calling read pattern return -1.
     */
    boolean test(ReaderText text,int index)throws IOException,AppException;
}
