/*
 * Copies the AdvancedSettingsPanel timeoutDeleteOutput value into Settings.timeout3 on each change
 * event, and expects that value to be an Integer.
 */
package gui.rightPanels;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import objects.Settings;

/**
 * Change listener for output timeout field.
 */
final class TimeoutOutputChangeListener implements ChangeListener {


	final AdvancedSettingsPanel panel;

	TimeoutOutputChangeListener(AdvancedSettingsPanel advancedSettingsPanel) { this.panel = advancedSettingsPanel; }

	@Override
	public final void stateChanged(ChangeEvent arg0) {
		Settings.getInstance().timeout3 = ((Integer)panel.timeoutDeleteOutput.getValue()).intValue();
	}
}
