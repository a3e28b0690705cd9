package gui;

import javax.swing.JButton;

/**
 * Grey push button in the program's look.
 */
public class HCPGreyButton extends JButton {

	public HCPGreyButton(String text) {
		super(text);
		setFont(MainFrame.font);
		setBackground(ColorPalette.getPanelColor());
		setForeground(ColorPalette.getBlack());
	}
}
