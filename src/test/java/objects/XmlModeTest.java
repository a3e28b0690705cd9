package objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import main.Program;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 12: XML mode, ART, RAC, KOM and TXT files. */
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
		new File(Program.out, "articles.xml").delete();
		Program.drop("KOM_2.XML", "<KOM><DATA CMD='ARTIKLI'/></KOM>");
		Program.awaitFile(new File(Program.out, "KOM_2.ok"));
		String articles = Program.read(new File(Program.out, "articles.xml"));
		assertTrue(articles, articles.contains("<DATA PLU='1' DESC='Hleb' VAT='0' BCR='1001' PRC='5000' DEP='1' MES='0'/>\n"
				+ "\t<DATA PLU='2' DESC='Mleko &amp; so' VAT='1' BCR='1002' PRC='12050' DEP='2' MES='1'/>"));
	}

	@Test
	public void receiptSendsSalesAndPayments() throws Exception {
		long mark = Program.registerLog.length();
		Program.drop("RAC_1.XML", "<RAC><DATA BCR='7' AMN='2.000' PRC='50.00'/><DATA PAY='G' AMN='100,50'/></RAC>");
		Program.awaitFile(new File(Program.out, "RAC_1.ok"));
		String log = Program.read(Program.registerLog, mark);
		assertTrue(log, log.contains("FRAME 11 0700000088130000\n"));
		assertTrue(log, log.contains("PAYMENT 7 2000\n"));
		assertTrue(log, log.contains("CASH 0 10050\n"));
	}

	@Test
	public void textIsPaddedToTheDeviceLine() throws Exception {
		long mark = Program.registerLog.length();
		Program.drop("TXT_1.XML", "<TXT><DATA TXT='Hello world'/></TXT>");
		Program.awaitFile(new File(Program.out, "TXT_1.ok"));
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
	public void everyCommandWritesItsReply() throws Exception {
		String[] replies = { "bill_state.xml", "register_state.xml", "z_state.xml", "Fiscal.txt", "Vats.txt", "Resets.txt",
				"articles.xml", "journal.xml", "vats.xml", "sold_articles.xml", "daily_3.txt", "user_command_reply.xml" };
		for (String reply : replies) new File(Program.out, reply).delete();
		long mark = Program.registerLog.length();
		Program.drop("KOM_3.XML", "<KOM><DATA CMD='DNEVNI_IZVESTAJ'/><DATA CMD='PRESEK_STANJA'/>"
				+ "<DATA CMD='PERIODICNI_IZVESTAJ' FROM='010126' TO='311226'/><DATA CMD='OBRISI_SVE_ARTIKLE'/>"
				+ "<DATA CMD='STANJE_RACUNA'/><DATA CMD='STANJE_KASE'/><DATA CMD='STANJE_DNEVNOG_IZVESTAJA'/>"
				+ "<DATA CMD='FISKALNI_PODACI'/><DATA CMD='ARTIKLI'/><DATA CMD='ZURNAL'/><DATA CMD='PORESKE_STOPE'/>"
				+ "<DATA CMD='PRODATI_ARTIKLI'/><DATA CMD='PRIJAVA_KASIRA' CODE='2'/><DATA CMD='PROVERI_FISKALNI_DAN'/>"
				+ "<DATA CMD='PROCITAJ_FISKALNI_DAN' NO='3'/><DATA CMD='REKLAMA' TYPE='1'/>"
				+ "<DATA CMD='DISPLEJ' RED_1='Red jedan' RED_2='Red dva'/>"
				+ "<DATA CMD='USER_COMMAND' COMMAND_BYTE='77'><COMMAND_DATA TXT='AB'/><COMMAND_DATA LENGTH='2' VALUE='258'/></DATA></KOM>");
		assertEquals("", Program.awaitFile(new File(Program.out, "KOM_3.ok")));
		for (String reply : replies)
			assertTrue(reply, new File(Program.out, reply).exists());
		String log = Program.read(Program.registerLog, mark);
		for (String frame : new String[] { "FRAME 88", "FRAME 89", "FRAME 90", "FRAME 14", "FRAME 44 02", "FRAME 62",
				"FRAME 41 00", "DISPLAY Red jedan", "FRAME 77 41420201" })
			assertTrue(frame, log.contains(frame));
		assertTrue(Program.read(new File(Program.out, "vats.xml")).contains("<DATA PS0='20.00' PS1='10.00' PS2='0.00' PS3='8.00'"));
	}

	@Test
	public void errorsEndInErrFilesWithTheirMessage() throws Exception {
		Program.drop("KOM_4.XML", "<KOM><DATA CMD='NEPOZNATO'/></KOM>");
		assertEquals("Nepoznata komanda!", Program.awaitFile(new File(Program.out, "KOM_4.err")));
		// the device answers "not found" for an unknown barcode
		Program.drop("RAC_2.XML", "<RAC><DATA BCR='99999' AMN='1' PRC='1'/></RAC>");
		assertEquals("ERROR_ARTICLE_NOT_EXISTS", Program.awaitFile(new File(Program.out, "RAC_2.err")));
	}
}
