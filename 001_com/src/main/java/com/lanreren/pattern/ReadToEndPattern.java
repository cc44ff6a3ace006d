package com.lanreren.pattern;

import com.lanreren.error.AppException;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

/**
 * Pattern that always matches, up to some finite number of characters, advancing the read pointer
 * character by character until it reaches the end of the text, a length limit, the stop condition, a new section,
 * a new line or a control character. The limit on length is less than 32768 characters.
 *
 * Unlike ReadUntilPattern, it also stops at new lines and control characters, and it may match without advancing.
 *
 */
public final class ReadToEndPattern extends PatternNode{

	@Override
	public final int match(ReaderText text,int index){
		assert text!=null;
		assert index>=0;
		char c;

		try{
			for(int i=index;;i++){
				c=text.seeChar(i);
				// At the starting index only end of text, the length limit and the stop test can
				// end the match. The match may then be empty and still succeed. Tab is not treated
				// as a control code.
				if(c == '\uffff'          //End of text reached
						|| (i-index)>32760    //Exceeded match length limit
						|| (stop!=null && stop.test(text,i))    //Stop condition
						|| (i>index && text.isNewSection(i)) //Paragraph section ended
						|| (i>index && text.isNewLine(i))    //Start of next line
						|| (c<32 && i>index && c!='\t') //Control code
				){
					return i;
				}
			}
		}catch(IOException e){
			// Failures from the reader or the stop test mean no match.
			return -1;
		}catch(AppException e){
			return -1;
		}
	}

	@Override
	public final char firstChar(){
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
