package gui;

import objects.Settings;

import util.comPort.SerialPortManager;

import xml.SettingsStore;

import java.io.File;

/**
 * Saves the settings, with the frame position and the port last tested, into properties/settings.xml.
 */
final class SaveSettingsThread extends Thread {

	/**
	 * Frame whose position is saved.
	 */
	final MainFrame frame;

	SaveSettingsThread(MainFrame theFrame) {
		frame = theFrame;
	}

	/**
	 * Takes the values into the settings and writes the file.
	 */
	public final void run() {
		try {
			Settings settings = Settings.getInstance();
			settings.setPosition(frame.getX(), frame.getY());
			settings.port = SerialPortManager.portName == null ? "" : SerialPortManager.portName;
			settings.baud = SerialPortManager.baudRate;
			File file = new File("properties", "settings.xml");
			file.getParentFile().mkdirs();
			SettingsStore.getInstance().saveUtf8(settings, file.getPath());
		} catch (Exception e) {
			frame.displayError(e);
		}
	}
}
