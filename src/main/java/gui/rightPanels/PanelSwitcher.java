/*
 * One shared action listener serves every left-hand navigation button. It keeps the list of
 * registered panels and, when a button fires, chooses what to do from that button's mnemonic.
 */
package gui.rightPanels;

import gui.HCPArrowPopButton;
import gui.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

public final class PanelSwitcher implements ActionListener {

    /**
     * Each RightPanel constructor registers itself here and adds this instance as its button's
     * listener.
     */
    public static PanelSwitcher instance = new PanelSwitcher();

    public static Vector panels = new Vector(10);

    private PanelSwitcher() {}

    public final void register(final RightPanel panel)
    {
        panels.addElement(panel);
    }

    public final void actionPerformed(final ActionEvent Event)
    {
        // Mnemonics X, M and S exit the program, hide the main frame or save the settings. Any
        // other mnemonic shows the card named by the button's panel, which is the key RightPanel
        // used when adding itself. The event source must be an HCPArrowPopButton or the cast
        // fails.
        switch (((HCPArrowPopButton) Event.getSource()).getMnemonic())
        {
            case KeyEvent.VK_X:
                MainFrame.getInstance().appExit();
                break;
            case KeyEvent.VK_M:
                MainFrame.getInstance().setVisible(false);
                break;
            case KeyEvent.VK_S:
                MainFrame.getInstance().saveSettings();
                break;
            default:
                MainFrame.getInstance().cLayout.show(MainFrame.getInstance().rightPane, ((HCPArrowPopButton) Event.getSource()).panel.name);
        }
    }

}
