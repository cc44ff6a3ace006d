/*
 * Picks the parser for a reader. Any ReaderObject gets a DatabaseParser whatever the mode. A
 * ReaderText first records a "MODE_" feature use, then maps AUTO to AutoParser and the heading,
 * syntax and none modes to the lexical parser. DATABASE throws IllegalStateException, and it is
 * still recorded first.
 */
package com.lanreren.parse;

import com.lanreren.app.AppPreferences;
import com.lanreren.parse.auto.AutoParser;
import com.lanreren.parse.database.DatabaseParser;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderObject;
import com.lanreren.reader.common.api.ReaderText;

public interface ParserFactory {

	static RequirementParser createParser(Reader reader, PARSINGMODE mode) {

		if (reader instanceof ReaderObject) {
			return new DatabaseParser();
		}
		if (reader instanceof ReaderText) {
			AppPreferences.getInstance().recordFeature("MODE_" + mode.toString());
			switch (mode) {
				case AUTO:
					return new AutoParser();
				case HEADING:
				case SYNTAX_FULL:
				case SYNTAX:
				case NONE:
					return new com.lanreren.lexical.RequirementParser();
				case DATABASE:
					throw new IllegalStateException(); // DATABASE mode requires an object reader
				default:
					throw new UnsupportedOperationException("Unupported mode:" + mode.toString());
			}
		}
		// Readers that are neither kind end here with an UnsupportedOperationException.
		throw new UnsupportedOperationException("Unupported reader type:" + reader.getClass().getName());
	}
}
