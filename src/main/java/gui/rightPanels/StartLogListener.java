/*
 * Starts logging by creating two files in a log folder, redirecting standard error and standard
 * output to them, enabling stop and view while disabling start, and setting the logging flag.
 */
package gui.rightPanels;

import gui.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

final class StartLogListener implements ActionListener {

    final LogPanel panel;

    StartLogListener(final LogPanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent event)
    {
        try
        {
            // Both names share one millisecond timestamp, so each log_T.txt pairs with
            // error_T.txt.
            final long tag = System.currentTimeMillis();
            panel.logFile = new File("log", "log_" + tag + ".txt");
            panel.errorFile = new File("log", "error_" + tag + ".txt");
            // "log" is relative to the working directory; mkdirs creates it if it is missing.
            panel.logFile.getParentFile().mkdirs();
            panel.outLog = new FileOutputStream(panel.logFile);
            panel.outError = new FileOutputStream(panel.errorFile);
            System.setErr(new PrintStream(panel.outError));
            System.setOut(new PrintStream(panel.outLog));
            panel.startLog.setEnabled(false);
            panel.stopLog.setEnabled(true);
            panel.viewLog.setEnabled(true);
            // The flag is set only after every earlier step succeeds. If any step throws, the
            // error is displayed and the buttons keep their previous state.
            LogPanel.logging = true;
        } catch (Exception e)
        {
            MainFrame.getInstance().displayError(e);
        }
    }

}
