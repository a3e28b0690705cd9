/*
 * Opens the folder that holds the current log file in Windows Explorer.
 */
package gui.rightPanels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

final class ViewLogListener implements ActionListener {

    final LogPanel panel;

    ViewLogListener(final LogPanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent event)
    {
        try
        {
            // logFile is set by StartLogListener, and the view button stays disabled until then; a
            // failed launch only prints the stack trace.
            Runtime.getRuntime().exec(new String[]{"explorer.exe", panel.logFile.getParentFile().getAbsolutePath()});
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

}
