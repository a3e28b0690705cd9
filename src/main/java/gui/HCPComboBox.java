package gui;

import javax.swing.JComboBox;

/**
 * Combo box in the program's look.
 */
public class HCPComboBox extends JComboBox {

	public HCPComboBox() {
		super();
		setFont(MainFrame.font);
		setBackground(ColorPalette.getPanelColor());
		setForeground(ColorPalette.getBlack());
	}
}
