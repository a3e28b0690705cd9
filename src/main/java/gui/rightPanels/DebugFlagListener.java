/*
 * Sets the static deferred close-receipt flag on FiscalCommands; the listener only raises the flag
 * and sends no command itself.
 */
package gui.rightPanels;

import app.fiscal.FiscalCommands;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DebugFlagListener implements ActionListener {

    final DebugPanel panel;

    DebugFlagListener(final DebugPanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent event)
    {
        FiscalCommands.deferredCloseReceipt = true;
    }
    
}
