/*
 * Reads a chosen file on a background thread and streams its text into the file panel's input text
 * area, clearing the area first and then appending chunk by chunk. Any failure while opening or
 * reading is reported through the main frame's error display.
 */
package gui.rightPanels;

import gui.MainFrame;

import java.io.File;
import java.io.FileReader;

final class FileLoaderThread extends Thread {

    final FileTableMouseListener listener;
    private final File file;

    FileLoaderThread(final FileTableMouseListener fileTableMouseListener, final File file)
    {
        this.listener = fileTableMouseListener;
        this.file = file;
    }

    public final void run()
    {
        try
        {
            //selektirani red je validan
            final char buffer[] = new char[1024];
            int bytes = 0;
            listener.panel.inFile.setText("");
            FileReader fr = new FileReader(file);
            try
            {
                // read returns -1 at end of file, which ends the loop. Each chunk holds at most
                // 1024 characters, so a 2500-character file might arrive as 1024, 1024 and 452.
                while ((bytes = fr.read(buffer, 0, buffer.length)) >= 0)
                {
                    String text = new String(buffer, 0, bytes);
                    listener.panel.inFile.append(text);
                }
            } finally
            {
                // Closing in finally releases the file even when reading or appending throws.
                fr.close();
            }
        } catch (Exception e)
        {
            MainFrame.getInstance().displayError(e);
        }
    }
}
