/*
 * Covers the Log panel's logging switch and its view button. One test checks the content of a log
 * file written while logging is on. The other checks that the log folder listing contains an
 * error_ file.
 */
package gui.rightPanels;

import static org.junit.Assert.assertFalse;

import java.io.File;

import main.Program;

import org.junit.Test;

/** Logging to log/, and viewing the log files. */
public class LogPanelTest {

	@Test
	public void loggingWritesWhatTheProgramDoes() throws Exception {
		Program.fileMode(false, "XML(.XML)");
		Program.click("Start logging");
		try {
			Program.drop("TXT_51.XML", "<TXT><DATA TXT='logged'/></TXT>");
			Program.awaitFile(new File(Program.out, "TXT_51.ok"));
		} finally {
			// The finally block stops logging even on failure, so later tests do not keep writing
			// logs.
			Program.click("Stop logging");
		}
		assertFalse(LogPanel.logging);
		// Takes the first file in log/ whose name begins with log_.
		final File log = new File(Program.run, "log").listFiles((dir, name) -> name.startsWith("log_"))[0];
		Program.await(() -> Program.read(log).contains("FILE CONTENT START:"));
	}

	@Test
	public void viewLogListsTheLogFolder() throws Exception {
		Program.start();
		File listing = new File(Program.run, "explorer.txt");
		listing.delete();
		Program.click("Start logging");
		Program.click("View log files");
		Program.click("Stop logging");
		// The listing of log/ is expected to include an error_ file.
		Program.await(() -> listing.exists() && Program.read(listing).contains("error_"));
	}
}
