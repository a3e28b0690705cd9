/*
 * Flips the shared useAutoCommand setting on every action event, so two clicks restore the earlier
 * value.
 */
package gui.rightPanels;

import objects.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DebugOptionListener implements ActionListener {
    final DebugPanel panel;
    DebugOptionListener(DebugPanel panel) { this.panel = panel; }
    @Override
    public final void actionPerformed(ActionEvent e) {
	Settings.getInstance().useAutoCommand = !Settings.getInstance().useAutoCommand;
    }
}
