package objects;

import util.DataInitializer;

import xml.DocumentWriter;
import xml.SettingsStore;
import xml.XmlWriter;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * User settings of the program, kept in one {@code <SETTINGS .../>} element.
 */
public final class Settings implements DocumentWriter {

	/** Folder the commands are read from. */
	public File folderIn = new File("in");
	/** Folder the replies are written to. */
	public File folderOut = new File("out");
	/** 0 stopped, 1 file mode, 2 server mode. */
	public int workingMode = 0;
	/** Empty the in folder on start-up. */
	public boolean emptyIn = false;
	/** Empty the out folder on start-up. */
	public boolean emptyOut = false;
	/** Close the receipt automatically with the remaining amount. */
	public boolean useAutoCommand = false;
	/** Wait before reading a file (ms). */
	public int timeout1 = 0;
	/** Wait before deleting a read file (ms). */
	public int timeout2 = 0;
	/** Wait before replacing a reply file (ms). */
	public int timeout3 = 0;
	/**
	 * Each flag switches its timeout on or off. The timeout numbers are stored and written either
	 * way.
	 */
	public boolean useTimeout1 = false, useTimeout2 = false, useTimeout3 = false;
	/** Error timeout for the client (ms). */
	public int errorTimeout = 0;
	/** Serial port name, empty when none was chosen. */
	public String port = "";
	/** Serial port speed. */
	public int baud = 115200;
	/** Address and port the server mode listens on. */
	public String host = "localhost";
	public int serverPort = 9100;

	/**
	 * Default 3, XML.
	 */
	private int fileType = 3;
	private boolean bold = false;
	private boolean printer = false;
	private int posX = 100, posY = 100;

	private static Settings instance;

	private Settings() {}

	/**
	 * One shared instance, created on first use.
	 */
	public final static Settings getInstance() {
		if (instance == null) instance = new Settings();
		return instance;
	}

	/** @return 1 CSV (.DAT), 2 DBF (.txt), 3 XML, 4 FisCTT. */
	public final int getFileType() { return fileType; }
	/**
	 * There is no range check, so any number is stored and written.
	 */
	public final void setFileType(int type) { fileType = type; }
	public final boolean isBold() { return bold; }
	public final void setBold(boolean flag) { bold = flag; }
	public final boolean isPrinter() { return printer; }

	/**
	 * Sets the device type; the fiscal commands read it from {@code MainFrame.PRINTER}.
	 * @param flag true for a fiscal printer, false for a cash register.
	 */
	public final void setPrinter(boolean flag) {
		// Both values are set. The field is what gets saved, and MainFrame.PRINTER is what the
		// commands read.
		printer = flag;
		gui.MainFrame.PRINTER = flag;
	}

	public final int getPosX() { return posX; }
	public final int getPosY() { return posY; }

	/**
	 * Sets the frame position.
	 */
	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	/**
	 * Saves the settings into the file.
	 */
	public final void write(File file) throws IOException {
		// Passes the file path to SettingsStore, with this object as the writer.
		SettingsStore.getInstance().saveUtf8(this, file.getPath());
	}

	/**
	 * Writes the settings element.
	 */
	public final void write(XmlWriter w) throws IOException {
		w.writeLine("<?xml version='1.0' encoding='UTF-8'?>");
		// Attribute names must match those readSettings looks up. A renamed one is skipped on
		// reading and keeps its default. Paths, port and host are escaped. Numbers and booleans
		// print as digits and true/false, which number and flag parse back.
		w.writeLine("<SETTINGS FOLDER_IN='" + XmlWriter.escape(folderIn.getPath())
				+ "' FOLDER_OUT='" + XmlWriter.escape(folderOut.getPath())
				+ "' FILE_TYPE='" + fileType + "' WORKING_MODE='" + workingMode
				+ "' BOLD='" + bold + "' PRINTER='" + printer
				+ "' EMPTY_IN='" + emptyIn + "' EMPTY_OUT='" + emptyOut
				+ "' AUTO_CLOSE='" + useAutoCommand
				+ "' TIMEOUT1='" + timeout1 + "' USE_TIMEOUT1='" + useTimeout1
				+ "' TIMEOUT2='" + timeout2 + "' USE_TIMEOUT2='" + useTimeout2
				+ "' TIMEOUT3='" + timeout3 + "' USE_TIMEOUT3='" + useTimeout3
				+ "' TIMEOUT_ERROR='" + errorTimeout + "' POS_X='" + posX + "' POS_Y='" + posY
				+ "' PORT='" + XmlWriter.escape(port) + "' BAUD='" + baud
				+ "' HOST='" + XmlWriter.escape(host) + "' SERVER_PORT='" + serverPort + "'/>");
	}

	/**
	 * Reads the settings file; absent attributes keep their values. Hands the values on.
	 */
	public final void readSettings(File file) throws IOException, ParserConfigurationException, SAXException {
		// Attributes are taken from the root element, whatever its tag is.
		Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		folderIn = new File(text(e, "FOLDER_IN", folderIn.getPath()));
		folderOut = new File(text(e, "FOLDER_OUT", folderOut.getPath()));
		fileType = number(e, "FILE_TYPE", fileType);
		workingMode = number(e, "WORKING_MODE", workingMode);
		bold = flag(e, "BOLD", bold);
		// Goes through setPrinter so MainFrame.PRINTER follows the file as well.
		setPrinter(flag(e, "PRINTER", printer));
		emptyIn = flag(e, "EMPTY_IN", emptyIn);
		emptyOut = flag(e, "EMPTY_OUT", emptyOut);
		useAutoCommand = flag(e, "AUTO_CLOSE", useAutoCommand);
		timeout1 = number(e, "TIMEOUT1", timeout1);
		useTimeout1 = flag(e, "USE_TIMEOUT1", useTimeout1);
		timeout2 = number(e, "TIMEOUT2", timeout2);
		useTimeout2 = flag(e, "USE_TIMEOUT2", useTimeout2);
		timeout3 = number(e, "TIMEOUT3", timeout3);
		useTimeout3 = flag(e, "USE_TIMEOUT3", useTimeout3);
		errorTimeout = number(e, "TIMEOUT_ERROR", errorTimeout);
		posX = number(e, "POS_X", posX);
		posY = number(e, "POS_Y", posY);
		port = text(e, "PORT", port);
		baud = number(e, "BAUD", baud);
		host = text(e, "HOST", host);
		serverPort = number(e, "SERVER_PORT", serverPort);
		// Runs only after every field is read. A parse failure above leaves the fields read so far
		// changed and skips this call.
		DataInitializer.initialize();
	}

	private static String text(Element e, String name, String value) {
		// A present but empty attribute gives "", not the default. For example, PORT='' clears the
		// port.
		return e.hasAttribute(name) ? e.getAttribute(name) : value;
	}

	private static int number(Element e, String name, int value) {
		// Surrounding spaces are allowed. A present non-numeric value throws and stops the
		// reading.
		return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name).trim()) : value;
	}

	private static boolean flag(Element e, String name, boolean value) {
		// Only "true", in any case, gives true. Any other text, "1" included, gives false.
		return e.hasAttribute(name) ? Boolean.valueOf(e.getAttribute(name).trim()).booleanValue() : value;
	}
}
