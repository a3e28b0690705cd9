package gui;

import gui.rightPanels.RightPanel;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

/**
 * Left column button that shows its right panel; an arrow icon stands at its right.
 */
public class HCPArrowPopButton extends JButton {

	public static final Border normalBorder = new MatteBorder(1, 1, 1, 1, ColorPalette.getPanelColor());
	public static final Border hoverBorder = new LineBorder(ColorPalette.getAccentColor(), 1);
	public static final Border pressedBorder = new LineBorder(ColorPalette.getBlack(), 1);
	public static final HCPImage normalIcon = new HCPImage("images/arrow_small.png");
	public static final HCPImage activeIcon = new HCPImage("images/arrow_active.png");

	/**
	 * Panel this button shows.
	 */
	public final RightPanel panel;

	/**
	 * Arrow icon at the right of the button.
	 */
	public final JLabel button;

	public HCPArrowPopButton(RightPanel panel) {
		this.panel = panel;
		setLayout(new BorderLayout());
		button = new JLabel(normalIcon);
		add(button, BorderLayout.EAST);
		setFont(MainFrame.font);
		setBackground(ColorPalette.getPanelColor());
		setForeground(ColorPalette.getBlack());
		setBorder(normalBorder);
		addMouseListener(new ArrowButtonMouseListener(this));
	}
}
