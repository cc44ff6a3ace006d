/*
 * Builds the fonts and cell styles used by the Excel reports and hands them out through getters.
 * The constructor creates the fonts first, then a bordered base style. Most other styles are
 * clones of the base style that override the fill, font, wrapping, alignment or number format; the
 * sub-header style is cloned from the header style instead. The title, text and footnote styles
 * are created fresh, so they have no borders. The fonts and styles are created in the workbook
 * passed in, so an instance should only be used for that workbook's cells.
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

/**
 * <p>A simple class that helps build correct cell styles !</p>
 * <p>A cell style contains various information like ...</p>
 * <ul>
 * <li>cell alignment</li>
 * <li>background color</li>
 * <li>foreground color</li>
 * <li>fonts</li>
 * <li>...</li>
 * </ul>
 */
public final class CellStyles {

    /**
     * Header fill colour, shared by every instance and passed to setFillForegroundColor as an
     * XSSFColor rather than as an indexed short.
     */
    private static final XSSFColor darkBlue = new XSSFColor(LanrerenColors.DARK_BLUE, new DefaultIndexedColorMap());
    /**
     * Sub-header fill colour; it replaces the dark blue on the clone of the header style.
     */
    private static final XSSFColor beige = new XSSFColor(LanrerenColors.BEIGE, new DefaultIndexedColorMap());
    /**
     * Palette index used for all four border colours of the base style, and therefore of every
     * style cloned from it.
     */
    private static final short greyBorder = IndexedColors.GREY_25_PERCENT.getIndex();

    // FONTS
    private XSSFFont defaultFont;
    /**
     * No style here uses this font; callers get it through getBoldFont to apply it to rich-text
     * runs.
     */
    private XSSFFont boldFont;
    /**
     * Bold, double-underlined red font that no style here uses; its type fits the Font parameter
     * of CellValueBuilder.applyErrorFonts.
     */
    private XSSFFont redUnderlineFont;
    
    // STYLES
    private XSSFCellStyle baseStyle;
    private XSSFCellStyle headerStyle;
    private XSSFCellStyle subHeaderStyle;

    private XSSFCellStyle linkStyle;
    
    private XSSFCellStyle wrapStyle;
    private XSSFCellStyle percentStyle;
    private XSSFCellStyle grayFillStyle;
    private XSSFCellStyle yellowStyle;
    private XSSFWorkbook workbook;
    private XSSFCellStyle textStyle;
    private XSSFCellStyle titleStyle;
    
    public final XSSFFont getDefaultFont() {
        return defaultFont;
    }
    
    public final XSSFCellStyle getTextStyle() {
        return textStyle;
    }
    
    private XSSFCellStyle footnoteStyle;
    
