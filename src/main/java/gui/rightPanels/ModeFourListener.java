/*
 * Stores file type 4 in the shared settings whenever the action fires; ModeOne, Two and Three
 * listeners store 1, 2 and 3.
 */
package gui.rightPanels;

import objects.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ModeFourListener implements ActionListener {

    final ControlPanel panel;

    ModeFourListener(final ControlPanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent event)
    {
        Settings.getInstance().setFileType(4);
    }

}
