package com.lanreren.lexical;

import com.lanreren.error.AppException;
import com.lanreren.data.OutFactory;
import com.lanreren.data.outapi.StringExtMutable;
import com.lanreren.pattern.PatternNode;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.reader.TextExtractor;

import java.io.IOException;

import org.apache.commons.lang.ArrayUtils;

/**
 * Matches its rules in order, each starting where the previous one ended. The token value is only
 * the span of the rule at captureIndex.
 */
class SequenceRule extends Tokenizer {
		
	protected PatternNode[] rules;
	protected int captureIndex;
				
	SequenceRule(LexicalType newType) {
		rules = new PatternNode[0];
		type = newType;	
	}
	
	/**
	 * Adds a rule to the rules array of this sequence
	 * @param rule
	 * @return SequenceRule - the same instance (convenient to pipeline these calls)
	 */
	final SequenceRule addRule(PatternNode rule) {
		rules = (PatternNode[])ArrayUtils.add(rules, rule);
		// captureIndex ends up on the last added rule that consumes text. If none does, it stays 0
		// and the first rule's span is captured.
		if (rule.consumesText())
			captureIndex = rules.length - 1;
		return this;
	}
	
	@Override
	protected Token readToken(ReaderText text, int index) throws IOException, AppException {
		assert rules.length > 0;
		assert text != null;
		assert index >= 0;
		int result;
		if ((result = rules[0].match(text, index)) == -1)
			return null;
		int start = index;
		int end = result;
		for (int i = 1; i < rules.length; i++) {
			// start is set before rule i matches, so the capture covers exactly that rule's text.
			if (i == captureIndex)
				start = result;
			if ((result = rules[i].match(text, result)) == -1)
				return null;
			if (i == captureIndex)
				end = result;
		}	
		// if we have reached here rule is satisfied	
		StringExtMutable value = OutFactory.getInstance().createStringExt();
		TextExtractor.appendText(text, start, end, value, true, false);
		// if we have fallen through here everything was ok
		String raw = text.extract(index,  result);
		Token token =  new Token(value, text.getPositionAt(index), raw, null);
		token.setType(type);
		return token;
	}
	
	@Override
	final char computeSymbol() {
		// Requires at least one rule to have been added.
		return rules[0].firstChar();
	}
	
	@Override
	final void setLexer(Lexer lexer) {
		// Every rule gets the lexer as its stop before the base class is given it.
		for (int i = 0; i < rules.length; i++)
			rules[i].setStop(lexer);
		super.setLexer(lexer);
	}
}
