/*
 * Opens the current output folder in Windows Explorer by running explorer.exe with the folder's
 * absolute path.
 */
package gui.rightPanels;

import objects.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

final class OpenOutFolderListener implements ActionListener {

    final FilePanel panel;

    OpenOutFolderListener(final FilePanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent event)
    {
        try
        {
            // Passing an argument array keeps a path with spaces as one argument. A failed launch
            // only prints the stack trace.
            Runtime.getRuntime().exec(new String[]{"explorer.exe", Settings.getInstance().folderOut.getAbsolutePath()});
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

}
