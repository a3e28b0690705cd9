/*
 * Copies the selected port name and baud rate from the control panel's combo boxes into static
 * FiscalCommands fields, then raises the deferred port-test flag.
 */
package gui.rightPanels;

import app.fiscal.FiscalCommands;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PortSelectListener implements ActionListener {

    final ControlPanel panel;

    PortSelectListener(final ControlPanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent actionEvent)
    {
        FiscalCommands.portName = (String) panel.comboPCPort.getSelectedItem();
        FiscalCommands.baudRate = (String) panel.comboPCSpeeds.getSelectedItem();
        // The flag is raised last, after the name and rate are in place.
        FiscalCommands.deferredTestPort = true;
    }
    
}
