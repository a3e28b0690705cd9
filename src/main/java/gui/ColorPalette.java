package gui;

import java.awt.Color;

/**
 * Class for storing the application color palette. 
 * Contains only static methods and instance is not necessary.
 * 
 *
 */
public final class ColorPalette{
	
	/**
	 * Dark red; used as the progress bar foreground.
	 */
	private static final Color accentColor = new Color(120,0,0);
	/**
	 * Shared background for panels, buttons and borders.
	 */
	private static final Color panelColor = new Color(212,208,200);
	
	public final static Color getAccentColor(){
		return accentColor;
	}
	
	public final static Color getPanelColor(){
		return panelColor;
	}
	
	public final static Color getBlack(){
		return Color.black;
	}
	
	public final static Color getWhite(){
		return Color.white;
	}
}
