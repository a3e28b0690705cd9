package gui.rightPanels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import objects.Settings;

/**
 * Action listener for the input reading timeout toggle.
 * Enables and disables the settings field for time.
 */
final class TimeoutReadToggleListener implements ActionListener {

	final AdvancedSettingsPanel panel;

	TimeoutReadToggleListener(AdvancedSettingsPanel advancedSettingsPanel) { this.panel = advancedSettingsPanel; }

	@Override
	public final void actionPerformed(ActionEvent arg0) {
		Settings.getInstance().useTimeout1 = !panel.timeoutThread.isEnabled();
		panel.timeoutThread.setEnabled(!panel.timeoutThread.isEnabled());
	}
}
