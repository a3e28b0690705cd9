package gui.rightPanels;

import static org.junit.Assert.assertTrue;

import java.io.File;

import main.Program;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6: the Debug panel. */
public class DebugPanelTest {

	@BeforeClass
	public static void start() throws Exception {
		Program.fileMode(false, "XML(.XML)");
	}

	@Test
	public void stornoReceiptClearsAllTotals() throws Exception {
		long mark = Program.registerLog.length();
		Program.click("STORNO receipt");
		Program.await(() -> Program.read(Program.registerLog, mark).contains("SALE 65535 1000"));
	}

	@Test
	public void closeReceiptPaysTheRemainingAmountInCash() throws Exception {
		long mark = Program.registerLog.length();
		Program.click("Close receipt");
		Program.await(() -> Program.read(Program.registerLog, mark).contains("FRAME 56 \nFRAME 51 000000000000000000\nCASH 0 0"));
	}

	@Test
	public void automaticClosureClosesAfterThePayments() throws Exception {
		Program.click("Automatic receipt closure");
		long mark = Program.registerLog.length();
		try {
			Program.drop("RAC_61.XML", "<RAC><DATA PAY='C' AMN='3.00'/></RAC>");
			Program.awaitFile(new File(Program.out, "RAC_61.ok"));
		} finally {
			Program.click("Automatic receipt closure");
		}
		String log = Program.read(Program.registerLog, mark);
		assertTrue(log, log.contains("CASH 2 300\nFRAME 56 \nFRAME 51 000000000000000000\nCASH 0 0"));
	}
}
