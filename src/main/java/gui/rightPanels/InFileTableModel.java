/*
 * Read-only two-column view of the files that FilePanel.listMatchingFiles finds in the in folder
 * with FilePanel.extensions. Each call to getRowCount or getValueAt lists the folder again, so the
 * rows follow the folder's current contents.
 */
package gui.rightPanels;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import objects.Settings;

/**
 * Table model of the in folder.
 * 
 * Defines two columns of RO fields.
 */
final class InFileTableModel implements TableModel {

	final FilePanel panel;

	InFileTableModel(FilePanel filePanel) {
		this.panel = filePanel;
	}

	@Override
	public final Class<?> getColumnClass(int arg0) {
		return String.class;
	}

	@Override
	public final int getColumnCount() {
		return 2;
	}

	@Override
	public final String getColumnName(int arg0) {
		if (arg0 == 0) return "name";
		else return "ext";
	}

	@Override
	public final int getRowCount() {
		return panel.listMatchingFiles(Settings.getInstance().folderIn, FilePanel.extensions).length;
	}

	@Override
	public final Object getValueAt(int arg0, int arg1) {
		try {
			// The name is split at its first dot, so "a.b.txt" gives "a" and "b.txt", and a name
			// with no dot such as "abc" gives "ab" and "c". If a file is removed between calls,
			// the row index can pass the end of the new listing; it then throws and the cell shows
			// an empty string.
			String name = panel.listMatchingFiles(Settings.getInstance().folderIn, FilePanel.extensions)[arg0].getName();
			int i = name.indexOf('.');
			// if there is no '.' split before the last character
			if (i < 0) i = name.length() - 1;

			if (arg1 == 0) return name.substring(0, i);
			else return name.substring(i + 1, name.length());
		} catch (RuntimeException e) { return ""; }
	}

	@Override
	public final boolean isCellEditable(int arg0, int arg1) {
		return false;
	}

	@Override
	public final void removeTableModelListener(TableModelListener arg0) { }

	@Override
	public final void setValueAt(Object arg0, int arg1, int arg2) { }

	@Override
	public final void addTableModelListener(TableModelListener arg0) { }
}
