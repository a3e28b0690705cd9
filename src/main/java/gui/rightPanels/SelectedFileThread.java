/*
 * Background thread that clears the panel's out text area and then fills it with the chosen file,
 * read in chunks of 1024 characters. Any error while opening or reading ends the load without a
 * message and leaves whatever text was already appended.
 */
package gui.rightPanels;

import java.io.File;
import java.io.FileReader;

/**
 * Loads the selected out folder file into the out text area.
 */
final class SelectedFileThread extends Thread {

    final FileRowMouseListener listener;
    private final File file;

    SelectedFileThread(final FileRowMouseListener fileRowMouseListener, final File file)
    {
        this.listener = fileRowMouseListener;
        this.file = file;
    }

    public final void run()
    {
        try
        {
            final char buffer[] = new char[1024];
            int bytes = 0;
            listener.panel.outFile.setText("");
            FileReader fr = new FileReader(file);
            try
            {
                while ((bytes = fr.read(buffer, 0, buffer.length)) >= 0)
                    listener.panel.outFile.append(new String(buffer, 0, bytes));
            } finally
            {
                // Closing in finally releases the file even when appending fails.
                fr.close();
            }
        } catch (Exception ignored)
        {
        }
    }
}
