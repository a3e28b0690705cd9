/*
 * Toggles whether the delete-output timeout field is enabled and stores the new enabled state in
 * useTimeout3.
 */
package gui.rightPanels;

import objects.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TimeoutDeleteToggleListener implements ActionListener {

    final AdvancedSettingsPanel panel;

    TimeoutDeleteToggleListener(final AdvancedSettingsPanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent event)
    {
        // Both lines read the state before it changes, so a disabled field gives useTimeout3 true
        // and then becomes enabled.
        Settings.getInstance().useTimeout3 = !panel.timeoutDeleteOutput.isEnabled();
        panel.timeoutDeleteOutput.setEnabled(!panel.timeoutDeleteOutput.isEnabled());
    }

}
