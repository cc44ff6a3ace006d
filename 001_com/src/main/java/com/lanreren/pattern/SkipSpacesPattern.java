package com.lanreren.pattern;

import com.lanreren.reader.common.api.ReaderText;

/**
 * Special pattern to advance the read pointer until it does not point to a space character (ASCII 32 or Unicode 00A0)
 * or a tab.
 *
 * The pattern can find a match even without advancing.
 *
 */
public final class SkipSpacesPattern extends PatternNode{

	@Override
	public final int match(ReaderText text,int index){
		assert text!=null;
		assert index>=0;
		int i=index;

		// Never fails. It returns index itself when no space follows, and it stops at the
		// end-of-text character because that is not a space.
		for(;;){
			switch(text.seeChar(i)){
			case ' ':
			case '\u00a0':
			case '\t':
				i++;
				continue;
			default:
				return i;
			}
		}
	}

	@Override
	public final char firstChar(){
		return '\ufffe';
	}

	/**
	 * @return false
	 */
	@Override
	public final boolean consumesText(){
		// Reports false although the index may advance.
		return false;
	}
}
