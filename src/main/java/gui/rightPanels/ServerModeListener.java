/*
 * Switches to server mode: starts the socket server, turns off the file watcher, records working
 * mode 2 and updates the state label.
 */
package gui.rightPanels;

import objects.FileWatcher;
import objects.Settings;
import objects.SocketServer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ServerModeListener implements ActionListener {

    final ControlPanel panel;

    ServerModeListener(final ControlPanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent actionEvent)
    {
        // Returns early when already in mode 2, so a repeated click does not call
        // SocketServer.start again.
        if (Settings.getInstance().workingMode == 2)
            return;
        SocketServer.start();
        FileWatcher.enabled = false;
        Settings.getInstance().workingMode = 2;
        panel.state.setText("Server mode...");
    }
}
