package gui.rightPanels;

import objects.Settings;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

final class FileTableMouseListener implements MouseListener {

    final FilePanel panel;

    FileTableMouseListener(final FilePanel panel)
    {
        this.panel = panel;
    }

    public final void mouseClicked(final MouseEvent mouseEvent) { }

    public final void mouseEntered(final MouseEvent mouseEvent) { }

    public final void mouseExited(final MouseEvent mouseEvent) { }

    public final void mousePressed(final MouseEvent mouseEvent) { }

    /**
     * Works on release, so the row picked by the press is already selected.
     */
    public final void mouseReleased(final MouseEvent mouseEvent) {

        final int row = panel.inTable.getSelectedRow();
        // The folder is listed again on every release. Row indexes are taken to match this
        // listing.
        final File files[] = panel.listMatchingFiles(Settings.getInstance().folderIn, FilePanel.extensions);

        // No selection gives -1. A row past the end of the list is ignored.
        if (row < 0 || row >= files.length)
            return;

        File file = files[row];

        // Loading runs on its own thread, so large files do not hold up the interface.
        new FileLoaderThread(this, file).start();


    }

}