    /**
     * Order matters here: the fonts must exist before the styles refer to them, and baseStyle must
     * be fully set up before it is cloned, since each clone copies the settings present at that
     * moment.
     */
    public CellStyles(XSSFWorkbook workbook) {
        
        this.workbook = workbook;
        // first create available fonts
        defaultFont = this.workbook.createFont();
        defaultFont.setFontHeightInPoints((short)8);
        defaultFont.setColor(IndexedColors.GREY_80_PERCENT.getIndex());
        
        boldFont = this.workbook.createFont();
        boldFont.setFontHeightInPoints((short)8);
        boldFont.setColor(IndexedColors.GREY_80_PERCENT.getIndex());
        boldFont.setBold(true);
        
        // Kept local; after the constructor it is reachable only through grayFillStyle.
        Font lineThroughFont = this.workbook.createFont();
        lineThroughFont.setFontHeightInPoints((short)8);
        lineThroughFont.setColor(IndexedColors.GREY_80_PERCENT.getIndex());
        lineThroughFont.setStrikeout(true);
        
        // Only a size is set, so colour and weight stay at the workbook defaults.
        XSSFFont yellowFont = this.workbook.createFont();
        yellowFont.setFontHeightInPoints((short)8);
        
        
        redUnderlineFont = this.workbook.createFont();
        redUnderlineFont.setFontHeightInPoints((short)8);
        redUnderlineFont.setBold(true);
        redUnderlineFont.setUnderline(XSSFFont.U_DOUBLE);
        redUnderlineFont.setColor(IndexedColors.RED.getIndex());
        
        XSSFFont headerFontRaw = this.workbook.createFont();
        headerFontRaw.setColor(IndexedColors.WHITE.getIndex());
        headerFontRaw.setBold(true);
        headerFontRaw.setFontHeightInPoints((short)10);
        
        XSSFFont subHeaderFontRaw = this.workbook.createFont();
        subHeaderFontRaw.setColor(IndexedColors.GREY_80_PERCENT.getIndex());
        subHeaderFontRaw.setBold(true);
        subHeaderFontRaw.setFontHeightInPoints((short)10);
        
        XSSFFont titleFont = workbook.createFont();
        titleFont.setColor(HSSFColor.HSSFColorPredefined.GREY_80_PERCENT.getIndex());
        titleFont.setBold(true);
        titleFont.setFontHeightInPoints((short)16);
        
        XSSFFont textFont = workbook.createFont();
        textFont.setColor(HSSFColor.HSSFColorPredefined.GREY_80_PERCENT.getIndex());
        textFont.setFontHeightInPoints((short)11);
        
        XSSFFont footnoteFont = workbook.createFont();
        footnoteFont.setFontHeightInPoints((short)7);
        footnoteFont.setColor(HSSFColor.HSSFColorPredefined.GREY_50_PERCENT.getIndex());
        
        Font linkFont = this.workbook.createFont();
        linkFont.setFontHeightInPoints((short)8);
        linkFont.setColor(IndexedColors.BLUE_GREY.getIndex());
        linkFont.setUnderline((byte)XSSFFont.U_SINGLE);
        
        
        
    //  STYLES
        // default style
        baseStyle = this.workbook.createCellStyle();
        // Thin borders on all four sides; every clone below inherits them.
        baseStyle.setBorderLeft(BorderStyle.THIN);
        baseStyle.setBorderRight(BorderStyle.THIN);
        baseStyle.setBorderTop(BorderStyle.THIN);
        baseStyle.setBorderBottom(BorderStyle.THIN);
        baseStyle.setLeftBorderColor(greyBorder);
        baseStyle.setRightBorderColor(greyBorder);
        baseStyle.setBottomBorderColor(greyBorder);
        baseStyle.setTopBorderColor(greyBorder);
        baseStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        baseStyle.setFont(defaultFont);
        
        // gray style with struck-out text
        grayFillStyle = (XSSFCellStyle)baseStyle.clone();
        // SOLID_FOREGROUND is needed for the foreground colour to show as the cell fill; without
        // it the grey would not be drawn.
        grayFillStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        grayFillStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        grayFillStyle.setFont(lineThroughFont);
        
        // yellow style
        yellowStyle = (XSSFCellStyle)baseStyle.clone();
        yellowStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        yellowStyle.setFillForegroundColor(IndexedColors.LIGHT_YELLOW.getIndex());
        yellowStyle.setFont(yellowFont);
        // With wrapping on, long content breaks into several lines within the column width instead
        // of spilling into the next cell.
        yellowStyle.setWrapText(true);
        
        // link style (hyperlink)
        linkStyle = (XSSFCellStyle)baseStyle.clone();
        // Only the font changes; the cell's hyperlink itself must be attached by the caller.
        linkStyle.setFont(linkFont);
        
        // wrap style
        wrapStyle = (XSSFCellStyle)baseStyle.clone();
        wrapStyle.setWrapText(true);
        
        // percent style
        percentStyle = (XSSFCellStyle)baseStyle.clone();
        // getFormat looks up "0.0%" in the workbook's format table, adding it if absent, and
        // returns its index. For example, a cell value of 0.1234 displays as 12.3%.
        percentStyle.setDataFormat(this.workbook.createDataFormat().getFormat("0.0%"));
        percentStyle.setAlignment(HorizontalAlignment.CENTER);
        
        // header style
        headerStyle = (XSSFCellStyle)baseStyle.clone();
        // Centred, wrapped white bold text on a solid dark blue fill, on top of the inherited grey
        // borders.
        headerStyle.setAlignment(HorizontalAlignment.CENTER);
        headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        headerStyle.setFillForegroundColor(darkBlue);
        headerStyle.setFont(headerFontRaw);
        headerStyle.setWrapText(true);
        
        // sub header style
        subHeaderStyle = (XSSFCellStyle)headerStyle.clone();
        // Because it is cloned from headerStyle, it keeps the centring, solid fill pattern,
        // wrapping and borders, and only swaps the fill colour and the font.
        subHeaderStyle.setFillForegroundColor(beige);
        subHeaderStyle.setFont(subHeaderFontRaw);
        
        // Created directly rather than cloned, so title, text and footnote cells get only vertical
        // centring and their own font, with no borders or fill.
        titleStyle = workbook.createCellStyle();
        titleStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        titleStyle.setFont(titleFont);
        
        textStyle = workbook.createCellStyle();
        textStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        textStyle.setFont(textFont);
        
        footnoteStyle = workbook.createCellStyle();
        footnoteStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        footnoteStyle.setFont(footnoteFont);
    }


    /**
     * Package-private, unlike the other getters, so only classes in this package can reach the
     * title style.
     */
    final XSSFCellStyle getTitleStyle() {
        return titleStyle;
    }


    /**
     * The footnote font is 7 points, the smallest of the fonts here, in 50% grey.
     */
    public final XSSFCellStyle getFootnoteStyle() {
        return footnoteStyle;
    }

    public final XSSFCellStyle getPercentStyle() {
        return percentStyle;
    }

    public final XSSFCellStyle getGrayFillStyle() {
        return grayFillStyle;
    }

    public final XSSFCellStyle getYellowStyle() {
        return yellowStyle;
    }

    /**
     * Returns the style every clone copied; changing it now would not affect those clones.
     */
    public final XSSFCellStyle getBaseStyle() {
        return baseStyle;
    }

    public final XSSFCellStyle getWrapStyle() {
        return wrapStyle;
    }
    
    public final XSSFFont getRedUnderlineFont() {
        return redUnderlineFont;
    }
    
    public final XSSFCellStyle getHeaderStyle() {
        return headerStyle;
    }
    
    public final XSSFCellStyle getSubHeaderStyle() {
        return subHeaderStyle;
    }
    
    public final XSSFCellStyle getLinkStyle() {
        return linkStyle;
    }


    public final XSSFFont getBoldFont() {
        return boldFont;
    }
    
    
}
