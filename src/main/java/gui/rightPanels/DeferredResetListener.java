/*
 * Sets the static deferredPrintSettings flag on FiscalCommands; the listener sends nothing itself
 * and never clears the flag.
 */
package gui.rightPanels;

import app.fiscal.FiscalCommands;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeferredResetListener implements ActionListener {

    final ControlPanel panel;

    DeferredResetListener(final ControlPanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent actionEvent)
    {
        FiscalCommands.deferredPrintSettings = true;
    }

}
