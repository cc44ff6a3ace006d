/*
 * Decides whether content read from a document should be left out of parsing by matching project
 * glob patterns against a position string, a text or a font style name. The constructor stores the
 * clone() of the project's position, title and style-name filter containers. Each check walks one
 * container in order and returns true at the first pattern that matches. A null or empty input is
 * never filtered.
 */
package com.lanreren.parse;

import com.lanreren.project.file.TextValue;
import com.lanreren.app.ReqProject;
import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.FontInfo;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.util.matchers.GlobUtils;
import com.lanreren.util.project.ObjectContainerMemory;

import java.io.File;

public class ContentFilter {

	private ObjectContainerMemory<TextValue> positionFilters;

	private ObjectContainerMemory<TextValue> textFilters;

	private ObjectContainerMemory<TextValue> fontFilters;

	public ContentFilter(ReqProject project) {
		try {
			this.positionFilters = (ObjectContainerMemory<TextValue>) project.getPositionFilters().clone();
			this.textFilters = (ObjectContainerMemory<TextValue>) project.getTitleFilters().clone();
			this.fontFilters = (ObjectContainerMemory<TextValue>) project.getStyleNameFilters().clone();
		} catch (CloneNotSupportedException e) {
			assert false;
			positionFilters = null;
			textFilters = null;
			fontFilters = null;
		}
	}

	/**
	 * Tests the file name and the sub-position joined by one space, so a file named spec.docx at
	 * sub-position 3.2 is matched as "spec.docx 3.2". A null position, a null file or an empty
	 * sub-position returns false.
	 */
	public final boolean isFilteredPosition(PositionInterface pos) {

		if (null != pos) {
			File file = pos.getFile();
			if (null != file) {
				String posInFile = pos.getPosInFile();
				if ((null != posInFile) && (!posInFile.isEmpty())) {
					StringBuilder sb = new StringBuilder(256);
					sb.append(file.getName());
					sb.append(' ');
					sb.append(posInFile);
					String location = sb.toString();
					// @formatter:off
					for (int i = 0; i < positionFilters.size(); i++) {
						if (GlobUtils.globMatches(positionFilters.get(i).getValue(), location)) {
							return true;
						}
					}
					// @formatter:on
				}
			}
		}
		return false;
	}

	/**
	 * Uses the patterns taken from the project's title filters.
	 */
	public final boolean isFilteredText(String text) {

		if ((null != text) && (!text.isEmpty())) {

			// @formatter:off
			for (int i = 0; i < textFilters.size(); i++) {
				if (GlobUtils.globMatches(textFilters.get(i).getValue(), text)) {
					return true;
				}
			}
			// @formatter:on
		}
		return false;
	}

	/**
	 * Uses the patterns taken from the project's style-name filters.
	 */
	public final boolean isFilteredFontStyle(String styleName) {

		if ((null != styleName) && (!styleName.isEmpty())) {

			// @formatter:off
			for (int i = 0; i < fontFilters.size(); i++) {
				if (GlobUtils.globMatches(fontFilters.get(i).getValue(), styleName)) {
					return true;
				}
			}
			// @formatter:on
		}
		return false;
	}

	/**
	 * Only the font style name of the character is checked. A character without font info or
	 * without a style name is not filtered.
	 */
	public final boolean isFilteredChar(CharInfo charInfo) {
		FontInfo fontInfo = charInfo.getFontInfo();
		if ((fontInfo != null)) {
			String fontStyleName = fontInfo.getFontStyleName();
			if (fontStyleName != null) {
				if (this.isFilteredFontStyle(fontStyleName)) {
					return true;
				}
			}
		}
		return false;
	}

}
