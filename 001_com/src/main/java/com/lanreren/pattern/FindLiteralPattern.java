package com.lanreren.pattern;

import com.lanreren.reader.common.api.ReaderText;

/**
 * Pattern that advances until it finds a literal, as long
 * as that literal is no more than 32760 characters away from the starting position.
 *
 */
public final class FindLiteralPattern extends PatternNode{

	/**
	 * String expression to find.
	 */
	private String target;

	/**
	 * Constructor from a Chequeo string expression without the enclosing symbols.
	 *
	 * @param text expression without enclosing symbols
	 */
	public FindLiteralPattern(String text){
		// The target must not be empty. The check runs only when assertions are enabled.
		assert!text.isEmpty();
		target=text;
	}

	@Override
	public final int match(ReaderText text,int index){
		assert text!=null;
		assert index>=0;
		char c;
		int i=index;

		for(;;){
			c=text.seeChar(i);
			//Stop conditions
			if(c == '\uffff')return -1;
			// The target may start at most 32760 characters after index.
			if((i-index)>32760)return -1; //String length limit exceeded
			// Returns where the target starts, not the position after it, so the literal itself is
			// left for the next pattern to match.
			if(text.startsWith(target,i))return i;
			i++;
		}
	}

	@Override
	public final char firstChar(){
		// Placeholder: the first character depends on the text that is skipped.
		return '\ufffe';
	}

	/**
	 * @return true
	 */
	@Override
	public final boolean consumesText(){
		return true;
	}
}
