/*
 * Stores file type 2 in the shared settings whenever the action fires; the other mode listeners
 * store 1, 3 and 4.
 */
package gui.rightPanels;

import objects.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ModeTwoListener implements ActionListener {

    final ControlPanel panel;

    ModeTwoListener(final ControlPanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent event)
    {
        Settings.getInstance().setFileType(2);
    }

}
