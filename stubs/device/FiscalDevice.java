/*
 * Stand-in for the fiscal printer / cash register (a device is not rebuilt here).
 * Run behind a pseudo-terminal by start.sh: java stubs/device/FiscalDevice.java MODE LOG
 * (MODE register or printer). It reads the frames that util.comPort.SerialPortManager
 * sends on standard input and answers on standard output in the same framing, keeps
 * the PLUs uploaded, and writes each frame, the printed and displayed text and the
 * sale / storno / payment values into the LOG file.
 * It also keeps the open receipt (48 / 49 sell, 50 voids, 51 pays; paid in full, it
 * closes), the day's totals until the daily report (88), each day's report, the journal
 * and each PLU's sold value and quantity, and numbers the PLUs uploaded without one.
 */

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FiscalDevice {

	static final Charset TEXT = Charset.forName("windows-1250");
	static final int NOT_FOUND = 0x12, VALUE_NOT_CORRECT = 21, VALUE_NOT_DEFINED = 22, BILL_NOT_STARTED = 38;
	static final long Y2000 = 946684800000L;

	/** One stored PLU, with the value and quantity sold of it. */
	static final class Plu {
		int plu, price;
		long barcode, sold, quantity;
		byte department, measureVat;
		byte[] text;
	}

	final boolean register;
	final PrintWriter log;
	final InputStream in = new BufferedInputStream(System.in);
	final OutputStream out = new BufferedOutputStream(new FileOutputStream(FileDescriptor.out));
	final TreeMap<Integer, Plu> plus = new TreeMap<Integer, Plu>();
	/** The open receipt: quantity (x 1000) of each PLU, and what is paid in cash, card, cheque. */
	final Map<Plu, Integer> receipt = new LinkedHashMap<Plu, Integer>();
	final long[] paid = new long[3];
	/** The day: sales by VAT rate and payments by type; the reports of the days before. */
	final long[] vatSums = new long[16], dayPaid = new long[3];
	final List<byte[]> days = new ArrayList<byte[]>();
	/** 20-byte journal records, as command 75 hands them on. */
	final ByteArrayOutputStream journal = new ByteArrayOutputStream();
	int receiptNumber;
	byte[] lastReply;
	boolean longFrame;

	FiscalDevice(boolean register, String logPath) throws IOException {
		this.register = register;
		this.log = new PrintWriter(new FileOutputStream(logPath, true), true);
	}

	public static void main(String[] args) throws IOException {
		new FiscalDevice(!"printer".equals(args[0]), args[1]).run();
	}

	int read() throws IOException {
		int b = in.read();
		if (b < 0) throw new EOFException();
		return b;
	}

	void run() throws IOException {
		try {
			for (;;) {
				int lead = read();
				if (lead == 0x15 && lastReply != null) {
					send(lastReply);
					continue;
				}
				if (lead != 0x02 && lead != 0x01 && lead != 0x03)
					continue; // the host's ACK, or noise
				int sum, count = read();
				sum = count;
				if (lead != 0x02) {
					int high = read();
					sum += high;
					count |= high << 8;
				}
				byte[] body = new byte[count];
				for (int i = 0; i < count; i++) {
					body[i] = (byte) read();
					sum += body[i] & 0xFF;
				}
				int check = read() << 8;
				check |= read();
				if (count < 1 || check != (sum & 0xFFFF)) {
					log.println("BAD FRAME");
					send(new byte[] { 0x15 });
					continue;
				}
				send(new byte[] { 0x06 });
				int cmd = body[0] & 0xFF;
				ByteBuffer data = ByteBuffer.wrap(body, 1, count - 1).slice().order(ByteOrder.LITTLE_ENDIAN);
				log.println("FRAME " + cmd + " " + hex(body, 1, count - 1));
				if (cmd == 101)
					continue;
				longFrame = lead != 0x02;
				ByteArrayOutputStream payload = new ByteArrayOutputStream();
				int error = answer(cmd, data, payload);
				byte[] reply = payload.toByteArray();
				lastReply = frame(lead, error == 0 ? cmd : 0xFF, error == 0 ? reply : new byte[] { (byte) error });
				send(lastReply);
			}
		} catch (EOFException e) {
			log.close();
		}
	}

	void send(byte[] bytes) throws IOException {
		out.write(bytes);
		out.flush();
	}

	static byte[] frame(int lead, int cmd, byte[] payload) {
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		int count = payload.length + 1, sum;
		f.write(lead);
		f.write(count);
		sum = count & 0xFF;
		if (lead != 0x02) {
			f.write(count >> 8);
			sum += count >> 8;
		}
		f.write(cmd);
		sum += cmd;
		for (byte b : payload) {
			f.write(b);
			sum += b & 0xFF;
		}
		f.write(sum >> 8);
		f.write(sum);
		return f.toByteArray();
	}

	static String hex(byte[] bytes, int off, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = off; i < off + len; i++)
			sb.append(String.format("%02x", bytes[i] & 0xFF));
		return sb.toString();
	}

	static String text(ByteBuffer data, int length) {
		byte[] b = new byte[length];
		data.get(b);
		return new String(b, TEXT);
	}

	/** Stores one uploaded record of the given length; one without a PLU number gets the next. */
	void store(ByteBuffer data, int length) {
		int number = data.getInt();
		long barcode = register ? data.getLong() : -1;
		Plu p = number > 0 ? plus.get(number) : barcode > 0 ? byBarcode(barcode) : null;
		if (p == null) {
			p = new Plu();
			p.plu = number > 0 ? number : plus.isEmpty() ? 1 : plus.lastKey() + 1;
			plus.put(p.plu, p);
		}
		p.barcode = barcode;
		p.text = new byte[length - (register ? 18 : 9)];
		data.get(p.text);
		p.department = register ? data.get() : 0;
		p.measureVat = data.get();
		p.price = data.getInt();
	}

	Plu byBarcode(long barcode) {
		for (Plu p : plus.values())
			if (p.barcode == barcode) return p;
		return null;
	}

	static long value(Plu p, long quantity) {
		return p.price * quantity / 1000;
	}

	long total() {
		long total = 0;
		for (Map.Entry<Plu, Integer> line : receipt.entrySet())
			total += value(line.getKey(), line.getValue());
		return total;
	}

	long paid() {
		return paid[0] + paid[1] + paid[2];
	}

	static int now() {
		return (int) ((System.currentTimeMillis() - Y2000) / 1000);
	}

	/** Adds the quantity (less, when negative) of the PLU to the receipt, and to the journal. */
	int sell(Plu p, int quantity) {
		if (p == null) return NOT_FOUND;
		Integer before = receipt.get(p);
		int after = (before == null ? 0 : before) + quantity;
		if (after > 0) receipt.put(p, after);
		else receipt.remove(p);
		ByteBuffer record = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
		record.put((byte) 1).put((byte) 0).putShort((short) p.plu).putInt(now()).putInt(quantity).putInt(p.price);
		journal.write(record.putInt((int) value(p, quantity)).array(), 0, 20);
		return 0;
	}

	/** Pays the receipt; paid in full, it is closed into the day and the PLUs' sold values. */
	int pay(int type, long amount) {
		if (receipt.isEmpty()) return BILL_NOT_STARTED;
		if (type < 0 || type > 2) return VALUE_NOT_CORRECT;
		paid[type] += amount;
		ByteBuffer record = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
		record.put((byte) 2).putShort((short) 0).put((byte) type).putLong(amount).putInt(receiptNumber + 1);
		journal.write(record.putInt(now()).array(), 0, 20);
		long change = paid() - total();
		if (change < 0) return 0;
		receiptNumber++;
		for (Map.Entry<Plu, Integer> line : receipt.entrySet()) {
			Plu p = line.getKey();
			vatSums[p.measureVat & 0xF] += value(p, line.getValue());
			p.sold += value(p, line.getValue());
			p.quantity += line.getValue();
		}
		paid[0] -= change;
		for (int i = 0; i < 3; i++)
			dayPaid[i] += paid[i];
		log.println("RECEIPT " + receiptNumber + " " + total() + " CHANGE " + change);
		receipt.clear();
		Arrays.fill(paid, 0);
		return 0;
	}

	/** Closes the day into its report, as command 91 hands it on. */
	void dailyReport() {
		StringBuilder report = new StringBuilder("DAY " + (days.size() + 1) + " "
				+ new SimpleDateFormat("dd.MM.yyyy").format(new Date()) + " CASH " + dayPaid[0] + " CARD "
				+ dayPaid[1] + " CHEQUE " + dayPaid[2] + " VAT");
		for (int i = 0; i < 9; i++)
			report.append(' ').append(vatSums[i]);
		log.println(report);
		days.add(report.append("\r\n").toString().getBytes(TEXT));
		Arrays.fill(vatSums, 0);
		Arrays.fill(dayPaid, 0);
	}

	/** The record as upload sends it. */
	byte[] record(Plu p) {
		ByteBuffer b = ByteBuffer.allocate(18 + p.text.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(p.plu);
		if (register) b.putLong(p.barcode);
		b.put(p.text);
		if (register) b.put(p.department);
		b.put(p.measureVat).putInt(p.price);
		byte[] bytes = new byte[b.position()];
		System.arraycopy(b.array(), 0, bytes, 0, bytes.length);
		return bytes;
	}

	/** The 64-byte record of commands 29 and 10. */
	static byte[] detailed(Plu p) {
		ByteBuffer b = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort(0, (short) p.plu).putLong(4, p.barcode);
		b.position(12);
		b.put(p.text, 0, Math.min(34, p.text.length));
		b.putLong(46, p.sold).putLong(52, p.quantity).put(58, p.department).put(59, p.measureVat).putInt(60, p.price);
		return b.array();
	}

	/** Fills the reply payload; returns an error code, 0 for success. */
	int answer(int cmd, ByteBuffer data, ByteArrayOutputStream reply) throws IOException {
		ByteBuffer r = ByteBuffer.allocate(1000).order(ByteOrder.LITTLE_ENDIAN);
		int error = 0;
		switch (cmd) {
		case 2:
			r.putLong(System.currentTimeMillis() - Y2000);
			break;
		case 3:
			r.putLong(System.currentTimeMillis()).put("AB123456".getBytes(TEXT)).put("100000001".getBytes(TEXT));
			r.putInt(days.size()).putInt(0).putInt(0);
			break;
		case 32:
			for (int rate : new int[] { 2000, 1000, 0, 800, 0, 0, 0, 0, 0 })
				r.putShort((short) rate);
			break;
		case 12:
			if (!longFrame)
				store(data, data.remaining());
			while (longFrame && data.remaining() > 0)
				store(data, data.get() & 0xFF);
			return 0;
		case 11:
			while (data.remaining() >= 8) {
				Plu p = plus.get(data.getInt());
				int price = data.getInt();
				if (p != null) p.price = price;
			}
			return 0;
		case 13:
			while (data.remaining() >= 4)
				plus.remove(data.getInt());
			return 0;
		case 18:
			long barcode = data.getLong();
			for (Iterator<Plu> it = plus.values().iterator(); it.hasNext();)
				if (it.next().barcode == barcode) it.remove();
			return 0;
		case 19:
			for (Plu p : plus.tailMap(data.getInt()).values()) {
				byte[] record = record(p);
				if (r.position() + record.length + 1 > 500) break;
				r.put((byte) record.length).put(record);
			}
			if (r.position() == 0) return NOT_FOUND;
			break;
		case 29:
			for (Plu p : plus.tailMap(data.getInt()).values()) {
				if (r.position() + 64 > 512) break;
				r.put(detailed(p));
			}
			if (r.position() == 0) return NOT_FOUND;
			break;
		case 10:
			Plu found = byBarcode(data.getLong());
			if (found == null) return NOT_FOUND;
			r.put(detailed(found));
			break;
		case 14:
			plus.clear();
			r.put(new byte[128]);
			break;
		case 26:
			int width = register ? 22 : 32;
			data.get(); // last block flag
			while (data.remaining() >= width + 1) {
				data.get(); // font attributes
				log.println("TEXT " + text(data, width));
			}
			r.put(new byte[128]);
			break;
		case 33:
			log.println("DISPLAY " + text(data, 20));
			log.println("DISPLAY " + text(data, 20));
			r.put(new byte[128]);
			break;
		case 48:
			int plu = data.getInt(), quantity = data.getInt();
			log.println("SELL " + plu + " " + quantity);
			error = sell(plus.get(plu), quantity);
			r.put(new byte[128]);
			break;
		case 49:
			barcode = data.getLong();
			quantity = data.getInt();
			log.println("SELL " + barcode + " " + quantity);
			error = sell(byBarcode(barcode), quantity);
			r.put(new byte[128]);
			break;
		case 50:
			plu = data.getInt();
			quantity = data.getInt();
			log.println("STORNO " + plu + " " + quantity);
			if (plu == 0 || plu == 0xFFFF) { // the whole receipt
				receipt.clear();
				Arrays.fill(paid, 0);
			} else if (receipt.containsKey(plus.get(plu)))
				sell(plus.get(plu), -quantity);
			r.put(new byte[128]);
			break;
		case 51:
			long amount = data.getLong();
			int type = data.get();
			log.println("PAY " + type + " " + amount);
			error = pay(type, amount);
			r.put(new byte[128]);
			break;
		case 56:
			r.putLong(Math.max(total() - paid(), 0)).putLong(total()).putInt(receipt.size());
			r.putLong(paid[0]).putLong(paid[1]).putLong(paid[2]).putInt(receiptNumber);
			r.put(new byte[80]);
			break;
		case 57:
			int index = data.getInt();
			if (index < 0 || index >= receipt.size()) return NOT_FOUND;
			Plu line = new ArrayList<Plu>(receipt.keySet()).get(index);
			r.putInt(line.plu).putInt(receipt.get(line));
			break;
		case 9:
			r.position(4);
			r.putInt(receiptNumber).put(new byte[120]);
			break;
		case 55:
			r.position(12);
			r.putInt(days.size()).put(new byte[112]);
			break;
		case 75:
			int count = journal.size() / 20, first = Math.min(Math.max(data.getInt(), 0), count);
			int last = Math.min(first + 20, count);
			r.putInt(last).put(journal.toByteArray(), first * 20, (last - first) * 20);
			if (last < count)
				r.putShort((short) 0); // more to come
			else
				for (int i = 0; i < 21; i++) r.put((byte) 0xFF); // the end
			break;
		case 86:
			r.putInt(days.size() + 1);
			for (int i = 0; i < 9; i++)
				r.putLong(vatSums[i]);
			r.putLong(dayPaid[0]).putLong(dayPaid[1]).putLong(dayPaid[2]);
			break;
		case 88:
			dailyReport();
			r.put(new byte[128]);
			break;
		case 91:
			int day = data.getShort();
			if (day < 1 || day > days.size()) return VALUE_NOT_DEFINED;
			r.put(days.get(day - 1));
			break;
		default:
			r.put(new byte[128]);
		}
		reply.write(r.array(), 0, r.position());
		return error;
	}
}
