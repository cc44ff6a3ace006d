package com.lanreren.reader.common.implement.headingstrategy;

import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.implement.position.ChapterPosition;
import com.lanreren.reader.common.implement.reader.CharInfoImpl;
import com.lanreren.reader.common.pluginapi.TextReaderDefault;
import com.lanreren.reader.common.pluginapi.TextReaderDefaultConnector;

import java.io.File;
import java.io.IOException;
import java.nio.BufferOverflowException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Text reader learning the document outline. This implementation
 * adds automatic detection and parsing of chapter headings, and analysis of heading numbers.
 * 
 * For heading detection, there are several strategies defined in {@link HeadingStrategy} with a
 * common interface. We use a scoring mechanism and evaluate the text and formatting of the lines
 * in the initially filled buffer. The strategy presumably best for this specific file is then used
 * to parse all the chapter headings and to update their {@link ChapterPosition}.
 */
public class ReaderDefaultHeading extends TextReaderDefault
{
	/** Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(ReaderDefaultHeading.class);

    /** Heading strategy and formatter */
    private HeadingStrategy headings; 

    /** Is analysis complete? */
    private boolean pass2;

    /** End of last paragraph found */
    protected int lastNewLineDist;

    /** Last chapter number known so far */
    protected HeadingNumber lastChapterNum;

    /** Last chapter title known so far */
    protected String lastChapterTitle;

    /** Preview size to determine heading rules. */
    private static final int PREVIEW_SIZE = 32767;
    
    
    /**
     * The reader is not usable until open() has run the heading analysis; this constructor selects
     * no strategy.
     */
    public ReaderDefaultHeading( TextReaderDefaultConnector bridgeNew, int buffsize )
    {
    	super( bridgeNew, buffsize );
    }

    /**
     * Fill buffer and update chapter numbers. 
     * 
     * @param offset Buffer index that must be available
     */
    @Override
    protected boolean fillBuffer( int offset ) throws IOException
    {
    	boolean ret = super.fillBuffer( offset );

    	int buffLen = buffer.length();
    	
    	// Until open() finishes its analysis, fills (including the preview fill) are passed
    	// through untouched. Without a selected strategy, or with an empty buffer, there is
    	// nothing to match.
    	if ( !pass2 || headings == null || buffLen == 0 )
    	{
    		return ret;
    	}
    	
    	// nothing new beyond the last known line end
    	if ( buffer.convertIndex2Dist( offset ) <= lastNewLineDist )
    	{
    		return ret;
    	}
    	
        int lineBegin = buffer.convertDist2Index( lastNewLineDist );
        CharInfoImpl chInfo = new CharInfoImpl();
        assert( lineBegin >= 0 ) : "beginning of the line must be in the buffer"; // point should not be before last known linefeed
        assert( lineBegin >= buffer.length() || buffer.getCharInfo( lineBegin, chInfo ).isNewLine() );
        // The last known line end may lie just past the buffered text. If that index cannot be
        // filled, the data has ended.
        if ( lineBegin >= buffer.length() && !super.fillBuffer( lineBegin ) )
        {
        	return ret; // too short file, no chapters
        }

        int i = lineBegin + 1;
        // super.fillBuffer is used so that filling while scanning does not re-enter this heading
        // logic. The loop stops at the next newline or when no more data can be filled, leaving i
        // as the line end.
        while ( super.fillBuffer( i + 1 ) )
        {
        	if ( buffer.getCharInfo( i, chInfo ).isNewLine() )
        	{
        		break;
        	}

        	++i;
        }
        
        // Recording the line end first means each line is matched at most once, even if a later
        // step returns early.
        lastNewLineDist = buffer.convertIndex2Dist( i );
        
        String headingText = readHeadingText( lineBegin, i );
        
        if ( headingText.isEmpty() )
        {
        	return ret;
        }
        
        // Five characters of format info, the same count used when scoring in analyzeHeadings, so
        // matching sees the same input as scoring.
        CharInfoImpl[] cis = buffer.getCharInfo( lineBegin, 5 );
        StringBuilder styleName = new StringBuilder();
        ChapterPosition chapterTmp = headings.match( headingText, cis, styleName );
        // The strategy reports a style name only by appending to the builder. Empty means there is
        // nothing to update.
        if ( styleName.length() > 0 )
        {
        	buffer.updateStyleName( lineBegin, styleName );
        }

        if ( chapterTmp != null )
        {
        	lastChapterNum = chapterTmp.getChapter();
        	lastChapterTitle = chapterTmp.getTitle();
        	
        	// A heading starts a new section, and every character of its text carries the matched
        	// chapter position.
        	buffer.writeNewSectionAt( lineBegin );
        	
        	for ( int pos = lineBegin; pos < lineBegin + headingText.length(); pos++ )
        	{
        		buffer.writePositionAt( pos, chapterTmp );
        	}
        	
        	// Text that follows continues from the heading's chapter position.
        	buffer.setPosition( chapterTmp.prototype() );
        }
        else if ( lastChapterNum != null )
        {
           	// On a non-heading line, every position up to the line end gets the last known chapter
           	// number and title. This cast requires the buffer to hold ChapterPosition objects.
           	for ( int pos = lineBegin; pos < i; pos++ )
        	{
           		ChapterPosition tmpPos = (ChapterPosition) buffer.readPositionAt( pos );
           		tmpPos.setChapter( lastChapterNum );
           		tmpPos.setTitle( lastChapterTitle );
           		buffer.writePositionAt( pos, tmpPos ); 
        	}

        }

    	return ret;
    }

    
    @Override
    public void open( File file ) throws IOException, UnsupportedOperationException
    {
    	super.open( file );

    	// Resetting here, with pass2 false, keeps the preview fill during analysis from matching
    	// headings with state left from a previous file.
    	lastNewLineDist = 0;
        lastChapterNum = null;
        lastChapterTitle = null;
        pass2 = false;
        try
        {
	        analyzeHeadings();
        }
        catch ( BufferOverflowException e )
        {
        	String msg = "Buffer overflow";
        	LOGGER.error( msg );
        	throw new IOException( msg );
        }
        
        // This is set only after analysis completes without an exception.
        pass2 = true;
    }

