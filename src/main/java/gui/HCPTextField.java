package gui;

import javax.swing.JTextField;

/**
 * Text field in the program's look.
 */
public class HCPTextField extends JTextField {

	/**
	 * Uses the frame font and panel colours so it matches the other HCP controls.
	 */
	public HCPTextField(String text) {
		super(text);
		setFont(MainFrame.font);
		setBackground(ColorPalette.getPanelColor());
		setForeground(ColorPalette.getBlack());
	}
}
