/*
 * Switches the shared settings to bold printing and shows "bold..." in the control panel's printer
 * state label; RegularPrintListener reverses both.
 */
package gui.rightPanels;

import objects.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BoldPrintListener implements ActionListener {

    final ControlPanel panel;

    BoldPrintListener(final ControlPanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent actionEvent)
    {
        Settings.getInstance().setBold(true);
        panel.printerState.setText("bold...");
    }
}
