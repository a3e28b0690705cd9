/*
 * Runs the program in XML file mode, dropping ART, RAC, KOM and TXT files into the in folder and
 * waiting for each one's .ok or .err file. Checks read the reply files in the out folder and the
 * new lines of the register or printer log. The tests share the device's stored articles, open
 * receipt and day totals. Because of that, some tests upload their own articles or close the day
 * before they check totals.
 */
package objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import main.Program;

import org.junit.BeforeClass;
import org.junit.Test;

/** XML mode, ART, RAC, KOM and TXT files. */
public class XmlModeTest {

	@BeforeClass
	public static void start() throws Exception {
		Program.fileMode(false, "XML(.XML)");
	}

	@Test
	public void articlesUploadedComeBackInArticlesXml() throws Exception {
		Program.drop("ART_1.XML", "<ART><DATA CMD='N' PLU='1' DESC='Hleb' VAT='0' BCR='1001' PRC='5000' DEP='1' MES='0'/>"
				+ "<DATA CMD='N' PLU='2' DESC='Mleko &amp; so' VAT='1' BCR='1002' PRC='12050' DEP='2' MES='1'/></ART>");
		Program.awaitFile(new File(Program.out, "ART_1.ok"));
		// Deleted so the articles.xml read below can only have been written by KOM_2.
		new File(Program.out, "articles.xml").delete();
		Program.drop("KOM_2.XML", "<KOM><DATA CMD='ARTIKLI'/></KOM>");
		Program.awaitFile(new File(Program.out, "KOM_2.ok"));
		String articles = Program.read(new File(Program.out, "articles.xml"));
		// The escaped ampersand in the description survives the round trip through the device.
		assertTrue(articles, articles.contains("<DATA PLU='1' DESC='Hleb' VAT='0' BCR='1001' PRC='5000' DEP='1' MES='0'/>\n"
				+ "\t<DATA PLU='2' DESC='Mleko &amp; so' VAT='1' BCR='1002' PRC='12050' DEP='2' MES='1'/>"));
	}

	@Test
	public void receiptSendsSalesAndPayments() throws Exception {
		Program.drop("ART_7.XML", "<ART><DATA CMD='N' PLU='7' DESC='Kifla' VAT='0' BCR='1007' PRC='1000' DEP='1' MES='0'/></ART>");
		Program.awaitFile(new File(Program.out, "ART_7.ok"));
		long mark = Program.registerLog.length();
		Program.drop("RAC_1.XML", "<RAC><DATA BCR='7' AMN='2.000' PRC='50.00'/><DATA PAY='G' AMN='100,50'/></RAC>");
		Program.awaitFile(new File(Program.out, "RAC_1.ok"));
		String log = Program.read(Program.registerLog, mark);
		// The receipt first sets the price of PLU 7: 07000000 is the PLU and 88130000 is 5000
		// little endian, from PRC 50.00 in hundredths. AMN 2.000 becomes 2000 thousandths, and the
		// cash amount 100,50, written with a comma, becomes 10050 with payment type 0.
		assertTrue(log, log.contains("FRAME 11 0700000088130000\n"));
		assertTrue(log, log.contains("SELL 7 2000\n"));
		assertTrue(log, log.contains("PAY 0 10050\n"));
	}

	@Test
	public void textIsPaddedToTheDeviceLine() throws Exception {
		long mark = Program.registerLog.length();
		Program.drop("TXT_1.XML", "<TXT><DATA TXT='Hello world'/></TXT>");
		Program.awaitFile(new File(Program.out, "TXT_1.ok"));
		// Text lines are padded to 22 characters for the register and to 32 for the printer.
		assertTrue(Program.read(Program.registerLog, mark).contains("TEXT " + String.format("%-22s", "Hello world") + "\n"));
		Program.use(true);
		try {
			mark = Program.printerLog.length();
			Program.drop("TXT_2.XML", "<TXT><DATA TXT='Hello world'/></TXT>");
			Program.awaitFile(new File(Program.out, "TXT_2.ok"));
			assertTrue(Program.read(Program.printerLog, mark).contains("TEXT " + String.format("%-32s", "Hello world") + "\n"));
		} finally {
			Program.use(false);
		}
	}

