package gui;

import javax.swing.JRadioButton;

/**
 * Radio button in the program's look.
 */
public class HCPRadioButton extends JRadioButton {

	/**
	 * Uses the frame font and panel colours so it matches the other HCP controls.
	 */
	public HCPRadioButton(String text) {
		super(text);
		setFont(MainFrame.font);
		setBackground(ColorPalette.getPanelColor());
		setForeground(ColorPalette.getBlack());
	}
}
