package gui.rightPanels;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import objects.Settings;

/**
 * Mouse listener for table rows; handles the selected output file in a new thread.
 */
final class FileRowMouseListener implements MouseListener {

	final FilePanel panel;

	FileRowMouseListener(FilePanel filePanel) {
		this.panel = filePanel;
	}

	@Override
	public final void mouseClicked(MouseEvent arg0) { }

	@Override
	public final void mouseEntered(MouseEvent arg0) { }

	@Override
	public final void mouseExited(MouseEvent arg0) { }

	@Override
	public final void mousePressed(MouseEvent arg0) { }

	/**
	 * The selected row is matched to the file at the same index of a fresh folder listing. This
	 * assumes the table shows the files in that same order.
	 */
	@Override
	public final void mouseReleased(MouseEvent arg0) {	
		int row = panel.outTable.getSelectedRow();
		File[] files = panel.listMatchingFiles(Settings.getInstance().folderOut, FilePanel.statusTags);

		// check the boundaries of the table
		if (row >= 0 && row < files.length ){
			final File file = files[row];
			// Handled on a separate thread so the event thread is not held up.
			new SelectedFileThread(this, file).start();
		}
	}
}
