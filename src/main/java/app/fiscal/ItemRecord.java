package app.fiscal;

import cashRegister.LittleEndianBuffer;

import tools.Delays;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Cashiers of the device (users.xml) and the cashier login; command numbers in {@link LineDisplay}.
 */
public class ItemRecord {

	/**
	 * Programs each cashier of {@code <USERS><USER CODE='1' NAME='...' PASSWORD='...'/>} into the device.
	 */
	public static final void loadFile(File file) throws Exception {
		// Each USER element becomes one frame for command 43. Each frame is sent and answered
		// before the next is built, because every command shares one buffer.
		NodeList users = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
				.getDocumentElement().getElementsByTagName("USER");
		for (int i = 0; i < users.getLength(); i++) {
			Element user = (Element) users.item(i);
			LittleEndianBuffer buffer = LineDisplay.start(43);
			// CODE must be an integer after trimming. A missing or non-numeric CODE throws, and
			// the later users are not sent.
			buffer.writeByte(Integer.parseInt(user.getAttribute("CODE").trim()));
			// Name and password are padded or cut to 20 and 8 characters, so every cashier frame
			// has the same length.
			Delays.writeText(LineDisplay.fit(user.getAttribute("NAME"), 20), buffer);
			Delays.writeText(LineDisplay.fit(user.getAttribute("PASSWORD"), 8), buffer);
			LineDisplay.send(buffer, 43);
		}
	}

	/**
	 * Logs the cashier with the given code in.
	 */
	public static final void login(int code) {
		LittleEndianBuffer buffer = LineDisplay.start(44);
		buffer.writeByte(code);
		LineDisplay.send(buffer, 44);
	}
}
