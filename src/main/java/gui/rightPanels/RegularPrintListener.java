/*
 * Turns bold printing off in the shared settings and shows "regular...", undoing what
 * BoldPrintListener sets.
 */
package gui.rightPanels;

import objects.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RegularPrintListener implements ActionListener {

    final ControlPanel panel;

    RegularPrintListener(final ControlPanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent actionEvent)
    {
        Settings.getInstance().setBold(false);
        panel.printerState.setText("regular...");
    }
    
}
