/*
 * Lets the user pick the input folder. A directory-only chooser opens at Settings.folderIn, and an
 * approved choice becomes the new folderIn and appears as an absolute path in the panel's inPath
 * field.
 */
package gui.rightPanels;

import gui.MainFrame;
import objects.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

final class ChooseInPathListener implements ActionListener {

    final ControlPanel panel;

    ChooseInPathListener(final ControlPanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent actionEvent)
    {
        final JFileChooser jfc = new JFileChooser();
        jfc.setCurrentDirectory(Settings.getInstance().folderIn);
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // On cancel, close or no selection it returns early, leaving folderIn and the field
        // unchanged.
        if (jfc.showOpenDialog(MainFrame.getInstance()) != JFileChooser.APPROVE_OPTION)
            return;

        final File target = jfc.getSelectedFile();
        if (target == null)
            return;

        Settings.getInstance().folderIn = target;
        panel.inPath.setText(target.getAbsolutePath());
    }
}
