package xml;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Интерфейс для записи XML.
 */
public interface DocumentWriter {
    /**
     * Записывает в файл XML.
     * @param file File файл
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    void write(File file) throws IOException, ParserConfigurationException, SAXException;
    /**
     * Unlike the File overload, this one can throw only IOException, since it writes to a writer
     * the caller already opened.
     */
    void write(XmlWriter w) throws IOException;
}