    /**
     * Check whether any alignment strategies for chapter headings can be successfully applied.
     * Later we will pick one which works best.  
     */
    private void analyzeHeadings() throws IOException
    {
        headings = null;

        // fill buffer with preview text
        fillBuffer( buffer.capacity() - PREVIEW_SIZE - 1 );

        int headingPriority = 0;
        
        for ( int s = 0; s < HeadingStrategy.all().length; s++ )
        {
        	int lineStart = 0;
       	
            HeadingStrategy hs = HeadingStrategy.all()[ s ];
            // Each strategy starts from a clean state before scoring this file.
            hs.reset();
            
            while ( lineStart < buffer.capacity() )
            {
            	int lineLen = computeLineLengthInBuffer( lineStart );
                // A negative length means no further line is available, so scoring stops.
                if ( lineLen < 0 )
                {
                	break;
                }
                
                CharInfoImpl[] charInfos = buffer.getCharInfo( lineStart, 5 ); // read five characters at most but do not fill buffer!
                String lineText = readHeadingText( lineStart, lineStart + lineLen );
               	hs.scanLine( lineText, charInfos );
               	lineStart += lineLen;
            } 

           	int strategyPriority = hs.score();

           	LOGGER.trace( "Heading strategy score {} for {}", strategyPriority, hs.name() );

        	// A score must exceed 4 and beat the best so far. On a tie the earlier strategy in
        	// all() is kept.
        	if ( strategyPriority > 4 && strategyPriority > headingPriority )
        	{
        		headings = hs;
        		headingPriority = strategyPriority;
        	}

        	// finish is called on every strategy, whether or not it was selected.
        	hs.finish();
        }
        
        
        if ( headings != null )
        {
        	LOGGER.trace( "Selected heading numbering strategy: {}", headings.name() );
        }
        else
        {
        	LOGGER.trace( "Selected heading numbering strategy: failed, no numbering" );
        }
    }
    
    /**
     * @return Name of the selected heading strategy, or "no heading" if none was selected
     */
    public String getHeadingStrategyName()
    {
    	return headings != null ? headings.name() : "no heading";
    }
    
    /**
     * Read the text of the heading in the given buffer range. Images are replaced by spaces.
     * 
     * @param begin Start of the heading
     * @param end End of the heading
     * @return Text of the heading
     */
    private String readHeadingText( int begin, int end )
    {
        // readSubText takes an inclusive last index, so end itself is excluded.
        StringBuilder headingText = new StringBuilder( buffer.readSubText( begin, end - 1 ) );
        for ( int i = begin; i < begin + headingText.length(); i++ )
        {
        	if ( buffer.readImageAt( i ) != null )
        	{
        		// disregard image in name, replace by whitespace
        		headingText.setCharAt( i - begin, ' ' );
        	}
        }
        
        return headingText.toString();
    }

    @Override
    public void closeFile() throws IOException
    {
        // clean fields
        headings = null;
        lastNewLineDist = 0;
        lastChapterNum = null;
        lastChapterTitle = null;
        pass2 = false;

        // With pass2 false and no strategy, fills after closing skip heading matching until the
        // next open.
        super.closeFile();
    }

    /**
     * Stub for matching files with other readers. 
     * 
     * Do not report heading number.
     * The heading is usually not stored anywhere in the file, so it is unable to match to other readers. 
     */
    protected final int seeLine( int offset, StringBuilder sb ) throws IOException
    {
        // This returns the start of the next line, or -1 when no line is available. Heading
        // numbers are never written to sb.
        int lineLen = computeLineLength( offset );
        
        if ( lineLen > 0 )
        {
            buffer.readSubText( offset, offset + lineLen - 1, sb );
            return offset + lineLen;
        }
        
        return -1;
    }

	@Override
	public Reader prototype()
	{
		// The copy shares no reading state and selects its own strategy when opened.
		return new ReaderDefaultHeading( bridge.prototype(), buffer.capacity() );
	}
	
}
