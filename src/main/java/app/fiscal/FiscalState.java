/*
 * Queries a fiscal cash register over the serial port and stores the replies as XML or raw text
 * files in the configured output folder. Each read method sends a command frame through
 * SerialPortManager and receives the reply into a LittleEndianBuffer. When the reply is neither
 * the echoed command nor 0x80 and its first byte is nonzero, the status goes to CommandsErrors;
 * decoding then continues either way, and fields are taken from fixed offsets into the public
 * fields of the single shared instance. Each save method first calls its matching read, then
 * formats those fields through XmlWriter and returns the same text. The static buffers are reused
 * from call to call, so a reply must be decoded before the next frame is built in the same buffer.
 */
package app.fiscal;

import cashRegister.CommandsErrors;
import cashRegister.LittleEndianBuffer;

import tools.Delays;

import xml.XmlWriter;

import gui.MainFrame;

import objects.Settings;

import util.comPort.SerialPortManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class FiscalState {

	/**
	 * Set by readPrinterState from offset 4 of the 0x09 reply, then overwritten from offset 44 of
	 * the 0x38 reply when MainFrame.PRINTER is set.
	 */
	public long receiptNumber = 0;
	public int lastReportNumber = 0;

	/**
	 * Filled by readState from the 0x38 reply: subtotal at offset 0, difference at 8, and the
	 * three payment amounts at 0x14, 0x1c and 0x24.
	 */
	public long subtotal, difference;
	public long billCash, billCard, billCheque;
	/**
	 * Read from offset 0x10 of the 0x38 reply; it sets how many per-article 0x39 queries readState
	 * sends.
	 */
	public int articleCount;

	public long dailyCash;
	public long dailyCard;
	public long dailyCheque;

	public int dailyReportNumber;
	/**
	 * Nine per-slot totals from the 0x56 reply, written out by writeDailyXml as nine PS elements.
	 */
	public long[] sums = new long[9];

	/**
	 * Filled from the 0x03 reply in readPrinterState; fiscalizationTime is formatted in GMT.
	 */
	public String ibfm, taxId, fiscalizationTime;
	public String dateTime;

	/**
	 * Holds Counters objects from the last readState; it is cleared at the start of each call, so
	 * it never mixes two reads.
	 */
	public Vector articles = new Vector();

	/**
	 * Created eagerly in the static initializer, so getInstance returns the same non-null object
	 * from class load onward.
	 */
	private static FiscalState instance;

	public static final FiscalState getInstance() {
		return instance;
	}
	static {
		instance = new FiscalState();
	}

	private FiscalState() {
	}

	/**
	 * Sends 0x38 for the bill totals, then one 0x39 frame per index 0 to articleCount-1; each
	 * reply holds an int code at offset 0 and an int quantity at offset 4. With articleCount 3
	 * this makes three more round trips (indices 0, 1, 2); with zero or a negative count the list
	 * stays empty.
	 */
	public final void readState() {

		articles.removeAllElements();
		int code;
		LittleEndianBuffer command = LittleEndianBuffer.commandBuffer;
		SerialPortManager port = SerialPortManager.getInstance();
		// The write position must be reset before setCommand, because the buffer still holds the
		// previous frame or reply.
		command.resetWritePos();
		command.setCommand(0x38);
		port.sendFrame(command);
		port.receiveInto(command);
		byte[] buff = command.getBuffer();
		code = buff[0] & 0xff;
		if (LittleEndianBuffer.commandBuffer.getCommand() != 0x38) {
			if (code != 0x00) {
				CommandsErrors.instanceMain.setError(code);
			}
		}
		subtotal = command.readLong(0);
		difference = command.readLong(8);
		billCash = command.readLong(0x14);
		billCard = command.readLong(0x1c);
		billCheque = command.readLong(0x24);
		articleCount = command.readInt(0x10);
		for (int i = 0; i < articleCount; i++) {
			// The buffer now holds the previous reply, so it is reset before the next 0x39 frame
			// and its int index argument are written.
			command.resetWritePos();
			command.setCommand(0x39);
			command.writeInt(i);
			port.sendFrame(command);
			port.receiveInto(command);
			buff = command.getBuffer();
			code = buff[0] & 0xff;
			if (LittleEndianBuffer.commandBuffer.getCommand() != 0x39) {
				if (code != 0x00) {
					CommandsErrors.instanceMain.setError(code);
				}
			}
			Counters count = new Counters();
			count.code = command.readInt(0);
			count.quantity = command.readInt(4);
			articles.add(count);
		}
	}

	/**
	 * Command 0x02 returns a long at offset 0 counting milliseconds from 2000-01-01 UTC; adding
	 * the constant turns it into Java epoch time. For example, a raw 0 becomes 946684800000, which
	 * is midnight on 2000-01-01 UTC. The formatter has no time zone set, so the text uses the JVM
	 * default zone.
	 */
	public final void readDateTime() {

		int baf;
		long lbuf;
		LittleEndianBuffer command = LittleEndianBuffer.commandBuffer;
		SerialPortManager port = SerialPortManager.getInstance();

		command.resetWritePos();
		command.setCommand(0x02);
		port.sendFrame(command);
		port.receiveInto(command);
		byte[] buff = command.getBuffer();
		baf = buff[0] & 0xff;
		int pos = command.getCommand();
		// A reply echoing 0x80 is also accepted without reporting its status byte.
		if ((pos != 0x02) && (pos != 0x80)) {
			if (baf != 0x00)
				CommandsErrors.instanceMain.setError(baf);
		}
		// offset of 2000-01-01 00:00 UTC from the Java epoch, in milliseconds
		lbuf = command.readLong(0) + 946684800000L;

		SimpleDateFormat sdf = new java.text.SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		dateTime = sdf.format(new java.util.Date(lbuf));

	}

	/**
	 * Chains several queries: 0x09 with an int argument (receipt number at offset 4), 0x37 (last
	 * report number at offset 12), 0x03 (fiscalization time, IBFM bytes and tax id), then
	 * readDateTime and, for a printer, 0x38. The first two go through longFrameBuffer and
	 * receiveFrame, the rest through commandBuffer and receiveInto.
	 */
	public final void readPrinterState() {
		int baf;
		long lbuf;
		LittleEndianBuffer command = LittleEndianBuffer.longFrameBuffer;
		command.resetWritePos();
		command.setCommand(0x09);
		int password = 0x000F58A4;
		command.writeInt(password);

		SerialPortManager port = SerialPortManager.getInstance();
		port.sendFrame(command);
		// Decoding from here on reads the buffer returned by receiveFrame, which replaces the
		// local reference.
		command = port.receiveFrame();

		byte[] buff = command.getBuffer();
		baf = buff[0] & 0xff;
		int pos = command.getCommand();
		if (pos != 0x09) {
			if (pos != 0x80) {
				if (baf != 0x00)
					CommandsErrors.instanceMain.setError(baf);
			}
		}
		receiptNumber = command.readInt(4);
		int reportNumberOffset = 12;
		{
			command = LittleEndianBuffer.longFrameBuffer; // localny le buffer
			command.resetWritePos(); // postavi da pise od pocetka
			command.setCommand(0x37); // napravi frame

			port.sendFrame(command);
			command = port.receiveFrame();
			buff = command.getBuffer(); // preuzmi dobijeni frame
			baf = buff[0] & 0xff;
			pos = command.getCommand();
			if (pos != 0x37) {
				if (pos != 0x80) {
					if (baf != 0x00)
						CommandsErrors.instanceMain.setError(baf);
				}
			}
			lastReportNumber = command.readInt(reportNumberOffset);
		}
		{
			command = LittleEndianBuffer.commandBuffer;
			command.resetWritePos(); // postavi da pise od pocetka
			command.setCommand(0x03); // upari u LE buffer
			port.sendFrame(command);
			port.receiveInto(command); // vrati u isti
			buff = command.getBuffer(); // preuzmi
			baf = buff[0] & 0xff;
			pos = command.getCommand();
			if ((pos != 0x03) && (pos != 0x80)) {
				if (baf != 0x00)
					CommandsErrors.instanceMain.setError(baf);
			}
			// Unlike readDateTime, this value gets no 2000-01-01 offset and is formatted in GMT; a
			// raw 0 gives "01.01.1970,00:00:00".
			lbuf = command.readLong(0);
			SimpleDateFormat sdf = new java.text.SimpleDateFormat(
					"dd.MM.yyyy,HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

			fiscalizationTime = sdf.format(new java.util.Date(lbuf));
			byte[] b1 = new byte[8];
			System.arraycopy(command.getBuffer(), 8, b1, 0, b1.length);
			// Bytes 8 to 15 of the 0x03 reply are handed to Delays.decode to produce ibfm.
			ibfm = Delays.decode(b1);
			taxId = "";
			for (int k = 16; k < 16 + 9; k++)
				taxId = taxId + (char) command.getBuffer()[k];
			// readDateTime sends its frame through the same commandBuffer, so it must run only
			// after every field of the 0x03 reply has been copied out.
			readDateTime();
			// In printer mode, offset 44 of the 0x38 reply supplies the receipt number and
			// overrides the value taken from 0x09.
			if (MainFrame.PRINTER) {
				command = LittleEndianBuffer.commandBuffer;
				command.resetWritePos(); // postavi da pise od pocetka
				command.setCommand(0x38); // upari u LE buffer
				port.sendFrame(command);
				port.receiveInto(command); // vrati u isti
				buff = command.getBuffer(); // preuzmi
				baf = buff[0] & 0xff;
				pos = command.getCommand();
				if ((pos != 0x38) && (pos != 0x80)) {
					if (baf != 0x00)
						CommandsErrors.instanceMain.setError(baf);
				}
				{
					receiptNumber = command.readInt(44);
				}
			}
		}
	}

	/**
	 * Command 0x56 returns an int report number at offset 0, nine longs at 4 to 75, then cash at
	 * 76, card at 84 and cheque at 92 (4 + 9 × 8 = 76). Here a reply echoing 0x80 with a nonzero
	 * status is reported too.
	 */
	public final void readDailyState() {
		int baf;
		LittleEndianBuffer command = LittleEndianBuffer.commandBuffer;
		SerialPortManager port = SerialPortManager.getInstance();

		command.resetWritePos();
		command.setCommand(0x56);

		port.sendFrame(command);

		port.receiveInto(command);
		byte[] buff = command.getBuffer(); // preuzmi dobijeni frame
		baf = buff[0] & 0xff;
		int pos = command.getCommand();
		if (pos != 0x56) {
			if (baf != 0x00)
				CommandsErrors.instanceMain.setError(baf);
		}
		pos = 0;
		dailyReportNumber = command.readInt(pos);
		pos += 4;

		for (int i = 0; i < 9; i++) {
			sums[i] = command.readLong(pos);
			pos += 8;
		}

		dailyCash = command.readLong(pos);
		pos += 8;

		dailyCard = command.readLong(pos);
		pos += 8;

		dailyCheque = command.readLong(pos);
		pos += 8;

	}

	/**
	 * Concatenates the strings returned by each XmlWriter call, so the result matches what was
	 * written to the file. Each article becomes an indented PLU element. The loop follows
	 * articles.size(), not the articleCount value the device reported.
	 */
	private String writeBillXml(XmlWriter writer) throws IOException {
		String xml = "";
		xml += writer.writeLine("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		xml += writer.writeLine("<STANJE_RACUNA MEDJUZBIR='" + subtotal + "'"
				+ " RAZLIKA='" + difference + "'" + " KES='" + billCash + "'"
				+ " KARTICA='" + billCard + "'" + " CEK='" + billCheque + "'"
				+ " BROJ_ARTIKALA='" + articleCount + "'" + " >");

		for (int i = 0; i < articles.size(); i++) {
			Counters counter = (Counters) articles.elementAt(i);
			writer.indent();
			xml += writer.write("<PLU KOD='" + counter.code + "'");
			xml += writer.write(" KOLICINA='" + counter.quantity + "'");
			xml += writer.writeLine(">");
			xml += writer.writeLine("</PLU>");
			writer.unindent();
		}
		xml += writer.writeLine("</STANJE_RACUNA>");
		return xml;
	}

	/**
	 * Emits one STANJE_KASE element whose attributes hold the values set by readPrinterState.
	 */
	private String writeRegisterXml(XmlWriter writer) throws IOException {
		String xml = "";
		xml += writer.writeLine("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		xml += writer.write("<STANJE_KASE BROJ_RACUNA='" + receiptNumber + "'");
		xml += writer.write(" BROJ_DNEVNOG_IZVESTAJA='" + lastReportNumber + "'");
		xml += writer.write(" VREME='" + dateTime + "'");
		xml += writer.write(" IBFM='" + ibfm + "'");
		xml += writer.write(" PIB='" + taxId + "'");
		xml += writer.write(" VREME_FISKALIZACIJE='" + fiscalizationTime + "'");
		xml += writer.writeLine(">");
		xml += writer.writeLine("</STANJE_KASE>");
		return xml;
	}

	/**
	 * Writes the daily totals as attributes of STANJE_DI and adds one indented PS child per
	 * element of sums, nine in all.
	 */
	private String writeDailyXml(XmlWriter writer) throws IOException {
		String xml = "";
		xml += writer.writeLine("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		xml += writer.write("<STANJE_DI BROJ_DNEVNOG_IZVESTAJA='"
				+ dailyReportNumber + "'" + " KES='" + dailyCash + "'"
				+ " KARTICA='" + dailyCard + "'" + " CEK='" + dailyCheque + "'");

		xml += writer.writeLine(">");
		for (int i = 0; i < 9; i++) {
			writer.indent();
			xml += writer.write("<PS SUMA='" + sums[i] + "'");
			xml += writer.writeLine(">");
			xml += writer.writeLine("</PS>");
			writer.unindent();
		}
		xml += writer.writeLine("</STANJE_DI>");
		return xml;
	}

	// Save
	// ****************************************************************************
	public final String saveBillState() {
		try {
			readState();
			File target = new File(Settings.getInstance().folderOut,
					"bill_state.xml");
			// When the file is absent, mkdirs also creates an empty directory with the file's own
			// name; the exists check then deletes it so FileOutputStream can create the file. An
			// existing file is deleted the same way.
			target.mkdirs();
			if (target.exists())
				target.delete();
			OutputStreamWriter writer = new OutputStreamWriter(
					new FileOutputStream(target), "UTF-8");
			XmlWriter xmlWriter = new XmlWriter(writer);
			// The stream is closed in finally, so the file handle is released even when building
			// the XML throws.
			try {
				return writeBillXml(xmlWriter);
			} finally {
				if (writer != null)
					writer.close();
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Same read, write and return sequence as saveBillState, using the register fields from
	 * readPrinterState.
	 */
	public final String saveRegisterState() {
		try {
			readPrinterState();
			File target = new File(Settings.getInstance().folderOut,
					"register_state.xml");
			target.mkdirs();
			if (target.exists())
				target.delete();
			OutputStreamWriter writer = new OutputStreamWriter(
					new FileOutputStream(target), "UTF-8");
			XmlWriter xmlWriter = new XmlWriter(writer);
			try {
				return writeRegisterXml(xmlWriter);
			} finally {
				if (writer != null)
					writer.close();
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Same sequence as saveBillState, for the daily totals read by readDailyState.
	 */
	public final String saveDailyState() {
		try {
			readDailyState();
			File target = new File(Settings.getInstance().folderOut,
					"z_state.xml");
			target.mkdirs();
			if (target.exists())
				target.delete();
			OutputStreamWriter writer = new OutputStreamWriter(
					new FileOutputStream(target), "UTF-8");
			XmlWriter xmlWriter = new XmlWriter(writer);
			try {
				return writeDailyXml(xmlWriter);
			} finally {
				if (writer != null)
					writer.close();
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Reads the 0x3d reply, takes a short at offset 20 and a long at offset 22, and sends both
	 * back unchanged as the arguments of 0x3e. The values must be read first, because building the
	 * 0x3e frame overwrites the reply in the same buffer.
	 */
	public final void updateCounters() {
		int pos;
		byte baf[];
		long value;
		int article;
		int baf2;

		LittleEndianBuffer command = LittleEndianBuffer.commandBuffer;
		command.resetWritePos();
		command.setCommand(0x3d);
		SerialPortManager port = SerialPortManager.getInstance();
		port.sendFrame(command);
		port.receiveInto(command);
		baf = command.getBuffer();
		baf2 = baf[0] & 0xff;
		pos = command.getCommand();
		if ((pos != 0x3d) && (pos != 0x80))
			if (baf2 != 0x00)
				CommandsErrors.instanceMain.setError(baf2);

		article = command.readShort(20);
		value = command.readLong(22);

		// writting

		command.resetWritePos();
		command.setCommand(0x3e);

		command.writeShort(article);
		command.writeLong(value);

		port.sendFrame(command);
		port.receiveInto(command);

		baf = command.getBuffer();
		baf2 = baf[0] & 0xff;
		pos = command.getCommand();
		if ((pos != 0x3e) && (pos != 0x80))
			if (baf2 != 0x00)
				CommandsErrors.instanceMain.setError(baf2);
	}

	/**
	 * Loads all PLU items through PluItem, then writes and returns their XML.
	 */
	public final String saveArticles() {
		try {
			PluItem.readAllItems();
			File target = new File(Settings.getInstance().folderOut,
					"articles.xml");
			target.mkdirs();
			if (target.exists())
				target.delete();
			OutputStreamWriter writer = new OutputStreamWriter(
					new FileOutputStream(target), "UTF-8");
			XmlWriter xmlWriter = new XmlWriter(writer);
			try {
				return PluItem.toXml(xmlWriter);
			} finally {
				if (writer != null)
					writer.close();
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Fetches one record with 0x5b and a short index and writes the reply bytes, minus the last
	 * byte of the reported length, to daily_<index>.txt. For example, index 5 goes to daily_5.txt.
	 * Unlike the XML savers, IOException is declared, not rethrown.
	 */
	public final void saveDailyReport(int index) throws IOException {
		SerialPortManager port = SerialPortManager.getInstance();
		LittleEndianBuffer.commandBuffer.resetWritePos();
		LittleEndianBuffer.commandBuffer.setCommand(0x5b);
		LittleEndianBuffer.commandBuffer.writeShort(index);

		port.sendFrame(LittleEndianBuffer.commandBuffer);
		port.receiveInto(LittleEndianBuffer.commandBuffer);
		byte[] buff = LittleEndianBuffer.commandBuffer.getBuffer();
		int code = buff[0] & 0xff;

		int i = LittleEndianBuffer.commandBuffer.getCommand();
		if (i != 0X5B) {
			if (i != 0X80) {
				if (code != 0x00)
					CommandsErrors.instanceMain.setError(code);
			}
		}
		int length = LittleEndianBuffer.commandBuffer.getLength() - 1;

		File target = new File(Settings.getInstance().folderOut, "daily_"
				+ index + ".txt");
		target.mkdirs();

		if (target.exists())
			target.delete();
		OutputStream out = null;
		try {
			out = new FileOutputStream(target);
			out.write(LittleEndianBuffer.commandBuffer.getBuffer(), 0, length);
			out.flush();
		} finally {
			if (out != null)
				out.close();

		}

	}

	/**
	 * Writes three raw files in turn: Fiscal.txt, Vats.txt and Resets.txt. Each starts with a
	 * header line taken from a 0x03 reply (9 bytes from offset 0x10, a space, 8 bytes from offset
	 * 0x08, CRLF), followed by records 1 to count fetched with 0x5b, 0x5d and 0x5c. This method
	 * does not create the output folder.
	 */
	public final void saveFiscalReports() throws IOException {
		byte bufer[];
		int length, code;
		File target;
		OutputStream out = null;

		target = new File(Settings.getInstance().folderOut, "Fiscal.txt");
		if (target.exists()) {
			target.delete();
		}
		out = new FileOutputStream(target);
		SerialPortManager port = SerialPortManager.getInstance();

		try {
			LittleEndianBuffer.commandBuffer.resetWritePos();
			LittleEndianBuffer.commandBuffer.setCommand(0x03);

			port.sendFrame(LittleEndianBuffer.commandBuffer);
			port.receiveInto(LittleEndianBuffer.commandBuffer);

			// This first 0x03 reply is used only for the header; its status is not checked, and a
			// second 0x03 is sent below to get the record count.
			out.write(LittleEndianBuffer.commandBuffer.getBuffer(), 0x10, 0x09);
			out.write(0x20);
			out.write(LittleEndianBuffer.commandBuffer.getBuffer(), 0x8, 0x8);
			out.write(0x0d);
			out.write(0x0a);

			LittleEndianBuffer.commandBuffer.resetWritePos();
			LittleEndianBuffer.commandBuffer.setCommand(0x03);

			port.sendFrame(LittleEndianBuffer.commandBuffer);
			port.receiveInto(LittleEndianBuffer.commandBuffer);
			bufer = LittleEndianBuffer.commandBuffer.getBuffer();
			code = bufer[0] & 0xff;
			int pos2 = LittleEndianBuffer.commandBuffer.getCommand();
			if (pos2 != 0x03) {
				if (pos2 != 0x80) {
					if (code != 0x00)
						CommandsErrors.instanceMain.setError(code);
				}
			}
			// The count sits at offset 0x19. It is incremented so that indices run from 1 up to
			// the original count; a count of 3 fetches 1, 2 and 3, and a count of 0 fetches none.
			int count = LittleEndianBuffer.commandBuffer.readInt(0x19);
			count++;
			for (int i = 1; i < count; i++) {
				LittleEndianBuffer.commandBuffer.resetWritePos();
				LittleEndianBuffer.commandBuffer.setCommand(0x5b);
				LittleEndianBuffer.commandBuffer.writeShort(i);

				port.sendFrame(LittleEndianBuffer.commandBuffer);
				port.receiveInto(LittleEndianBuffer.commandBuffer);
				bufer = LittleEndianBuffer.commandBuffer.getBuffer();
				code = bufer[0] & 0xff;
				pos2 = LittleEndianBuffer.commandBuffer.getCommand();

				if (pos2 != 0x5B) {
					if (pos2 != 0x80) {
						if (code != 0x00)
							CommandsErrors.instanceMain.setError(code);
					}
				}
				length = LittleEndianBuffer.commandBuffer.getLength() - 1;
				out.write(LittleEndianBuffer.commandBuffer.getBuffer(), 0,
						length);
			}

		} finally {
			if (out != null)
				out.close();
		}
		target = new File(Settings.getInstance().folderOut, "Vats.txt");
		if (target.exists()) {
			target.delete();
		}
		out = new FileOutputStream(target);

		try {
			LittleEndianBuffer.commandBuffer.resetWritePos();
			LittleEndianBuffer.commandBuffer.setCommand(0x03);

			port.sendFrame(LittleEndianBuffer.commandBuffer);
			port.receiveInto(LittleEndianBuffer.commandBuffer);
			bufer = LittleEndianBuffer.commandBuffer.getBuffer();
			code = bufer[0] & 0xff;
			int pos2 = LittleEndianBuffer.commandBuffer.getCommand();
			if (pos2 != 0x03) {
				if (pos2 != 0x80) {
					if (code != 0x00)
						CommandsErrors.instanceMain.setError(code);
				}
			}
			// The VAT record count sits at offset 0x21; the header writes that follow only read
			// the buffer, so the count stays valid.
			int count = LittleEndianBuffer.commandBuffer.readInt(0x21);
			out.write(LittleEndianBuffer.commandBuffer.getBuffer(), 0x10, 0x09);
			out.write(0x20);
			out.write(LittleEndianBuffer.commandBuffer.getBuffer(), 0x08, 0x8);
			out.write(0x0d);
			out.write(0x0a);
			count++;
			for (int i = 1; i < count; i++) {
				LittleEndianBuffer.commandBuffer.resetWritePos();
				LittleEndianBuffer.commandBuffer.setCommand(0x5d);
				LittleEndianBuffer.commandBuffer.writeShort(i);

				port.sendFrame(LittleEndianBuffer.commandBuffer);
				port.receiveInto(LittleEndianBuffer.commandBuffer);
				bufer = LittleEndianBuffer.commandBuffer.getBuffer();
				code = bufer[0] & 0xff;
				pos2 = LittleEndianBuffer.commandBuffer.getCommand();
				if (pos2 != 0x5d) {
					if (pos2 != 0x80) {
						if (code != 0x00)
							CommandsErrors.instanceMain.setError(code);
					}
				}
				length = LittleEndianBuffer.commandBuffer.getLength();
				out.write(LittleEndianBuffer.commandBuffer.getBuffer(), 0,
						length - 1);
			}
		} finally {
			if (out != null)
				out.close();
		}

		target = new File(Settings.getInstance().folderOut, "Resets.txt");
		if (target.exists()) {
			target.delete();
		}
		out = new FileOutputStream(target);
		try {
			LittleEndianBuffer.commandBuffer.resetWritePos();
			LittleEndianBuffer.commandBuffer.setCommand(0x03);

			port.sendFrame(LittleEndianBuffer.commandBuffer);
			port.receiveInto(LittleEndianBuffer.commandBuffer);
			bufer = LittleEndianBuffer.commandBuffer.getBuffer();
			code = bufer[0] & 0xff;
			int pos2 = LittleEndianBuffer.commandBuffer.getCommand();
			if (pos2 != 0x03) {
				if (pos2 != 0x80) {
					if (code != 0x00)
						CommandsErrors.instanceMain.setError(code);
				}
			}
			// The reset count sits at offset 0x1D, and each record is fetched with 0x5c using a
			// one-based index.
			int count = LittleEndianBuffer.commandBuffer.readInt(0x1D);
			out.write(LittleEndianBuffer.commandBuffer.getBuffer(), 0x10, 0x09);
			out.write(0x20);
			out.write(LittleEndianBuffer.commandBuffer.getBuffer(), 0x8, 0x8);
			out.write(0x0d);
			out.write(0x0a);
			count++;
			for (int a = 1; a < count; a++) {
				LittleEndianBuffer.commandBuffer.resetWritePos();
				LittleEndianBuffer.commandBuffer.setCommand(0x5c);
				LittleEndianBuffer.commandBuffer.writeShort(a);

				port.sendFrame(LittleEndianBuffer.commandBuffer);
				port.receiveInto(LittleEndianBuffer.commandBuffer);
				bufer = LittleEndianBuffer.commandBuffer.getBuffer();
				code = bufer[0] & 0xff;
				pos2 = LittleEndianBuffer.commandBuffer.getCommand();

				if (pos2 != 0x5C) {
					if (pos2 != 0x80) {
						if (code != 0x00)
							CommandsErrors.instanceMain.setError(code);
					}
				}
				length = LittleEndianBuffer.commandBuffer.getLength();
				out.write(LittleEndianBuffer.commandBuffer.getBuffer(), 0,
						length - 1);
			}
		} finally {
			if (out != null)
				out.close();
		}
	}

	/**
	 * Loads detailed sales per PLU, then writes and returns them as XML.
	 */
	public final String saveSoldArticles() {
		try {
			PluItem.readAllDetailed();
			File target = new File(Settings.getInstance().folderOut,
					"sold_articles.xml");
			target.mkdirs();
			if (target.exists())
				target.delete();
			OutputStreamWriter writer = new OutputStreamWriter(
					new FileOutputStream(target), "UTF-8");
			XmlWriter xmlWriter = new XmlWriter(writer);
			try {
				return PluItem.toXmlDetailed(xmlWriter);
			} finally {
				if (writer != null)
					writer.close();
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Reads the VAT rates through VatTable, then writes and returns their XML.
	 */
	public final String saveVats() {
		try {
			VatTable.readVatRates();
			File target = new File(Settings.getInstance().folderOut,
					"vats.xml");
			target.mkdirs();
			if (target.exists())
				target.delete();
			OutputStreamWriter writer = new OutputStreamWriter(
					new FileOutputStream(target), "UTF-8");
			XmlWriter xmlWriter = new XmlWriter(writer);
			try {
				return VatTable.writeVatXml(xmlWriter);
			} finally {
				if (writer != null)
					writer.close();
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Does no device I/O; it only saves a reply that the caller has already received into
	 * userBuffer.
	 */
	public final String saveUserCommandReply(LittleEndianBuffer userBuffer) {
		try {
			File target = new File(Settings.getInstance().folderOut,
					"user_command_reply.xml");
			target.mkdirs();
			if (target.exists())
				target.delete();
			OutputStreamWriter writer = new OutputStreamWriter(
					new FileOutputStream(target), "UTF-8");
			XmlWriter xmlWriter = new XmlWriter(writer);
			try {
				return writeUserReplyXml(xmlWriter, userBuffer);
			} finally {
				if (writer != null)
					writer.close();
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Emits one DATA element per byte from 0 to getLength()-2, each as an unsigned value from 0 to
	 * 255; a length of 1 or less yields an empty REPLY.
	 */
	private String writeUserReplyXml(XmlWriter writer,
			LittleEndianBuffer userBuffer) throws IOException {
		String xml = "";
		xml += writer.writeLine("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		xml += writer.writeLine("<REPLY>");
		writer.indent();
		for (int i = 0; i < userBuffer.getLength() - 1; i++) {
			xml += writer.write("<DATA BYTE='" + userBuffer.readUnsignedByte(i)
					+ "'");
			xml += writer.writeLine(" />");
		}
		writer.unindent();
		xml += writer.writeLine("</REPLY>");
		return xml;
	}

	// Rethrows any throwable, including checked exceptions, without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable is thrown as it is. The
		// RuntimeException return type lets callers write "throw rethrow(...)", so the compiler
		// treats the catch block as ending the method.
		throw (T) thrown;
	}
}
