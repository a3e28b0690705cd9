/*
 * Holds one level record of the journal, with cid, level, a 64-bit amount and a time, and writes
 * it as one JOURNAL.ELEMENT tag with ID 3.
 */
package journal;

import java.io.IOException;

import xml.XmlWriter;

/**
 * Элемент уровня журнала.
 */
public class LevelElement extends JournalElement {
    public LevelElement() {
        // Numeric fields start at 0 and time at null, so a time that is never set is written as
        // TIME='null'.
        setElementId(3);
    }

    /**
     * Сгенерировать тэг xml.
     * @return String xml
     */
    @Override
    public final String toXml(XmlWriter w) throws IOException {
        String xml="";
        xml = xml+w.write("<JOURNAL.ELEMENT ID= '3' ");
        xml = xml+w.write(" CID='"+String.valueOf(this.cid)+"'");
        xml = xml+w.write(" LEVEL='"+String.valueOf(this.level)+"'");
        xml = xml+w.write(" AMOUNT='"+String.valueOf(this.amount)+"'");
        xml = xml+w.write(" TIME='"+this.time+"'");
        xml = xml+w.writeLine("/>");
        return xml;
    }

    //
    // сеттеры, они если что - для пользователей этого класса
    //
    public final void setLevel(int level) {this.level = level;}
    public final void setTime(String strDate) {this.time = strDate;}
    public final void setCid(int cid) {this.cid = cid;}
    /**
     * amount is a long because the parser reads it as an 8-byte value.
     */
    public final void setAmount(long amount) {this.amount = amount;}
    private int cid, level;
    private long amount;
    private String time;
}
