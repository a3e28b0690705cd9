/*
 * Base for every page on the right side. Its constructor styles the panel, creates the matching
 * left-hand navigation button, and wires both into the main frame's card area and the shared
 * PanelSwitcher.
 */
package gui.rightPanels;

import gui.ColorPalette;
import gui.HCPArrowPopButton;
import gui.MainFrame;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

public class RightPanel extends JPanel {

    public HCPArrowPopButton button;
    public String name;

    /**
     * The main frame must already exist with its left panel and right card pane, because the
     * constructor adds to both. name serves as the button text and the card key, and mnemonic
     * becomes the button's shortcut, which PanelSwitcher also reads.
     */
    public RightPanel(final String name, final char mnemonic, final String tip)
    {
        this.name = name;
        setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED), new EmptyBorder(5, 5, 5, 5)));
        setBackground(ColorPalette.getPanelColor());

        button = new HCPArrowPopButton(this);
        button.setToolTipText(tip);
        button.addActionListener(PanelSwitcher.instance);
        button.setText(name);
        button.setMnemonic(mnemonic);
        button.setHorizontalAlignment(SwingConstants.LEFT);
        MainFrame.getInstance().leftPanel.add(button);
        MainFrame.getInstance().rightPane.add(this, this.name);
        PanelSwitcher.instance.register(this);
    }

}
