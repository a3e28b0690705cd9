package gui.rightPanels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import objects.Settings;

/**
 * Action listener for button that opens the input folder in Windows explorer.
 */
final class OpenFolderListener implements ActionListener {

	final FilePanel panel;

	OpenFolderListener(FilePanel filePanel) {
		this.panel = filePanel;
	}

	@Override
	public final void actionPerformed(ActionEvent arg0) {
		try {
			// The path is passed as its own array element, so spaces in it do not split the
			// argument. A launch failure is only printed.
			Runtime.getRuntime().exec(new String[] { "explorer.exe", Settings.getInstance().folderIn.getAbsolutePath() });
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
