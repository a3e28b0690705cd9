package gui.rightPanels;

import static org.junit.Assert.assertTrue;

import java.io.File;

import main.Program;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Debug panel. */
public class DebugPanelTest {

	@BeforeClass
	public static void start() throws Exception {
		Program.fileMode(false, "XML(.XML)");
		// Uploads the article that sellAndPay sells, once for the class.
		Program.drop("ART_60.XML", "<ART><DATA CMD='N' PLU='60' DESC='Torta' VAT='0' BCR='6000' PRC='32050' DEP='1' MES='0'/></ART>");
		Program.awaitFile(new File(Program.out, "ART_60.ok"));
	}

	/** Sells the 320.50 article and pays the amount of the payment line. */
	static void sellAndPay(String name, String payment) throws Exception {
		// Builds a single RAC file with one sale line of amount 1.000 and price 320.50, then the
		// payment line.
		Program.drop(name, "<RAC><DATA BCR='60' AMN='1.000' PRC='320.50'/>" + payment + "</RAC>");
		Program.awaitFile(new File(Program.out, name.replace(".XML", ".ok")));
	}

	@Test
	public void stornoReceiptClearsAllTotals() throws Exception {
		long mark = Program.registerLog.length();
		Program.click("STORNO receipt");
		// Reading from the mark means only lines written after the click can match.
		Program.await(() -> Program.read(Program.registerLog, mark).contains("STORNO 65535 1000"));
	}

	@Test
	public void closeReceiptPaysTheRemainingAmountInCash() throws Exception {
		// 150.00 of 320.50 is paid, which leaves the receipt open.
		sellAndPay("RAC_60.XML", "<DATA PAY='G' AMN='150.00'/>");
		long mark = Program.registerLog.length();
		Program.click("Close receipt");
		// The rest is paid in cash: 320.50 - 150.00 = 170.50, logged in hundredths as 17050.
		Program.await(() -> Program.read(Program.registerLog, mark).contains("FRAME 56 \nFRAME 51 9a4200000000000000\nPAY 0 17050"));
	}

	@Test
	public void automaticClosureClosesAfterThePayments() throws Exception {
		Program.click("Automatic receipt closure");
		long mark = Program.registerLog.length();
		// The finally block turns automatic closure off again even if the sale fails.
		try {
			sellAndPay("RAC_61.XML", "<DATA PAY='C' AMN='3.00'/>");
		} finally {
			Program.click("Automatic receipt closure");
		}
		String log = Program.read(Program.registerLog, mark);
		// The 3.00 payment is logged as 300. Closure then pays the remaining 320.50 - 3.00 =
		// 317.50 in cash as 31750.
		assertTrue(log, log.contains("PAY 2 300\nFRAME 56 \nFRAME 51 067c00000000000000\nPAY 0 31750"));
	}
}
