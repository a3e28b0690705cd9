/*
 * Turns printer mode off in the shared settings and shows "register..." in the same label that
 * PrinterOnListener writes.
 */
package gui.rightPanels;

import objects.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RegisterListener implements ActionListener {

    final ControlPanel panel;

    RegisterListener(final ControlPanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent actionEvent)
    {
        Settings.getInstance().setPrinter(false);
        panel.registerState.setText("register...");
    }

}
