package gui.rightPanels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import objects.Settings;

/**
 * Action listener for the input deletion timeout toggle.
 * Enables and disables the settings field for time.
 */
final class TimeoutToggleListener implements ActionListener {

	final AdvancedSettingsPanel panel;

	TimeoutToggleListener(AdvancedSettingsPanel advancedSettingsPanel) { this.panel = advancedSettingsPanel; }

	@Override
	public final void actionPerformed(ActionEvent arg0) {
		// The flag is read from the field before it is toggled, so useTimeout2 ends up equal to
		// the field's new enabled state.
		Settings.getInstance().useTimeout2 = !panel.timeoutDeleteInput.isEnabled(); 
		panel.timeoutDeleteInput.setEnabled(!panel.timeoutDeleteInput.isEnabled());
	}
}
