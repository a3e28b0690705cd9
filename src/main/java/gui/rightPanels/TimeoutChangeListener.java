/*
 * Copies the panel's timeoutThread value into Settings.timeout1 on every change; the cast assumes
 * the component's value is an Integer.
 */
package gui.rightPanels;

import objects.Settings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TimeoutChangeListener implements ChangeListener {
    final AdvancedSettingsPanel panel;
    TimeoutChangeListener(AdvancedSettingsPanel panel) { this.panel = panel; }
    public final void stateChanged(ChangeEvent e) {
	Settings.getInstance().timeout1 = (Integer)panel.timeoutThread.getValue();
    }
}
