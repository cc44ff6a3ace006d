package com.lanreren.pattern;

import com.lanreren.error.AppException;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

/**
 * Pattern that advances the read pointer character by character until it reaches the end of the text, a length
 * limit, the stop condition or a new section. The limit on length is less than 32768 characters.
 *
 * The pattern only matches if at least one character was read.
 *
 */
public final class ReadUntilPattern extends PatternNode{

	@Override
	public final int match(ReaderText text,int index){
		assert text!=null;
		assert index>=0;
		char c;

		try{
			for(int i=index;;i++){
				c=text.seeChar(i);
				// Only section starts end the read. Line breaks and control characters are read
				// through.
				if(c == '\uffff'   //End of text reached
						|| (i-index)>32760   //Limit on length exceed
						|| (stop!=null && stop.test(text,i)) //Stop condition reached
						|| (i>index && text.isNewSection(i)))
					return i>index? i:-1;
			}
		}catch(IOException e){
			return -1;
		}catch(AppException ae){
			return -1;
		}
	}

	@Override
	public final char firstChar(){
		return '\ufffe';
	}

	/**
	 * @return true -- text index advances
	 */
	@Override
	public final boolean consumesText(){
		return true;
	}
}
