/*
 * Builds the program settings page out of seven bordered sub-panels for the command folders, file
 * type, print font, PC serial port, working mode, report commands and device type, placed on an
 * inner panel by a SpringLayout. The constructor and reset() both read the Settings singleton and
 * SerialPortManager and push their values into the widgets. Mostly they do this by calling
 * doClick(), so the listeners that handle user presses also apply the loaded state. Radio buttons
 * in each group exclude each other through a ButtonGroup. Several widgets are package-private
 * because listener classes in this package, such as FileModeListener, write to them.
 */
package gui.rightPanels;

import gnu.io.CommPortIdentifier;

import gui.ColorPalette;
import gui.HCPComboBox;
import gui.HCPGreyButton;
import gui.HCPImage;
import gui.HCPLabel;
import gui.HCPRadioButton;
import gui.HCPTextField;
import gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import layout.ColumnLayout;
import objects.FileWatcher;
import objects.Settings;
import objects.SocketServer;
import util.comPort.SerialPortManager;

/**
 * Control Panel.
 */
public final class ControlPanel extends RightPanel {

	private JPanel mainPanel, portPCPanel, controlPanel, printPanel, typePanel, pathsPanel;
	/**
	 * Package-private, unlike the other widgets, so that classes in this package can reach them.
	 */
	HCPComboBox comboPCSpeeds, comboPCPort;
	private HCPGreyButton testPCButton;
	private HCPRadioButton startMainThread, startServerThread, stop;
	/**
	 * state shows the working mode text, which FileModeListener sets to "File mode..." when file
	 * mode is chosen.
	 */
	HCPLabel state, printerState;
	HCPTextField inPath, outPath;
	private SpringLayout osl;
	private HCPRadioButton dbf, csv, xml, fisctt, regular, bold;
	private HCPGreyButton daily_user, state_user, print_settings;
	private HCPRadioButton printer, register;
	HCPLabel registerState;


