package gui;


import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener for the "hide" item of the tray menu.
 */
final class HideMenuListener implements ActionListener {

	/**
	 * Frame to operate on.
	 */
	final MainFrame frame;

	HideMenuListener(MainFrame theFrame) {
		frame = theFrame;
	}

	/**
	 * Hides the main frame.
	 */
	public final void actionPerformed(ActionEvent e) {
		frame.setVisible(false);
	}
}
