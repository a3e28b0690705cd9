/*
 * Label using the shared font and black text; the one-argument constructor aligns it left.
 */
package gui;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Label in the program's look.
 */
public class HCPLabel extends JLabel {

	public HCPLabel(String text) {
		this(text, SwingConstants.LEFT);
	}

	public HCPLabel(String text, int align) {
		super(text, align);
		setFont(MainFrame.font);
		setForeground(ColorPalette.getBlack());
	}
}
