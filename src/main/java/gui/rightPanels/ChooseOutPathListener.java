/*
 * Lets the user pick an output directory in a folder-only chooser that opens at the current output
 * folder. The choice is stored in the shared settings and its absolute path is shown in the
 * control panel.
 */
package gui.rightPanels;

import gui.MainFrame;
import objects.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

final class ChooseOutPathListener implements ActionListener {

    final ControlPanel panel;

    ChooseOutPathListener(final ControlPanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent actionEvent)
    {
        final JFileChooser jfc = new JFileChooser();
        jfc.setCurrentDirectory(Settings.getInstance().folderOut);
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Cancelling or closing the chooser leaves both the setting and the label unchanged.
        if (jfc.showOpenDialog(MainFrame.getInstance()) != JFileChooser.APPROVE_OPTION)
            return;

        final File target = jfc.getSelectedFile();
        if (target == null)
            return;

        Settings.getInstance().folderOut = target;
        panel.outPath.setText(target.getAbsolutePath());
    }
}
