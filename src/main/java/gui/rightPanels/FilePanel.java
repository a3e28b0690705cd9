/*
 * Builds a two-by-two grid that lists the input folder's files and the output folder's files in
 * tables, each next to a read-only text area for the selected file's contents. Releasing the mouse
 * on an input row passes the matching file to FileTableMouseListener, which loads it on a
 * FileLoaderThread; output rows have their own row listener. Each side also has an open-folder
 * button and an empty-on-startup checkbox tied to the shared settings. The tables are refreshed
 * whenever the panel is shown, and reset pulls both checkboxes back from the settings.
 */
package gui.rightPanels;

import gui.HCPCheckBox;
import gui.HCPGreyButton;
import objects.Settings;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileFilter;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

public final class FilePanel extends RightPanel {

    /**
     * Package-visible so the row listeners can read the selected row; FileTableMouseListener uses
     * inTable.
     */
    JTable inTable;
    JTable outTable;

    /**
     * Read-only views of a file's text; FileLoaderThread clears inFile and then fills it.
     */
    JTextArea inFile;
    JTextArea outFile;

    private JCheckBox inCheck;
    private JCheckBox outCheck;

    private HCPGreyButton inButton;
    private HCPGreyButton outButton;

    /**
     * Suffixes are given without a leading dot and are matched regardless of case by
     * ExtensionFileFilter.
     */
    final static String extensions[] =
            {
                    "txt", "dat", "xml"
            };

    final static String statusTags[] =
            {
                    "err", "ok"
            };

    public FilePanel()
    {
        // "Files" becomes both the navigation button's text and the card key that PanelSwitcher
        // shows.
        super("Files", 'F', "View files in selected comunication folders.");
        setLayout(new BorderLayout(10, 10));

        JPanel fileViewPanel = new JPanel(new GridLayout(2, 2, 5, 5));
        add(fileViewPanel, BorderLayout.CENTER);

        inTable = new JTable();
        inTable.setModel(new InFileTableModel(this));
        // Column 1 is capped at 50 pixels, so the table model must have at least two columns or
        // this lookup fails.
        inTable.getColumnModel().getColumn(1).setMaxWidth(50);
        // Single selection makes getSelectedRow the one row to load.
        inTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane jst = new JScrollPane(inTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        fileViewPanel.add(jst);

        inFile = new JTextArea();
        inFile.setLineWrap(true);
        inFile.setEditable(false);
        JPanel inPanel = new JPanel(new BorderLayout(5, 5));
        JScrollPane jsp1 = new JScrollPane(inFile, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        inPanel.add(jsp1, BorderLayout.CENTER);
        inCheck = new HCPCheckBox("EMPTY ON STARTUP", Settings.getInstance().emptyIn);
        inCheck.addActionListener(new InEmptyToggleListener(this));
        inButton = new HCPGreyButton("OPEN FOLDER");
        inButton.addActionListener(new OpenFolderListener(this));
        JPanel inOptionPanel = new JPanel(new GridLayout(2, 1, 5, 5));
        inOptionPanel.add(inButton);
        inOptionPanel.add(inCheck);
        inOptionPanel.setBorder(new EmptyBorder(0, 0, 0, 80));
        inPanel.add(inOptionPanel, BorderLayout.NORTH);

        fileViewPanel.add(inPanel);

        outTable = new JTable();
        outTable.setModel(new FileTableModel(this));
        outTable.getColumnModel().getColumn(1).setMaxWidth(50);
        outTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane jstt = new JScrollPane(outTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        fileViewPanel.add(jstt);

        // Listeners go on after both tables exist; the input and output tables get different
        // handlers.
        inTable.addMouseListener(new FileTableMouseListener(this));
        outTable.addMouseListener(new FileRowMouseListener(this));

        outFile = new JTextArea();
        outFile.setLineWrap(true);
        outFile.setEditable(false);
        JPanel outPanel = new JPanel(new BorderLayout(5, 5));
        JScrollPane jsp2 = new JScrollPane(outFile, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        outPanel.add(jsp2, BorderLayout.CENTER);
        // The checkbox starts from the stored setting, but OutEmptyToggleListener flips the
        // setting without reading the box, so the two agree only while they start in the same
        // state.
        outCheck = new HCPCheckBox("EMPTY ON STARTUP", Settings.getInstance().emptyOut);
        outCheck.addActionListener(new OutEmptyToggleListener(this));
        outButton = new HCPGreyButton("OPEN FOLDER");
        outButton.addActionListener(new OpenOutFolderListener(this));
        JPanel outOptionPanel = new JPanel(new GridLayout(2, 1, 5, 5));
        outOptionPanel.add(outButton);
        outOptionPanel.add(outCheck);
        outOptionPanel.setBorder(new EmptyBorder(0, 0, 0, 80));
        outPanel.add(outOptionPanel, BorderLayout.NORTH);

        fileViewPanel.add(outPanel);

        fileViewPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));

    }

    /**
     * Revalidates and repaints both tables before the visibility change so they redraw from their
     * models. Any exception from this refresh is ignored so that super.setVisible still runs.
     */
    public final void setVisible(boolean flag)
    {
        try
        {
            inTable.revalidate();
            inTable.repaint();
            outTable.revalidate();
            outTable.repaint();
        } catch (Exception ignored)
        {
        }
        super.setVisible(flag);
    }

    /**
     * return array of files in given folder whith given format list
     */

    final File[] listMatchingFiles(final File path, final String extensions[])
    {
        // Keeps only non-directories with a listed suffix; FileTableMouseListener indexes the
        // returned array by table row.
        final FileFilter filefilter = new ExtensionFileFilter(this, extensions);
        return path.listFiles(filefilter);

    }

    /**
     * Re-syncs both checkboxes with the shared settings; setSelected fires no action event, so the
     * toggle listeners do not flip the settings again.
     */
    public final void reset()
    {
        inCheck.setSelected(Settings.getInstance().emptyIn);
        outCheck.setSelected(Settings.getInstance().emptyOut);
    }

}
