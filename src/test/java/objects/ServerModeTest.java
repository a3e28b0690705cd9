/*
 * Drives the program in server mode over a local TCP socket. Each test sends an XML command
 * document, half-closes the socket and reads the whole answer. Class setup selects the register
 * and clicks the server mode button, and teardown clicks back to file mode. The tests check that
 * the answer is the written reply document, that a silent client gets an error, and that errors
 * and successes are both answered.
 */
package objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.util.Scanner;

import main.Program;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Server mode, a TCP client sends a command document and reads the answer. */
public class ServerModeTest {

	@BeforeClass
	public static void start() throws Exception {
		Program.use(false);
		Program.click("Server mode");
	}

	@AfterClass
	public static void fileMode() throws Exception {
		Program.click("File mode");
	}

	/** A client socket, once the server listens. */
	static Socket connect() throws Exception {
		// Waits for the server flag first, then retries a refused connection every 100 ms. The
		// refusal at attempt 51 is rethrown, so a client waits about five seconds for the port.
		Program.await(() -> SocketServer.running);
		for (int attempt = 0;; attempt++) {
			try {
				return new Socket("localhost", SocketServer.port);
			} catch (java.net.ConnectException e) {
				if (attempt > 50) throw e;
				Thread.sleep(100);
			}
		}
	}

	static String send(String document) throws Exception {
		try (Socket socket = connect()) {
			socket.getOutputStream().write(document.getBytes());
			// Half-closing marks the end of the document for the server. The read loop below ends
			// only when the server closes its side.
			socket.shutdownOutput();
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;) answer.write(b);
			return answer.toString("UTF-8");
		}
	}

	@Test
	public void replyDocumentIsSentBackAsWritten() throws Exception {
		String answer = send("<KOM><DATA CMD='PORESKE_STOPE'/></KOM>");
		assertTrue(answer, answer.startsWith("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>\n<VATS>"));
		// The socket answer must equal, byte for byte, the vats.xml file that the same command
		// writes to the out folder.
		assertEquals(Program.read(new File(Program.out, "vats.xml")), answer);
	}

	@Test
	public void silentClientIsAnsweredAfterTheErrorTimeout() throws Exception {
		// With a one-second error timeout, a client that sends only an open tag and keeps its
		// output open still gets an error document. The \A delimiter reads until the server closes
		// the connection, and finally resets the timeout to 0.
		Settings.getInstance().errorTimeout = 1000;
		try (Socket silent = connect()) {
			silent.getOutputStream().write("<KOM>".getBytes());
			silent.setSoTimeout(10000);
			assertTrue(new Scanner(silent.getInputStream()).useDelimiter("\\A").next().contains("<ERROR DESCRIPTION="));
		} finally {
			Settings.getInstance().errorTimeout = 0;
		}
		// the next client is served
		assertTrue(send("<KOM><DATA CMD='DNEVNI_IZVESTAJ'/></KOM>").contains("NUMBER=\"0\""));
	}

	@Test
	public void errorsAndSuccessAreAnswered() throws Exception {
		String answer = send("<KOM><DATA CMD='NEPOZNATO'/></KOM>");
		assertTrue(answer, answer.contains("<ERROR DESCRIPTION=\"Nepoznata komanda!\" NUMBER=\"1\"/>"));
		answer = send("<KOM><DATA CMD='DNEVNI_IZVESTAJ'/></KOM>");
		// Success is answered as an ERROR element too, with NUMBER 0 and LENGTH 0.
		assertTrue(answer, answer.contains("<ERROR LENGTH=\"0\" NUMBER=\"0\"/>"));
	}
}
