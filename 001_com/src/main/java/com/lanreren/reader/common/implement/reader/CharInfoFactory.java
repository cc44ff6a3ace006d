/*
 * Creates empty CharInfoImpl objects, one new instance per call.
 */
package com.lanreren.reader.common.implement.reader;

import com.lanreren.reader.common.api.CharInfo;

public class CharInfoFactory {
    public CharInfo createCharInfo() {
        return new CharInfoImpl();
    }
}
