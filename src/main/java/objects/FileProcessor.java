/*
 * Processes XML files. Each public entry point waits for the optional first timeout, logs the raw
 * file line by line, parses it with the shared DOM factory and walks its DATA elements. Articles
 * and payments fill PluItem queues that are then applied in a fixed batch order, commands raise
 * FiscalCommands flags that runPendingActions performs, and data files send their text straight to
 * the printer. Exceptions inside the try are reported through Delays rather than thrown. The
 * finally block clears the queues used, waits for the optional second timeout and deletes the
 * file.
 */
package objects;

import cashRegister.LittleEndianBuffer;
import app.fiscal.FiscalCommands;
import app.fiscal.PluItem;
import tools.Delays;
import gui.MainFrame;
import gui.rightPanels.LogPanel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FileProcessor {
	/**
	 * One factory, configured once in the static block, builds a new DocumentBuilder for each
	 * file.
	 */
	private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

	static {
		// Incoming files must not pull in external entities or DTDs
		try {
			// If one setFeature throws, the ones after it are skipped, but the XInclude and
			// entity-expansion settings below still apply.
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
		documentBuilderFactory.setXIncludeAware(false);
		documentBuilderFactory.setExpandEntityReferences(false);
	}

	public static final void processArticleFile(File articleXmlFile) {
        
		if(Settings.getInstance().useTimeout1)
			Delays.pause(Settings.getInstance().timeout1);

		String filename = articleXmlFile.getName();

		try {
			// The whole file is parsed and queued before any batch call, so a bad DATA element
			// means no batch runs.
			loadArticles(articleXmlFile);
			PluItem.deleteItemBatch();
			PluItem.deleteBarcodes();
			PluItem.uploadTextBatch();
			PluItem.uploadPriceBatch();
			PluItem.reapplyPending();
			Delays.reportSuccess(filename);
		} catch (Exception e) {
			Delays.reportError(filename, e);
		} finally {
			// The queues are cleared whether or not the batch succeeded, so entries do not carry
			// over to the next file.
			PluItem.deleteQueue.removeAllElements();
			PluItem.pendingBarcodeDelete.removeAllElements();
			PluItem.textQueue.removeAllElements();
			PluItem.priceQueue.removeAllElements();
			PluItem.pendingRefresh.removeAllElements();
			
			if(Settings.getInstance().useTimeout2)
				Delays.pause(Settings.getInstance().timeout2);
			articleXmlFile.delete();
		}
	}

	public static final void processPaymentFile(File paymentXmlFile) {
        
		if(Settings.getInstance().useTimeout1)
			Delays.pause(Settings.getInstance().timeout1);

		String filename = paymentXmlFile.getName();

		try {
			loadPayments(paymentXmlFile);
			// Sales are applied before payments, whatever order the elements had in the file.
			PluItem.applySales();
			PluItem.applyPayments();
			Delays.reportSuccess(filename);
		} catch (Exception e) {
			Delays.reportError(filename, e);
		} finally {
			PluItem.paymentQueue.removeAllElements();
			PluItem.saleQueue.removeAllElements();
			
			if(Settings.getInstance().useTimeout2)
				Delays.pause(Settings.getInstance().timeout2);
			paymentXmlFile.delete();
		}
	}

	public static final void processCommandFile(File commandXmlFile) {
        
		if(Settings.getInstance().useTimeout1)
			Delays.pause(Settings.getInstance().timeout1);

		String filename = commandXmlFile.getName();

		try {
			executeCommands(commandXmlFile);
			// This runs only if every DATA element was a known command.
			FiscalCommands.runPendingActions();
			Delays.reportSuccess(filename);
		} catch (Exception e) {
			Delays.reportError(filename, e);
		} finally {
			if(Settings.getInstance().useTimeout2)
				Delays.pause(Settings.getInstance().timeout2);
			commandXmlFile.delete();
		}
	}

	public static final void processDataFile(File commandXmlFile) {
        
		if(Settings.getInstance().useTimeout1)
			Delays.pause(Settings.getInstance().timeout1);

		String filename = commandXmlFile.getName();

		try {
			executeTextCommands(commandXmlFile);
			Delays.reportSuccess(filename);
		} catch (Exception e) {
			Delays.reportError(filename, e);
		} finally {
			if(Settings.getInstance().useTimeout2)
				Delays.pause(Settings.getInstance().timeout2);
			commandXmlFile.delete();
		}
	}

	/**
	 * Each DATA element's TXT is printed as its own block in document order. An absent or empty
	 * TXT throws, and the elements before it have already been printed.
	 */
	private static void executeTextCommands(File xmlFile) throws Exception { 
		BufferedReader reader = new BufferedReader(new FileReader(xmlFile));
		String line = null;

		try {
			LogPanel.println("FILE CONTENT START:");
			// This first pass only logs the raw text; the file is then opened again for DOM
			// parsing.
			while ((line = reader.readLine()) != null) {
				LogPanel.println(line);
			}
			LogPanel.println("FILE CONTENT END:");
		} finally {
			reader.close();
		}          

		Document document = documentBuilderFactory.newDocumentBuilder().parse(xmlFile);  
		Element rootElement = document.getDocumentElement();    
		// getElementsByTagName returns DATA elements at any depth below the root, in document
		// order.
		NodeList dataNodes = rootElement.getElementsByTagName("DATA");
		int N = dataNodes.getLength();

		for (int i = 0; i < N; i++) {
			Element element = (Element) dataNodes.item(i);

			String txt = element.getAttribute("TXT");

			if(txt == null || txt.equals(""))
				throw new Exception("Nepoznata komanda!");

			FiscalCommands.printText(txt);
		}
	}

	private static final void loadArticles(File xmlFile) throws IOException,
	ParserConfigurationException, SAXException {
		BufferedReader reader = new BufferedReader(new FileReader(xmlFile));
		String line = null;

		try {
			LogPanel.println("FILE CONTENT START:");
			while ((line = reader.readLine()) != null) {
				LogPanel.println(line);
			}
			LogPanel.println("FILE CONTENT END:");
		} finally {
			reader.close();
		}          

		Document document = documentBuilderFactory.newDocumentBuilder().parse(xmlFile);  
		Element rootElement = document.getDocumentElement();    
		NodeList dataNodes = rootElement.getElementsByTagName("DATA");
		int N = dataNodes.getLength();

		PluItem pluItem = null;
		Element element = null;
		String cmd = null;
		// The queues are emptied first, so only this file's elements are batched; pendingRefresh
		// is left as it is.
		PluItem.textQueue.removeAllElements();
		PluItem.priceQueue.removeAllElements();
		PluItem.deleteQueue.removeAllElements();
		PluItem.pendingBarcodeDelete.removeAllElements();
		
		for (int i = 0; i < N; i++) {
			element = (Element) dataNodes.item(i);

			pluItem = new PluItem();
			// getAttribute yields an empty string for an absent attribute, so a missing numeric
			// attribute throws NumberFormatException and aborts the file.
			pluItem.pluNumber = Integer.parseInt(element.getAttribute("PLU"));
			pluItem.description = element.getAttribute("DESC");
			pluItem.vatRate = Byte.parseByte(element.getAttribute("VAT"));
			// In printer mode, barcode and department are not read and keep whatever the new
			// PluItem holds.
			if(MainFrame.PRINTER == false)
				pluItem.barcode = Long.parseLong(element.getAttribute("BCR"));
			// Unlike the CSV import, PRC is read as a plain integer and not passed through
			// parseDecimal.
			pluItem.price = Integer.parseInt(element.getAttribute("PRC"));
			if(MainFrame.PRINTER == false)
				pluItem.departmentCode = Byte.parseByte(element.getAttribute("DEP"));
			pluItem.measureCode = Byte.parseByte(element.getAttribute("MES"));

			// An empty CMD or N queues a text upload, D a deletion and P a price change; any other
			// value adds the item to no queue.
			cmd = element.getAttribute("CMD");
			if (cmd == null) {
				PluItem.textQueue.add(pluItem);                                         
			}
			if (cmd.equals("")) {
				PluItem.textQueue.add(pluItem);                                         
			}
			if (cmd.equals("N")) {
				PluItem.textQueue.add(pluItem);                                         
			}
			if (cmd.equals("D")) {
				PluItem.deleteQueue.add(pluItem);                               
			}
			if (cmd.equals("P")) {
				PluItem.priceQueue.add(pluItem);                                
			}
		}
	}

	private static void loadPayments(File xmlFile) throws IOException,
	ParserConfigurationException, SAXException {
		BufferedReader reader = new BufferedReader(new FileReader(xmlFile));
		String line = null;

		try {
			LogPanel.println("FILE CONTENT START:");
			while ((line = reader.readLine()) != null) {
				LogPanel.println(line);
			}
			LogPanel.println("FILE CONTENT END:");
		} finally {
			reader.close();
		}           

		Document document = documentBuilderFactory.newDocumentBuilder().parse(xmlFile);    
		Element rootElement = document.getDocumentElement();    
		NodeList dataNodes = rootElement.getElementsByTagName("DATA");
		int N = dataNodes.getLength();

		PluItem pluItem = null;
		Element element = null;
		String payCode = null;
		PluItem.saleQueue.removeAllElements();
		PluItem.paymentQueue.removeAllElements();
		
		for (int i = 0; i < N; i++) {
			element = (Element) dataNodes.item(i);

			pluItem = new PluItem();
			pluItem.barcode = 0;

			payCode = element.getAttribute("PAY");
			// Elements without PAY are sales: BCR is a plain integer, AMN has 3 decimals and PRC
			// has 2.
			if(payCode == null || payCode.equals("")) {
				pluItem.barcode = Long.parseLong(element.getAttribute("BCR"));
				pluItem.amount  = Delays.parseDecimal(element.getAttribute("AMN"), 3);
				pluItem.price   = (int) Delays.parseDecimal(element.getAttribute("PRC"), 2);			   
				PluItem.saleQueue.add(pluItem);
				continue;
			}

			// Payment codes G, K and C put AMN into barcode, amount and finalAmount, the fields
			// the CSV payment line fills in order. An unknown code still queues an item with
			// barcode 0.
			if(payCode.equals("G")) {
				pluItem.barcode = Delays.parseDecimal(element.getAttribute("AMN"), 2);
			}
			if(payCode.equals("C")) {
				pluItem.finalAmount   = Delays.parseDecimal(element.getAttribute("AMN"), 2);
			}				
			if(payCode.equals("K")) {
				pluItem.amount = Delays.parseDecimal(element.getAttribute("AMN"), 2);
			}

			PluItem.paymentQueue.add(pluItem);					
		}
	}

	/**
	 * Package-private. It translates each DATA element's CMD into FiscalCommands flags and
	 * arguments without performing anything; processCommandFile calls runPendingActions
	 * afterwards.
	 */
	static void executeCommands(File xmlFile) throws Exception { 
		BufferedReader reader = new BufferedReader(new FileReader(xmlFile));
		String line = null;

		try {
			LogPanel.println("FILE CONTENT START:");
			while ((line = reader.readLine()) != null) {
				LogPanel.println(line);
			}
			LogPanel.println("FILE CONTENT END:");
		} finally {
			reader.close();
		}             

		Document document = documentBuilderFactory.newDocumentBuilder().parse(xmlFile);    
		Element rootElement = document.getDocumentElement();    
		NodeList dataNodes = rootElement.getElementsByTagName("DATA");
		int N = dataNodes.getLength();

		Element element = null;
		String command = null;

		for (int i = 0; i < N; i++) {
			element = (Element) dataNodes.item(i);
			command = element.getAttribute("CMD");
			// An empty or unknown CMD throws, but flags set by earlier elements are not reset
			// here.
			if(command == null || command.equals(""))
				throw new Exception("Nepoznata komanda!");
			else if(command.equals("DNEVNI_IZVESTAJ")) {
				FiscalCommands.pendingDailyReport = true;
			} else if(command.equals("PRESEK_STANJA")) {
				FiscalCommands.pendingStateReport = true;
			} else if(command.equals("PERIODICNI_IZVESTAJ")) {
				// FROM and TO use the same ddMMyy form as CSV command 100, and each time is read
				// from the formatter's calendar after its parse.
				final SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
				sdf.parse(element.getAttribute("FROM"));
				FiscalCommands.startTime = sdf.getCalendar().getTimeInMillis();
				sdf.parse(element.getAttribute("TO"));
				FiscalCommands.endTime = sdf.getCalendar().getTimeInMillis();
				FiscalCommands.pendingPeriodicReport = true;
			} else if(command.equals("OBRISI_SVE_ARTIKLE")) {
				FiscalCommands.pendingDeleteArticles = true;
			} else if(command.equals("STANJE_RACUNA")) {
				FiscalCommands.pendingBillState = true;
			} else if(command.equals("STANJE_KASE")) {
				FiscalCommands.pendingRegisterState = true;
			} else if(command.equals("STANJE_DNEVNOG_IZVESTAJA")) {
				FiscalCommands.pendingDailyState = true;
			} else if(command.equals("FISKALNI_PODACI")) {
				FiscalCommands.pendingFiscalReports = true;
			} else if(command.equals("ARTIKLI")) {
				FiscalCommands.pendingArticles = true;
			} else if(command.equals("ZURNAL")) {
				FiscalCommands.pendingJournal = true;
			} else if(command.equals("PORESKE_STOPE")) {
				FiscalCommands.pendingVats = true;
			} else if(command.equals("PRODATI_ARTIKLI")) {
				FiscalCommands.pendingSoldArticles = true;
			} else if(command.equals("PRIJAVA_KASIRA")) {
				// CODE, NO and TYPE must be integers; a missing attribute is an empty string and
				// throws.
				FiscalCommands.cashierCode = Integer.parseInt(element.getAttribute("CODE"));
				FiscalCommands.pendingCashierLogin = true;
			} else if(command.equals("PROVERI_FISKALNI_DAN")) {
				FiscalCommands.pendingCheckFiscalDay = true;
			} else if(command.equals("PROCITAJ_FISKALNI_DAN")) {
				FiscalCommands.fiscalDayNumber = Integer.parseInt(element.getAttribute("NO"));
				FiscalCommands.pendingFiscalDay = true;
			} else if(command.equals("REKLAMA")) {
				FiscalCommands.advertisementType = Integer.parseInt(element.getAttribute("TYPE"));
				FiscalCommands.pendingAdvertisement = true;
			} else if(command.equals("DISPLEJ")) {
				// A missing RED_1 or RED_2 becomes an empty line.
				FiscalCommands.lineOne = element.getAttribute("RED_1");
				FiscalCommands.lineTwo = element.getAttribute("RED_2");
				FiscalCommands.pendingTwoLines = true;
			} else if (command.equals("USER_COMMAND")) {
				final int commandByte = Integer.parseInt(element.getAttribute("COMMAND_BYTE"));

				// The buffer is a shared static, so resetWritePos and setCommand are called before
				// any COMMAND_DATA is appended.
				LittleEndianBuffer.userCommandBuffer.resetWritePos();
				LittleEndianBuffer.userCommandBuffer.setCommand(commandByte);

				final NodeList list = element.getElementsByTagName("COMMAND_DATA");
				Element subElement;
				int length;
				long value;
				for (int j = 0; j < list.getLength(); j++) {
					subElement = (Element) list.item(j);
					// COMMAND_DATA children are written in document order. One with a TXT
					// attribute, even an empty one, is written as text; any other writes VALUE
					// with writeLongBytes over LENGTH bytes.
					if (subElement.hasAttribute("TXT")) {
						Delays.writeText(subElement.getAttribute("TXT"),
								LittleEndianBuffer.userCommandBuffer);
					} else {
						length = Integer.parseInt(subElement.getAttribute("LENGTH"));
						value = Long.parseLong(subElement.getAttribute("VALUE"));
						LittleEndianBuffer.userCommandBuffer.writeLongBytes(value, length);
					}
				}

				// The flag is raised only after the whole buffer has been written.
				FiscalCommands.pendingUserCommand = true;
			} else
				throw new Exception("Nepoznata komanda!");			
		}        
	}
}