	@Test
	public void receiptDayJournalAndSoldArticlesAreReadBack() throws Exception {
		// Closes the day first, so the day totals checked below hold only this receipt.
		Program.drop("KOM_20.XML", "<KOM><DATA CMD='DNEVNI_IZVESTAJ'/></KOM>");
		Program.awaitFile(new File(Program.out, "KOM_20.ok"));
		Program.drop("ART_20.XML", "<ART><DATA CMD='N' PLU='21' DESC='Sir' VAT='0' BCR='2100' PRC='12050' DEP='1' MES='0'/>"
				+ "<DATA CMD='N' PLU='22' DESC='Vino' VAT='1' BCR='2200' PRC='10000' DEP='1' MES='0'/></ART>");
		Program.awaitFile(new File(Program.out, "ART_20.ok"));
		Program.drop("RAC_20.XML", "<RAC><DATA BCR='21' AMN='1.000' PRC='120.50'/><DATA BCR='22' AMN='2.000' PRC='100.00'/>"
				+ "<DATA PAY='G' AMN='150.00'/></RAC>");
		Program.awaitFile(new File(Program.out, "RAC_20.ok"));
		Program.drop("KOM_21.XML", "<KOM><DATA CMD='STANJE_RACUNA'/></KOM>");
		Program.awaitFile(new File(Program.out, "KOM_21.ok"));
		String bill = Program.read(new File(Program.out, "bill_state.xml"));
		// In hundredths, Sir at 12050 x 1 plus Vino at 10000 x 2 gives 32050, and after 15000 in
		// cash 17050 remains. The remaining amount appears as MEDJUZBIR and the total as RAZLIKA.
		assertTrue(bill, bill.contains("MEDJUZBIR='17050' RAZLIKA='32050' KES='15000' KARTICA='0' CEK='0' BROJ_ARTIKALA='2'"));
		assertTrue(bill, bill.contains("<PLU KOD='22' KOLICINA='2000'>"));
		// the rest by card
		Program.drop("RAC_21.XML", "<RAC><DATA PAY='K' AMN='-1'/></RAC>");
		Program.awaitFile(new File(Program.out, "RAC_21.ok"));
		Program.drop("KOM_22.XML", "<KOM><DATA CMD='STANJE_DNEVNOG_IZVESTAJA'/><DATA CMD='ZURNAL'/><DATA CMD='PRODATI_ARTIKLI'/></KOM>");
		Program.awaitFile(new File(Program.out, "KOM_22.ok"));
		String day = Program.read(new File(Program.out, "z_state.xml"));
		// The VAT sums split the receipt by rate: 12050 at rate 0 for Sir and 20000 at rate 1 for
		// Vino.
		assertTrue(day, day.contains("KES='15000' KARTICA='17050' CEK='0'>\n\t<PS SUMA='12050'>\n\t</PS>\n\t<PS SUMA='20000'>"));
		String journal = Program.read(new File(Program.out, "journal.xml"));
		assertTrue(journal, journal.contains(" PRC='10000' AMN='20000' NOR='2000'/>\n\t<JOURNAL.ELEMENT ID= '2'  TYPE='0' AMN='15000' "));
		assertTrue(journal, journal.contains(" TYPE='1' AMN='17050' "));
		String sold = Program.read(new File(Program.out, "sold_articles.xml"));
		assertTrue(sold, sold.contains("<DATA PLU='22' DESC='Vino' VAT='1' BCR='2200' PRC='10000' DEP='1' MES='0' AMN='2000' FIN='20000'/>"));
		Program.drop("KOM_23.XML", "<KOM><DATA CMD='DNEVNI_IZVESTAJ'/><DATA CMD='FISKALNI_PODACI'/></KOM>");
		Program.awaitFile(new File(Program.out, "KOM_23.ok"));
		String fiscal = Program.read(new File(Program.out, "Fiscal.txt"));
		// The first line holds the two numbers from the device status reply. The totals line comes
		// from the day report made by DNEVNI_IZVESTAJ just before FISKALNI_PODACI in the same
		// document.
		assertTrue(fiscal, fiscal.startsWith("100000001 AB123456\r\n"));
		assertTrue(fiscal, fiscal.contains(" CASH 15000 CARD 17050 CHEQUE 0 VAT 12050 20000 0"));
	}

