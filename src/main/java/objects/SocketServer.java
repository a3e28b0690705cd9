/*
 * Holds the static state of a socket server that serves one client at a time: the listening
 * socket, the current client socket and its streams, and the host and port to bind. start sets
 * running and launches a ServerThread, while stop clears running and closes the listening socket.
 * Package-level accessors let other classes publish and read the sockets and streams. Each send
 * method writes one reply to the current output stream and then closes the client socket, so each
 * connection gets exactly one reply.
 */
package objects;

import gui.MainFrame;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SocketServer {
	/**
	 * Volatile, so a change made by start or stop on one thread is visible to other threads that
	 * read it.
	 */
	public volatile static boolean running = false;
	private volatile static ServerSocket serverSocket = null;
	private volatile static Socket clientSocket = null;
	private volatile static InputStream inputStream = null;
	private volatile static OutputStream outputStream = null;
	public volatile static String host;
	public volatile static int port;
	
	private static void closeSocket(ServerSocket socket) {
		try {
			if(socket != null)
				socket.close();
		}
		catch(final Exception e) {
			// if the server did not start, just print it out
			e.printStackTrace();
		}
	}
	private static ServerSocket createServerSocket(final int port) throws java.io.IOException {
		// Binds to the address named by the host field, with a backlog of 5 pending connections;
		// host must be set before this call.
		return new ServerSocket(port, 5, InetAddress.getByName(host));
	}
	public static final void stop() {
		running = false;
		// yield lets other threads run before the socket is closed; closing a ServerSocket makes a
		// blocked accept throw.
		Thread.yield();
		closeSocket(serverSocket);
	}
	public static final void start() {
		running = true;
		new ServerThread().start();
		Thread.yield();
	}
	public static final void sendBytes(byte[] b, int offset, int length) {
		try {
			try {
				outputStream.write(buildBytesXml(b, offset, length).getBytes());
				outputStream.flush();
			}
			finally {
				// The client socket is closed even if the write fails; any exception, including
				// one from a null stream, is shown in the main frame.
				clientSocket.close();
			}
		}
		catch(final Exception e) {
			MainFrame.getInstance().displayError(e);
		}
	}
	public static final void sendText(final String str) {
		try {
			try {
				// String.getBytes encodes with the platform default charset.
				outputStream.write(str.getBytes());
				outputStream.flush();
			}
			finally {
				clientSocket.close();
			}
		}
		catch(final Exception e) {
			MainFrame.getInstance().displayError(e);
		}
	}
	public static final void sendError(int errorNumber, Exception error) {
		try {
			try {
				outputStream.write(buildErrorXml(errorNumber, error).getBytes());
				outputStream.flush();
			}
			finally {
				clientSocket.close();
			}
		}
		catch(final Exception e) {
			MainFrame.getInstance().displayError(e);
		}
	}
	private static String buildErrorXml(int errorNumber, Exception error) throws ParserConfigurationException, TransformerException {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("ROOT");
		document.appendChild(root);
		Element elem = document.createElement("ERROR");
		root.appendChild(elem);
		// Reply layout: ROOT containing one ERROR element whose NUMBER and DESCRIPTION attributes
		// come from the arguments and the exception message.
		elem.setAttribute("NUMBER", "" + errorNumber);
		String errorDescription  = error.getMessage();
		elem.setAttribute("DESCRIPTION", errorDescription);
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// print it with indent
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter stringWriter = new StringWriter();
		StreamResult streamResult = new StreamResult(stringWriter);
		transformer.transform(new DOMSource(document), streamResult);
		return stringWriter.toString();
	}
	private static String buildBytesXml(byte[] b, int offset, int length) throws ParserConfigurationException, TransformerException {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("ROOT");
		document.appendChild(root);
		Element elem = document.createElement("ERROR");
		root.appendChild(elem);
		elem.setAttribute("NUMBER", "0");
		elem.setAttribute("LENGTH", "" + length);
		// Each byte in the range becomes its own REPLY element with its signed decimal value. For
		// example, b = {10, -1}, offset 0 and length 2 give BYTE="10" and BYTE="-1" after an ERROR
		// element with NUMBER 0 and LENGTH 2.
		for(int i = offset; i < offset + length; i++) {
			elem = document.createElement("REPLY");
			elem.setAttribute("BYTE", "" + b[i]);
			root.appendChild(elem);
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// print it with indent
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter stringWriter = new StringWriter();
		StreamResult streamResult = new StreamResult(stringWriter);
		transformer.transform(new DOMSource(document), streamResult);
		return stringWriter.toString();
	}
	/**
	 * Package-level accessors around the private static server state.
	 */
	static final ServerSocket openServerSocket(int port) throws IOException {
		return createServerSocket(port);
	}
	static final void setServerSocket(ServerSocket serverSocket) {
		SocketServer.serverSocket = serverSocket;
	}
	static final ServerSocket getServerSocket() {
		return serverSocket;
	}
	static final void closeServer(ServerSocket serverSocket) {
		closeSocket(serverSocket);
	}
	static final void setClientSocket(Socket clientSocket) {
		SocketServer.clientSocket = clientSocket;
	}
	static final Socket getClientSocket() {
		return clientSocket;
	}
	static final void setOutputStream(OutputStream outputStream) {
		SocketServer.outputStream = outputStream;
	}
	static final void setInputStream(InputStream inputStream) {
		SocketServer.inputStream = inputStream;
	}
	static final InputStream getInputStream() {
		return inputStream;
	}
}
