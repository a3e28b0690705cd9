/*
 * Holds one type record of the journal, a type code with a 64-bit amount, a count and a time, and
 * writes it as one JOURNAL.ELEMENT tag with ID 2.
 */
package journal;

import java.io.IOException;

import xml.XmlWriter;

/**
 * Элемент журнала с типом, суммой и количеством.
 */
public class TypeElement extends JournalElement {

    public TypeElement() {
        // Unlike the code and barcode elements, no -1 markers are set: numbers start at 0 and time
        // at null.
        setElementId(2);
    }

    /**
     * Сгенерировать тэг xml.
     * @return String xml
     */
    @Override
    public final String toXml(XmlWriter w) throws IOException {
        String xml="";
        xml = xml+w.write("<JOURNAL.ELEMENT ID= '2' ");
        xml = xml+w.write(" TYPE='"+String.valueOf(this.type)+"'");
        xml = xml+w.write(" AMN='"+String.valueOf(this.amount)+"'");
        xml = xml+w.write(" NOR='"+String.valueOf(this.quantity)+"'");
        xml = xml+w.write(" TIME='"+this.time+"'");
        xml = xml+w.writeLine("/>");
        return xml;
    }

    //
    // сеттеры, они если что - для пользователей этого класса
    //
    public final void setQuantity(int noc) {this.quantity = noc;}
    public final void setType(int tp) {this.type = tp;}
    /**
     * A long, since the parser reads the sum as 8 bytes.
     */
    public final void setAmount(long sum) {this.amount = sum;}
    public final void setTime(String strDate) {this.time = strDate;}

    private int quantity, type;
    private long amount;
    private String time;

}
