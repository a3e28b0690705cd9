package gui.rightPanels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.MainFrame;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import main.Program;
import objects.Settings;

import org.junit.BeforeClass;
import org.junit.Test;

import util.comPort.SerialPortManager;

/** The Program panel. */
public class ControlPanelTest {

	@BeforeClass
	public static void start() throws Exception {
		Program.fileMode(false, "XML(.XML)");
	}

	@Test
	public void portTestOpensTheChosenPort() throws Exception {
		// Clearing the recorded device makes use() select the register port and press Test again
		// instead of returning early.
		Program.printer = null;
		long mark = Program.registerLog.length();
		Program.use(false);
		assertEquals(Program.registerPty.getPath(), SerialPortManager.portName);
		assertTrue(Program.read(Program.registerLog, mark).startsWith("FRAME 101"));
	}

	@Test
	public void folderInChangesTheFolderTheWatcherReads() throws Exception {
		final File in2 = new File(Program.run, "in2");
		in2.mkdirs();
		choose("FOLDER IN", in2, true);
		try {
			// The in folder field shows the chosen path once the approve listener has run.
			Program.await(() -> in2.getAbsolutePath().equals(MainFrame.getInstance().controlPane.inPath.getText()));
			Files.write(new File(in2, "TXT_21.XML").toPath(), "<TXT><DATA TXT='from in2'/></TXT>".getBytes());
			// The reply in the out folder proves the watcher now reads in2.
			Program.awaitFile(new File(Program.out, "TXT_21.ok"));
		} finally {
			// Points the shared settings back at the default in folder for later tests.
			Settings.getInstance().folderIn = Program.in;
		}
	}

	@Test
	public void cancelKeepsTheOutFolder() throws Exception {
		final File folder = Settings.getInstance().folderOut;
		final File out2 = new File(Program.run, "out2");
		out2.mkdirs();
		choose("FOLDER OUT", out2, false);
		try {
			// Cancel must leave folderOut untouched even though a folder was selected.
			assertEquals(folder, Settings.getInstance().folderOut);
		} finally {
			Settings.getInstance().folderOut = folder;
		}
	}

	/** Opens the button's chooser, picks the folder and presses Open or Cancel; returns once the listener has run. */
	private static void choose(String button, final File folder, final boolean open) throws Exception {
		// clickLater is used because the chooser is modal and would block an invokeAndWait.
		Program.clickLater(button);
		Program.await(() -> chooser() != null);
		final JFileChooser chooser = chooser();
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(folder);
			if (open) chooser.approveSelection();
			else chooser.cancelSelection();
		});
		// This empty task queues behind the chooser's close, so it only runs after the button's
		// listener has returned from the dialog.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * Returns the first chooser inside any showing window, or null while none is open.
	 */
	private static JFileChooser chooser() {
		for (Window w : Window.getWindows())
			if (w.isShowing() && !Program.find(w, JFileChooser.class, "").isEmpty())
				return Program.find(w, JFileChooser.class, "").get(0);
		return null;
	}

	@Test
	public void boldAndRegularSetTheFontAttribute() throws Exception {
		// The font chosen before a file is dropped is applied to that file.
		Program.click("BOLD");
		long mark = Program.registerLog.length();
		Program.drop("TXT_22.XML", "<TXT><DATA TXT='bold'/></TXT>");
		Program.awaitFile(new File(Program.out, "TXT_22.ok"));
		Program.click("REGULAR");
		Program.drop("TXT_23.XML", "<TXT><DATA TXT='regular'/></TXT>");
		Program.awaitFile(new File(Program.out, "TXT_23.ok"));
		String log = Program.read(Program.registerLog, mark);
		// Each file's FRAME 26 is expected to carry the attribute of the button pressed before it.
		assertTrue(log, log.contains("FRAME 26 01ef626f6c64"));
		assertTrue(log, log.contains("FRAME 26 01ff726567756c6172"));
	}

	@Test
	public void stopHoldsFilesUntilFileMode() throws Exception {
		// Stop also sets the state label, which is checked right away.
		Program.click("Stop");
		assertEquals("All stopped...", MainFrame.getInstance().controlPane.state.getText());
		File ok = new File(Program.out, "TXT_24.ok");
		Program.drop("TXT_24.XML", "<TXT><DATA TXT='held'/></TXT>");
		// The file is given a second to be taken and must still have no .ok reply while stopped.
		Thread.sleep(1000);
		assertFalse(ok.exists());
		// File mode resumes the watcher, which then processes the held file.
		Program.click("File mode");
		Program.awaitFile(ok);
	}

	@Test
	public void reportButtonsSendTheirCommands() throws Exception {
		long mark = Program.registerLog.length();
		Program.click("Daily report");
		// Each report button is awaited separately, so a missing frame fails at its own button.
		Program.await(() -> Program.read(Program.registerLog, mark).contains("FRAME 88"));
		Program.click("State report");
		Program.await(() -> Program.read(Program.registerLog, mark).contains("FRAME 89"));
		Program.click("Print settings");
		Program.await(() -> Program.read(Program.registerLog, mark).contains("FRAME 112"));
	}
}
