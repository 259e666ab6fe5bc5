/*
 * Holds one subtitle character's styling in two parts: a foreground FontCaptionStyle with font
 * style, color and display mode, and a background TransparencyCaptionStyle with display mode,
 * color and transparency level. Both are built once in the constructor and read back through
 * getters that delegate to them.
 */
package com.drataza.lvmediaplayer;

public class LVSubtitleCharAttributes {
	
	/**
	 * Font style values are separate bits (1, 2, 4, 8), so several can be combined in one byte
	 * with bitwise OR; None is 0.
	 */
	public static final byte FontStyle_None = 0x0000;
	public static final byte FontStyle_Underline = 0x0001;
	public static final byte FontStyle_Italic = 0x0002;
	public static final byte FontStyle_Bold = 0x0004;
	public static final byte FontStyle_Strikethrough = 0x0008;

	public static final byte DisplayMode_Caption_Off = 0x0000;
	public static final byte DisplayMode_Caption_On = 0x0001;
	public static final byte DisplayMode_Caption_On_Flash = 0x0002;
	
	/**
	 * Transparency levels are char values running from 0 for none, through 0x80 for medium, to
	 * 0xFF for full.
	 */
	public static final char Transparency_None = 0x0000;
	public static final char Transparency_Medium = 0x0080;
	public static final char Transparency_Full = 0x00FF;
	
	private FontCaptionStyle foreground;

	private TransparencyCaptionStyle background;

	/**
	 * Argument order is foreground style, color and display mode, then background display mode,
	 * color and transparency, so the background group starts with display mode rather than color.
	 */
	public LVSubtitleCharAttributes(byte foreground_fontStyle,
			int foreground_color,
			byte foreground_displayMode,
			byte background_displayMode, 
			int background_color,
			char background_transparencyLevel ) {
	
		foreground = new FontCaptionStyle(foreground_fontStyle,
										foreground_color, 
										foreground_displayMode);
		
		background = new TransparencyCaptionStyle(background_displayMode, 
												background_color,
												background_transparencyLevel);
	}

	public void setCharForegroundAttributes(byte foreground_fontStyle,
			int foreground_color,
			byte foreground_displayMode ) {
	}

	public void setCharBackgroundAttributes(byte background_displayMode, 
			int background_color,
			char background_transparencyLevel) {
	}

	public byte getForegroundFontStyle() {
		return foreground.getFontStyle();
	}

	public int getForegroundColor() {
		return foreground.getColor();
	}

	public byte getForegroundDisplayMode() {
		return foreground.getDisplayMode();
	}

	public int getBackgoundColor() {
		return background.getColor();
	}

	public byte getBackgoundDisplayMode() {
		return background.getDisplayMode();
	}

	public char getBackgoundTransparencyLevel() {
		return background.getTransparencyLevel();
	}
}
