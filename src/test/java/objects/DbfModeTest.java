package objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import main.Program;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** DBF mode, dat, rac, kom and txt files. */
public class DbfModeTest {

	@BeforeClass
	public static void start() throws Exception {
		Program.fileMode(false, "DBF(.TXT)");
	}

	@AfterClass
	public static void xmlMode() throws Exception {
		Program.click("XML(.XML)");
	}

	private static String article(String code, String price, String text, char operation) {
		// Fixed widths: 20 for the code, 2 for the "1", 10 for the price, 34 for the text, 6
		// blanks, then the operation character.
		return String.format("%-20s%2s%10s%-34s      %c\r\n", code, "1", price, text, operation);
	}

	@Test
	public void articlesSalesCommandsAndText() throws Exception {
		long mark = Program.registerLog.length();
		Program.drop("dat1.txt", article("12", "15.50", "Kafa", '0') + article("13", "9.00", "Caj", '1'));
		Program.awaitFile(new File(Program.out, "dat1.ok"));
		// The sale line is code 20, amount 10, price 10, then S. The payment line is 30 blanks,
		// amount 10, then G.
		Program.drop("rac1.txt", String.format("%-20s%10s%10sS\r\n%30s%10sG\r\n", "12", "1.000", "15.50", "", "20.00"));
		Program.awaitFile(new File(Program.out, "rac1.ok"));
		// Three-digit command codes; 053 is followed by two six-digit dates.
		Program.drop("kom1.txt", "051\r\n052\r\n053010126311226\r\n100\r\n");
		Program.awaitFile(new File(Program.out, "kom1.ok"));
		Program.drop("txt1.txt", "DBF text\r\n");
		Program.awaitFile(new File(Program.out, "txt1.ok"));
		String log = Program.read(Program.registerLog, mark);
		assertTrue(log, log.contains("FRAME 12 0c000000ffffffffffffffff" + Program.hex("Kafa") + "00010e060000\n"));
		// The second article of dat1 is expected as a FRAME 11.
		assertTrue(log, log.contains("FRAME 11 0d00000084030000\n"));
		// Code 12 is sold with amount 1.000, logged as 1000.
		assertTrue(log, log.contains("SELL 12 1000\n"));
		// The 20.00 cash payment is logged as 2000.
		assertTrue(log, log.contains("PAY 0 2000\n"));
		for (String frame : new String[] { "FRAME 88", "FRAME 89", "FRAME 90", "FRAME 14" })
			assertTrue(frame, log.contains(frame));
		assertTrue(log, log.contains("TEXT " + String.format("%-22s", "DBF text")));
	}

	@Test
	public void barcodeArticleIsNumberedAndRepricedForItsSale() throws Exception {
		// A 13-digit barcode code is uploaded at 15.50.
		Program.drop("dat3.txt", article("8600000000031", "15.50", "Sok", '0'));
		Program.awaitFile(new File(Program.out, "dat3.ok"));
		long mark = Program.registerLog.length();
		// the rest in cash: the price of the sale line, found by the barcode
		Program.drop("rac3.txt", String.format("%-20s%10s%10sS\r\n%30s%10sG\r\n", "8600000000031", "1.000", "18.00", "", "-1"));
		Program.awaitFile(new File(Program.out, "rac3.ok"));
		// The -1 payment pays the sale price of 18.00, not the uploaded 15.50, logged as 1800.
		assertTrue(Program.read(Program.registerLog, mark).contains("PAY 0 1800\n"));
	}

	@Test
	public void filesAreTakenInTheOrderOfTheirNumbers() throws Exception {
		long mark = Program.registerLog.length();
		// With the watcher off, both files are in place before either is taken.
		FileWatcher.enabled = false;
		Program.drop("txt21.txt", "Second\r\n");
		Program.drop("txt12.txt", "First\r\n");
		FileWatcher.enabled = true;
		// txt21 is taken after txt12, so its reply is the one to wait for.
		Program.awaitFile(new File(Program.out, "txt21.ok"));
		String log = Program.read(Program.registerLog, mark);
		// Files are taken by number, 12 before 21, whatever order they were dropped in.
		assertTrue(log, log.indexOf("TEXT First") < log.indexOf("TEXT Second"));
	}

	@Test
	public void badFilesEndInErrFiles() throws Exception {
		// Operation '9' is not one of the known ones.
		Program.drop("dat2.txt", article("14", "1.00", "X", '9'));
		assertEquals("Nepoznata operacija", Program.awaitFile(new File(Program.out, "dat2.err")));
		// 999 is not a known command code.
		Program.drop("kom2.txt", "999\r\n");
		assertEquals("Unknown command.", Program.awaitFile(new File(Program.out, "kom2.err")));
		// A one-byte file is rejected before parsing.
		Program.drop("txt2.txt", "x");
		assertEquals("File is too small!", Program.awaitFile(new File(Program.out, "txt2.err")));
	}
}