	@Test
	public void everyCommandWritesItsReply() throws Exception {
		String[] replies = { "bill_state.xml", "register_state.xml", "z_state.xml", "Fiscal.txt", "Vats.txt", "Resets.txt",
				"articles.xml", "journal.xml", "vats.xml", "sold_articles.xml", "daily_1.txt", "user_command_reply.xml" };
		// Reply files are removed first, so each exists check proves that KOM_3 wrote it.
		for (String reply : replies) new File(Program.out, reply).delete();
		long mark = Program.registerLog.length();
		Program.drop("KOM_3.XML", "<KOM><DATA CMD='DNEVNI_IZVESTAJ'/><DATA CMD='PRESEK_STANJA'/>"
				+ "<DATA CMD='PERIODICNI_IZVESTAJ' FROM='010126' TO='311226'/><DATA CMD='OBRISI_SVE_ARTIKLE'/>"
				+ "<DATA CMD='STANJE_RACUNA'/><DATA CMD='STANJE_KASE'/><DATA CMD='STANJE_DNEVNOG_IZVESTAJA'/>"
				+ "<DATA CMD='FISKALNI_PODACI'/><DATA CMD='ARTIKLI'/><DATA CMD='ZURNAL'/><DATA CMD='PORESKE_STOPE'/>"
				+ "<DATA CMD='PRODATI_ARTIKLI'/><DATA CMD='PRIJAVA_KASIRA' CODE='2'/><DATA CMD='PROVERI_FISKALNI_DAN'/>"
				+ "<DATA CMD='PROCITAJ_FISKALNI_DAN' NO='1'/><DATA CMD='REKLAMA' TYPE='1'/>"
				+ "<DATA CMD='DISPLEJ' RED_1='Red jedan' RED_2='Red dva'/>"
				+ "<DATA CMD='USER_COMMAND' COMMAND_BYTE='77'><COMMAND_DATA TXT='AB'/><COMMAND_DATA LENGTH='2' VALUE='258'/></DATA></KOM>");
		assertEquals("", Program.awaitFile(new File(Program.out, "KOM_3.ok")));
		for (String reply : replies)
			assertTrue(reply, new File(Program.out, reply).exists());
		String log = Program.read(Program.registerLog, mark);
		// FRAME 77 41420201 is the user command byte 77, then 'AB' as 4142, then the two-byte
		// value 258 little endian as 0201.
		for (String frame : new String[] { "FRAME 88", "FRAME 89", "FRAME 90", "FRAME 14", "FRAME 44 02", "FRAME 62",
				"FRAME 41 00", "DISPLAY Red jedan", "FRAME 77 41420201" })
			assertTrue(frame, log.contains(frame));
		// OBRISI_SVE_ARTIKLE runs before ARTIKLI in the same document, so the article list read
		// back holds no DATA.
		assertFalse(Program.read(new File(Program.out, "articles.xml")).contains("<DATA"));
		// The device gives rates in hundredths (2000, 1000, 0 and 800), written here as 20.00,
		// 10.00, 0.00 and 8.00.
		assertTrue(Program.read(new File(Program.out, "vats.xml")).contains("<DATA PS0='20.00' PS1='10.00' PS2='0.00' PS3='8.00'"));
		// one DATA BYTE for each of the 128 bytes the device answers, without the command byte
		assertEquals(128, Program.read(new File(Program.out, "user_command_reply.xml")).split("<DATA BYTE").length - 1);
	}

	@Test
	public void errorsEndInErrFilesWithTheirMessage() throws Exception {
		Program.drop("KOM_4.XML", "<KOM><DATA CMD='NEPOZNATO'/></KOM>");
		assertEquals("Nepoznata komanda!", Program.awaitFile(new File(Program.out, "KOM_4.err")));
		// the device answers "not found" for an unknown barcode
		Program.drop("RAC_2.XML", "<RAC><DATA BCR='99999' AMN='1' PRC='1'/></RAC>");
		// Barcode 99999 matches no stored article, and the device's not-found answer is written as
		// ERROR_ARTICLE_NOT_EXISTS.
		assertEquals("ERROR_ARTICLE_NOT_EXISTS", Program.awaitFile(new File(Program.out, "RAC_2.err")));
	}
}
