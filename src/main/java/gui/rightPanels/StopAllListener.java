/*
 * Stops everything: disables the file watcher, stops the socket server, records working mode 0 and
 * shows "All stopped...".
 */
package gui.rightPanels;

import objects.FileWatcher;
import objects.Settings;
import objects.SocketServer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StopAllListener implements ActionListener {

    final ControlPanel panel;

    StopAllListener(final ControlPanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent actionEvent)
    {
        // Mode 0 already means stopped, so the listener returns without touching the server or the
        // label.
        if (Settings.getInstance().workingMode == 0)
            return;
        FileWatcher.enabled = false;
        SocketServer.stop();
        Settings.getInstance().workingMode = 0;
        panel.state.setText("All stopped...");
    }
}
