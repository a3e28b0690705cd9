/*
 * Ends logging by closing both log streams, restoring the console streams and returning the
 * buttons to their starting state.
 */
package gui.rightPanels;

import gui.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StopLogListener implements ActionListener {

    final LogPanel panel;

    StopLogListener(final LogPanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent actionEvent)
    {
        try
        {
            // Needs a prior start, because the streams are null until StartLogListener runs; the
            // stop button is enabled only after a start.
            panel.outLog.close();
            panel.outError.close();
            System.setOut(LogPanel.stdOut);
            System.setErr(LogPanel.stdErr);
            panel.startLog.setEnabled(true);
            panel.stopLog.setEnabled(false);
            panel.viewLog.setEnabled(false);
            // If either close throws, the remaining steps are skipped and the error is displayed.
            LogPanel.logging = false;

        } catch (Exception e)
        {
            MainFrame.getInstance().displayError(e);
        }


    }

}
