/*
 * Builds the form for the three file waits and the client error timeout and keeps it in step with
 * the shared Settings instance. The constructor lays out the rows and loads the stored values
 * through reset(). Only after that does it attach the listeners that write edits back; each
 * listener gets this panel so it can reach its spinner.
 */
package gui.rightPanels;

import gui.ColorPalette;
import gui.HCPCheckBox;
import gui.HCPLabel;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import objects.Settings;

/**
 * Advanced settings: the timeouts.
 */
public final class AdvancedSettingsPanel extends RightPanel {

	/**
	 * Package visible so the toggle and change listeners in this package can read the spinners
	 * through the panel.
	 */
	JSpinner timeoutThread, timeoutDeleteInput, timeoutDeleteOutput, timeoutErrorClient;
	private HCPCheckBox useReadInput, useDeleteInput, useDeleteOutput;

	public AdvancedSettingsPanel() {
		super("Advanced", 'A', "Advanced settings.");
		setLayout(new BorderLayout());

		// Seven rows of two. Each wait has a check box row, padded by an empty panel, and a
		// label-and-spinner row, which makes six; the error timeout adds the seventh.
		JPanel grid = new JPanel(new GridLayout(7, 2, 10, 10));
		grid.setBackground(ColorPalette.getPanelColor());
		grid.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));

		useReadInput = new HCPCheckBox("WAIT BEFORE READING INPUT", false);
		useReadInput.addActionListener(new TimeoutReadToggleListener(this));
		grid.add(useReadInput);
		grid.add(new JPanel());
		timeoutThread = spinner(grid, "Wait before reading a file (ms)");
		useDeleteInput = new HCPCheckBox("WAIT BEFORE DELETING INPUT", false);
		useDeleteInput.addActionListener(new TimeoutToggleListener(this));
		grid.add(useDeleteInput);
		grid.add(new JPanel());
		timeoutDeleteInput = spinner(grid, "Wait before deleting input (ms)");
		useDeleteOutput = new HCPCheckBox("WAIT BEFORE REPLACING OUTPUT", false);
		useDeleteOutput.addActionListener(new TimeoutDeleteToggleListener(this));
		grid.add(useDeleteOutput);
		grid.add(new JPanel());
		timeoutDeleteOutput = spinner(grid, "Wait before replacing output (ms)");
		timeoutErrorClient = spinner(grid, "Client error timeout (s)");
		// Runs before the change listeners are attached, so loading the stored values does not
		// feed them back through those listeners.
		reset();

		timeoutThread.addChangeListener(new TimeoutChangeListener(this));
		timeoutDeleteInput.addChangeListener(new TimeoutInputChangeListener(this));
		timeoutDeleteOutput.addChangeListener(new TimeoutOutputChangeListener(this));
		timeoutErrorClient.addChangeListener(new TimeoutErrorListener(this));
		add(grid, BorderLayout.NORTH);
	}

	private static JSpinner spinner(JPanel grid, String text) {
		// Whole numbers from 0 to Integer.MAX_VALUE, starting at 0, stepping by 100.
		JSpinner spinner = new JSpinner(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(Integer.MAX_VALUE), Integer.valueOf(100)));
		grid.add(new HCPLabel(text));
		grid.add(spinner);
		return spinner;
	}

	/**
	 * Shows the values of the settings.
	 */
	public final void reset() {
		Settings settings = Settings.getInstance();
		timeoutThread.setValue(Integer.valueOf(settings.timeout1));
		timeoutDeleteInput.setValue(Integer.valueOf(settings.timeout2));
		timeoutDeleteOutput.setValue(Integer.valueOf(settings.timeout3));
		// Kept in milliseconds but shown in seconds by integer division, so 2500 shows as 2.
		timeoutErrorClient.setValue(Integer.valueOf(settings.errorTimeout / 1000));
		useReadInput.setSelected(settings.useTimeout1);
		// Each spinner's enabled state must match its flag, because TimeoutReadToggleListener
		// derives the new flag from whether the spinner is enabled.
		timeoutThread.setEnabled(settings.useTimeout1);
		useDeleteInput.setSelected(settings.useTimeout2);
		timeoutDeleteInput.setEnabled(settings.useTimeout2);
		useDeleteOutput.setSelected(settings.useTimeout3);
		timeoutDeleteOutput.setEnabled(settings.useTimeout3);
	}
}
