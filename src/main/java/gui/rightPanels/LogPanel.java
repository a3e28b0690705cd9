/*
 * Builds the log page: start, stop and view buttons beside a help text. It also holds the files
 * and streams that StartLogListener, StopLogListener and ViewLogListener share. Starting opens two
 * timestamped files and redirects System.out and System.err to them; stopping closes them and
 * restores the console streams. The static logging flag gates println, so these messages are
 * dropped unless logging is on.
 */
package gui.rightPanels;

import gui.ColorPalette;
import gui.HCPGreyButton;
import gui.HCPImage;
import gui.HelpLabel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

public final class LogPanel extends RightPanel {

    private JPanel controlPanel;
    private JPanel outerPanel;
    private JPanel inPanel;
    /**
     * Set by StartLogListener. ViewLogListener opens logFile's parent folder, which is why the
     * view button stays disabled until a start has set it.
     */
    public File logFile = null;
    public File errorFile = null;
    /**
     * File streams wrapped by the redirected print streams; StopLogListener closes them before
     * restoring the console.
     */
    public OutputStream outLog = null;
    public OutputStream outError = null;
    HCPGreyButton startLog;
    HCPGreyButton stopLog;
    HCPGreyButton viewLog;
    /**
     * volatile so a change made on the event thread is seen by println calls on other threads.
     */
    static volatile boolean logging = false;

    // original console streams, restored when logging stops
    static final PrintStream stdOut = System.out;
    static final PrintStream stdErr = System.err;

    public LogPanel()
    {
        super("Log", 'L', "Program log settings");
        setLayout(new BorderLayout(5, 5));

        controlPanel = new JPanel(new BorderLayout());
        controlPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
        JPanel cPanel = new JPanel(new GridLayout(3, 1, 5, 5));
        controlPanel.add(cPanel, BorderLayout.NORTH);
        startLog = new HCPGreyButton("Start logging");
        stopLog = new HCPGreyButton("Stop logging");
        viewLog = new HCPGreyButton("View log files");
        startLog.setIcon(new HCPImage("images/arrow_small.png"));
        stopLog.setIcon(new HCPImage("images/arrow_small.png"));
        viewLog.setIcon(new HCPImage("images/arrow_small.png"));
        cPanel.add(startLog);
        cPanel.add(stopLog);
        cPanel.add(viewLog);
        controlPanel.add(new JPanel(), BorderLayout.CENTER);

        outerPanel = new JPanel();
        outerPanel.setLayout(new BorderLayout(10, 10));
        outerPanel.setIgnoreRepaint(true);
        outerPanel.setBackground(ColorPalette.getPanelColor());
        outerPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
        outerPanel.add(new HelpLabel("Log help"), BorderLayout.NORTH);
        add(outerPanel, BorderLayout.CENTER);

        inPanel = new JPanel();
        inPanel.setLayout(new BorderLayout(10, 10));
        inPanel.setIgnoreRepaint(true);
        inPanel.setBackground(ColorPalette.getPanelColor());
        inPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED), new EmptyBorder(5, 5, 5, 5)));
        JTextArea jt = new JTextArea();
        jt.setWrapStyleWord(true);
        jt.setLineWrap(true);
        jt.setEditable(false);
        jt.setText("Redirect standard error and program log to a files in log folder.\r\n\r\nAll files have unique name, based on creation time.");
        JScrollPane pane = new JScrollPane(jt, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        inPanel.add(pane, BorderLayout.CENTER);

        outerPanel.add(inPanel, BorderLayout.CENTER);

        add(controlPanel, BorderLayout.WEST);

        // Only start is usable at first. The start and stop listeners then switch all three
        // buttons, so start and stop are never enabled at the same time.
        stopLog.setEnabled(false);
        viewLog.setEnabled(false);

        startLog.addActionListener(new StartLogListener(this));
        stopLog.addActionListener(new StopLogListener(this));
        viewLog.addActionListener(new ViewLogListener(this));

    }

    /**
     * Writes only while logging, when System.out points at the current log file; otherwise the
     * call returns without output.
     */
    public static final void println(final String tag)
    {
        if (!logging)
            return;
        System.out.println(tag);
    }

    /**
     * Prints an empty line, under the same logging check as println(String).
     */
    public static final void println()
    {
        if (!logging)
            return;
        System.out.println();
    }

}
