package gui;


import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener for the "show" item of the tray menu.
 */
final class ShowMenuListener implements ActionListener {

	/**
	 * Frame to operate on.
	 */
	final MainFrame frame;

	ShowMenuListener(MainFrame theFrame) {
		frame = theFrame;
	}

	/**
	 * Shows the main frame.
	 */
	public final void actionPerformed(ActionEvent e) {
		frame.setVisible(true);
	}
}
