package com.lanreren.pattern;

import com.lanreren.reader.common.api.ReaderText;

/**
 * Pattern for matching strings that appear as directly embedded in a pattern file.
 *
 */
public final class LiteralPattern extends PatternNode{

	/**
	 * Text to match, can't be null;
	 */
	private String literal;

	/**
	 * Constructor from the text to match.
	 *
	 * @param word String containing the text to match. Parameter can't be null,
	 *            can be empty.
	 */
	public LiteralPattern(String word){
		literal=word;
	}

	@Override
	public final int match(ReaderText text,int index){
		assert text!=null;
		assert index>=0;
		// An empty literal never matches, even though the constructor accepts one. On success the
		// result is the index after the literal.
		return literal.length()>0 && text.startsWith(literal,index)? index+literal.length() : -1;
	}

	@Override
	public final char firstChar(){
		// Falls back to '\0' when the literal is empty.
		return literal!=null && literal.length()>0? literal.charAt(0):'\0';
	}

	/**
	 * @return false
	 */
	@Override
	public final boolean consumesText(){
		return false;
	}
}
