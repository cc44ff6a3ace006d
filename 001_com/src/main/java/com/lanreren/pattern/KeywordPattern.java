package com.lanreren.pattern;

import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

/**
 * Pattern for matching keywords.
 *
 * Keywords must start at the beginning of a cell and may only be followed by "white space" (space, non-breakable
 * space or tab) up to the end of the cell.
 *
 */
public final class KeywordPattern extends PatternNode{

	/**
	 * Keyword to match.
	 */
	private String keyword;

	/**
	 * Constructor from one keyword
	 *
	 * @param word Keyword to match, can't be null or empty.
	 */
	public KeywordPattern(String word){
		keyword=word;
	}

	@Override
	public final int match(ReaderText text,int index){
		assert text!=null;
		assert index>=0;
		int i=-1;
		try{
			//the current char must be the first one in a cell
			if(!text.isNewCell(index))return -1;
			//now compare the keyword string with the text
			if(!text.startsWith(keyword,index))return -1;
			//Find next non-white character or cell limit
			i=index+keyword.length();
			// Only space, no-break space and tab may sit between the keyword and the next cell
			// start. The result is that cell start, so trailing whitespace counts as matched.
			for(;;){
				if(text.isNewCell(i))break;
				switch(text.seeChar(i)){
				case ' ':
				case '\u00a0':
				case '\t':
					i++;
					break;
				default:
					return -1;
				}
			}
		}catch(IOException e){
			//it is not a keyword after all
			return -1;
		}
		return i;
	}

	@Override
	public final char firstChar(){
		// A null or empty keyword gives '\0' as its first character.
		return keyword!=null && keyword.length()>0? keyword.charAt(0):'\0';
	}

	/**
	 * @return false
	 */
	@Override
	public final boolean consumesText(){
		return false;
	}
}
