/*
 * Check box built with the given text and state, using the shared font, the panel background and
 * black text.
 */
package gui;

import javax.swing.JCheckBox;

/**
 * Check box in the program's look.
 */
public class HCPCheckBox extends JCheckBox {

	public HCPCheckBox(String text, boolean selected) {
		super(text, selected);
		setFont(MainFrame.font);
		setBackground(ColorPalette.getPanelColor());
		setForeground(ColorPalette.getBlack());
	}
}
