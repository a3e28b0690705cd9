package journal;

import java.io.IOException;

import xml.XmlWriter;

/**
 * Элемент журнала.
 * Потокобезопасно: нет.
 */
public abstract class JournalElement {

    /**
     * Сгенерировать тэг xml.
     * @return String xml
     */
    public abstract String toXml(XmlWriter w) throws IOException;

    private int elementId;
    /**
     * Ids must be 1 or more. Each subclass passes its own fixed id from its constructor, so a bad
     * id fails when the object is created.
     */
    public final void setElementId(int id) {
        if (id<1)
            throw new NumberFormatException("Wrong id.");
        this.elementId = id;
    }

}
