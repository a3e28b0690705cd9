package app.fiscal;

import cashRegister.CommandsErrors;
import cashRegister.LittleEndianBuffer;

import gui.rightPanels.LogPanel;

import tools.Delays;

import util.comPort.SerialPortManager;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Advertisement of the fiscal printer: two lines of text.
 *
 * Command numbers that the device documentation in this program does not give,
 * chosen here: 40 advertisement lines (per line a wide flag byte and lineWidth
 * characters), 41 advertisement on (byte 1) or off (byte 0), 42 advertisement state
 * (answer: first byte), 43 cashier (byte code, 20 characters name, 8 characters
 * password), 44 cashier login (byte code).
 */
public class LineDisplay {

	/** Characters in a line. */
	public static int lineWidth = 20;

	/** The two lines. */
	public final TextLine[] lines = { new TextLine(this), new TextLine(this) };

	/**
	 * One shared instance, created on first use by getInstance.
	 */
	private static LineDisplay instance;

	public static final LineDisplay getInstance() {
		if (instance == null) instance = new LineDisplay();
		return instance;
	}

	private LineDisplay() {}

	/**
	 * Reads the lines of advertisement.xml: {@code <ADVERTISEMENT><LINE WIDE='1'>text</LINE>...}.
	 */
	public final void loadFile(File file) throws Exception {
		NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
				.getDocumentElement().getElementsByTagName("LINE");
		// Both lines are always set. A missing LINE element leaves that line blank and not wide,
		// and LINE elements after the second are ignored.
		for (int i = 0; i < lines.length; i++) {
			Element line = (Element) list.item(i);
			lines[i].text = fit(line == null ? "" : line.getTextContent(), lineWidth);
			lines[i].wide = line != null && "1".equals(line.getAttribute("WIDE"));
		}
	}

	/**
	 * Pads or cuts the text to the width.
	 */
	static String fit(String text, int width) {
		while (text.length() < width) text += ' ';
		// For example, fit("ab", 4) gives "ab  " and fit("abcdef", 4) gives "abcd".
		return text.substring(0, width);
	}

	/**
	 * Sends the lines to the printer.
	 */
	public final void sendLines() {
		// Frame layout: for each of the two lines, one wide byte (1 or 0) followed by lineWidth
		// characters.
		LittleEndianBuffer buffer = start(40);
		for (int i = 0; i < lines.length; i++) {
			buffer.writeByte(lines[i].wide ? 1 : 0);
			Delays.writeText(lines[i].text, buffer);
		}
		send(buffer, 40);
	}

	/**
	 * Turns the advertisement on.
	 */
	public final void setOption() {
		LittleEndianBuffer buffer = start(41);
		buffer.writeByte(1);
		send(buffer, 41);
	}

	/**
	 * Turns the advertisement off.
	 */
	public final void clearOption() {
		LittleEndianBuffer buffer = start(41);
		buffer.writeByte(0);
		send(buffer, 41);
	}

	/**
	 * Asks the printer whether the advertisement is on and logs the answer.
	 */
	public final void requestStatus() {
		// The request has no payload. The answer replaces the buffer content, and its first byte
		// is the state.
		LittleEndianBuffer buffer = send(start(42), 42);
		LogPanel.println("ADVERTISEMENT state=" + buffer.readUnsignedByte(0));
	}

	static LittleEndianBuffer start(int command) {
		// All commands share this one buffer. Resetting the write position drops whatever the
		// previous command left in it.
		LittleEndianBuffer buffer = LittleEndianBuffer.commandBuffer;
		buffer.resetWritePos();
		buffer.setCommand(command);
		return buffer;
	}

	/**
	 * Sends the frame and checks the answer as the fiscal commands do.
	 */
	static LittleEndianBuffer send(LittleEndianBuffer buffer, int command) {
		SerialPortManager.getInstance().sendFrame(buffer);
		// The answer is read into the same buffer, so the request is overwritten. Callers read the
		// answer from the returned buffer.
		SerialPortManager.getInstance().receiveInto(buffer);
		// The error code is the first answer byte, taken unsigned (0 to 255).
		final int error = buffer.getBuffer()[0] & 0xFF;
		// The code is reported only when the answer's command is neither the one sent nor 128 and
		// the code is not 0.
		if (buffer.getCommand() != command && buffer.getCommand() != 128 && error != 0)
			CommandsErrors.instanceMain.setError(error);
		return buffer;
	}
}
