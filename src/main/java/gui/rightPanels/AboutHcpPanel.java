/*
 * Right panel, keyed 'B', that stacks three centred labels in one column: the program name,
 * MainFrame.version and an underlined "More..." label.
 */
package gui.rightPanels;

import gui.ColorPalette;
import gui.HCPLabel;
import gui.MainFrame;

import java.awt.GridLayout;

import javax.swing.SwingConstants;

/**
 * About panel: the program's name and version.
 */
public final class AboutHcpPanel extends RightPanel {

	public AboutHcpPanel() {
		super("About", 'B', "About the program.");
		setLayout(new GridLayout(3, 1, 10, 10));
		setBackground(ColorPalette.getPanelColor());
		add(new HCPLabel("Example Co. fiscal driver", SwingConstants.CENTER));
		add(new HCPLabel(MainFrame.version, SwingConstants.CENTER));
		// The HTML underline makes this label look like a link, and AboutMouseListener receives
		// its clicks.
		HCPLabel more = new HCPLabel("<html><u>More...</u></html>", SwingConstants.CENTER);
		more.addMouseListener(new AboutMouseListener(this));
		add(more);
	}
}
