package com.lanreren.parsing;

import com.lanreren.app.AppPreferences;
import com.lanreren.dbload.DatabaseLoader;
import com.lanreren.lexer.RequirementPostProcessor;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.parsing.auto.AutoRequirementParser;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderObject;
import com.lanreren.reader.common.api.ReaderText;

/**
 * Factory that supplies RequirementParser
 */
public interface ParserFactory {

  /**
   * Creates RequirementParser used to parse reqs based on passed in reader and parsing mode
   * 
   * @param reader reader that provides the content of the input file
   * @throws IllegalStateException         if DATABASE mode is given for a text reader
   * @throws UnsupportedOperationException if unsupported reader type or mode given
   */
  public static RequirementParser createParser(Reader reader, PARSINGMODE parsingMode) {

    // Object readers always get a DatabaseLoader, whatever the parsingMode; the mode is only
    // checked and recorded for text readers.
    if (reader instanceof ReaderObject) {
      return new DatabaseLoader();

    } else if (reader instanceof ReaderText) {
      // The feature is recorded before the mode is checked, so DATABASE and unknown modes are
      // recorded too.
      AppPreferences.getInstance().addFeature("MODE_" + parsingMode.toString());

      return switch (parsingMode) {
        case AUTO -> new AutoRequirementParser();
        case NONE, HEADING, SYNTAX, SYNTAX_FULL -> new RequirementPostProcessor();
        // DATABASE mode needs an object reader, so reaching this case with a text reader is a
        // state error.
        case DATABASE -> throw new IllegalStateException();
        default -> throw new UnsupportedOperationException("Unupported mode:" + parsingMode.toString());
      };
    } else {
      throw new UnsupportedOperationException("Unupported reader type:" + reader.getClass().getName());
    }
  }
}
