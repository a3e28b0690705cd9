package gui;

import gui.rightPanels.AboutHcpPanel;
import gui.rightPanels.AdvancedSettingsPanel;
import gui.rightPanels.ControlPanel;
import gui.rightPanels.DebugPanel;
import gui.rightPanels.FilePanel;
import gui.rightPanels.LogPanel;
import gui.rightPanels.RightPanel;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * GUI Frame that holds all GUI components.
 * 
 *
 */
public final class MainFrame extends JDialog {
	
	/**
	 * Printer mode flag.
	 */
	public static boolean PRINTER = false;
	
	/**
	 * Error trapped on the app.
	 */
	public String lastError = "No errors occured!";

	
	/**
	 * Container for right side.
	 */
	public JPanel rightPane;
	
	/**
	 * Container for buttons on the left side.
	 */
	public JPanel leftPanel;
	
	/**
	 * Main panel of frame.
	 */
	public JPanel mainPanel;
	
	/**
	 * Layout guide for switching between layout content.
	 */
	public CardLayout cLayout;
	
	/**
	 * Control panel for GUI.
	 */
	public ControlPanel controlPane;
	
	/**
	 * Panel for files.
	 */
	public FilePanel filePanel;
	
	/**
	 * Panel for advanced settings.
	 */
	public AdvancedSettingsPanel advancedPanel;
	
	/**
	 * Log panel of app.
	 */
	public LogPanel logPanel;
	
	/**
	 * Debug panel.
	 */
	public DebugPanel debugPanel;
	
	/**
	 * Button that hides left panel and displays right panel only(full screen).
	 */
	final JButton hideAll;
	
	/**
	 * Version of the app.
	 */
	public final static String version = "ver. 5.20";
	
	/**
	 * Font of the app.
	 */
	public static Font font = new Font("SansSerif", Font.PLAIN, 10);
	
	/**
	 * Singleton instance of the app.
	 */
	static MainFrame instance;

	/**
	 * Tray icon to be displayed on system tray.
	 */
	public java.awt.TrayIcon trayIcon;
	
	
	/**
	 * Icon with floppy drive for placing to tray icon.
	 */
	public static HCPImage slika = new HCPImage("images/Floppy_Drive_Small.png");

	/**
	 * Icon with computer for placing to tray icon.
	 */
	public static HCPImage slikaComp = new HCPImage("images/ComputerSmall.png");

	/**
	 * icon with money for placing to tray icon.
	 */
	public static HCPImage slikaCash = new HCPImage("images/CashSmall.png");
	
	/**
	 * Menu for right mouse button click on tray icon. Item holds place for exiting the app.
	 */
	public static MenuItem menuExit;

	/**
	 * Menu for right mouse button click on tray icon. Item holds place for displaying main frame.
	 */
	public static MenuItem menuShow;
	
	/**
	 * Menu for right mouse button click on tray icon. Item holds place for hiding visible frame.
	 */
	public static MenuItem menuHide;
	
	/**
	 * Menu for right mouse button click on tray icon. Item holds place for displaying last error.
	 */
	public static MenuItem menuError;

	/**
	 * Function for displaying and logging exceptions.
	 * @param aError Exception to be displayed/logged.
	 */
	public final void displayError(Exception aError){
		// A null exception message leaves lastError null and logs the word null.
		lastError = aError.getMessage();
		// Before init, or when the tray icon could not be created, the error is only logged.
		if(trayIcon != null) trayIcon.displayMessage("ERROR!", aError.getMessage(), java.awt.TrayIcon.MessageType.ERROR);
		LogPanel.println("ERROR show=true; time="+(new java.util.Date()).toString()+"; message: "+aError.getMessage());
		LogPanel.println();
	}

	/**
	 * Function for displaying and logging exceptions.
	 * @param aError Exception text to be displayed/logged.
	 */
	public final void displayError(String aError){
		lastError = aError;
		if(trayIcon != null) trayIcon.displayMessage("ERROR!", aError, java.awt.TrayIcon.MessageType.ERROR);
		LogPanel.println("ERROR show=true; time="+(new java.util.Date()).toString()+"; message: "+aError);
		LogPanel.println();
	}
	
	/**
	 * Get singleton instance.
	 * @return Singleton instance.
	 */
	public final static MainFrame getInstance(){
		// Built on the first call and reused afterwards. Loading ProcessDialog also triggers this
		// call.
		if(instance == null) instance = new MainFrame();
		return instance;
	}
	
