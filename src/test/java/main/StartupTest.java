/*
 * Checks what the first start leaves behind: default settings and the in and out folders. It also
 * covers the tray icon's menu items for show, hide and last error, and F1 opening the About
 * dialog. Menu items are fired by calling their first action listener on the event thread. The
 * error item opens a modal dialog, so its listener is queued with invokeLater and the test waits
 * for a showing dialog titled "Last error".
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.AboutDialog;
import gui.MainFrame;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start-up, folders, tray icon and its menu, F1. */
public class StartupTest {

	@BeforeClass
	public static void start() throws Exception {
		Program.start();
	}

	@Test
	public void firstStartWritesDefaultSettingsAndFolders() {
		// firstSettings is the file as the first start wrote it, before any test changed settings.
		assertTrue(Program.firstSettings, Program.firstSettings.contains("<SETTINGS FOLDER_IN='in' FOLDER_OUT='out' FILE_TYPE='3' WORKING_MODE='0'"));
		assertTrue(Program.firstSettings.contains("PORT='' BAUD='115200' HOST='localhost' SERVER_PORT='9100'/>"));
		assertTrue(Program.in.isDirectory() && Program.out.isDirectory());
	}

	@Test
	public void trayMenuShowsHidesAndShowsLastError() throws Exception {
		TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
		// Exactly one tray icon is expected, with "exit" as its first menu item.
		assertEquals(1, icons.length);
		PopupMenu menu = icons[0].getPopupMenu();
		assertEquals("exit", menu.getItem(0).getLabel());
		final MainFrame frame = MainFrame.getInstance();
		press(MainFrame.menuShow);
		Program.await(() -> frame.isVisible());
		press(MainFrame.menuHide);
		Program.await(() -> !frame.isVisible());

		// The error menu item shows whatever text lastError holds when it is pressed.
		frame.lastError = "device is off";
		press(MainFrame.menuError);
		Program.await(() -> errorDialog() != null);
		final JDialog dialog = errorDialog();
		// The dialog's option pane carries the lastError text as its message.
		assertEquals("device is off", Program.find(dialog, JOptionPane.class, "").get(0).getMessage());
		SwingUtilities.invokeAndWait(() -> dialog.dispose());
	}

	private static JDialog errorDialog() {
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof JDialog && "Last error".equals(((JDialog) w).getTitle()))
				return (JDialog) w;
		return null;
	}

	private static void press(final MenuItem item) {
		// invokeLater keeps the test thread free when the listener opens a modal dialog.
		SwingUtilities.invokeLater(() -> item.getActionListeners()[0].actionPerformed(new ActionEvent(item, 0, "")));
	}

	@Test
	public void f1OpensAbout() throws Exception {
		final javax.swing.JPanel main = MainFrame.getInstance().mainPanel;
		// F1 is bound in the main panel's input map for when a descendant has focus. Its action is
		// looked up through that binding and run directly.
		final Object key = main.getInputMap(javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.get(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		SwingUtilities.invokeAndWait(() -> main.getActionMap().get(key).actionPerformed(new ActionEvent(main, 0, "")));
		assertTrue(AboutDialog.getInstance().isVisible());
		SwingUtilities.invokeAndWait(() -> AboutDialog.getInstance().setVisible(false));
		assertFalse(AboutDialog.getInstance().isVisible());
	}
}
