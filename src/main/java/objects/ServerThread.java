/*
 * Runs the socket server loop. It opens the listening socket on SocketServer.port, then accepts
 * one client at a time and hands its input stream to XmlCommandProcessor before accepting the
 * next.
 */
package objects;

import gui.MainFrame;

final class ServerThread extends Thread {
	@Override
	public final void run() {
		try {
			SocketServer.setServerSocket(SocketServer.openServerSocket(SocketServer.port));
			// A timeout of zero makes accept wait without limit.
			SocketServer.getServerSocket().setSoTimeout(0);
		} catch (Exception e) {
			SocketServer.closeServer(SocketServer.getServerSocket());
			MainFrame.getInstance().displayError(e);
			return;
		}

		while (SocketServer.running) {    		
			try {
				SocketServer.setClientSocket(SocketServer.getServerSocket().accept());
				SocketServer.getClientSocket().setKeepAlive(true);
				SocketServer.getClientSocket().setSoTimeout(Settings.getInstance().errorTimeout);

				SocketServer.setOutputStream(SocketServer.getClientSocket().getOutputStream());
				SocketServer.setInputStream(SocketServer.getClientSocket().getInputStream());

				XmlCommandProcessor.dispatchStream(SocketServer.getInputStream());
			} catch (Exception e) {
				// Once running is false, an exception ends the thread without an error dialog.
				if(SocketServer.running == false)
					return;

				MainFrame.getInstance().displayError(e);
			}
		}
	}
}
