package objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import main.Program;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** CSV mode, ART, BON with PAY, CMD and TXT files. */
public class CsvModeTest {

	@BeforeClass
	public static void start() throws Exception {
		Program.fileMode(false, "CSV(.DAT)");
	}

	@AfterClass
	public static void xmlMode() throws Exception {
		Program.click("XML(.XML)");
	}

	private static String article(String barcode, String plu, String text, String price, char operation) {
		// Builds one CSV article line with twelve quoted fields, the operation last, and a CRLF
		// ending.
		return String.format("0,\"%s\",\"%s\",\"0\",\"%s\",\"1\",\"%s\",\"\",\"\",\"\",\"\",\"%c\"\r\n", barcode, plu, text, price, operation);
	}

	@Test
	public void articlesSalesCommandsAndText() throws Exception {
		long mark = Program.registerLog.length();
		// Three articles with operations N, D and P in one file.
		Program.drop("ART_1.DAT", article("2001", "11", "Sok, jabuka", "99.90", 'N') + article("2002", "12", "Old", "1.00", 'D')
				+ article("2003", "13", "Cheap", "2.50", 'P'));
		Program.awaitFile(new File(Program.out, "ART_1.ok"));
		Program.drop("PAY_1.DAT", "\"100.00\",\"0\",\"0\"\r\n");
		Program.drop("BON_1.DAT", "\"11\",\"1.000\",\"99.90\"\r\n");
		// Only PAY_1.ok is awaited, after both PAY and BON have been dropped.
		Program.awaitFile(new File(Program.out, "PAY_1.ok"));
		// One CMD file with four commands; the third takes a quoted date range.
		Program.drop("CMD_1.DAT", "80\r\n90\r\n100,\"010126-311226\"\r\n110\r\n");
		Program.awaitFile(new File(Program.out, "CMD_1.ok"));
		Program.drop("TXT_1.DAT", "Racun\r\n");
		Program.awaitFile(new File(Program.out, "TXT_1.ok"));
		// names over 34 characters are cut, for one article and for a batch of them
		String name = "Sok od jabuke i kruske, bez secera, 1 l";
		// The same name of 39 characters is used for a single article and for a batch of two.
		Program.drop("ART_3.DAT", article("2004", "14", name, "1.00", 'N'));
		Program.awaitFile(new File(Program.out, "ART_3.ok"));
		Program.drop("ART_4.DAT", article("2005", "15", name, "1.00", 'N') + article("2006", "16", name, "1.00", 'N'));
		Program.awaitFile(new File(Program.out, "ART_4.ok"));
		String log = Program.read(Program.registerLog, mark);
		// the description with a quoted comma is uploaded whole
		assertTrue(log, log.contains("FRAME 12 0b000000d107000000000000" + Program.hex("Sok, jabuka") + "010006270000\n"));
		assertTrue(log, log.contains("FRAME 13 0c000000\n"));
		// Only the first 34 characters of the name are uploaded.
		assertTrue(log, log.contains("FRAME 12 0e000000d407000000000000" + Program.hex(name.substring(0, 34)) + "010064000000\n"));
		// In the batch frame, the cut name is followed directly by the rest of the article record.
		assertTrue(log, log.contains(Program.hex(name.substring(0, 34)) + "010064000000" + "34" + "10000000"));
		assertTrue(log, log.contains("FRAME 11 0d000000fa000000\n"));
		// PLU 11 is sold with amount 1.000, logged in thousandths as 1000.
		assertTrue(log, log.contains("SELL 11 1000\n"));
		// The 100.00 payment is logged in hundredths as 10000.
		assertTrue(log, log.contains("PAY 0 10000\n"));
		for (String frame : new String[] { "FRAME 89", "FRAME 88", "FRAME 90", "FRAME 14" })
			assertTrue(frame, log.contains(frame));
		// The text line is padded to 22 characters.
		assertTrue(log, log.contains("TEXT " + String.format("%-22s", "Racun")));
	}

	@Test
	public void badFilesEndInErrFiles() throws Exception {
		// Operation 'Q' is not one of the known ones.
		Program.drop("ART_2.DAT", article("1", "1", "X", "1.00", 'Q'));
		assertEquals("Nepoznata operacija", Program.awaitFile(new File(Program.out, "ART_2.err")));
		// A one-byte file is rejected before parsing.
		Program.drop("TXT_2.DAT", "x");
		assertEquals("File is too small!", Program.awaitFile(new File(Program.out, "TXT_2.err")));
		// The BON line lacks its price field.
		Program.drop("BON_2.DAT", "\"11\",\"1.000\"\r\n");
		assertTrue(Program.awaitFile(new File(Program.out, "BON_2.err")).startsWith("Missing field"));
	}
}
