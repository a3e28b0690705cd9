/*
 * Saves XML documents that implement DocumentWriter, either through an XmlWriter over a UTF-8
 * stream it opens itself or by handing the document a File to write on its own.
 */
package xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Класс для сохранения XML-документов.
 */
public class SettingsStore {
    private SettingsStore() {}
    private static SettingsStore instance = null;

    public static final SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    final public void saveUtf8(DocumentWriter doc, String filepath) throws IOException {
        // A null document or path, or an empty path, returns without writing or throwing.
        if (doc == null || filepath == null || filepath.length() <= 0)
            return;
        File file = new File(filepath);
        if (file.exists()) {
            file.delete();
        }

        OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        // Any existing file is deleted first; the stream is closed in finally even if doc.write
        // throws, and that exception still propagates.
        try {
            doc.write(new XmlWriter(fw));
        } finally {
            fw.close();
        }
    }

    final public void saveFile(DocumentWriter doc, String filepath) throws IOException,
        ParserConfigurationException, SAXException {
        if (doc == null || filepath == null || filepath.length() <= 0)
            return;
        doc.write(new File(filepath));
    }
}
