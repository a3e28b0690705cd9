package gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener that reacts "exit" button click on popup menu.
 * 
 *
 */
final class ExitMenuListener implements ActionListener {
	
	/**
	 * Frame to be operating on.
	 */
	final MainFrame frame;
	
	/**
	 * Default constructor.
	 * @param theFrame Frame to operate on.
	 */
	ExitMenuListener(MainFrame theFrame){
		frame = theFrame;
	}

	/**
	 * When button is clicked, exit application.
	 */
	public final void actionPerformed(ActionEvent e){
		// Ends the JVM at once through System.exit; settings are not saved on this path.
		frame.appExit();
	}
}
