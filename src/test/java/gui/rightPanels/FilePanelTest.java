/*
 * Tests the Files panel's two tables, its OPEN FOLDER buttons and its EMPTY ON STARTUP boxes.
 * Before the tests, the class stops processing and writes a note into the in folder and an .err
 * note into the out folder. While stopped, the watcher leaves note.txt where it is. Afterwards the
 * class deletes note.txt and resumes File mode.
 */
package gui.rightPanels;

import static org.junit.Assert.assertTrue;

import gui.MainFrame;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import main.Program;
import objects.Settings;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Files panel. */
public class FilePanelTest {

	static final FilePanel panel = MainFrame.getInstance().filePanel;

	@BeforeClass
	public static void start() throws Exception {
		Program.fileMode(false, "XML(.XML)");
		// Stop keeps note.txt in the in folder instead of letting the watcher take it.
		Program.click("Stop");
		Files.write(new File(Program.in, "note.txt").toPath(), "hello in".getBytes());
		Files.write(new File(Program.out, "note.err").toPath(), "hello out".getBytes());
	}

	@AfterClass
	public static void fileMode() throws Exception {
		// note.txt is removed before File mode restarts the watcher, so it is never processed.
		new File(Program.in, "note.txt").delete();
		Program.click("File mode");
	}

	@Test
	public void tablesListTheFoldersAndShowAClickedFile() throws Exception {
		show(panel.inTable, panel.inFile, "hello in");
		show(panel.outTable, panel.outFile, "hello out");
	}

	private static void show(final JTable table, final JTextArea text, String content) throws Exception {
		int row = -1;
		for (int i = 0; i < table.getRowCount(); i++)
			if ("note".equals(table.getValueAt(i, 0))) row = i;
		assertTrue(row >= 0);
		final int selected = row;
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(selected, selected);
			// The table loads the file text on a left-button release, so a release event is
			// dispatched after selecting the row.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
		});
		// The text area fills in later, so the test waits for it instead of reading it at once.
		Program.await(() -> content.equals(text.getText()));
	}

	@Test
	public void openFolderListsTheFolder() throws Exception {
		File listing = new File(Program.run, "explorer.txt");
		// The listing file is deleted first, so the wait only sees this click's output.
		listing.delete();
		Program.click("OPEN FOLDER");
		Program.await(() -> listing.exists() && Program.read(listing).contains("note.txt"));
		// The second OPEN FOLDER button in the panel opens the out folder.
		Program.find(panel, javax.swing.AbstractButton.class, "OPEN FOLDER").get(1).doClick();
		Program.await(() -> Program.read(listing).contains("note.err"));
	}

	@Test
	public void emptyOnStartupBoxesChangeWhatSaveWrites() throws Exception {
		final File settings = new File(Program.run, "properties/settings.xml");
		// Clicks every box with that text, both the in and the out one.
		for (javax.swing.AbstractButton box : Program.find(panel, javax.swing.AbstractButton.class, "EMPTY ON STARTUP"))
			box.doClick();
		Program.click("Save");
		// Both flags are expected as true in the saved file.
		Program.await(() -> Program.read(settings).contains("EMPTY_IN='true' EMPTY_OUT='true'"));
		for (javax.swing.AbstractButton box : Program.find(panel, javax.swing.AbstractButton.class, "EMPTY ON STARTUP"))
			box.doClick();
		// The second round of clicks switches Settings back at once, without a Save.
		assertTrue(!Settings.getInstance().emptyIn && !Settings.getInstance().emptyOut);
	}
}
