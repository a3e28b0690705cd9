/*
 * Sets the static deferred state-report flag on FiscalCommands; the listener sends nothing itself
 * and never clears the flag.
 */
package gui.rightPanels;

import app.fiscal.FiscalCommands;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeferredStatusListener implements ActionListener {

    final ControlPanel panel;

    DeferredStatusListener(final ControlPanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent actionEvent)
    {
        FiscalCommands.deferredStateReport = true;
    }

}
