/*
 * Runs one command per call, taken from a small input file, against the cash register, and reports
 * the outcome through result files. processInput reads and deletes the command file, dispatches on
 * its first character, and always finishes with FiscalCommands.runPendingActions, which carries
 * out the report and delete flags that some commands only set. Articles parsed from XML stay in
 * PluItem.cache between commands: receipts upload a cached article just before its first sale, and
 * sendArticlesToPrinter sends the whole cache, after which command 8 clears it. writeOk and
 * writeError put "0" or "1" into MainOut.dat, with optional pauses before old files are deleted.
 */
package transfer;

import app.fiscal.FiscalCommands;
import app.fiscal.PluItem;
import app.fiscal.TotalsCommands;

import tools.Delays;

import xml.XmlWriter;

import cashRegister.CommandsErrors;
import cashRegister.LittleEndianBuffer;

import gui.MainFrame;

import objects.Settings;

import util.comPort.SerialPortManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ListIterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FileExchange
{
	/**Command input file*/
	public static File mainInFile = new File(Settings.getInstance().folderIn, "MainIn.dat");

	/**Result file: "0" on success, "1" on error*/
	public static File mainOutFile = new File(Settings.getInstance().folderOut, "MainOut.dat");

	/**Filled with error message if error occured*/
	public static File errorFile = new File(Settings.getInstance().folderOut, "Greska.dat");

	/**Input file for Articles (PLUs)*/
	public static File articlesFile = new File(Settings.getInstance().folderIn, "Artikli.xml");

	/**Output file with the articles read from the cash register*/
	public static File articlesReadFile = new File(Settings.getInstance().folderOut, "ArtikliRead.xml");

	/**Input file for Receit*/
	public static File receiptFile = new File(Settings.getInstance().folderIn, "ArtRacun.xml");

	/**input file for Payments*/
	public static File paymentsFile = new File(Settings.getInstance().folderIn, "Placanja.xml");

	/**
	 * Holds up to 128 bytes of the latest command file, and configurePort reads its characters at
	 * fixed offsets.
	 */
	private static byte[] input;

	/**Writes error message and error no.1*/
	public static final void writeError(Exception e)
	{
		OutputStream fos = null;
		try
		{
			// The optional timeout3 pause comes before an existing result file is deleted and a
			// new one is created.
			if(mainOutFile.exists())
			{
				if(Settings.getInstance().useTimeout3)
					Delays.pause(Settings.getInstance().timeout3);
				mainOutFile.delete();
			}
			fos = new FileOutputStream(mainOutFile);
			// "1" marks failure, and the message goes to errorFile; String.valueOf writes "null"
			// when the exception has no message.
			fos.write("1".getBytes());
			fos.close();
			if(errorFile.exists())
			{
				if(Settings.getInstance().useTimeout3)
					Delays.pause(Settings.getInstance().timeout3);
				errorFile.delete();
			}
			fos = new FileOutputStream(errorFile);
			fos.write(String.valueOf(e.getMessage()).getBytes());
			fos.close();
		}
		catch(Exception ee)
		{
			// errors while reporting are ignored
		}
		finally
		{
			try
			{
				// Covers the case where a write threw before the explicit close was reached.
				if(fos != null)
					fos.close();
			}
			catch(IOException eee)
			{
			}
		}
	}

	/**Writes error no.0*/
	public static final void writeOk()
	{
		OutputStream fos = null;
		try
		{
			if(mainOutFile.exists())
			{
				if(Settings.getInstance().useTimeout3)
					Delays.pause(Settings.getInstance().timeout3);
				mainOutFile.delete();
			}
			fos = new FileOutputStream(mainOutFile);
			// "0" marks success, and any old error file is removed so it cannot be read as part of
			// this result.
			fos.write("0".getBytes());
			fos.close();
			if(errorFile.exists())
			{
				if(Settings.getInstance().useTimeout3)
					Delays.pause(Settings.getInstance().timeout3);
				errorFile.delete();
			}
		}
		catch(Exception e)
		{
			// errors while reporting are ignored
		}
		finally
		{
			try
			{
				if(fos != null)
					fos.close();
			}
			catch(IOException e)
			{
			}
		}
	}

	/**Reads the command file and runs the command*/
	public static final void processInput() throws IOException, ParseException, ParserConfigurationException, SAXException
	{
		if(Settings.getInstance().useTimeout1)
			Delays.pause(Settings.getInstance().timeout1);
		// Reading stops at end of file or once 128 bytes are filled, because read with zero length
		// returns 0; longer files are cut off.
		input = new byte[128];
		InputStream is = new FileInputStream(mainInFile);
		int read = 0;
		int off = 0;
		try
		{
			while((read = is.read(input, off, input.length - off)) > 0)
			{
				off += read;
			}
		}
		finally
		{
			is.close();
		}
		if(Settings.getInstance().useTimeout2)
			Delays.pause(Settings.getInstance().timeout2);
		// The command file is deleted only after it has been read, with the optional timeout2
		// pause first.
		mainInFile.delete();
		try
		{
			// The first character minus '0' selects the case: digits give 0 to 9, '@' gives 16,
			// 'A' 17 and 'B' 18. Any other code does nothing, but pending actions still run.
			switch(input[0] - '0')
			{
			case 0:
				configurePort();
				break;
			case 1:
				loadArticles();
				break;
			case 2:
				loadReceipt();
				loadPayments();
				break;
			case 3:
				// Cases 3, 4, 7, '@' and 'A' only set flags; the work happens in runPendingActions
				// in the finally block, which runs even if a case throws.
				FiscalCommands.pendingDailyReport = true;
				break;
			case 4:
				FiscalCommands.pendingStateReport = true;
				break;
			case 5:
				loadPayments();
				break;
			case 6:
				TotalsCommands.clearTotals();
				break;
			case 7:
				FiscalCommands.pendingDeleteArticles = true;
				break;
			case 8:
				sendArticlesToPrinter();
				// Clearing the cache stops later receipts from uploading these articles again.
				PluItem.cache.clear();
				break;
			case 9:
				System.exit(0);
				break;
			case 'B' - '0':
				writeArticlesXml();
				break;
			case '@' - '0':
				FiscalCommands.pendingResetError = true;
				break;
			case 'A' - '0':
				// Characters 2 to 7 hold the start date and 9 to 14 the end date, each as ddMMyy;
				// both become milliseconds through the formatter's calendar after parsing.
				String time = new String(input, 0, off);
				SimpleDateFormat format = new SimpleDateFormat("ddMMyy");
				format.parse(time.substring(2, 8));
				FiscalCommands.startTime = format.getCalendar().getTimeInMillis();
				format.parse(time.substring(9, 15));
				FiscalCommands.endTime = format.getCalendar().getTimeInMillis();
				FiscalCommands.pendingPeriodicReport = true;
				break;
			}
		}
		finally
		{
			FiscalCommands.runPendingActions();
		}
	}

	/**Write articles stored in cash register to xml file*/
	public static final void writeArticlesXml() throws IOException
	{
		// Fills PluItem.items from the register before the XML is written.
		PluItem.readAllItems();
		if(Settings.getInstance().useTimeout2)
			Delays.pause(Settings.getInstance().timeout2);
		if(articlesReadFile.exists())
			articlesReadFile.delete();
		// The XML is written as UTF-8, and any older output file is deleted first.
		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(articlesReadFile), "UTF-8");
		XmlWriter dh = new XmlWriter(osw);
		try
		{
			PluItem item;
			int size = PluItem.items.size();
			dh.writeLine("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
			dh.writeLine("<!DOCTYPE Artikli SYSTEM 'ArtikliRead.dtd'>");
			dh.writeLine("<ArtikliRead>");
			for(int i = 0; i < size; i++)
			{
				item = (PluItem) PluItem.items.get(i);
				// Empty slots in the item list produce no element.
				if(item == null)
					continue;
				if(dh == null)
					return;
				dh.indent();
				dh.write("<Plu");
				// Only the description is escaped; price and amount are written with two decimals,
				// and the barcode is the element text.
				dh.write(" Desc='" + XmlWriter.escape(item.description) + "'");
				dh.write(" Vat='" + item.vatRate + "'");
				dh.write(" Price='" + Delays.formatDecimal(item.price, 2) + "'");
				dh.write(" Dep='" + item.departmentCode + "'");
				dh.write(" Mes='" + item.measureCode + "'");
				dh.write(" amount='" + Delays.formatDecimal(item.amount, 2) + "'");
				dh.write(">" + item.barcode);
				dh.writeLine("</Plu>");
				dh.unindent();
			}
			dh.writeLine("</ArtikliRead>");
		}
		finally
		{
			// Closing the writer also closes the file stream beneath it.
			if(osw != null)
				osw.close();
		}
	}

	/**Upload articles to cash register*/
	public static final void sendArticlesToPrinter()
	{
		// Articles are packed into frames of at most 512 bytes, each frame starting with command
		// 12.
		LittleEndianBuffer buffer = LittleEndianBuffer.longFrameBuffer;
		SerialPortManager manager = SerialPortManager.getInstance();
		// Iterates over a copy of the cache values, so one ListIterator can step back across
		// frames.
		for(ListIterator it = new ArrayList(PluItem.cache.values()).listIterator(); it.hasNext();)
		{
			buffer.resetWritePos();
			buffer.setCommand(12);
			// A new record is started only while more than 30 bytes remain below the 512 limit.
			while(buffer.getWritePos() + 30 < 512 && it.hasNext())
			{
				PluItem item = (PluItem) it.next();
				int len = item.description.length();
				// The check uses the full description length, before the cut to 34 characters. A
				// record that does not fit is pushed back with previous() so it begins the next
				// frame. An empty cache sends no frame.
				if(buffer.getWritePos() + 30 + len >= 512)
				{
					// not sent yet: it starts the next frame
					it.previous();
					break;
				}
				if(len > 34)
					len = 34;
				// record length: fixed fields plus description
				if(MainFrame.PRINTER == false)
					buffer.writeByte((len + 18));
				else
					buffer.writeByte((len + 9));
				buffer.writeInt(item.pluNumber);
				if(MainFrame.PRINTER == false)
					buffer.writeLong(item.barcode);
				Delays.writeText(item.description.substring(0, len), buffer);
				if(MainFrame.PRINTER == false)
					buffer.writeByte(item.departmentCode);
				// The measure code goes in the high nibble and the VAT index in the low nibble:
				// measure 2 and VAT 3 give 0x23, and bits above 15 are lost.
				buffer.writeByte(((item.measureCode & 0xF) << 4) | (item.vatRate & 0xF));
				buffer.writeInt(item.price);
			}
			manager.sendFrame(buffer);
			// One reply is read per frame, and a nonzero status is recorded only when the reply's
			// command is not 12.
			LittleEndianBuffer recf = manager.receiveFrame();
			int status = recf.getBuffer()[0] & 0xff;
			if(12 != recf.getCommand())
				if(status != 0)
					CommandsErrors.instanceMain.setError(status);
		}
	}

	/**Sends the payments from the payments file*/
	private static void loadPayments() throws IOException, ParserConfigurationException, SAXException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// External entities are switched off before the payments file is parsed.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(paymentsFile);
		Element el = doc.getDocumentElement();
		NodeList list = el.getElementsByTagName("Vrsta");
		int len = list.getLength();
		Element plu;
		long value;
		int payNo;
		int payType;
		for(int i = 0; i < len; i++)
		{
			plu = (Element) list.item(i);
			// Amounts are parsed with two decimals, and the element text is a 1-based payment
			// number.
			value = Delays.parseDecimal(plu.getAttribute("kol"), 2);
			payNo = Integer.parseInt(plu.getTextContent()) - 1;
			// payment types 1 and 2 are swapped
			payType = payNo;
			if(payNo == 1)
				payType = 2;
			if(payNo == 2)
				payType = 1;
			TotalsCommands.pay(payType, value);
		}
		// send the counter value as payment type 0, failures are ignored
		try
		{
			// The subtotal read back from the register is paid as type 0 after the listed
			// payments.
			TotalsCommands.pay(0, TotalsCommands.readSubtotal());
		}
		catch(Exception e)
		{
		}
	}

	/**Sends the items from the receipt file*/
	private static void loadReceipt() throws IOException, ParserConfigurationException, SAXException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(receiptFile);
		Element el = doc.getDocumentElement();
		NodeList list = el.getElementsByTagName("Plu");
		int len = list.getLength();
		long no;
		PluItem item;
		for(int i = 0; i < len; i++)
		{
			el = (Element) list.item(i);
			// The quantity is parsed with three decimals and then cast to int for sellItem.
			long kol = Delays.parseDecimal(el.getAttribute("kol"), 3);
			no = Long.parseLong(el.getTextContent());
			// A cached article is uploaded just before its first sale and removed, so it is
			// uploaded only once; the sale is sent whether or not the article was cached.
			item = (PluItem) PluItem.cache.get(no);
			if(item != null)
			{
				item.uploadItem();
				PluItem.cache.remove(no);
			}
			TotalsCommands.sellItem(no, (int) kol, false);
		}
	}

	/**Load articles into cache map*/
	private static void loadArticles() throws IOException, ParserConfigurationException, SAXException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(articlesFile);
		Element el = doc.getDocumentElement();
		NodeList list = el.getElementsByTagName("Plu");
		int len = list.getLength();
		Element plu;
		PluItem item;
		// The cache is emptied first so it holds only this file's articles, keyed by barcode; a
		// repeated barcode keeps the last entry.
		PluItem.cache.clear();
		for(int i = 0; i < len; i++)
		{
			plu = (Element) list.item(i);
			item = new PluItem();
			item.description = plu.getAttribute("Des");
			item.vatRate = Byte.parseByte(plu.getAttribute("Vat"));
			// Price is kept in hundredths.
			item.price = (int) Delays.parseDecimal(plu.getAttribute("Price"), 2);
			item.departmentCode = Byte.parseByte(plu.getAttribute("Dep"));
			item.measureCode = Byte.parseByte(plu.getAttribute("Mes"));
			item.barcode = Long.parseLong(plu.getTextContent());
			PluItem.cache.put(item.barcode, item);
		}
	}

	private static void configurePort()
	{
		// Character 2 is the port digit and character 4 the speed code; a port digit of 0 or below
		// is rejected.
		if(input[2] - '0' <= 0)
			throw CommandsErrors.throwError(CommandsErrors.VALUE_NOT_CORRECT);
		// Port digit 3, for example, gives "COM3".
		SerialPortManager.portName = new StringBuilder("COM").append(input[2] - '0').toString();
		switch (input[4] - '0')
		{
		case 1:
			SerialPortManager.baudRate = 9600;
			break;
		case 2:
			SerialPortManager.baudRate = 19200;
			break;
		case 3:
			SerialPortManager.baudRate = 38400;
			break;
		case 4:
			SerialPortManager.baudRate = 57600;
			break;
		// Codes 1 to 4 map to the listed speeds; any other code, or a short file's zero byte,
		// gives 115200.
		default:
			SerialPortManager.baudRate = 115200;
		}
		// The port is reopened at the new speed.
		SerialPortManager.getInstance().initPort(SerialPortManager.baudRate);
	}
}
