package com.lanreren.reader.common.pluginapi;

import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.implement.position.AbstractPosition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Connector is used in InputFactory to read content that can only contain Strings in memory.
 * The calling method must specifically append String rather than open a File.
 * 
 */
public class StringReaderConnector implements TextReaderDefaultConnector {
	
	/**
	 * strings and poss are parallel lists: the position at an index belongs to the string at the
	 * same index.
	 */
	private ArrayList<String> strings;
	private ArrayList<PositionInterface> poss;
	/**
	 * index is the next queued string to deliver. Each readSomething call delivers exactly one
	 * string.
	 */
	private int index;
	private AbstractPosition initial;
	
	void appendString(String input, PositionInterface pos) {
		strings.add(input);
		poss.add(pos);
	}
	
	public StringReaderConnector(AbstractPosition initial){
		this.strings= new ArrayList<String>();
		this.poss= new ArrayList<PositionInterface>();
		this.index=0;
		this.initial = initial;
	}

	@Override
	public void readSomething(CircularBuffer buffer) throws IOException {
		PositionInterface pos;
		String[] lines = null;
			
		// Call only while hasMore() is true, otherwise get throws IndexOutOfBoundsException.
		pos=poss.get(index);
		// split drops trailing empty strings. An empty input gives one empty line, so nothing is
		// appended, but index still advances.
		lines=((strings.get(index++)).split("\n"));	
		
		//append first line with position
		if(lines.length>0 && lines[0].length()>0){
			// The position is set only when the first line is non-empty. Otherwise the buffer
			// keeps its previous position.
			buffer.setPosition(((AbstractPosition)pos));
			// Every appended line gets the new-bullet flag and no new-line flag. Empty lines are
			// skipped entirely.
			buffer.append(lines[0], false, true,false);
		}
		
		//append all other lines without setting a position
		for(int i=1; i<lines.length;i++){
			if(lines[i].length()>0){
				buffer.append(lines[i], false, true,false);
			}
		}
	}
	
	@Override
	public String[] getExtensions() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasMore() throws IOException {
		return index<strings.size();
	}

	@Override
	public void closeFile(File file) throws IOException {
		
	}

	@Override
	public TextReaderDefaultConnector prototype() {
		// The copy gets a prototype of the initial position and an empty queue. Strings already
		// appended are not carried over.
		StringReaderConnector output= new StringReaderConnector(this.getInitialPosition().prototype());
		return output;
	}

	@Override
	public void open(File file) {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public AbstractPosition getInitialPosition() {
		return initial;
	}

}
