package com.lanreren.pattern;

import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.util.matchers.AbstractMatcher;
import com.lanreren.util.matchers.MatcherFactory;

import java.util.Optional;

/**
 * Pattern for matching a regular expression at the current position of the text.
 *
 */
public final class ExpressionPattern extends PatternNode{

	/**
	 * Regex expression.
	 */
	private AbstractMatcher expression;

	/**
	 * Constructor from a Chequeo regex expression without enclosing ` characters.
	 *
	 * @param word String containing the expression.
	 * @param caseSensitive true for case-sensitive matching, false otherwise.
	 * @throws AppException Thrown if the expression has syntax errors.
	 */
	public ExpressionPattern(String word,boolean caseSensitive)throws AppException{
		// The factory reports failure as an empty Optional, not an exception, so the reason has to
		// be fetched from getLastError right away, before another createMatcher call can replace
		// it.
		Optional<AbstractMatcher> om=MatcherFactory.createMatcher(word,caseSensitive);
		if(om.isEmpty()){
			throw new AppException(ErrorCode.E11,MatcherFactory.getLastError());
		}else{
			expression=om.get();
		}
	}

	@Override
	public final int match(ReaderText text,int index){
		assert text!=null;
		assert index>=0;
		int len;
		// A zero-length match counts as no match, so an expression that can match empty text never
		// succeeds here. The result is the index just after the matched characters.
		if((len=expression.matchInText(text,index))>0){
			return index+len;
		}else{
			return -1;
		}
	}

	@Override
	public final char firstChar(){
		return expression.firstChar();
	}

	/**
	 * @return false
	 */
	@Override
	public final boolean consumesText(){
		// Reports false even though a successful match advances the index.
		return false;
	}
}
