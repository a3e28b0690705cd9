/*
 * Stand-in for the fiscal printer / cash register (a device is not rebuilt here).
 * Run behind a pseudo-terminal by start.sh: java stubs/device/FiscalDevice.java MODE LOG
 * (MODE register or printer). It reads the frames that util.comPort.SerialPortManager
 * sends on standard input and answers on standard output in the same framing, keeps
 * the PLUs uploaded, and writes each frame, the printed and displayed text and the
 * payment / sale / cash values into the LOG file.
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
import java.util.Iterator;
import java.util.TreeMap;

public class FiscalDevice {

	static final Charset TEXT = Charset.forName("windows-1250");
	static final int NOT_FOUND = 0x12;

	/** One stored PLU. */
	static final class Plu {
		int plu, price;
		long barcode;
		byte department, measureVat;
		byte[] text;
	}

	final boolean register;
	final PrintWriter log;
	final InputStream in = new BufferedInputStream(System.in);
	final OutputStream out = new BufferedOutputStream(new FileOutputStream(FileDescriptor.out));
	final TreeMap<Integer, Plu> plus = new TreeMap<Integer, Plu>();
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

	/** Stores one uploaded record of the given length. */
	void store(ByteBuffer data, int length) {
		Plu p = new Plu();
		p.plu = data.getInt();
		p.barcode = register ? data.getLong() : -1;
		p.text = new byte[length - (register ? 18 : 9)];
		data.get(p.text);
		p.department = register ? data.get() : 0;
		p.measureVat = data.get();
		p.price = data.getInt();
		plus.put(p.plu, p);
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
		b.put(58, p.department).put(59, p.measureVat).putInt(60, p.price);
		return b.array();
	}

	/** Fills the reply payload; returns an error code, 0 for success. */
	int answer(int cmd, ByteBuffer data, ByteArrayOutputStream reply) throws IOException {
		ByteBuffer r = ByteBuffer.allocate(1000).order(ByteOrder.LITTLE_ENDIAN);
		switch (cmd) {
		case 2:
			r.putLong(System.currentTimeMillis() - 946684800000L);
			break;
		case 3:
			r.putLong(System.currentTimeMillis()).put("AB123456".getBytes(TEXT)).put("100000001".getBytes(TEXT));
			r.putInt(0).putInt(0).putInt(0);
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
			long wanted = data.getLong();
			for (Plu p : plus.values())
				if (p.barcode == wanted) {
					r.put(detailed(p));
					break;
				}
			if (r.position() == 0) return NOT_FOUND;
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
			log.println("PAYMENT " + data.getInt() + " " + data.getInt());
			r.put(new byte[128]);
			break;
		case 49:
			log.println("PAYMENT " + data.getLong() + " " + data.getInt());
			r.put(new byte[128]);
			break;
		case 50:
			log.println("SALE " + data.getInt() + " " + data.getInt());
			r.put(new byte[128]);
			break;
		case 51:
			long amount = data.getLong();
			log.println("CASH " + data.get() + " " + amount);
			r.put(new byte[128]);
			break;
		default:
			r.put(new byte[128]);
		}
		reply.write(r.array(), 0, r.position());
		return 0;
	}
}
