/*
 * Builds one fixed set of fonts and cell styles inside a given XSSFWorkbook so that report code
 * can reuse them instead of creating formatting per cell. The constructor first creates the fonts,
 * then a bordered, wrapped base style, and derives most other styles by copying it and overriding
 * the fill, font, format or alignment. Title, subtitle, footnote and error styles are built from
 * scratch and so carry no borders. Every style and font lives in the workbook passed in, so they
 * belong with cells of that workbook, and the getters hand out the shared instances.
 */
package com.lanreren.report.excel;

import com.lanreren.shared.LanrerenColors;

import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public final class WorkbookStyles {

	/**
	 * Target workbook; every createFont, createCellStyle and createDataFormat call in the
	 * constructor registers its object here.
	 */
	private XSSFWorkbook workbook; 
	
	// Custom colors
	private static final XSSFColor darkBlueColor =
			new XSSFColor(LanrerenColors.DARK_BLUE, new DefaultIndexedColorMap());

	/**
	 * Static and shared by every instance; it is only read, as fill colours for the header and
	 * sub-header.
	 */
	private static final XSSFColor beigeColor =
			new XSSFColor(LanrerenColors.BEIGE, new DefaultIndexedColorMap());

	
	/**
	 * Index used for all four border colours of the base style, which every copy of it keeps.
	 */
	private static final short grey25Index =
			IndexedColors.GREY_25_PERCENT.getIndex();
	
	// Styles
	private XSSFCellStyle baseStyle;
	/**
	 * A copy of baseStyle with nothing overridden, so it formats like the base but is a separate
	 * style object.
	 */
	private XSSFCellStyle defaultStyle;

	// Header
	private XSSFCellStyle headerStyle;
	private XSSFCellStyle subHeaderStyle;

	private XSSFCellStyle noteStyle;
	
	private XSSFCellStyle greyFillStyle;
	private XSSFCellStyle yellowFillStyle;
	private XSSFCellStyle percentStyle;

	
	// Top texts
	private XSSFCellStyle titleStyle;
	private XSSFCellStyle footnoteStyle;
	
	/**
	 * Returns the live font object, so changing it also changes every style that uses it.
	 */
	public final XSSFFont getBaseFont() {
		return baseFont;
	}

	public final XSSFCellStyle getSubtitleStyle() {
		return subtitleStyle;
	}

	private XSSFCellStyle errorStyle;
	private XSSFCellStyle subtitleStyle;
	
	// Links
	private XSSFCellStyle redLinkStyle;
	private XSSFCellStyle greenLinkStyle;
	
	// Fonts
	private XSSFFont hyperlinkFont;
	private XSSFFont baseFont;
	private XSSFFont boldFont;
	private XSSFFont redFont;
	private XSSFFont italicFont;
	
	/**
	 * The order matters: each font must exist before the style that uses it, and baseStyle must be
	 * fully set before it is copied, because copies only pick up what it holds at copy time.
	 */
	public WorkbookStyles(XSSFWorkbook wb) {
		
		this.workbook = wb;
		
		// Most body fonts are 8 pt; headers use 10, the title 16, the subtitle 11 and the footnote
		// 7.
		baseFont = this.workbook.createFont();
		baseFont.setFontHeightInPoints((short)8);
		baseFont.setColor(IndexedColors.GREY_80_PERCENT.getIndex());
		
		boldFont = this.workbook.createFont();
		boldFont.setFontHeightInPoints((short)8);
		boldFont.setColor(IndexedColors.GREY_80_PERCENT.getIndex());
		boldFont.setBold(true);

		redFont = this.workbook.createFont();
		redFont.setFontHeightInPoints((short)8);
		redFont.setColor(IndexedColors.RED.getIndex());

		italicFont = this.workbook.createFont();
		italicFont.setFontHeightInPoints((short)8);
		italicFont.setColor(IndexedColors.BLUE_GREY.getIndex());
		italicFont.setItalic(true);

		// Local-only fonts such as this one are reachable only through the style that uses them,
		// not through a getter.
		Font fontStrike = this.workbook.createFont();
		fontStrike.setFontHeightInPoints((short)8);
		fontStrike.setColor(IndexedColors.GREY_80_PERCENT.getIndex());
		fontStrike.setStrikeout(true);
		
		// Sets only the size, so text in the yellow-filled style uses the workbook's default font
		// colour.
		Font fontYellow = this.workbook.createFont();
		fontYellow.setFontHeightInPoints((short)8);
		
		hyperlinkFont = this.workbook.createFont();
		hyperlinkFont.setFontHeightInPoints((short)8);
		hyperlinkFont.setBold(true);
		hyperlinkFont.setUnderline(Font.U_DOUBLE);
		hyperlinkFont.setColor(IndexedColors.RED.getIndex());
		
		// Meant for the dark blue header fill; the grey bold font that follows plays the same role
		// on the beige sub-header.
		XSSFFont fontWhiteBold = this.workbook.createFont();
		fontWhiteBold.setColor(IndexedColors.WHITE.getIndex());
		fontWhiteBold.setBold(true);
		fontWhiteBold.setFontHeightInPoints((short)10);
		
		XSSFFont fontGreyBold = this.workbook.createFont();
		fontGreyBold.setColor(IndexedColors.GREY_80_PERCENT.getIndex());
		fontGreyBold.setBold(true);
		fontGreyBold.setFontHeightInPoints((short)10);
		
		XSSFFont fontTitle = wb.createFont();
		fontTitle.setColor(HSSFColor.HSSFColorPredefined.GREY_80_PERCENT.getIndex());
		fontTitle.setBold(true);
		fontTitle.setFontHeightInPoints((short)16);
		
		XSSFFont fontSubtitle = wb.createFont();
		fontSubtitle.setColor(HSSFColor.HSSFColorPredefined.GREY_80_PERCENT.getIndex());
		fontSubtitle.setFontHeightInPoints((short)11);
		
		XSSFFont fontFootnote = wb.createFont();
		fontFootnote.setFontHeightInPoints((short)7);
		fontFootnote.setItalic(true);
		fontFootnote.setColor(HSSFColor.HSSFColorPredefined.GREY_50_PERCENT.getIndex());
		
		XSSFFont fontError = wb.createFont();
		fontError.setFontHeightInPoints((short)8);
		fontError.setColor(HSSFColor.HSSFColorPredefined.RED.getIndex());
		
		Font fontBlueGrey = this.workbook.createFont();
		fontBlueGrey.setFontHeightInPoints((short)8);
		fontBlueGrey.setColor(IndexedColors.BLUE_GREY.getIndex());

		Font fontRedUnderline = this.workbook.createFont();
		fontRedUnderline.setFontHeightInPoints((short)8);
		fontRedUnderline.setColor(IndexedColors.RED.getIndex());
		fontRedUnderline.setUnderline(Font.U_SINGLE);

		Font fontGreenUnderline = this.workbook.createFont();
		fontGreenUnderline.setFontHeightInPoints((short)8);
		fontGreenUnderline.setColor(IndexedColors.DARK_GREEN.getIndex());
		fontGreenUnderline.setUnderline(Font.U_SINGLE);
		
		// Thin light-grey borders on all sides, vertical centring and wrapping form the shared
		// look that every copied style inherits.
		baseStyle = this.workbook.createCellStyle();
		baseStyle.setBorderLeft(BorderStyle.THIN);
		baseStyle.setBorderRight(BorderStyle.THIN);
		baseStyle.setBorderTop(BorderStyle.THIN);
		baseStyle.setBorderBottom(BorderStyle.THIN);
		baseStyle.setLeftBorderColor(grey25Index);
		baseStyle.setRightBorderColor(grey25Index);
		baseStyle.setBottomBorderColor(grey25Index);
		baseStyle.setTopBorderColor(grey25Index);
		baseStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		baseStyle.setWrapText(true);

		baseStyle.setFont(baseFont);
		
		// Grey fill is paired with the strikeout font, so these cells show crossed-out text on
		// grey.
		greyFillStyle = baseStyle.copy();
		greyFillStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		greyFillStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
		greyFillStyle.setFont(fontStrike);

		yellowFillStyle = baseStyle.copy();
		yellowFillStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		yellowFillStyle.setFillForegroundColor(IndexedColors.LIGHT_YELLOW.getIndex());
		yellowFillStyle.setFont(fontYellow);
		
		noteStyle = baseStyle.copy();
		noteStyle.setFont(fontBlueGrey);
		
		redLinkStyle = baseStyle.copy();
		redLinkStyle.setFont(fontRedUnderline);

		greenLinkStyle = baseStyle.copy();
		greenLinkStyle.setFont(fontGreenUnderline);
		
		defaultStyle = baseStyle.copy();
		
		percentStyle = baseStyle.copy();
		// The Excel format "0.0%" multiplies by 100 and keeps one decimal, so a cell value of
		// 0.1234 shows as 12.3%.
		percentStyle.setDataFormat(this.workbook.createDataFormat().getFormat("0.0%"));
		percentStyle.setAlignment(HorizontalAlignment.CENTER);

		headerStyle = baseStyle.copy();
		headerStyle.setAlignment(HorizontalAlignment.CENTER);
		headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		headerStyle.setFillForegroundColor(darkBlueColor);
		headerStyle.setFont(fontWhiteBold);
		headerStyle.setWrapText(true);
		
		// Copied from headerStyle rather than baseStyle, so it keeps the centring, solid fill and
		// wrapping and changes only the fill colour and the font.
		subHeaderStyle = headerStyle.copy();
		subHeaderStyle.setFillForegroundColor(beigeColor);
		subHeaderStyle.setFont(fontGreyBold);
		
		// Created fresh instead of copied, so title cells have no borders and no wrapping.
		titleStyle = wb.createCellStyle();
		titleStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		titleStyle.setFont(fontTitle);
		
		subtitleStyle = wb.createCellStyle();
		subtitleStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		subtitleStyle.setFont(fontSubtitle);

		footnoteStyle = wb.createCellStyle();
		footnoteStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		footnoteStyle.setFont(fontFootnote);

		errorStyle = wb.createCellStyle();
		errorStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		errorStyle.setFont(fontError);

	}

	public final XSSFCellStyle getTitleStyle() {
		return titleStyle;
	}

	public final XSSFCellStyle getFootnoteStyle() {
		return footnoteStyle;
	}

	public final XSSFCellStyle getErrorStyle() {
		return errorStyle;
	}

	public final XSSFCellStyle getPercentStyle() {
		return percentStyle;
	}

	public final XSSFCellStyle getGreyFillStyle() {
		return greyFillStyle;
	}

	public final XSSFCellStyle getYellowFillStyle() {
		return yellowFillStyle;
	}

	/**
	 * Most other styles were copied from this one at construction; changing it now does not change
	 * them.
	 */
	public final XSSFCellStyle getBaseStyle() {
		return baseStyle;
	}

	public final XSSFCellStyle getDefaultStyle() {
		return defaultStyle;
	}

	/**
	 * A font rather than a style, for callers that apply it themselves; the red and green link
	 * styles use their own single-underline fonts instead.
	 */
	public final XSSFFont getHyperlinkFont() {
		return hyperlinkFont;
	}

	public final XSSFCellStyle getHeaderStyle() {
		return headerStyle;
	}

	public final XSSFCellStyle getSubHeaderStyle() {
		return subHeaderStyle;
	}

	public final XSSFCellStyle getNoteStyle() {
		return noteStyle;
	}
	
	public final XSSFCellStyle getRedLinkStyle() {
		return redLinkStyle;
	}

	/**
	 * Same size and colour as the base font plus bold; no style in this class uses it.
	 */
	public final XSSFFont getBoldFont() {
		return boldFont;
	}

	public final XSSFFont getItalicFont() {
		return italicFont;
	}

	public final XSSFFont getRedFont() {
		return redFont;
	}
	
}
