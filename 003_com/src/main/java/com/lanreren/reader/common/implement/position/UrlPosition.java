/*
 * Describes a reading position by its source file and distance, plus an optional URI and page ID.
 * Instances order by file path first and distance second, can render themselves as an HTML anchor
 * to their URI, and copy themselves through prototype.
 */
package com.lanreren.reader.common.implement.position;

import com.lanreren.reader.common.api.PositionInterface;

import java.io.File;
import java.net.URI;
import java.net.URL;

import org.jspecify.annotations.Nullable;

public final class UrlPosition extends AbstractPosition
{
	private URI     mUri;
    private String  mPageId;
    
    /**
     * Leaves the URI and page ID null, so getUri returns null and toHtmlLink writes an empty href.
     */
    public UrlPosition(File file, int dist)
    {
        super(file, dist);
    }
    
	/**
	 * Constructor 
	 * 
	 * @param source	The source file
	 * @param dist	Distance within the file
	 * @param urlIn	URL of the position
	 * @param pageIDIn	ID of the page
	 */
	public UrlPosition(File source, int dist, URL urlIn, String pageIDIn)
	{
		super(source, dist);
		
		// Goes through the URL's external form because URI.create throws IllegalArgumentException
		// when that string is not a valid URI.
		mUri  = URI.create(urlIn.toExternalForm());
		mPageId = pageIDIn;		
	}
	
	public UrlPosition(File file, int dist, URI url, String docId)
	{
		super(file, dist);
		
		mUri  = url;
        mPageId = docId;     
	}
	

	/**
	 * Return ID of the page of this position.
	 */
	@Override
	public String getPosInFile()
	{
		return mPageId;
	}
	
	/**
	 * Return a section ID within a file.
	 */
	@Override
	public String getSectionID()
	{
		return "";
	}

	@Override
	public int compareTo(PositionInterface other)
	{
		// The other position must be a UrlPosition, or this cast throws ClassCastException.
		UrlPosition posObj = (UrlPosition)other;
		
		// Paths that differ only in letter case compare as equal here, and the distance then
		// decides the order.
		int cmp = file.getAbsolutePath().compareToIgnoreCase(posObj.file.getAbsolutePath());
		if (cmp != 0)
		{
			return cmp;
		}
		
		// The result is negative when this position comes first, for example 10 - 25 = -15.
		return distance-posObj.distance;
	}

	@Override
	public String toHtmlLink(String linkText, String attributes, String tail)
	{
		StringBuilder tmp = new StringBuilder();
		tmp.append("<a href='");
		tmp.append(mUri == null ? "" : mUri.toASCIIString());
		tmp.append("'");
		// The attributes go right after the closing quote of href, so the caller must give them
		// their own leading space.
		if (attributes != null) 
		{
			tmp.append(attributes);
		}
		tmp.append(">");
		tmp.append(linkText);
		tmp.append("</a>");
		return tmp.toString();
	}

	@Override
	public String toString()
	{
		StringBuilder tmp = new StringBuilder();
		tmp.append("UrlPosition [");
		tmp.append("file=");
		tmp.append(file.getName());
		tmp.append(", distance=");
		tmp.append(distance);
		tmp.append(", mUri=");
		tmp.append(getUri());
		tmp.append(", mPageId=");
		tmp.append(mPageId);
		tmp.append("]");
		
		return tmp.toString();
	}

	@Override
	public AbstractPosition prototype()
	{
		return new UrlPosition( file, distance, mUri, mPageId );
	}

	@Override
	public @Nullable String getUri()
	{
		if (mUri == null)
		{
			return null;
		}
		
		return mUri.toASCIIString();
	}

}
