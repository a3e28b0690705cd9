/*
 * Reads the journal from the cash register over the serial port in batches, decodes each binary
 * record into a journal element and writes them all to journal.xml. saveJournal drives the flow:
 * loadRecords requests batches with command 75, parseRecords turns each reply into elements in the
 * shared records vector and returns the next batch index, and buildXml renders that vector through
 * each element's toXml. records, count and the date formatter are shared between these steps, so a
 * load must finish before the XML is built.
 */
package journal;

import cashRegister.CommandsErrors;
import cashRegister.LittleEndianBuffer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import lombok.SneakyThrows;
import objects.Settings;
import util.comPort.SerialPortManager;
import xml.XmlWriter;

/**
 * Класс сохранения журнала.
 * Singleton.
 */
public class JournalFile {
    /**
     * The static formatter gets GMT here, and all formatting happens in instance methods, so every
     * time string is GMT once getInstance has run.
     */
    private JournalFile() {
        JournalFile.dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    /**
     * Counts record iterations across all batches of one load; loadRecords resets it and
     * parseRecords checks it against the cap.
     */
    private int count = 0;
    private static final Vector records = new Vector();

    final private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static JournalFile instance;
    /**
     * Created lazily on the first call, with no locking.
     */
    public static final JournalFile getInstance() {
        if (instance == null)
            instance = new JournalFile();
        return instance;
    }
    
    private void loadRecords() {
        records.removeAllElements();

        count = 0;
        int index = -1;
        int prevIndex = -1;
        SerialPortManager portMgr = SerialPortManager.getInstance();

        // The first request sends index -1, and each later one sends the index returned by the
        // previous batch.
        for(;;) {
            LittleEndianBuffer.longFrameBuffer.resetWritePos();
            LittleEndianBuffer.longFrameBuffer.setCommand(75);
            LittleEndianBuffer.longFrameBuffer.writeInt(index);
            portMgr.sendFrame(LittleEndianBuffer.longFrameBuffer);
            LittleEndianBuffer answer = portMgr.receiveFrame();
            int status = answer.getBuffer()[0] & 0xff;
            int command = answer.getCommand();

            // An error is recorded only when the reply command is neither 0x4b (75, the request
            // itself) nor 0x80 and the status byte is non-zero; the batch is parsed either way.
            if (command != 0x4b && command != 0x80 && status != 0) {
                CommandsErrors.instanceMain.setError(status);
            }

            index = parseRecords(answer);
            // Loading ends on -1, any non-positive index, or an index repeated from the previous
            // batch; for example, replies giving 5 and then 5 stop after the second batch.
            if (index <= 0 || index == prevIndex) {
                break;
            }
            prevIndex = index;
        }
    }

    // Разбираем полученную пачку записей, начиная с позиции 4, в позиции 0-3 числовой индекс
    // возвращаем числовой индекс или -1, если записей больше нет
    private int parseRecords(LittleEndianBuffer answer) {
        int i=0, index=0, price=0, amount=0, cid=0, level=0, quantity = 0;
        long amn=0;
        long lTime=0;

        // The first 4 bytes give the next batch index, which is returned when the batch runs out
        // before the end marker.
        int resultIndex = answer.readInt(i);
        i += 4;
        // One record per pass; because count keeps growing across batches, the parse returns -1
        // after 19658 passes in one load, and loading stops.
        for(;;) {
            // ограничение на количество записей
            if (count++ >= 19658)
                return -1;
                
            // Each known record is 20 bytes, this type byte plus 19 bytes of fields, as the
            // offsets in every case add up.
            int id = answer.getBuffer()[i++] & 0xff;
            switch(id)
            {
            // 0xff and unknown type bytes both end the batch: 20 following bytes of 0xff (-1 as a
            // signed byte) mean the journal is over and -1 is returned, while any other byte, or
            // running past the buffer, returns the batch index so the next batch is requested.
            case 0xff:
            default:
                try {
                    for (int c=0; c<20; c++) {
                        if (answer.getBuffer()[i+c]==-1) {
                            continue;
                        } else {
                            return resultIndex;
                        }
                    }
                } catch(Exception e) {
                    // вышли за границу буфера
                    return resultIndex;
                }
                // 20 штук -1 в подряд
                return -1;
            //**************************************************
            case 0x01: // код, это CodeElement
                CodeElement codeElem = new CodeElement();

                i++;
                index = answer.readShort(i);
                i += 2;
                codeElem.setCode(index);

                // The mask makes the seconds unsigned, so an int of -1 becomes 4294967295; the
                // seconds are turned into milliseconds and added to the device's fixed epoch
                // offset.
                lTime = answer.readInt(i) & 0xffffffffl;
                i += 4;
                Date date = new Date(lTime*1000l + 946684800000l);
                String strDate = dateFormat.format(date);
                codeElem.setTime(strDate);

                quantity = answer.readInt(i);
                i += 4;
                codeElem.setQuantity(quantity);

                price = answer.readInt(i); // Price
                i += 4;
                codeElem.setPrice(price);

                amount = answer.readInt(i); // Amount
                i += 4;
                codeElem.setAmount(amount);

                records.add(codeElem);

                break;

            //**************************************************
            case 0x02: // тип
                TypeElement typeElem = new TypeElement();
                i += 2;

                int type = answer.getBuffer()[i++] & 0xff; // type
                typeElem.setType(type);

                long sum = answer.readLong(i); // l amount
                i += 8;
                typeElem.setAmount(sum);

                quantity = answer.readInt(i); // NOR
                i += 4;
                typeElem.setQuantity(quantity);

                lTime = answer.readInt(i) & 0xffffffffl;
                i += 4;
                date = new Date(lTime*1000l + 946684800000l);
                strDate = dateFormat.format(date);
                typeElem.setTime(strDate);

                records.add(typeElem);

                break;

            //**************************************************
            case 0x03: // lvl
                // добавляем уровень
                LevelElement xmlLevel = new LevelElement();

                i += 5;
                cid = answer.getBuffer()[i++] & 0xff; // cid
                xmlLevel.setCid(cid);

                level = answer.getBuffer()[i++] & 0xff; // level
                xmlLevel.setLevel(level);

                amn = answer.readLong(i); // l amount
                i += 8;
                xmlLevel.setAmount(amn);
                
                lTime = answer.readInt(i) & 0xffffffffl;
                i += 4;
                date = new Date(lTime*1000l + 946684800000l);
                strDate = dateFormat.format(date);
                xmlLevel.setTime(strDate);

                records.add(xmlLevel);

                break;

            //**************************************************
            case 0x07: // штрих-код
                BarcodeElement xmlBarcode = new BarcodeElement();

                // Reads 4 bytes but keeps the low 24 bits and advances 3, so quantity is a 3-byte
                // field; the barcode likewise keeps 48 bits of an 8-byte read and advances 6.
                quantity = answer.readInt(i) & 0x00FFFFFF;
                i += 3;
                xmlBarcode.setQuantity(quantity);

                long data = answer.readLong(i) & 0xffffffffffffl;
                i += 6;
                xmlBarcode.setBarcode(data);

                int data2 = answer.readUnsignedByte(i++) & 0xFF;
                xmlBarcode.setItemNumber(data2);

                // старшие 4 бита - отдел, младшие - ставка НДС
                int data3 = answer.readUnsignedByte(i++) & 0xFF;
                // For example, 0x35 gives department 3 and VAT rate 5.
                int department = (data3 & 0xf0) >> 4;
                int vatRate = data3 & 0x0f;
                xmlBarcode.setDepartment(department);
                xmlBarcode.setVatRate(vatRate);

                price = answer.readInt(i);
                i += 4;
                xmlBarcode.setPrice(price);

                amount = answer.readInt(i);
                i += 4;
                xmlBarcode.setAmount(amount);

                records.add(xmlBarcode);

                break;

            }
        }
    }

    private String buildXml(XmlWriter xe) throws IOException {
        String xml = "";
        int size = records.size();

        xml = xml+xe.writeLine("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
        xml = xml+xe.writeLine("<JOURNAL>");
        // indent and unindent bracket the element loop, so only the elements get the extra level.
        xe.indent();
            for (int j = 0; j < size; j++) {
                JournalElement el = (JournalElement) records.get(j);
                xml = xml+el.toXml(xe);
            }
        xe.unindent();
        xml = xml+xe.writeLine("</JOURNAL>");
        return xml;
    }

    /**
     * Процедура сохранения XML.
     * @return String результат - строка xml.
     */
    @SneakyThrows
    public final String saveJournal() {
        // Reloads every record from the device on each call, so the file reflects the device's
        // journal at the time of the call.
        loadRecords();

        File file = new File(Settings.getInstance().folderOut, "journal.xml");
        file.mkdirs();
        if(file.exists())
            file.delete();
        OutputStreamWriter fw = null;
        String xml="";
        // The writer is closed in finally even when building fails, and @SneakyThrows lets the
        // IOException escape undeclared.
        try {
            fw = new OutputStreamWriter(new FileOutputStream(file),"UTF-8");
            XmlWriter xe = new XmlWriter(fw);

            xml = this.buildXml(xe);
        } finally  {
            if (fw != null)
                fw.close();
        }
        return xml;
    }
}
