package util;

import gui.MainFrame;

import objects.Settings;
import objects.SocketServer;

import util.comPort.SerialPortManager;

/**
 * Hands the settings on to the statics that the device and server code read.
 */
public final class DataInitializer {

	private DataInitializer() {}

	/**
	 * Copies the device type, serial port and server address from the settings,
	 * and makes the in and out folders that the panels list.
	 */
	public final static void initialize() {
		Settings settings = Settings.getInstance();
		settings.folderIn.mkdirs();
		settings.folderOut.mkdirs();
		MainFrame.PRINTER = settings.isPrinter();
		SerialPortManager.portName = settings.port.length() == 0 ? null : settings.port;
		SerialPortManager.baudRate = settings.baud;
		SocketServer.host = settings.host;
		SocketServer.port = settings.serverPort;
	}
}
