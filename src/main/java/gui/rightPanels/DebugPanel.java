/*
 * Builds the debug page. A left column holds the STORNO receipt and Close receipt buttons and the
 * automatic receipt closure checkbox. The central area shows read-only help text in a word-wrapped
 * text area that scrolls vertically. Each control gets a listener built with this panel, and the
 * checkbox starts from Settings.useAutoCommand.
 */
package gui.rightPanels;

import gui.ColorPalette;
import gui.HCPCheckBox;
import gui.HCPGreyButton;
import gui.HCPImage;
import gui.HelpLabel;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import objects.Settings;

/**
 * Debug panel for process simulation commands.
 */
public final class DebugPanel extends RightPanel {

	private JPanel controlPanel, outerPanel, inPanel;
	private HCPGreyButton stornoBill, closeReceipt;
	/**
	 * Public, and assigned only at the end of the constructor, so it is null until construction
	 * has finished.
	 */
	public HCPCheckBox useAutoClosure;

	public DebugPanel() {
		super("Debug", 'D', "Debug program");

		this.setLayout(new BorderLayout(5, 5));

		// button panel
		controlPanel = new JPanel(new BorderLayout());
		controlPanel.setBorder(new CompoundBorder(new SoftBevelBorder(BevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
		// Three rows: the two buttons and, added last, the closure checkbox.
		JPanel buttonPanel = new JPanel(new GridLayout(3, 1, 5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		// buttons
		stornoBill = new HCPGreyButton("STORNO receipt");
		closeReceipt = new HCPGreyButton("Close receipt");
		// images
		stornoBill.setIcon(new HCPImage("images/arrow_small.png"));
		closeReceipt.setIcon(new HCPImage("images/arrow_small.png"));
		// adding to panell
		buttonPanel.add(stornoBill);
		buttonPanel.add(closeReceipt);
		// An empty panel takes the CENTER spot, so the extra height goes there and the NORTH
		// button grid keeps its preferred height.
		controlPanel.add(new JPanel(), BorderLayout.CENTER);

		// outer panel
		outerPanel = new JPanel();
		outerPanel.setLayout(new BorderLayout(10,10));
		outerPanel.setIgnoreRepaint(true);
		outerPanel.setBackground(ColorPalette.getPanelColor());
		outerPanel.setBorder(new CompoundBorder(new SoftBevelBorder(BevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
		outerPanel.add(new HelpLabel("Log help"), BorderLayout.NORTH);
		this.add(outerPanel, BorderLayout.CENTER);

		// inner panel to host text area
		inPanel = new JPanel();
		inPanel.setLayout(new BorderLayout(10,10));
		inPanel.setIgnoreRepaint(true);
		inPanel.setBackground(ColorPalette.getPanelColor());
		inPanel.setBorder(new CompoundBorder(new SoftBevelBorder(BevelBorder.LOWERED), new EmptyBorder(5, 5, 5, 5)));

		JTextArea info = new JTextArea();
		info.setWrapStyleWord(true);
		info.setLineWrap(true);
		info.setEditable(false);
		info.setText(

				"Automatic receipt closure is optional setting. This enables cash closing on remaining amount." +
				" Option prevents unclosed receipts, usually  for miscalculated amount rounding.\r\n" +
				"\r\n" +
				"STORNO receipt sends STORNO command for entire receipt (all items).\r\n" +
				"\r\n" +
				"Close receipt command can be used to close started receipt with remaining amount using cash option.\r\n" +
				"\r\n");

		// Horizontal scrolling is turned off because the text wraps at word boundaries to the
		// width of the area.
		JScrollPane scroll = new JScrollPane(info, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		inPanel.add(scroll, BorderLayout.CENTER);
		outerPanel.add(inPanel, BorderLayout.CENTER);

		this.add(controlPanel, BorderLayout.WEST);

		// button listeners
		stornoBill.addActionListener(new DebugStartListener(this));
		closeReceipt.addActionListener(new DebugFlagListener(this));
		// The checkbox's initial state is the stored useAutoCommand flag, and it becomes the
		// grid's third row.
		useAutoClosure = new HCPCheckBox("Automatic receipt closure", Settings.getInstance().useAutoCommand);
		useAutoClosure.addActionListener(new DebugOptionListener(this));
		buttonPanel.add(useAutoClosure);
	}
}