	/**
	 * Private constructor for automatic instantiation.
	 */
	private MainFrame(){
		// Closing only hides the dialog; the process keeps running until appExit.
		this.setDefaultCloseOperation(HIDE_ON_CLOSE);
		
		//------------------------------------------------------
		
		mainPanel = new JPanel();
		mainPanel.setLayout(new java.awt.BorderLayout());
		mainPanel.setBackground(ColorPalette.getPanelColor());
		
		leftPanel = new JPanel();
		// Eighteen rows of one column with 2-pixel gaps. Every left entry, including hideAll and
		// the spacers, takes one row.
		leftPanel.setLayout(new java.awt.GridLayout(18,1,0,2));
		leftPanel.setBorder(new javax.swing.border.EmptyBorder(10,10,10,0));
		leftPanel.setBackground(ColorPalette.getPanelColor());
		leftPanel.setPreferredSize(new Dimension(150, 460));
		leftPanel.setMinimumSize(new Dimension(150, 460));
		leftPanel.setIgnoreRepaint(true);
		
		// A one-pixel border in the panel color, so the button edge blends into the panel.
		Border border = new javax.swing.border.MatteBorder(1, 1, 1, 1, ColorPalette.getPanelColor());
		
		hideAll = new JButton("<<");
		hideAll.setHorizontalAlignment(SwingConstants.LEFT);
		hideAll.setBackground(ColorPalette.getPanelColor());
		hideAll.setForeground(ColorPalette.getBlack());
		hideAll.setBorder(border);
		hideAll.setFont(font);
		
		this.setFont(font);
		
		hideAll.addActionListener(new HideAllListener(this));
		
		leftPanel.add(hideAll);
		
		mainPanel.add(leftPanel, java.awt.BorderLayout.WEST);
		
		cLayout = new CardLayout();
		rightPane = new JPanel(cLayout);
		mainPanel.add(rightPane, java.awt.BorderLayout.CENTER);
		
		//------------------------------------------------------
		
		this.setContentPane(mainPanel);
		
		
		// --------------------------
		// F1 opens the about dialog
		
		mainPanel.getInputMap(javax.swing.JComponent.
				  WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
		        KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "1");
		
		// Key "1" must match the input-map entry above. F1 works while focus is anywhere inside
		// mainPanel.
		mainPanel.getActionMap().put("1", new AbstractAction() {
		    public final void actionPerformed(ActionEvent e) {
		    	AboutDialog.getInstance().setVisible(true);
		    }
		});
	}
	
	/**
	 * Initialize app and prepare for action.
	 * Also create tray icon and events and display created panels.
	 */
	public final void init(){
		// The spacers are added to leftPanel between these constructions, so their position
		// depends on this order. Any failure skips the remaining steps and only prints a stack
		// trace.
		try{
			controlPane = new ControlPanel();
			filePanel = new FilePanel();
			advancedPanel = new AdvancedSettingsPanel();
			
			debugPanel = new DebugPanel();
			logPanel = new LogPanel();
			
			new AboutHcpPanel();
			
			JComponent rowSpacer2 = new JComponent() {};
			leftPanel.add(rowSpacer2);
			new RightPanel("Save", 'S', "Save default settings.");
			JComponent rowSpacer = new JComponent() {};
			leftPanel.add(rowSpacer);
			new RightPanel("Hide", 'M', "Hide program.");
			new RightPanel("Exit", 'X', "Program exit.");
		}catch(Throwable e){e.printStackTrace();}
		
		this.setResizable(false);
		
		this.setAlwaysOnTop(true);
		// Modal: while shown, it blocks input to the other windows of the app.
		this.setModal(true);
		HCPImage image = new HCPImage("images/hcp.png");
		this.setIconImage(image.getImage());
		this.setTitle("Example Co.  - "+version);
		this.setLocation(objects.Settings.getInstance().getPosX(), objects.Settings.getInstance().getPosY());
		this.setPreferredSize(new Dimension(640,480));
		
		// Selects the initial card. This needs controlPane, which stays null if the block above
		// failed early.
		controlPane.button.doClick();
		// pack runs after the preferred size is set, so the dialog is sized to 640 x 480.
		this.pack();
		
		// tray icon ----------------------------
		try {
			trayIcon = new java.awt.TrayIcon(image.getImage(), "Example Co.");
			
			// Throws where no system tray is supported. The catch below then leaves the static
			// menu items null.
			java.awt.SystemTray.getSystemTray().add(trayIcon);
			
			
			java.awt.PopupMenu popup = new java.awt.PopupMenu();
			trayIcon.setPopupMenu(popup);
			
			// Registered before the menu items exist; its non-left press handler relies on
			// menuShow and menuHide.
			trayIcon.addMouseListener(new TrayIconMouseListener(this));
			
			menuExit = new java.awt.MenuItem("exit");
			menuExit.addActionListener(new ExitMenuListener(this));
			popup.add(menuExit);
			
			popup.addSeparator();
			
			menuShow = new java.awt.MenuItem("show");
			menuShow.addActionListener(new ShowMenuListener(this));
			popup.add(menuShow);
			
			menuHide = new java.awt.MenuItem("hide");
			menuHide.addActionListener(new HideMenuListener(this));
			popup.add(menuHide);
			
			popup.addSeparator();
			
			menuError = new java.awt.MenuItem("show last error");
			menuError.addActionListener(new ShowErrorListener(this));
			popup.add(menuError);
		} catch (Exception e) {
			// tray icon is not available
		}
	}

	/**
	 * Reset GUI panels and restore frame position and size from settings.
	 */
	public final void reset() {
		controlPane.reset();
		filePanel.reset();
		advancedPanel.reset();
		debugPanel.useAutoClosure.setSelected(objects.Settings.getInstance().useAutoCommand);
		this.setLocation(objects.Settings.getInstance().getPosX(), objects.Settings.getInstance().getPosY());
		// Setting the preferred size does not resize the visible dialog; it only applies at the
		// next pack.
		this.setPreferredSize(new Dimension(640,480));
	}
	
	/**
	 * Application exit.
	 */
	public final void appExit(){
		System.exit(0);
	}
	
	/**
	 * Save settings in a separate thread.
	 */
	public final void saveSettings(){
		// Returns immediately; saving runs on its own thread.
		new SaveSettingsThread(this).start();
	}
}
