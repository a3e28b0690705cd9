/*
 * Plays the device on the peer side of a pseudo-terminal and checks the serial framing of
 * SerialPortManager byte by byte. Class setup starts the program, closes the port under its lock
 * and points the port name at the pseudo-terminal, so the next send opens it there. Host calls run
 * on one background thread while the test reads and writes raw bytes in its own thread. Teardown
 * closes the port and both peer streams.
 */
package util.comPort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cashRegister.LittleEndianBuffer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import main.Program;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The framing rules: sum, ACK / NAK and time-out, with the test playing the device. */
public class SerialPortManagerTest {

	static InputStream device;
	static OutputStream deviceOut;
	static final ExecutorService host = Executors.newSingleThreadExecutor();
	static final SerialPortManager port = SerialPortManager.getInstance();

	@BeforeClass
	public static void openPeer() throws Exception {
		Program.start();
		synchronized (SerialPortManager.lock) {
			port.closePort();
			SerialPortManager.portName = Program.peerPty.getPath();
			Program.printer = null;
		}
		device = new FileInputStream(Program.peer);
		deviceOut = new FileOutputStream(Program.peer);
	}

	@AfterClass
	public static void closePeer() throws Exception {
		port.closePort();
		device.close();
		deviceOut.close();
	}

	static byte[] read(int count) throws Exception {
		byte[] bytes = new byte[count];
		// Uses one five-second deadline for the whole read, polling every 5 ms, so a quiet host
		// fails the test instead of blocking it.
		long end = System.currentTimeMillis() + 5000;
		for (int i = 0; i < count; i++) {
			while (device.available() == 0)
				if (System.currentTimeMillis() > end) throw new AssertionError("device read timed out");
				else Thread.sleep(5);
			bytes[i] = (byte) device.read();
		}
		return bytes;
	}

	static void write(int... bytes) throws Exception {
		for (int b : bytes) deviceOut.write(b);
		deviceOut.flush();
	}

	/** Command 7 with one data byte. */
	static LittleEndianBuffer command(int data) {
		// The shared command buffer is rewound before each use so earlier data is not sent again.
		LittleEndianBuffer buffer = LittleEndianBuffer.commandBuffer;
		buffer.resetWritePos();
		buffer.setCommand(7);
		buffer.writeByte(data);
		return buffer;
	}

	@Test
	public void frameIsSentAgainAfterNakAndAnswerIsAcknowledged() throws Exception {
		Future<LittleEndianBuffer> reply = host.submit(() -> {
			port.sendFrame(command(0x41));
			return port.receiveFrame();
		});
		byte[] head = read(2);
		if (head[1] == 0x01) { // the port was opened: its 101 frame comes first
			assertArrayEquals(new byte[] { 0x65, 0x00, 0x66 }, read(3));
			write(0x06);
			head = read(2);
		}
		// A short frame is 02, the count of command plus data (2), command 07, data 41, then a
		// two-byte sum. Here 2 + 7 + 0x41 = 0x4A, sent as 00 4A.
		assertArrayEquals(new byte[] { 0x02, 0x02 }, head);
		assertArrayEquals(new byte[] { 0x07, 0x41, 0x00, 0x4A }, read(4));
		// A NAK (15) must make the host send the same frame again.
		write(0x15);
		assertArrayEquals(new byte[] { 0x02, 0x02, 0x07, 0x41, 0x00, 0x4A }, read(6));
		write(0x06);
		write(0x02, 0x02, 0x07, 0x05, 0x00, 0x00); // wrong sum
		assertEquals(0x15, read(1)[0]);
		// The right sum is 2 + 7 + 5 = 0x0E. The host acknowledges with 06 and returns the answer
		// with command 7 and data 5.
		write(0x02, 0x02, 0x07, 0x05, 0x00, 0x0E);
		assertEquals(0x06, read(1)[0]);
		LittleEndianBuffer answer = reply.get();
		assertEquals(7, answer.getCommand());
		assertEquals(5, answer.getBuffer()[0]);
	}

	@Test
	public void silentDeviceTimesOut() throws Exception {
		Future<String> error = host.submit(() -> {
			try {
				port.sendFrame(command(0x41));
				return "sent";
			} catch (SerialPortException e) {
				return e.getMessage();
			}
		});
		while (!error.isDone()) if (device.available() > 0) device.read(); else Thread.sleep(10);
		assertTrue(error.get(), error.get().contains("SERIAL_PORT_ERROR_TIME_OUT"));
	}
}
