/*
 * Sets the static FiscalCommands.deferredStornoReceipt flag on each action event; nothing here
 * clears it, so repeated clicks leave it true.
 */
package gui.rightPanels;

import app.fiscal.FiscalCommands;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DebugStartListener implements ActionListener {
    final DebugPanel panel;
    DebugStartListener(DebugPanel panel) { this.panel = panel; }
    @Override
    public final void actionPerformed(ActionEvent e) {
	FiscalCommands.deferredStornoReceipt = true;
	}
}
