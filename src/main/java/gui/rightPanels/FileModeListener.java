package gui.rightPanels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import objects.FileWatcher;
import objects.Settings;
import objects.SocketServer;

/**
 * Action listener for file mode button. Starts reading commands from source defined directory.
 */
final class FileModeListener implements ActionListener {

	final ControlPanel controlPanel;

	FileModeListener(ControlPanel controlPanel) {
		this.controlPanel = controlPanel;
	}

	/**
	 * Enables the watcher, stops the socket server and records mode 1. A repeated click in file
	 * mode does nothing, which is why reset sets the mode to -1 first.
	 */
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		// if we are already in the file mode we do noting
		if (Settings.getInstance().workingMode == 1) return;
		
		FileWatcher.enabled = true;
		SocketServer.stop();
		Settings.getInstance().workingMode = 1;
		this.controlPanel.state.setText("File mode...");
	}
}
