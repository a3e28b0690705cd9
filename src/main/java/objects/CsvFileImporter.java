/*
 * Imports comma-separated files into the fiscal layer. Each public method waits for the optional
 * first timeout, opens the file into the shared reader, logs every line and turns lines into
 * printed text, pending command flags or PluItem queue entries; only after the last line does one
 * batch call on FiscalCommands or PluItem act on them. The result is reported through Delays. A
 * finally block then clears any queues the method filled, closes the reader, waits for the
 * optional second timeout and deletes the file, whether the import succeeded or failed.
 */
package objects;

import app.fiscal.FiscalCommands;
import app.fiscal.PluItem;
import tools.Delays;
import gui.rightPanels.LogPanel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CsvFileImporter {
	/**
	 * Each import method assigns a fresh reader here and closes it in its own finally block.
	 */
	private static BufferedReader currentReader;

	public final static void readFileContent(File file) {
		// The outer try sees only what escapes the inner one, such as a file that cannot be opened
		// or a failing close, and rethrows it unchecked. When opening fails, the inner finally is
		// never reached, so the file is neither reported nor deleted. The other import methods
		// share this shape.
		try {
			if(Settings.getInstance().useTimeout1)
				Delays.pause(Settings.getInstance().timeout1);

			String contentLine;
			String content = "";
			String filename = null;

			currentReader = new BufferedReader(new FileReader(file));
			filename = file.getName();

			try {
				// Zero- and one-byte files are rejected before reading; the error is reported and
				// the file is still deleted.
				if(file.length() <= 1)
					throw new Exception("File is too small!");

				LogPanel.println("FILE CONTENT START:");
				while ((contentLine = currentReader.readLine()) != null) {
					LogPanel.println(contentLine);
					// readLine drops the original line ending, so lines a and b become "a\nb\n".
					content += contentLine;
					content += '\n';
				}

				LogPanel.println("FILE CONTENT END:");
				FiscalCommands.printText(content);
				Delays.reportSuccess(filename);
			} catch (Exception e) {
				Delays.reportError(filename, e);
			} finally {
				currentReader.close();
				if(Settings.getInstance().useTimeout2)
					Delays.pause(Settings.getInstance().timeout2);
				file.delete();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Lines only raise pending flags, and runPendingActions performs them once after the last
	 * line, so a line that throws stops the file before any of its commands run.
	 */
	public final static void processCommandLines(File file) {
		try {
			if(Settings.getInstance().useTimeout1)
				Delays.pause(Settings.getInstance().timeout1);

			String contentLine;
			String filename = null;

			currentReader = new BufferedReader(new FileReader(file));
			filename = file.getName();

			try {
				if(file.length() <= 1)
					throw new Exception("File is too small!");
				LogPanel.println("FILE CONTENT START:");
				while ((contentLine = currentReader.readLine()) != null) {
					LogPanel.println(contentLine);
					applyStatusCode(contentLine);
				}

				LogPanel.println("FILE CONTENT END:");
				FiscalCommands.runPendingActions();
				Delays.reportSuccess(filename);
			} catch (Exception e) {
				Delays.reportError(filename, e);
			} finally {
				currentReader.close();
				if(Settings.getInstance().useTimeout2)
					Delays.pause(Settings.getInstance().timeout2);
				file.delete();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * The first field, quotes stripped, is the code: 80, 90 and 110 each raise one flag, 100 also
	 * reads a date range, and other numbers are ignored. A non-numeric field throws from parseInt.
	 */
	private static void applyStatusCode(final String contentLine) throws ParseException {
		final DelimitedTokenizer tokenizer = new DelimitedTokenizer(contentLine, ',');
		int code = Integer.parseInt(tokenizer.nextToken().replaceAll("\"", ""));

		if(code == 80)
			FiscalCommands.pendingStateReport = true;
		if(code == 90)
			FiscalCommands.pendingDailyReport = true;
		if(code == 110)
			FiscalCommands.pendingDeleteArticles = true;
		if(code == 100) {
			// The range is split at its first '-'. With the dash at index 6 of a 13-character
			// field, characters 0-5 are the start and 7-12 the end; without a dash, substring(0,
			// -1) throws.
			final String tempDateRange = tokenizer.nextToken().replaceAll("\"", "");
			final String tempDateFrom = tempDateRange.substring(0, tempDateRange.indexOf('-'));
			final String tempDateTo = tempDateRange.substring(tempDateRange.indexOf('-') + 1, tempDateRange.length());

			// parse leaves the formatter's calendar set to the parsed day, so each time in
			// milliseconds is read from that calendar.
			final SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
			sdf.parse(tempDateFrom);
			FiscalCommands.startTime = sdf.getCalendar().getTimeInMillis();
			sdf.parse(tempDateTo);
			FiscalCommands.endTime = sdf.getCalendar().getTimeInMillis();
			FiscalCommands.pendingPeriodicReport = true;
		}
	}

	public final static void importPaymentFile(String barcodeFileName) {   
		try {
			String contentLine;
			String filename = null;
			File file = null;

			// The name is upper-cased and every BON becomes PAY, so bon12.txt is looked up as
			// PAY12.TXT in the input folder.
			barcodeFileName = barcodeFileName.toUpperCase();
			barcodeFileName = barcodeFileName.replace("BON", "PAY");
			filename = barcodeFileName;
			file = new File(Settings.getInstance().folderIn, barcodeFileName);

			// With no payment file, queued payments are applied as they stand, and the method
			// returns without pausing, reporting or deleting.
			if(file.exists() == false) {
				PluItem.applyPayments();
				return;
			}

			if(Settings.getInstance().useTimeout1)
				Delays.pause(Settings.getInstance().timeout1);

			currentReader = new BufferedReader(new FileReader(file));

			try {
				if(file.length() <= 1)
					throw new Exception("File is too small!");
				LogPanel.println("FILE CONTENT START:");
				while ((contentLine = currentReader.readLine()) != null) {
					LogPanel.println(contentLine);
					parsePaymentLine(contentLine);
				}

				LogPanel.println("FILE CONTENT END:");		
				PluItem.applyPayments();
				Delays.reportSuccess(filename);
			} catch (Exception e) {
				Delays.reportError(filename, e);
			} finally {
				PluItem.paymentQueue.removeAllElements();
				currentReader.close();
				if(Settings.getInstance().useTimeout2)
					Delays.pause(Settings.getInstance().timeout2);
				file.delete();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * The three fields map in order to barcode, amount and finalAmount, each through parseDecimal
	 * with 2 decimals; the XML payment codes G, K and C fill the same three fields.
	 */
	private static void parsePaymentLine(String currentLine) {
		final PluItem item = new PluItem();
		item.barcode = 0;

		final DelimitedTokenizer tokenizer = new DelimitedTokenizer(currentLine, ',');

		item.barcode = Delays.parseDecimal(tokenizer.nextToken().replaceAll("\"", ""), 2);
		item.amount =  Delays.parseDecimal(tokenizer.nextToken().replaceAll("\"", ""), 2);
		item.finalAmount  = Delays.parseDecimal(tokenizer.nextToken().replaceAll("\"", ""), 2);

		PluItem.paymentQueue.add(item);
	}

	public final static void importSalesFile(File file) {
		try {
			if(Settings.getInstance().useTimeout1)
				Delays.pause(Settings.getInstance().timeout1);

			String contentLine;
			String filename = null;

			currentReader = new BufferedReader(new FileReader(file));  
			filename = file.getName();

			try {
				if(file.length() <= 1)
					throw new Exception("File is too small!");
				LogPanel.println("FILE CONTENT START:");
				while ((contentLine = currentReader.readLine()) != null) {
					LogPanel.println(contentLine);
					parseSalesLine(contentLine);
				}

				LogPanel.println("FILE CONTENT END:");		
				// Sales are applied once, after every line has parsed, so a bad line leaves the
				// whole file unapplied.
				PluItem.applySales();			
				Delays.reportSuccess(filename);
			} catch (Exception e) {
				Delays.reportError(filename, e);
			} finally {
				PluItem.saleQueue.removeAllElements();
				currentReader.close();
				if(Settings.getInstance().useTimeout2)
					Delays.pause(Settings.getInstance().timeout2);

				file.delete();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Fields are the barcode as a plain integer, then the quantity with 3 decimals and the price
	 * with 2, both narrowed to int.
	 */
	private static void parseSalesLine(String currentLine) {
		final PluItem item = new PluItem();

		final DelimitedTokenizer tokenizer = new DelimitedTokenizer(currentLine, ',');

		String barcode = tokenizer.nextToken().replaceAll("\"", "");
		item.barcode = Long.parseLong(barcode);
		item.amount = (int) Delays.parseDecimal(tokenizer.nextToken().replaceAll("\"", ""), 3);
		item.price = (int) Delays.parseDecimal(tokenizer.nextToken().replaceAll("\"", ""), 2);

		PluItem.saleQueue.add(item);
	}

	public final static void importArticleFile(File file) {
		try {
			if(Settings.getInstance().useTimeout1)
				Delays.pause(Settings.getInstance().timeout1);

			String contentLine;
			String filename = null;

			currentReader = new BufferedReader(new FileReader(file));
			filename = file.getName();

			try {
				if(file.length() <= 1)
					throw new Exception("File is too small!");

				LogPanel.println("FILE CONTENT START:");
				while ((contentLine = currentReader.readLine()) != null) {       	
					LogPanel.println(contentLine);
					parseArticleLine(contentLine);
				}
				LogPanel.println("FILE CONTENT END:");

				// Deletions run before barcode deletions, text uploads, price changes and
				// reapplyPending; the XML article import uses the same order.
				PluItem.deleteItemBatch();
				PluItem.deleteBarcodes();
				PluItem.uploadTextBatch();
				PluItem.uploadPriceBatch();
				PluItem.reapplyPending();
				Delays.reportSuccess(filename);		
			} catch (Exception e) {
				Delays.reportError(filename, e);
			} finally {
				//Reset values 
				PluItem.deleteQueue.removeAllElements();
				PluItem.pendingBarcodeDelete.removeAllElements();
				PluItem.textQueue.removeAllElements();
				PluItem.priceQueue.removeAllElements();
				PluItem.pendingRefresh.removeAllElements();
				currentReader.close();
				if(Settings.getInstance().useTimeout2)
					Delays.pause(Settings.getInstance().timeout2);

				file.delete();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Positions: the first field is skipped, then come barcode, PLU number, VAT rate, description,
	 * department code and price, then four skipped fields, and the command letter is the twelfth
	 * field.
	 */
	private static void parseArticleLine(final String currentLine) throws Exception {
		try {
			PluItem item;
			item = new PluItem();
			String nextToken;

			final DelimitedTokenizer tokenizer = new DelimitedTokenizer(currentLine, ',');
			tokenizer.nextToken();
			nextToken = tokenizer.nextToken().replaceAll("\"", "");
			item.barcode = Long.parseLong(nextToken);
			nextToken = tokenizer.nextToken().replaceAll("\"", "");
			item.pluNumber = Integer.parseInt(nextToken);
			nextToken = tokenizer.nextToken().replaceAll("\"", "");
			// Byte.parseByte limits VAT and department codes to -128 through 127; anything else
			// throws.
			item.vatRate = Byte.parseByte(nextToken);
			nextToken = tokenizer.nextToken().replaceAll("\"", "");
			item.description = nextToken;
			nextToken = tokenizer.nextToken().replaceAll("\"", "");
			item.departmentCode = Byte.parseByte(nextToken);
			nextToken = tokenizer.nextToken().replaceAll("\"", "");
			item.price = (int) Delays.parseDecimal(nextToken, 2);

			nextToken = tokenizer.nextToken();
			nextToken = tokenizer.nextToken();
			nextToken = tokenizer.nextToken();
			nextToken = tokenizer.nextToken();

			nextToken = tokenizer.nextToken();
			String cmd = nextToken.replaceAll("\"", "");

			// N queues a text upload, D a deletion and P a price change; any other letter throws
			// and ends the import before any batch runs.
			if (cmd.equals("N")) {
				PluItem.textQueue.add(item);
			} else if (cmd.equals("D")) {
				PluItem.deleteQueue.add(item);
			} else if (cmd.equals("P")) {
				PluItem.priceQueue.add(item);
			} else
				throw new Exception("Nepoznata operacija");
		} catch (Exception e) {
			throw e;
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The cast is erased, so t is thrown unchanged while callers infer T as RuntimeException
		// and need no throws clause.
		throw (T) t;
	}
}
