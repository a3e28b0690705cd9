package gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener that handles changes to menu buttons when mouse 
 * starts hovering over button, when mouse exits button, when button
 * pressed and released.
 * 
 *
 */
final class ArrowButtonMouseListener extends MouseAdapter{
	
	/**
	 * Display button.
	 */
	final HCPArrowPopButton button;
	
	/**
	 * Default constructor.
	 * @param theButton Button whose look is changed.
	 */
	ArrowButtonMouseListener(HCPArrowPopButton theButton){
		super();
		button = theButton;
	}
	
	/**
	 * Only when mouse button is pressed on target button, do something.
	 * In this case, set button foreground and background color, and change the icon.
	 */
	public final void mousePressed(MouseEvent e) {
		// Pressing keeps the panel background but switches to the pressed border and the active
		// icon.
		button.setForeground(ColorPalette.getBlack());
		button.setBorder(HCPArrowPopButton.pressedBorder);
		button.setBackground(ColorPalette.getPanelColor());
		// The icon lives on the nested button, so that component is the one repainted.
		button.button.setIcon(HCPArrowPopButton.activeIcon);
		button.button.repaint();
	}
	
	/**
	 * Only when mouse button is released on target button, do something.
	 * In this case, set button foreground color, and change the icon.
	 */
	public final void mouseReleased(MouseEvent e) {
		// Release restores only the icon; the pressed border and background stay until the mouse
		// exits.
		button.setForeground(ColorPalette.getBlack());
		button.button.setIcon(HCPArrowPopButton.normalIcon);
		button.button.repaint();
	}
	
	/**
	 * Only when mouse exits target button, do something.
	 * In this case, set button foreground and background color, and change the icon.
	 */
	public final void mouseExited(MouseEvent e) {
		// Exit resets border, colors and icon together, so the button returns to its normal look
		// whether or not it was pressed.
		button.setBorder(HCPArrowPopButton.normalBorder);
		button.setBackground(ColorPalette.getPanelColor());
		button.setForeground(ColorPalette.getBlack());
		button.button.setIcon(HCPArrowPopButton.normalIcon);
		button.button.repaint();
	}
	
	/**
	 * Only when mouse enters target button, do something.
	 * In this case, set button foreground and background color, and change the icon.
	 */
	public final void mouseEntered(MouseEvent e) {
		button.setBorder(HCPArrowPopButton.hoverBorder);
		button.setBackground(ColorPalette.getWhite());
		button.setForeground(ColorPalette.getWhite());
		button.button.setIcon(HCPArrowPopButton.activeIcon);
		button.button.repaint();
	}
}
