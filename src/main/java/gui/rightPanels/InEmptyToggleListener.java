/*
 * Action listener of the file panel that flips the emptyIn flag of the shared Settings each time
 * an action fires.
 */
package gui.rightPanels;

import objects.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InEmptyToggleListener implements ActionListener {

    final FilePanel panel;

    InEmptyToggleListener(final FilePanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent Event)
    {
        Settings.getInstance().emptyIn = !Settings.getInstance().emptyIn;
    }

}
