/*
 * Runs the program in FisCTT file mode. Data files such as Artikli.xml, ArtRacun.xml and
 * Placanja.xml are dropped first. Then a command line is written to MainIn.dat, and its result
 * code is read from MainOut.dat: 0 on success, 1 on failure with the text in Greska.dat. Teardown
 * clicks back to XML mode.
 */
package transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import main.Program;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import util.comPort.SerialPortManager;

/** FisCTT mode, MainIn.dat commands answered in MainOut.dat / Greska.dat. */
public class FisCttModeTest {

	@BeforeClass
	public static void start() throws Exception {
		Program.fileMode(false, "FisCTT");
	}

	@AfterClass
	public static void xmlMode() throws Exception {
		Program.click("XML(.XML)");
	}

	static String command(String text) throws Exception {
		File result = new File(Program.out, "MainOut.dat");
		// The old MainOut.dat is deleted so the wait can only return this command's result.
		result.delete();
		Program.drop("MainIn.dat", text);
		return Program.awaitFile(result);
	}

	@Test
	public void articlesReceiptAndReadBack() throws Exception {
		Program.drop("Artikli.xml", "<Artikli><Plu Des='Voda' Vat='0' Price='40.00' Dep='1' Mes='0'>5</Plu></Artikli>");
		Program.drop("ArtRacun.xml", "<Racun><Plu kol='2.000'>5</Plu></Racun>");
		Program.drop("Placanja.xml", "<Placanja><Vrsta kol='100.00'>1</Vrsta></Placanja>");
		long mark = Program.registerLog.length();
		assertEquals("0", command("1"));
		assertEquals("0", command("2"));
		String log = Program.read(Program.registerLog, mark);
		// The upload carries PLU ffffffff (-1, no number), barcode 5 as eight bytes, the name,
		// department 01, VAT 00, and price a00f0000, which is 4000 hundredths for 40.00. The sale
		// then names barcode 5 with 2.000 sent as 2000, and the 100.00 payment is sent as 10000 of
		// type 0.
		assertTrue(log, log.contains("FRAME 12 ffffffff0500000000000000" + Program.hex("Voda") + "0100a00f0000\n"));
		assertTrue(log, log.contains("SELL 5 2000\n"));
		assertTrue(log, log.contains("PAY 0 10000\n"));
		new File(Program.out, "ArtikliRead.xml").delete();
		assertEquals("0", command("B"));
		// uploaded without a PLU number, the article is numbered by the device and read back
		assertTrue(Program.read(new File(Program.out, "ArtikliRead.xml")).contains(
				"<Plu Desc='Voda' Vat='0' Price='40.00' Dep='1' Mes='0' amount='0.00'>5</Plu>"));
		mark = Program.registerLog.length();
		assertEquals("0", command("@"));
		assertTrue(Program.read(Program.registerLog, mark).contains("FRAME 21 00\n"));
	}

	@Test
	public void articlesOverOneFrameAreAllSentWithNamesCut() throws Exception {
		StringBuilder xml = new StringBuilder("<Artikli>");
		for (int i = 11; i <= 20; i++)
			xml.append("<Plu Des='Article number " + i + " abcdefghijklmnopq' Vat='0' Price='1.00' Dep='1' Mes='0'>" + (700 + i) + "</Plu>");
		Program.drop("Artikli.xml", xml.append("</Artikli>").toString());
		long mark = Program.registerLog.length();
		assertEquals("0", command("1"));
		assertEquals("0", command("8"));
		String log = Program.read(Program.registerLog, mark);
		// All ten records must reach the log. Each 35-character name is cut to 34 and followed by
		// department 01, VAT 00 and price 64000000, which is 100 hundredths for 1.00.
		for (int i = 11; i <= 20; i++)
			assertTrue(log, log.contains(Program.hex("Article number " + i + " abcdefghijklmnop") + "010064000000"));
	}

	@Test
	public void periodReportTakesTwoDates() throws Exception {
		long mark = Program.registerLog.length();
		// The period command takes its two dates after the command letter, separated by spaces.
		assertEquals("0", command("A 010126 311226"));
		assertTrue(Program.read(Program.registerLog, mark).contains("FRAME 90 "));
	}

	@Test
	public void portIsChosenByItsNumber() throws Exception {
		try {
			// The arguments 5 and 2 select port COM5 at 19200 baud. The finally block clears the
			// printer and selects the register again for later tests.
			assertEquals("0", command("0 5 2"));
			assertEquals("COM5", SerialPortManager.portName);
			assertEquals(19200, SerialPortManager.baudRate);
			long mark = Program.registerLog.length();
			assertEquals("0", command("@"));
			assertTrue(Program.read(Program.registerLog, mark).contains("FRAME 21 00\n"));
		} finally {
			Program.printer = null;
			Program.use(false);
		}
	}

	@Test
	public void failureIsAnsweredInGreska() throws Exception {
		new File(Program.in, "ArtRacun.xml").delete();
		// With ArtRacun.xml gone, command 2 fails with code 1 and Greska.dat names the missing
		// file.
		assertEquals("1", command("2"));
		assertTrue(Program.read(new File(Program.out, "Greska.dat")).contains("ArtRacun.xml"));
	}
}
