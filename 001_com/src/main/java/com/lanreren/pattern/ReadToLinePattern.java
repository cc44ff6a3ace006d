package com.lanreren.pattern;

import com.lanreren.error.AppException;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

/**
 * Pattern that matches by advancing the read pointer until the end of the text or a length limit is reached, a new
 * section starts, the stop condition is met, a new line starts a new cell, or a control character is found.
 *
 * A line break inside a cell does not end the match; it only ends when the new line also starts a new cell.
 *
 */
public final class ReadToLinePattern extends PatternNode{

	@Override
	public final int match(ReaderText text,int index){
		assert text!=null;
		assert index>=0;
		boolean cellFirstCall;
		char c;

		try{
			for(int i=index;;i++){
				c=text.seeChar(i);
				// The & binds tighter than ||, so a line start ends the match only when it is also
				// a new cell at a position past index. Line breaks inside a cell are read through.
				if(c == '\uffff'        //Reached end of text
						|| (i-index)>32760 //Exceeded match length limit
						|| (i!=index && text.isNewSection(i)) //Paragraph ended
						|| (stop!=null && stop.test(text,i)) //Stop condition reached
						//New line that also starts a new cell
						|| (cellFirstCall=(i!=index && text.isNewCell(i))) & text.isNewLine(i)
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
	 * @return true -- text index advances
	 */
	@Override
	public final boolean consumesText(){
		return true;
	}
}
