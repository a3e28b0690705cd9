/*
 * Holds one barcode sale record of the journal and renders it as a single self-closing
 * JOURNAL.ELEMENT tag. The journal parser creates it, fills it through the setters from one
 * 20-byte device record, and calls toXml later while building journal.xml.
 */
package journal;

import java.io.IOException;

import xml.XmlWriter;

/**
 * Элемент операции со штрих-кодом.
 */
public class BarcodeElement extends JournalElement {

    public BarcodeElement() {
        // Id 7 is the record type byte the journal parser dispatches on for this element;
        // setElementId throws for any id below 1.
        setElementId(7);
        // нет еще данных, init на всякий
        quantity = -1;
        amount = -1;
        price = -1;

        // -1 means the item number and barcode have not been read yet, while department and VAT
        // rate stay at 0 until their setters run.
        itemNumber = -1;
        barcode = -1;
    }

    /**
     * Сгенерировать тэг xml.
     * @return String xml
     */
    @Override
    public final String toXml(XmlWriter w) throws IOException {
        String xml="";
        // The returned string is the concatenation of what each write call returns, taken in
        // attribute order.
        xml = xml+w.write("<JOURNAL.ELEMENT ID= '1' ");
        xml = xml+w.write(" BARCODE='"+String.valueOf(this.barcode)+"'");
        xml = xml+w.write(" PRC='"+String.valueOf(this.price)+"'");
        xml = xml+w.write(" AMN='"+String.valueOf(this.amount)+"'");
        xml = xml+w.write(" NO='"+String.valueOf(this.itemNumber)+"'");
        xml = xml+w.write(" NOR='"+String.valueOf(this.quantity)+"'");
        xml = xml+w.write(" DEP='"+String.valueOf(this.department)+"'");
        xml = xml+w.write(" VAT='"+String.valueOf(this.vatRate)+"'");
        xml = xml+w.writeLine("/>");
        return xml;
    }

    //
    // сеттеры, они если что - для пользователей этого класса
    //
    public final void setAmount(int amount) {this.amount = amount;}
    public final void setPrice(int price) {this.price = price;}
    public final void setQuantity(int quantity) {this.quantity = quantity;}

    public final void setBarcode(long barcode) {this.barcode = barcode;}
    public final void setItemNumber(int no) {this.itemNumber = no;}
    public final void setDepartment(int department) {this.department = department;}
    public final void setVatRate(int vatrate) {this.vatRate = vatrate;}

    private int quantity;
    private int amount;
    private int price;

    private long barcode;
    private int itemNumber;
    private int department;
    private int vatRate;
}
