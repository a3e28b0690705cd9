/*
 * Holds one code record of the journal, with time, price, amount and quantity, and writes it as
 * one JOURNAL.ELEMENT tag; the journal parser fills it through the setters before toXml is called.
 */
package journal;

import java.io.IOException;

import xml.XmlWriter;

/**
 * Элемент журнала с кодом.
 */
public class CodeElement extends JournalElement {

    public CodeElement() {
        // -1 in quantity, amount and price means no value was read yet, while time stays null, and
        // string concatenation writes TIME='null' if setTime is never called.
        setElementId(1);
        // нет еще данных, init на всякий
        quantity = -1;
        amount = -1;
        price = -1;  
        code = 0;
    }

    /**
     * Сгенерировать тэг xml.
     * @return String xml
     */
    @Override
    public final String toXml(XmlWriter w) throws IOException {
        String xml="";
        xml = xml+w.write("<JOURNAL.ELEMENT ID= '1' ");
        xml = xml+w.write(" CODE='"+String.valueOf(this.code)+"'");
        // time is the GMT string that the parser formats from the device's seconds count.
        xml = xml+w.write(" TIME='"+this.time+"'");
        xml = xml+w.write(" PRC='"+String.valueOf(this.price)+"'");
        xml = xml+w.write(" AMN='"+String.valueOf(this.amount)+"'");
        xml = xml+w.write(" NOR='"+String.valueOf(this.quantity)+"'");
        xml = xml+w.writeLine("/>");
        return xml;
    }

    //
    // сеттеры, они если что - для пользователей этого класса
    //
    public final void setQuantity(int quantity) {this.quantity = quantity;}
    public final void setPrice(int price) {this.price = price;}
    public final void setTime(String strDate) {this.time = strDate;}
    public final void setAmount(int amount) {this.amount = amount;}
    public final void setCode(int code) {this.code = code;}

    private int quantity, price, code;
    private int amount;
    private String time;
}