	public ControlPanel() {
		super("Program", 'P', "Programm settings.");

		this.setLayout(new BorderLayout());

		HCPImage carimg = new HCPImage("images/Control-Panel_Small.png");

		mainPanel = new JPanel();
		osl = new SpringLayout();
		mainPanel.setLayout(osl);
		mainPanel.setIgnoreRepaint(true);
		mainPanel.setBackground(ColorPalette.getPanelColor());

		// Paths panel*************************************************************************************************
		pathsPanel = new JPanel();
		// The 1 + 7 column spans used below add up to these eight columns, so each folder button
		// sits beside its path field.
		pathsPanel.setLayout(new ColumnLayout("cols=8 rgap=10 cgap=10"));
		pathsPanel.setPreferredSize(new Dimension(470, 90));
		pathsPanel.setBackground(ColorPalette.getPanelColor());
		pathsPanel.setBorder(new CompoundBorder(new SoftBevelBorder(javax.swing.border.BevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));

		HCPGreyButton folderInButton = new HCPGreyButton("FOLDER IN");
		folderInButton.setToolTipText("Select folder for commands input.");
		folderInButton.setIcon(MainFrame.slika);
		folderInButton.addActionListener(new ChooseInPathListener(this));
		pathsPanel.add(folderInButton, "cspan=1");

		// The path fields are filled from Settings here and are not editable by the user, so code
		// such as reset() is what changes their text.
		inPath = new HCPTextField(Settings.getInstance().folderIn.getAbsolutePath());
		inPath.setEditable(false);
		pathsPanel.add(inPath, "cspan=7");

		HCPGreyButton folderOutButton = new HCPGreyButton("FOLDER OUT");
		folderOutButton.setToolTipText("Select folder for responses output.");
		folderOutButton.setIcon(MainFrame.slika);
		folderOutButton.addActionListener(new ChooseOutPathListener(this));
		pathsPanel.add(folderOutButton, "cspan=1");

		outPath = new HCPTextField(Settings.getInstance().folderOut.getAbsolutePath());
		outPath.setEditable(false);
		pathsPanel.add(outPath, "cspan=7");

		// File type panel***************************************************************************************************
		typePanel = new JPanel();
		// Five rows: the heading plus the four file type buttons.
		typePanel.setLayout(new GridLayout(5, 1, 10, 10));
		typePanel.setPreferredSize(new Dimension(153, 170));
		typePanel.setBackground(ColorPalette.getPanelColor());
		typePanel.setBorder(new CompoundBorder(new SoftBevelBorder(javax.swing.border.BevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));

		typePanel.add(new HCPLabel("FILE TYPE"));

		fisctt = new HCPRadioButton("FisCTT");
		fisctt.setToolTipText("Work with FisCTT driver files.");
		fisctt.addActionListener(new ModeFourListener(this));
		typePanel.add(fisctt);

		dbf = new HCPRadioButton("DBF(.TXT)");
		dbf.setToolTipText("Work with '.txt' files.");
		dbf.addActionListener(new ModeTwoListener(this));
		typePanel.add(dbf);

		csv = new HCPRadioButton("CSV(.DAT)");
		csv.setToolTipText("Work with '.DAT' files.");
		csv.addActionListener(new ModeOneListener(this));
		typePanel.add(csv);

		xml = new HCPRadioButton("XML(.XML)");
		xml.setToolTipText("Work with '.XML' files.");
		xml.addActionListener(new ModeThreeListener(this));
		typePanel.add(xml);

		// Grouping makes the four file types exclusive, and the switch below picks the one that
		// matches the stored type.
		ButtonGroup modeGroup = new ButtonGroup();
		modeGroup.add(dbf);
		modeGroup.add(csv);
		modeGroup.add(xml);
		modeGroup.add(fisctt);
		// select the appropriate button and simulate user press
		switch(Settings.getInstance().getFileType()) {
		// A stored type of 1 clicks CSV, 2 clicks DBF, 3 clicks XML and 4 clicks FisCTT, and
		// doClick fires the button's action listener as a user press would. Any other value leaves
		// no type selected. These clicks run before the print, port, control, command and device
		// widgets are built, so those fields are still null while the listeners run.
		case 1: { csv.doClick(); break; } 
		case 2: { dbf.doClick(); break; } 
		case 3: { xml.doClick(); break; } 
		case 4: { fisctt.doClick();break; }
		}

		// Print font panel****************************************************************************************************
		printPanel = new JPanel();
		// Four rows: the heading, the two font buttons and the printerState label.
		printPanel.setLayout(new GridLayout(4, 1, 10, 10));
		printPanel.setPreferredSize(new Dimension(153, 170));
		printPanel.setBackground(ColorPalette.getPanelColor());
		printPanel.setBorder(new CompoundBorder(new SoftBevelBorder(javax.swing.border.BevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));

		printPanel.add(new HCPLabel("PRINT"));

		regular = new HCPRadioButton("REGULAR");
		regular.setToolTipText("Set nonfiscal text printing to regular font size.");
		regular.addActionListener(new RegularPrintListener(this));
		printPanel.add(regular);

		bold = new HCPRadioButton("BOLD");
		bold.setToolTipText("Set nonfiscal text printing to bold font size.");
		bold.addActionListener(new BoldPrintListener(this));
		printPanel.add(bold);

		ButtonGroup boldGroup = new ButtonGroup();
		boldGroup.add(regular);
		boldGroup.add(bold);

		// Created before the font click below, so the label is already in place when that listener
		// runs.
		printerState = new HCPLabel("", SwingConstants.CENTER);
		printPanel.add(printerState);

		// Exactly one of the two font buttons is clicked, so the group always starts with a
		// selection that matches Settings.isBold().
		if (Settings.getInstance().isBold()) bold.doClick();
		else regular.doClick();

		// PC Port panel + communication settings**************************************************************************************
		portPCPanel = new JPanel();
		portPCPanel.setLayout(new GridLayout(4, 1, 10, 10));
		portPCPanel.setPreferredSize(new Dimension(153, 170));
		portPCPanel.setBackground(ColorPalette.getPanelColor());
		portPCPanel.setBorder(new CompoundBorder(new SoftBevelBorder(javax.swing.border.BevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));

		portPCPanel.add(new HCPLabel("PC PORT"));

		// PC port combo box************************************************************************************************************************
		comboPCPort = new HCPComboBox();
		// Editable, so a port name can be typed in as well as picked from the enumerated list.
		comboPCPort.setEditable(true);
		portPCPanel.add(comboPCPort);

		// PC baud rate combo box******************************************************************************************************************
		comboPCSpeeds = new HCPComboBox();
		comboPCSpeeds.addItem("9600");
		comboPCSpeeds.addItem("19200");
		comboPCSpeeds.addItem("38400");
		comboPCSpeeds.addItem("57600");
		comboPCSpeeds.addItem("115200");
		comboPCSpeeds.addItem("230400");
		// Index 4 is "115200" in the list above; this is the default before the stored rate is
		// applied below.
		comboPCSpeeds.setSelectedIndex(4);
		portPCPanel.add(comboPCSpeeds);
		testPCButton = new HCPGreyButton("Test");
		testPCButton.setToolTipText("Test communication on selected port.");
		testPCButton.setIcon(carimg);
		testPCButton.setHorizontalAlignment(SwingConstants.LEFT);
		testPCButton.addActionListener(new PortSelectListener(this));
		portPCPanel.add(testPCButton);

		// COM ports initialization****************************************************************************************************************
		Enumeration portEnum = null;
		// Any failure while asking the serial library for its ports is swallowed; portEnum then
		// stays null, the loop adds nothing and the port list stays empty.
		try {
			portEnum = CommPortIdentifier.getPortIdentifiers();
		} catch (Exception ex) {
		}
		comboPCPort.removeAllItems();
		while (portEnum != null && portEnum.hasMoreElements()) {
			CommPortIdentifier portIdentifier = (CommPortIdentifier) portEnum.nextElement();
			// Only serial ports are listed; identifiers of every other port type are skipped.
			if (portIdentifier.getPortType() == CommPortIdentifier.PORT_SERIAL) comboPCPort.addItem(portIdentifier.getName());
		}

		try {
			// The stored baud rate and port name are turned into strings to match the String
			// items. Exceptions are ignored, so a bad value leaves the earlier selection in place.
			comboPCSpeeds.setSelectedItem(SerialPortManager.baudRate + "");
			comboPCPort.setSelectedItem(SerialPortManager.portName + "");
		} catch (Exception e) { }

		// Control panel********************************************************************************************************
		controlPanel = new JPanel();
		// Five rows: the heading, the three mode buttons and the state label.
		controlPanel.setLayout(new GridLayout(5, 1, 10, 10));
		controlPanel.setPreferredSize(new Dimension(153, 170));
		controlPanel.setBackground(ColorPalette.getPanelColor());
		controlPanel.setBorder(new CompoundBorder(new SoftBevelBorder(javax.swing.border.BevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));

		controlPanel.add(new HCPLabel("CONTROL"));

		startMainThread = new HCPRadioButton("File mode");
		startMainThread.setToolTipText("Start reading commands from input folder.");
		startMainThread.addActionListener(new FileModeListener(this));
		controlPanel.add(startMainThread);

		startServerThread = new HCPRadioButton("Server mode");
		startServerThread.setToolTipText("Start reading commands from TCP-IP client.");
		startServerThread.addActionListener(new ServerModeListener(this));
		controlPanel.add(startServerThread);

		stop = new HCPRadioButton("Stop");
		stop.setToolTipText("Stop all threads.");
		stop.addActionListener(new StopAllListener(this));
		controlPanel.add(stop);

		state = new HCPLabel("All stopped...", SwingConstants.CENTER);
		controlPanel.add(state);

		ButtonGroup controlGroup = new ButtonGroup();
		controlGroup.add(startMainThread);
		controlGroup.add(startServerThread);
		controlGroup.add(stop);
		// Stop is preselected so that for any stored mode other than 1 or 2 the group shows Stop,
		// matching the "All stopped..." text.
		stop.setSelected(true);

		// start the enabled mode if loaded
		switch(Settings.getInstance().workingMode) {
		// The mode is applied directly here rather than by doClick(), because FileModeListener
		// returns at once when workingMode is already 1, so a simulated click would not enable
		// FileWatcher. Mode 1 enables the file watcher and stops the socket server; mode 2 starts
		// the server and disables the watcher.
		case 1: { startMainThread.setSelected(true); FileWatcher.enabled = true; SocketServer.stop(); Settings.getInstance().workingMode = 1; state.setText("File mode..."); break; }
		case 2: { startServerThread.setSelected(true); SocketServer.start(); FileWatcher.enabled = false; Settings.getInstance().workingMode = 2; state.setText("Server mode..."); break; }
		}

		// Command panel****************************************************************************************************************************
		JPanel commandPanel = new JPanel();
		// Four rows: the heading and the three report buttons.
		commandPanel.setLayout(new GridLayout(4, 1, 10, 10));
		commandPanel.setPreferredSize(new Dimension(153, 170));
		commandPanel.setBackground(ColorPalette.getPanelColor());
		commandPanel.setBorder(new CompoundBorder(new SoftBevelBorder(javax.swing.border.BevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));
		
		commandPanel.add(new HCPLabel("COMMANDS"));

		daily_user = new HCPGreyButton("Daily report");
		daily_user.setToolTipText("Send command to execute daily report.");
		daily_user.setIcon(MainFrame.slikaCash);
		daily_user.addActionListener(new DeferredInfoListener(this));
		commandPanel.add(daily_user);


		state_user = new HCPGreyButton("State report");
		state_user.setToolTipText("Send command to execute current state report.");
		state_user.setIcon(MainFrame.slikaCash);
		state_user.addActionListener(new DeferredStatusListener(this));
		commandPanel.add(state_user);

		print_settings = new HCPGreyButton("Print settings");
		print_settings.setToolTipText("Send command to print settings.");
		print_settings.setIcon(MainFrame.slikaCash);
		print_settings.addActionListener(new DeferredResetListener(this));
		commandPanel.add(print_settings);

		//Device panel
		JPanel devicePanel = new JPanel();
		// Four rows: the heading, the two device buttons and the registerState label.
		devicePanel.setLayout(new GridLayout(4, 1, 10, 10));
		devicePanel.setPreferredSize(new Dimension(153, 170));
		devicePanel.setBackground(ColorPalette.getPanelColor());
		devicePanel.setBorder(new CompoundBorder(new SoftBevelBorder(javax.swing.border.BevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));

		devicePanel.add(new HCPLabel("DEVICE"));

		printer = new HCPRadioButton("PRINTER");
		printer.setToolTipText("Flexi...");
		printer.addActionListener(new PrinterOnListener(this));
		devicePanel.add(printer);

		register = new HCPRadioButton("REGISTER");
		register.setToolTipText("Integra, Best...");
		register.addActionListener(new RegisterListener(this));
		devicePanel.add(register);

		ButtonGroup deviceGroup = new ButtonGroup();
		deviceGroup.add(printer);
		deviceGroup.add(register);

		registerState = new HCPLabel("", SwingConstants.CENTER);
		devicePanel.add(registerState);

		// One device button is always clicked, chosen by Settings.isPrinter(), so its listener
		// runs on every construction.
		if (Settings.getInstance().isPrinter()) printer.doClick();
		else register.doClick();

		// adding all to panel
		osl.putConstraint(SpringLayout.NORTH, portPCPanel, 0, SpringLayout.NORTH, mainPanel);
		osl.putConstraint(SpringLayout.WEST, portPCPanel, 0, SpringLayout.WEST, mainPanel);
		mainPanel.add(portPCPanel);

		osl.putConstraint(SpringLayout.NORTH, controlPanel, 0, SpringLayout.NORTH, mainPanel);
		osl.putConstraint(SpringLayout.WEST, controlPanel, 5, SpringLayout.EAST, portPCPanel);
		mainPanel.add(controlPanel);

		osl.putConstraint(SpringLayout.NORTH, printPanel, 0, SpringLayout.NORTH, mainPanel);
		osl.putConstraint(SpringLayout.WEST, printPanel, 5, SpringLayout.EAST, controlPanel);
		mainPanel.add(printPanel);

		// Second row: the type, command and device panels start 5 pixels below portPCPanel; every
		// box is 170 pixels high, so the rows line up.
		osl.putConstraint(SpringLayout.NORTH, typePanel, 5, SpringLayout.SOUTH, portPCPanel);
		osl.putConstraint(SpringLayout.WEST, typePanel, 0, SpringLayout.WEST, mainPanel);
		mainPanel.add(typePanel);

		osl.putConstraint(SpringLayout.NORTH, commandPanel, 5, SpringLayout.SOUTH, portPCPanel);
		osl.putConstraint(SpringLayout.WEST, commandPanel, 5, SpringLayout.EAST, typePanel);
		mainPanel.add(commandPanel);

		osl.putConstraint(SpringLayout.NORTH, devicePanel, 5, SpringLayout.SOUTH, portPCPanel);
		osl.putConstraint(SpringLayout.WEST, devicePanel, 5, SpringLayout.EAST, commandPanel);
		mainPanel.add(devicePanel);

		// The paths panel fills the bottom. Its 470 width roughly matches three 153-pixel boxes
		// plus two 5-pixel gaps (459 + 10 = 469).
		osl.putConstraint(SpringLayout.NORTH, pathsPanel, 5, SpringLayout.SOUTH, typePanel);
		osl.putConstraint(SpringLayout.WEST, pathsPanel, 0, SpringLayout.WEST, mainPanel);
		mainPanel.add(pathsPanel);

		this.add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 * Resets the fields from the current settings.
	 */
	public final void reset() {
		inPath.setText(Settings.getInstance().folderIn.getAbsolutePath());
		outPath.setText(Settings.getInstance().folderOut.getAbsolutePath());

		// Replays the stored file type through the buttons' listeners; a value outside 1 to 4
		// leaves the current selection as it is.
		switch(Settings.getInstance().getFileType()) {
		case 1: { csv.doClick(); break; } 
		case 2: { dbf.doClick(); break; } 
		case 3: { xml.doClick(); break; } 
		case 4: { fisctt.doClick();break; }
		}

		// start the enabled mode if loaded
		final int mode = Settings.getInstance().workingMode;
		// the mode buttons act only on a change: let them act, unless the server runs already
		if (!(mode == 2 && SocketServer.running)) Settings.getInstance().workingMode = -1;
		// Example: a stored mode of 1 sets workingMode to -1, so startMainThread.doClick() gets
		// past FileModeListener's early return; that listener enables FileWatcher, stops the
		// server and writes 1 back. A stored 2 while the server runs keeps workingMode at 2. Any
		// other value clicks Stop.
		switch(mode) {
		case 1: { startMainThread.doClick(); break; }
		case 2: { startServerThread.doClick(); break; }
		default: { stop.doClick(); break; }
		}

		// The font and device clicks are replayed on every reset, so their listeners run again
		// even when the settings have not changed.
		if (Settings.getInstance().isBold()) bold.doClick();
		else regular.doClick();

		if (Settings.getInstance().isPrinter()) printer.doClick();
		else register.doClick();

		// Failures are swallowed as in the constructor, and a selection that fails leaves the
		// combo boxes as they were.
		try {
			comboPCSpeeds.setSelectedItem(SerialPortManager.baudRate + "");
			comboPCPort.setSelectedItem(SerialPortManager.portName + "");
		} catch (Exception e) { }

		// Lays out and repaints the page after the batch of widget changes, so the new values
		// appear.
		revalidate();
		repaint();
	}
}
