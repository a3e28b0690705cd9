/*
 * Copies the error timeout control's value into the settings, converting seconds to milliseconds.
 */
package gui.rightPanels;

import objects.Settings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TimeoutErrorListener implements ChangeListener {

    final AdvancedSettingsPanel panel;

    TimeoutErrorListener(final AdvancedSettingsPanel panel)
    {
        this.panel = panel;
    }

    public final void stateChanged(final ChangeEvent event)
    {
        final Integer tl = (Integer) panel.timeoutErrorClient.getValue();
        // The value must be an Integer or the cast throws; for example 5 is stored as 5000.
        Settings.getInstance().errorTimeout = tl.intValue() * 1000;
    }
    
}
