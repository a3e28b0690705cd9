/*
 * Drops settings.xml, users.xml and advertisement.xml into the in folder and checks how the
 * program reacts. Each drop should produce an .ok or .err file in the out folder, change the
 * control panel state, or write frames to a device log. Each log check first records the log
 * length, then reads only what was written after it.
 */
package objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.MainFrame;

import java.io.File;

import javax.swing.JRadioButton;

import main.Program;

import org.junit.Test;

/** The files settings.xml, users.xml and advertisement.xml in the in folder, in any mode. */
public class SpecialFilesTest {

	@Test
	public void settingsFileIsAppliedAndResetsThePanels() throws Exception {
		Program.fileMode(false, "XML(.XML)");
		// FILE_TYPE 1 selects the CSV(.DAT) button and WORKING_MODE 0 turns the file watcher off.
		// The finally block drops the opposite values and waits for settings.ok again, after which
		// the watcher must be on.
		Program.drop("settings.xml", "<SETTINGS FILE_TYPE='1' BOLD='true' WORKING_MODE='0' AUTO_CLOSE='true'/>");
		Program.awaitFile(new File(Program.out, "settings.ok"));
		try {
			assertEquals(1, Settings.getInstance().getFileType());
			assertFalse(FileWatcher.enabled);
			assertTrue(Program.find(MainFrame.getInstance().controlPane, JRadioButton.class, "CSV(.DAT)").get(0).isSelected());
			// The BOLD button is polled, because it need not be selected yet when settings.ok
			// appears.
			Program.await(() -> Program.find(MainFrame.getInstance().controlPane, JRadioButton.class, "BOLD").get(0).isSelected());
			assertTrue(MainFrame.getInstance().debugPanel.useAutoClosure.isSelected());
		} finally {
			Program.drop("settings.xml", "<SETTINGS FILE_TYPE='3' BOLD='false' WORKING_MODE='1' AUTO_CLOSE='false'/>");
			Program.awaitFile(new File(Program.out, "settings.ok"));
		}
		assertTrue(FileWatcher.enabled);
	}

	@Test
	public void usersAreProgrammedIntoTheDevice() throws Exception {
		Program.use(false);
		long mark = Program.registerLog.length();
		Program.drop("users.xml", "<USERS><USER CODE='1' NAME='Ana' PASSWORD='1234'/><USER CODE='2' NAME='Bojan' PASSWORD='9'/></USERS>");
		Program.awaitFile(new File(Program.out, "users.ok"));
		String log = Program.read(Program.registerLog, mark);
		// A user goes out as frame 43 with its code byte, then in hex the name padded to 20
		// characters and the password padded to 8.
		assertTrue(log, log.contains("FRAME 43 01" + Program.hex(String.format("%-20s%-8s", "Ana", "1234"))));
		assertTrue(log, log.contains("FRAME 43 02" + Program.hex("Bojan")));
	}

	@Test
	public void advertisementGoesToThePrinterOnly() throws Exception {
		Program.use(true);
		long mark = Program.printerLog.length();
		String ad = "<ADVERTISEMENT><LINE WIDE='1'>Dobrodosli</LINE><LINE>Hvala</LINE></ADVERTISEMENT>";
		Program.drop("advertisement.xml", ad);
		Program.awaitFile(new File(Program.out, "advertisement.ok"));
		assertTrue(Program.read(Program.printerLog, mark).contains(
				"FRAME 40 01" + Program.hex(String.format("%-20s", "Dobrodosli")) + "00" + Program.hex(String.format("%-20s", "Hvala"))));
		Program.use(false);
		Program.drop("advertisement.xml", ad);
		// With the register selected, the same file ends in advertisement.err with this message
		// instead.
		assertEquals("COMMAND IS NOT AVAILABLE!", Program.awaitFile(new File(Program.out, "advertisement.err")));
	}
}
