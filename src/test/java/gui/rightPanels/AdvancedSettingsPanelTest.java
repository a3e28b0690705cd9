/*
 * Sets the Advanced panel's wait options and timeouts, saves, and reads properties/settings.xml
 * back. The test then puts the panel back, so later tests that share the program run without these
 * waits.
 */
package gui.rightPanels;

import gui.MainFrame;

import java.io.File;

import javax.swing.SwingUtilities;

import main.Program;

import org.junit.Test;

/** The Advanced panel's timeouts, as Save writes them. */
public class AdvancedSettingsPanelTest {

	@Test
	public void timeoutsChangeWhatSaveWrites() throws Exception {
		Program.start();
		final AdvancedSettingsPanel panel = MainFrame.getInstance().advancedPanel;
		// Each click toggles a box, so after these two clicks the saved file is expected to show
		// USE_TIMEOUT1 and USE_TIMEOUT3 as true and USE_TIMEOUT2 as false.
		Program.click("WAIT BEFORE READING INPUT");
		Program.click("WAIT BEFORE REPLACING OUTPUT");
		// The spinners are Swing components, so their values are set on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			panel.timeoutThread.setValue(Integer.valueOf(300));
			panel.timeoutDeleteInput.setValue(Integer.valueOf(100));
			panel.timeoutDeleteOutput.setValue(Integer.valueOf(200));
			panel.timeoutErrorClient.setValue(Integer.valueOf(7));
		});
		final File settings = new File(Program.run, "properties/settings.xml");
		// Deleting the file first lets the wait below see only the file that this Save writes.
		settings.delete();
		Program.click("Save");
		// The error timeout of 7 is expected to be saved as 7000.
		Program.await(() -> settings.exists() && Program.read(settings).contains(
				"TIMEOUT1='300' USE_TIMEOUT1='true' TIMEOUT2='100' USE_TIMEOUT2='false' TIMEOUT3='200' USE_TIMEOUT3='true' TIMEOUT_ERROR='7000'"));
		// Clicking the same boxes again toggles them back.
		Program.click("WAIT BEFORE READING INPUT");
		Program.click("WAIT BEFORE REPLACING OUTPUT");
		SwingUtilities.invokeAndWait(() -> {
			panel.timeoutThread.setValue(Integer.valueOf(0));
			panel.timeoutDeleteInput.setValue(Integer.valueOf(0));
			panel.timeoutDeleteOutput.setValue(Integer.valueOf(0));
		});
	}
}
