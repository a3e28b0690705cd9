/*
 * Flips the shared empty-on-startup setting for the output folder on each action without reading
 * the checkbox, so it depends on both starting out in the same state.
 */
package gui.rightPanels;

import objects.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OutEmptyToggleListener implements ActionListener {

    final FilePanel panel;

    OutEmptyToggleListener(final FilePanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent Event)
    {
        Settings.getInstance().emptyOut = !Settings.getInstance().emptyOut;
    }

}
