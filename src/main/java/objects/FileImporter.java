/*
 * Imports fixed-width text files from the input folder and turns them into fiscal printer work.
 * Each public import method follows the same pattern: an optional timeout1 pause, then every line
 * is logged and parsed into static FiscalCommands flags or PluItem queues, and the queued work
 * runs, followed by a success or error report. In finally the queues are cleared, the reader is
 * closed, there is an optional timeout2 pause and the file is deleted. A parse error aborts the
 * rest of the file, but the file is still deleted.
 */
package objects;

import gui.MainFrame;

import app.fiscal.FiscalCommands;
import app.fiscal.PluItem;

import tools.Delays;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;

public class FileImporter {
	/**
	 * Reader shared by all import methods; each import reassigns it and closes it in its own
	 * finally block.
	 */
	private static BufferedReader r;
	public static final void importTextFile(File sf) throws Exception {
		if(Settings.getInstance().useTimeout1)
			Delays.pause(Settings.getInstance().timeout1);
		// Opened before the try, so if FileReader fails the exception reaches the caller
		// unreported and the file is not deleted.
		r = new BufferedReader(new FileReader(sf));
		String line, text = "", fn = sf.getName();
		try {
			// A file of one byte or less is rejected; the error is reported and the finally block
			// still deletes the file.
			if(sf.length() <= 1)
				throw new Exception("File is too small!");
			gui.rightPanels.LogPanel.println("FILE CONTENT START:");
			while ((line = r.readLine()) != null) {
				gui.rightPanels.LogPanel.println(line);
				// readLine strips line terminators, so a newline is appended to keep the printed
				// text's line structure.
				line += '\n';
				text = text + line;
			}
			gui.rightPanels.LogPanel.println("FILE CONTENT END:");
			FiscalCommands.printText(text);
			Delays.reportSuccess(fn);
		}
		catch(final Exception e) {
			Delays.reportError(fn, e);
		}
		finally {
			r.close();
			if(Settings.getInstance().useTimeout2)
				Delays.pause(Settings.getInstance().timeout2);
			sf.delete();
		}
	}
	public static final void importCommandFile(File sf) throws Exception {
		if(Settings.getInstance().useTimeout1)
			Delays.pause(Settings.getInstance().timeout1);
		r = new BufferedReader(new FileReader(sf));
		String line, fn = sf.getName();
		try {
			// Only an empty file is rejected here, so a one-byte command file passes this check,
			// unlike in the other importers.
			if(sf.length() <= 0)
				throw new Exception("File is too small!");
			gui.rightPanels.LogPanel.println("FILE CONTENT START:");
			while ((line = r.readLine()) != null) {
				gui.rightPanels.LogPanel.println(line);
				applyCommand(line); // apply
			}
			gui.rightPanels.LogPanel.println("FILE CONTENT END:");
			// applyCommand only sets pending flags; the flagged actions run once here, after every
			// line has been parsed.
			FiscalCommands.runPendingActions();
			Delays.reportSuccess(fn);
		}
		catch(final Exception e) {
			Delays.reportError(fn, e);
		}
		finally {
			r.close();
			if(Settings.getInstance().useTimeout2)
				Delays.pause(Settings.getInstance().timeout2);
			sf.delete();
		}
	}
	// applies command from one line to fiscal printer
	private static void applyCommand(String line) throws Exception {
		// The first three characters are a decimal command code, e.g. "053..." parses to 53.
		// Shorter lines are skipped, and a non-numeric prefix throws NumberFormatException, which
		// aborts the file.
		if(line.length() < 3)
			return; // assume it's an empty or irrelevant line
		int cmd;
		cmd = Integer.parseInt(line.substring(0, 3));
		switch(cmd) {
			case 100:
				FiscalCommands.pendingDeleteArticles = true;
				break;
			case 51:
				FiscalCommands.pendingDailyReport = true;
				break;
			case 52:
				FiscalCommands.pendingStateReport = true;
				break;
			case 53: {
				// Characters 3-8 and 9-14 are the start and end dates in ddMMyy form. Each time is
				// read from the formatter's calendar right after its parse, and a line shorter
				// than 15 characters throws.
				SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyy");
				dateFormat.parse(line.substring(3, 9));
				FiscalCommands.startTime = dateFormat.getCalendar().getTimeInMillis();
				dateFormat.parse(line.substring(9, 15));
				FiscalCommands.endTime = dateFormat.getCalendar().getTimeInMillis();
				FiscalCommands.pendingPeriodicReport = true;
			} break;
			default:
				throw new Exception("Unknown command.");
		}
	}
	/**
	 * Record lines need at least 41 characters. The letter at index 40 selects the field, and
	 * characters 30-39 hold the value, parsed by Delays.parseDecimal with scale 2; payment items
	 * start with barcode 0.
	 */
	private static void parseRecordLine(String line) throws Exception {
		if(line.length() < 41)
			return; // assume it's an empty or irrelevant line
		PluItem item = new PluItem();
		item.barcode = 0L;
		switch((line.charAt(40))) {
		case 'K': // count item
			item.amount = Delays.parseDecimal(line.substring(30, 40), 2);
			PluItem.paymentQueue.add(item);
			break;
		case 'G': // barcode
			item.barcode = Delays.parseDecimal(line.substring(30, 40), 2);
			PluItem.paymentQueue.add(item);
			break;
		case 'C': // total amount
			item.finalAmount = Delays.parseDecimal(line.substring(30, 40), 2);
			PluItem.paymentQueue.add(item);
			break;
		case 'S': // mark for pricing
			// 'S' lines describe a sold article and go to saleQueue through parseMarkLine instead
			// of to paymentQueue.
			parseMarkLine(line);
			break;
		default:
			throw new Exception("Nepoznata stavka");
		}
	}
	public static final void importRecordFile(File sf) throws Exception {
		if(Settings.getInstance().useTimeout1)
			Delays.pause(Settings.getInstance().timeout1);
		r = new BufferedReader(new FileReader(sf));
		String line, fn = sf.getName();
		try {
			if(sf.length() <= 1)
				throw new Exception("File is too small!");
			gui.rightPanels.LogPanel.println("FILE CONTENT START:");
			while ((line = r.readLine()) != null) {
				gui.rightPanels.LogPanel.println(line);
				parseRecordLine(line);
			}
			gui.rightPanels.LogPanel.println("FILE CONTENT END:");
			// Sales are applied before payments; both queues are cleared in finally whether or not
			// this succeeds.
			PluItem.applySales();
			PluItem.applyPayments();
			Delays.reportSuccess(fn);
		}
		catch(final Exception e) {
			Delays.reportError(fn, e);
		}
		finally {
			PluItem.paymentQueue.removeAllElements();
			PluItem.saleQueue.removeAllElements();
			r.close();
			if(Settings.getInstance().useTimeout2)
				Delays.pause(Settings.getInstance().timeout2);
			sf.delete();
		}
	}
	private static void parseMarkLine(String line) {
		PluItem item = new PluItem();
		// Layout: characters 0-19 are the trimmed barcode, which must parse as a long; 20-29 are
		// the amount at scale 3; 30-39 are the price at scale 2, cast to int.
		item.barcode = Long.parseLong(line.substring(0, 20).trim());
		item.amount = Delays.parseDecimal(line.substring(20, 30), 3);
		item.price = (int)Delays.parseDecimal(line.substring(30, 40), 2);
		PluItem.saleQueue.add(item);
	}
	private static void parseDataLine(String line) throws Exception {
		// Data lines need at least 73 characters, because the operation digit sits at index 72.
		if(line.length() < 73)
			return; // assume it's an empty or irrelevant line
		PluItem pi = new PluItem();
		pi.barcode = Long.parseLong(line.substring(0, 20).trim());
		// Codes below 32000, or any code when MainFrame.PRINTER is set, become PLU numbers and the
		// barcode is set to -1; e.g. 1234 becomes pluNumber 1234.
		if(pi.barcode < 32000 || MainFrame.PRINTER) {
			pi.pluNumber = (int)pi.barcode;
			pi.barcode = -1L;
		}
		// Characters 20-21 are the VAT rate, which must parse as a byte.
		pi.vatRate = Byte.parseByte(line.substring(20, 22).trim());
		// line.substring(22, 32) is item price
		pi.price = (int)Delays.parseDecimal(line.substring(22, 32), 2);
		// line.substring(32, 66) is item description
		pi.description = line.substring(32, 66).trim();
		// Subtracting '0' maps the digit character to its value; any other character, including a
		// space, reaches default and aborts the file.
		switch(line.charAt(72) - '0') {
		case 0: // description line
			PluItem.textQueue.add(pi);
			break;
		case 1: // pricing line
			PluItem.priceQueue.add(pi);
			break;
		case 2: // delete item
			PluItem.deleteQueue.add(pi);
			break;
		default: // ERROR
			throw new Exception("Nepoznata operacija");
		}
	}
	public static final void importDataFile(File sf) throws Exception {
		if(Settings.getInstance().useTimeout1)
			Delays.pause(Settings.getInstance().timeout1);
		r = new BufferedReader(new FileReader(sf));
		String line, fn = sf.getName();
		try {
			if(sf.length() <= 1)
				throw new Exception("File is too small!");
			gui.rightPanels.LogPanel.println("FILE CONTENT START:");
			while ((line = r.readLine()) != null) {
				gui.rightPanels.LogPanel.println(line);
				parseDataLine(line);
			}
			gui.rightPanels.LogPanel.println("FILE CONTENT END:");
			// Deletions and barcode removals run before the text and price uploads, and
			// reapplyPending runs last; all five queues are cleared in finally.
			PluItem.deleteItemBatch();
			PluItem.deleteBarcodes();
			PluItem.uploadTextBatch();
			PluItem.uploadPriceBatch();
			PluItem.reapplyPending();
			Delays.reportSuccess(fn);
		}
		catch(final Exception e) {
			Delays.reportError(fn, e);
		}
		finally {
			PluItem.deleteQueue.removeAllElements();
			PluItem.pendingBarcodeDelete.removeAllElements();
			PluItem.textQueue.removeAllElements();
			PluItem.priceQueue.removeAllElements();
			PluItem.pendingRefresh.removeAllElements();
			r.close();
			if(Settings.getInstance().useTimeout2)
				Delays.pause(Settings.getInstance().timeout2);
			sf.delete();
		}
	}
}
