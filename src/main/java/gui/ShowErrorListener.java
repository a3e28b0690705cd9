package gui;

import javax.swing.JOptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener for the "show last error" item of the tray menu.
 */
final class ShowErrorListener implements ActionListener {

	/**
	 * Frame to operate on.
	 */
	final MainFrame frame;

	ShowErrorListener(MainFrame theFrame) {
		frame = theFrame;
	}

	/**
	 * Shows the last error.
	 */
	public final void actionPerformed(ActionEvent e) {
		JOptionPane.showMessageDialog(frame, frame.lastError, "Last error", JOptionPane.ERROR_MESSAGE);
	}
}
