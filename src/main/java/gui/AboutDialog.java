/*
 * Shows a small non-modal dialog, owned by the main frame and kept on top, with two centred
 * labels: the program name and MainFrame.version. getInstance builds it on the first call and
 * returns that same dialog afterwards.
 */
package gui;

import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Dialog with the program's name and version.
 */
public final class AboutDialog extends JDialog {

	private static AboutDialog instance;

	/**
	 * @return The one about dialog.
	 */
	public final static AboutDialog getInstance() {
		if (instance == null) instance = new AboutDialog();
		return instance;
	}

	private AboutDialog() {
		super(MainFrame.getInstance(), "About", false);
		setAlwaysOnTop(true);
		JPanel panel = new JPanel(new GridLayout(2, 1, 5, 5));
		panel.setBorder(new EmptyBorder(20, 20, 20, 20));
		panel.setBackground(ColorPalette.getPanelColor());
		panel.add(new HCPLabel("Example Co. fiscal driver", SwingConstants.CENTER));
		panel.add(new HCPLabel(MainFrame.version, SwingConstants.CENTER));
		setContentPane(panel);
		// Packing first gives the dialog its final size, which centring on the main frame needs.
		pack();
		setLocationRelativeTo(MainFrame.getInstance());
	}
}
