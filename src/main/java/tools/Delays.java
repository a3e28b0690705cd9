package tools;

import cashRegister.LittleEndianBuffer;

import gui.rightPanels.LogPanel;

import objects.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Helpers shared by the file importers and the device commands:
 * pauses, device text, decimal amounts and the .ok / .err reply files.
 */
public final class Delays {

	/**
	 * Charset of the text sent to and read from the device.
	 */
	public static final Charset charset = Charset.forName("windows-1250");

	private Delays() {}

	/**
	 * Waits the given number of milliseconds.
	 * @param ms Milliseconds to wait.
	 */
	public final static void pause(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Writes the text, one byte a character, at the buffer's write position.
	 * @param text Text to write.
	 * @param buffer Command buffer.
	 */
	public final static void writeText(String text, LittleEndianBuffer buffer) {
		byte[] bytes = text.getBytes(charset);
		for (int i = 0; i < bytes.length; i++)
			buffer.writeByte(bytes[i]);
	}

	/**
	 * Turns device bytes back into text, up to the first 0 byte.
	 * @param bytes Bytes read from the device.
	 * @return The text.
	 */
	public final static String decode(byte[] bytes) {
		int length = 0;
		while (length < bytes.length && bytes[length] != 0)
			length++;
		return new String(bytes, 0, length, charset);
	}

	/**
	 * Parses a decimal amount into a whole number of its smallest units:
	 * "12.5" with 2 decimals is 1250. Accepts '.' or ',' and a sign.
	 * @param text Amount text.
	 * @param decimals Number of decimals kept.
	 * @return The amount in smallest units.
	 */
	public final static long parseDecimal(String text, int decimals) {
		String value = text.trim().replace(',', '.');
		int dot = value.indexOf('.');
		String whole = dot < 0 ? value : value.substring(0, dot);
		String fraction = dot < 0 ? "" : value.substring(dot + 1);
		if (fraction.length() > decimals)
			fraction = fraction.substring(0, decimals);
		while (fraction.length() < decimals)
			fraction += '0';
		boolean negative = whole.startsWith("-");
		if (negative || whole.startsWith("+"))
			whole = whole.substring(1);
		long result = Long.parseLong((whole.length() == 0 ? "0" : whole) + fraction);
		return negative ? -result : result;
	}

	/**
	 * Formats a whole number of smallest units as a decimal: 1250 with 2 decimals is "12.50".
	 * @param value Amount in smallest units.
	 * @param decimals Number of decimals.
	 * @return The amount text.
	 */
	public final static String formatDecimal(long value, int decimals) {
		String digits = String.valueOf(Math.abs(value));
		while (digits.length() <= decimals)
			digits = '0' + digits;
		int dot = digits.length() - decimals;
		String text = decimals == 0 ? digits : digits.substring(0, dot) + '.' + digits.substring(dot);
		return value < 0 ? '-' + text : text;
	}

	/**
	 * Writes {@code <name without extension>.ok} into the out folder.
	 * @param file Name of the processed file.
	 */
	public final static void reportSuccess(String file) {
		writeReply(file, ".ok", "");
	}

	/**
	 * Writes {@code <name without extension>.err} with the error message into the out folder and logs it.
	 * @param file Name of the processed file.
	 * @param e The error.
	 */
	public final static void reportError(String file, Exception e) {
		LogPanel.println("ERROR file=" + file + "; message: " + e.getMessage());
		writeReply(file, ".err", String.valueOf(e.getMessage()));
	}

	private static void writeReply(String file, String extension, String text) {
		int dot = file.lastIndexOf('.');
		String name = (dot < 0 ? file : file.substring(0, dot)) + extension;
		try {
			OutputStream out = new FileOutputStream(new File(Settings.getInstance().folderOut, name));
			try {
				out.write(text.getBytes(charset));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LogPanel.println("ERROR writing " + name + ": " + e.getMessage());
		}
	}
}
