/*
 * Copies the value of the input deletion timeout field into Settings.timeout2 whenever it changes;
 * the cast requires that field to hold Integer values.
 */
package gui.rightPanels;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import objects.Settings;

/**
 * Change listener for input deletion timeout field.
 */
final class TimeoutInputChangeListener implements ChangeListener {

	final AdvancedSettingsPanel panel;

	TimeoutInputChangeListener(AdvancedSettingsPanel advancedSettingsPanel) { this.panel = advancedSettingsPanel; }

	@Override
	public final void stateChanged(ChangeEvent arg0) {
		Settings.getInstance().timeout2 = ((Integer)panel.timeoutDeleteInput.getValue()).intValue();
	}
}
