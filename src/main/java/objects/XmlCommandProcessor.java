package objects;

import app.fiscal.FiscalCommands;

import cashRegister.CommandsErrors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Server mode: runs the command document that a client sends and answers it once.
 */
final class XmlCommandProcessor {

	private XmlCommandProcessor() {}

	/**
	 * Reads the client's command document to its end, runs it as a KOM file is run,
	 * and answers the reply document, the error or success.
	 * @param in The client's stream.
	 */
	static final void dispatchStream(InputStream in) throws IOException {
		File file = File.createTempFile("KOM_", ".XML");
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) > 0)
					out.write(buffer, 0, read);
			} finally {
				out.close();
			}
			FileProcessor.executeCommands(file);
			FiscalCommands.runPendingActions();
			SocketServer.sendBytes(new byte[0], 0, 0);
		} catch (Exception e) {
			if (e instanceof XmlServerReplyException)
				SocketServer.sendText(((XmlServerReplyException) e).replyXmlString);
			else
				SocketServer.sendError(e instanceof CommandsErrors ? ((CommandsErrors) e).getNumError() : 1, e);
		} finally {
			file.delete();
		}
	}
}
