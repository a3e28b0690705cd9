/*
 * Switches the shared settings to printer mode and shows "printer..." in the register state label;
 * RegisterListener sets the opposite mode.
 */
package gui.rightPanels;

import objects.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PrinterOnListener implements ActionListener {

    final ControlPanel panel;

    PrinterOnListener(final ControlPanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent actionEvent)
    {
        Settings.getInstance().setPrinter(true);
        panel.registerState.setText("printer...");
    }
}
