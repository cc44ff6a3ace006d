/*
 * A SequenceRule variant whose value passes through a formatter. The rules are matched in order
 * from index, each starting where the previous one ended. The span of the rule at captureIndex is
 * read with subFormatBasic and then passed to formatValue. The formatter is also stored in the
 * token.
 */
package com.lanreren.lexical;

import com.lanreren.error.AppException;
import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.data.OutFactory;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

final class FormatSequenceRule extends SequenceRule {
	
	private PropertyDefinition2 formatter;
	
	FormatSequenceRule(LexicalType foundType, PropertyDefinition2 newFormatter) {
		super(foundType);
		formatter = newFormatter;
	}

	@Override
	protected final Token readToken(ReaderText text, int index) throws IOException, AppException {
		assert rules.length > 0;
		assert text != null;
		assert index >= 0;
		int result = 0;
		if ((result = rules[0].match(text, index)) == -1)
			return null;
		int start = index;
		int end = result;
		// For example, with captureIndex 1, if rule 0 matches 0..3 and rule 1 matches 3..7, the
		// value is taken from 3..7; any -1 gives no token.
		for (int i = 1; i < rules.length; i++) {
			if (i == captureIndex)
				start = result;
			if ((result = rules[i].match(text, result)) == -1)
				return null;
			if (i == captureIndex)
				end = result;
		}	
		// if we have reached here rule is satisfied	
		String value = text.subFormatBasic(start, end);
		// if we have fallen through here everything was ok
		String raw = text.extract(index,  result);
		Token token =  new Token(OutFactory.getInstance().createStringExt(formatter.formatValue(value)), text.getPositionAt(index), raw, formatter);
		token.setType(type);
		return token;
	}
}
