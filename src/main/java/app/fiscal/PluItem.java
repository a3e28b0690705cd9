/*
 * Models one PLU article and moves such articles between static work queues and a register over a
 * serial port. Each command writes a command code and a little-endian payload into a shared static
 * buffer, sends it through SerialPortManager and reads the reply. A nonzero first reply byte is
 * reported to CommandsErrors only when the reply's command differs from the one sent. Price and
 * delete batches divert items without a PLU number into pendingRefresh or pendingBarcodeDelete,
 * which reapplyPending and deleteBarcodes then process one item at a time. readAllItems and
 * readAllDetailed fill items, which toXml and toXmlDetailed then serialize.
 */
package app.fiscal;

import cashRegister.CommandsErrors;
import cashRegister.LittleEndianBuffer;

import gui.MainFrame;

import lombok.SneakyThrows;

import protocol.DataBuffer;
import tools.Delays;

import util.comPort.SerialPortManager;

import xml.XmlWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class PluItem {

    /**
     * Truncated in place to 34 characters by uploadItem; the batch upload truncates only the copy
     * it sends.
     */
    public String
		description = "";

    /**
     * -1 marks an unset barcode. In saleQueue a negative barcode clears totals and zero clears
     * sales. In paymentQueue barcode, amount and finalAmount carry the amounts for payment types
     * 0, 1 and 2.
     */
    public long
    	barcode = -1,
		finalAmount,
		amount;

    /**
     * A value of 0 or below makes the price and delete batches route the item to the pending
     * queues instead of sending it.
     */
    public int
    	pluNumber = -1,
		price;

    /**
     * measureCode and vatRate share one wire byte as its high and low nibbles, so only their low 4
     * bits survive a round trip.
     */
    public byte
	    vatRate,
	    measureCode,
        departmentCode;

    /**
     * Of these queues, only pendingRefresh (emptied in applySales) and items (emptied by both read
     * methods) are cleared by this class.
     */
    public static Vector
		textQueue = new Vector(),
		deleteQueue = new Vector(),
		pendingBarcodeDelete = new Vector(),
		priceQueue = new Vector(),
		pendingRefresh = new Vector(),
		saleQueue = new Vector(),
		paymentQueue = new Vector(),
		items = new Vector();

    public static HashMap cache = new HashMap();
   
   
    /**
     * Sends this item to the register in a single frame.
     */
    public final void uploadItem(){

		// Uses the short commandBuffer rather than longFrameBuffer, and receiveInto overwrites it
		// with the reply.
		final LittleEndianBuffer commandBuffer = LittleEndianBuffer.commandBuffer;
		commandBuffer.resetWritePos();
		commandBuffer.setCommand(12);

		// This truncation changes the field itself, so the shortened text remains on the instance
		// after the upload.
		if(description.length()>34){
		    description = description.substring(0, 34);
		}

		commandBuffer.writeInt(pluNumber);
		// The barcode and the department byte are only sent when MainFrame.PRINTER is off, so the
		// frame layout depends on that flag.
		if(!MainFrame.PRINTER) commandBuffer.writeLong(barcode);
		Delays.writeText(description, commandBuffer);
		if(!MainFrame.PRINTER) commandBuffer.writeByte(departmentCode);
		// For example, measureCode 2 and vatRate 3 pack into 0x23.
		commandBuffer.writeByte((((measureCode & 0xf) << 4) | (vatRate &0xf)));
		commandBuffer.writeInt(price);

		final SerialPortManager serialPortManager = SerialPortManager.getInstance();
		serialPortManager.sendFrame(commandBuffer);
		serialPortManager.receiveInto(commandBuffer);

		// The reply now occupies commandBuffer, so byte 0 is the register's status.
		final int err = commandBuffer.getBuffer()[0] & 0xff;
		if(12!=commandBuffer.getCommand()){
		    if(err != 0 ){
			CommandsErrors.instanceMain.setError(err);
		    }
		}
    }

   public final void deleteBarcode(){

	final LittleEndianBuffer commandBuffer = LittleEndianBuffer.commandBuffer;
	commandBuffer.resetWritePos();
	// Command 18 removes an article by its 8-byte barcode rather than by its PLU number.
	commandBuffer.setCommand(18);
	commandBuffer.writeLong(barcode);//barcode

	SerialPortManager serialPortManager = SerialPortManager.getInstance();
	serialPortManager.sendFrame(commandBuffer);
	serialPortManager.receiveInto(commandBuffer);

	final int err = commandBuffer.getBuffer()[0] & 0xff;
	if(18!=commandBuffer.getCommand()){
	    if(err!=0){
		CommandsErrors.instanceMain.setError(err);
	    }
	}

    }

    /**
     * Reads the item with the given barcode from the register into this instance.
     */
    public final void fetchByBarcode(long barcode){

	LittleEndianBuffer commandBuffer = LittleEndianBuffer.commandBuffer;
	commandBuffer.resetWritePos();
	// Command 10 looks up an article by its barcode, and receiveInto leaves the 64-byte record in
	// commandBuffer for parseItem.
	commandBuffer.setCommand(10);
	commandBuffer.writeLong(barcode);

	final SerialPortManager serialPortManager = SerialPortManager.getInstance();
	serialPortManager.sendFrame(commandBuffer);
	serialPortManager.receiveInto(commandBuffer);

	final int err = commandBuffer.getBuffer()[0] & 0xff;

	if(10!=commandBuffer.getCommand()){
	    if(err!=0){
		CommandsErrors.instanceMain.setError(err);
	    }
	}

	// Runs even when an error was reported, so the fields are decoded from whatever the reply
	// holds.
	parseItem();
    }
    
	/**
	 * Decodes the 64-byte record in commandBuffer: PLU as a 16-bit value at 0, barcode at 4,
	 * description at 12–45, final amount at 46, amount at 52, department at 58, measure/VAT
	 * nibbles at 59 and price at 60. Unlike readAllDetailed, the 48-bit counters are not
	 * sign-extended, so 0xFFFFFFFFFFFF stays 281474976710655 instead of -1.
	 */
	private final void parseItem(){
	
		LittleEndianBuffer lb = LittleEndianBuffer.commandBuffer;

		byte b[] =  new byte[34];


        // Cleared first because measureCode and vatRate are OR-ed into further down.
        departmentCode = (byte)0;
        measureCode = (byte)0;
        vatRate = (byte)0;

        pluNumber = lb.readShort(0)&0xFFFF;
        barcode = lb.readLongBytes(4,8);
        System.arraycopy(lb.getBuffer(), 12, b, 0, b.length);

        description = Delays.decode(b);
        finalAmount = lb.readLongBytes(46, 6) & 0xffffffffffffL;
		amount = lb.readLongBytes(52, 6) & 0xffffffffffffL;


		departmentCode= (byte) lb.readUnsignedByte(58);
		measureCode|=(lb.readUnsignedByte(59) & 0xf0)>>4;
		vatRate|=(lb.readUnsignedByte(59))&0xf;
        price = lb.readInt(60);

    }
    /**
     * Sets a new price for this item's PLU.
     */
    public final void updatePrice(int price){

	// Sends this item's PLU number with the given price, and leaves the instance's own price field
	// unchanged.
	final LittleEndianBuffer commandBuffer = LittleEndianBuffer.longFrameBuffer;
	commandBuffer.resetWritePos();
	commandBuffer.setCommand(11);

	commandBuffer.writeInt(pluNumber);//PLU
	commandBuffer.writeInt(price);

	final SerialPortManager serialPortManager = SerialPortManager.getInstance();
	serialPortManager.sendFrame(commandBuffer);

	//ask for command response
	final LittleEndianBuffer commandResponse = serialPortManager.receiveFrame();

	final int err = commandResponse.getBuffer()[0] &0xff;
	if(11!=commandResponse.getCommand()){
	    if(err!=0){
		CommandsErrors.instanceMain.setError(err);
	    }
	}

    }

    /**
     * Same as updatePrice but sends up to 60 items per frame;
     * items without a PLU number are queued in pendingRefresh.
     */
    public final static void uploadPriceBatch(){

		// Each entry is a 4-byte PLU plus a 4-byte price, so 60 entries make 480 bytes. For
		// example, 130 sendable items go out as frames of 60, 60 and 10. The queue is left as it
		// is after sending.
		if(priceQueue.size()<=0) return;
	
		final LittleEndianBuffer commandBuffer = LittleEndianBuffer.longFrameBuffer;
	
		PluItem item = null;
		final int sz = priceQueue.size();
		int ii=0;
	
	
		int pos = 0;
		int limit = sz;
		while(pos < limit){
			commandBuffer.resetWritePos();
			commandBuffer.setCommand(11);
			int count = 0; // at most 60 entries per frame

			while(pos < limit){

				// pos and ii advance together, so this bound only trips if priceQueue shrank
				// during the loop.
				if(ii<0 || ii>=priceQueue.size()) {
					++pos;
					break;
				}

				item = (PluItem)priceQueue.elementAt(ii);
				if(item.pluNumber <= 0){
					// Such items can only be priced by barcode; reapplyPending handles them later
					// when applySales runs it.
					pendingRefresh.add(item);
					++pos;
					++ii;
					continue;
				}
		
				commandBuffer.writeInt(item.pluNumber);
				commandBuffer.writeInt(item.price);
		
				++pos;
				++count;
				++ii;
				if(count==60) {
					break;
				}
			}

			// A pass that found nothing sendable means every remaining item was diverted, so no
			// empty frame is sent.
			if(count==0) break;

			final SerialPortManager serialPortManager = SerialPortManager.getInstance();
			serialPortManager.sendFrame(commandBuffer);

			//ask for response
			LittleEndianBuffer commandResponse = serialPortManager.receiveFrame();

	
			final int err = commandResponse.getBuffer()[0] & 0xff;
			if(11!=commandResponse.getCommand()){
				if(err!=0){
					CommandsErrors.instanceMain.setError(err);
				}
			}
	    
		}
	}

    /**
     * Looks up pending items by barcode and updates their prices.
     */
    public final static void reapplyPending(){
	// Only items with a positive barcode, price and amount are refreshed. The barcode lookup fills
	// a fresh PluItem with its PLU number, and updatePrice then sends the pending item's price
	// under that PLU. The queue is not cleared here.
	if(MainFrame.PRINTER) return;
	if(pendingRefresh.size() <= 0) return;


	PluItem item = null, plu = null;

	for(int i=0; i<pendingRefresh.size(); ++i){

	    item = (PluItem)pendingRefresh.elementAt(i);
	    if(item.barcode > 0 && item.price>0 && item.amount>0){
		plu = new PluItem();
		plu.fetchByBarcode( item.barcode );

		plu.updatePrice(item.price);
	    }
	}    
    }


    /**
     * Sends the prices of up to 60 sold items per frame, skipping those already
     * on the receipt and queueing large barcodes in pendingRefresh.
     */
    private static void uploadSalePrices(){

		// Prices only positive sales. The barcode itself is sent as the PLU number, so barcodes
		// above 32000 are deferred to pendingRefresh. Each barcode is priced once per receipt,
		// checked against FiscalState.articles.
		if(saleQueue.size() <= 0) {
			return;
		}

		FiscalState fp = null;
		// Failures while refreshing the fiscal state are ignored, so the article list may keep
		// whatever it last held.
		try {
			fp = FiscalState.getInstance();
			fp.readState();
		} catch (Exception e) {
		}

		final LittleEndianBuffer commandBuffer = LittleEndianBuffer.longFrameBuffer;

		final int szB = saleQueue.size();
		int posB=0, limitB=szB, ii=0, counterB=0, j=0;

		Counters article = null;
		PluItem item = null;
		while(posB < limitB){

			commandBuffer.resetWritePos();
			commandBuffer.setCommand(11);
	
			counterB=0;
			while(posB < limitB){

			if(ii<0 || ii>=saleQueue.size()) {
				++posB;
				break;
			}

			item = (PluItem)saleQueue.elementAt(ii);
			// Returns (amount 0 or below) and items without a price get no price upload.
			if(item.price <= 0 || item.amount <= 0) {
				++posB;
				++ii;
				continue;
			}
			 
			if(!MainFrame.PRINTER && item.barcode > 32000){
				pendingRefresh.add( item );
				++posB;
				++ii;
				continue;
			}

			boolean canContinue = false;
			// Linear search of the articles already on the receipt by barcode.
			for(j=0; j<FiscalState.getInstance().articles.size(); ++j){
			  article = (Counters)FiscalState.getInstance().articles.elementAt(j);
			  if(item.barcode == article.code){
			    canContinue = true;
			    break;
			  }
			}
			if(canContinue){
				++posB;
				++ii;
				continue;
			}

			// Recording the article here means a repeated barcode later in the same queue is
			// skipped. For example, barcodes 5, 5 send only one price entry.
			article = new Counters();
			article.code = (int)item.barcode;
			article.quantity = (int)item.amount;

			FiscalState.getInstance().articles.add(article);

			// The int cast cannot lose digits here, since larger barcodes were diverted above.
			commandBuffer.writeInt(((int)item.barcode));
			commandBuffer.writeInt(item.price);

			++posB;
			++counterB;
			++ii;
			if(counterB==60) {
				break;
			}
		}

			if(counterB==0) {
				break;
			}

			final SerialPortManager serialPortManager = SerialPortManager.getInstance();
			serialPortManager.sendFrame(commandBuffer);

			//ask for response
			LittleEndianBuffer commandResponse = serialPortManager.receiveFrame();

			final int err = commandResponse.getBuffer()[0] & 0xff;
			if(11!=commandResponse.getCommand()){
				if(err!=0){
					CommandsErrors.instanceMain.setError(err);
				}
			}
		}
	
    }

    /**
     * Uploads the queued items, packing as many as fit into each 512 byte frame.
     */
    public final static void uploadTextBatch(){

	// A lone item goes through uploadItem and the short buffer. An empty queue skips the loop and
	// sends nothing.
	if(textQueue.size()==1){
	    ((PluItem)textQueue.elementAt(0)).uploadItem();
	    return;
	}

	final LittleEndianBuffer commandBuffer = LittleEndianBuffer.longFrameBuffer;
	final SerialPortManager serialPortManager = SerialPortManager.getInstance();

	PluItem item = null;
	int err, length, ii=0;
	 
	while(ii < textQueue.size()){

	    commandBuffer.resetWritePos();
	    commandBuffer.setCommand(12);

	    // Records are packed until fewer than 30 bytes would remain before 512.
	    while(commandBuffer.getWritePos()+30 < 512
	    		&& ii < textQueue.size()){


			item = (PluItem)textQueue.elementAt(ii);
			length = item.description.length(); // desc
			// Uses the untruncated description length, so long descriptions are budgeted at full
			// size. For example, writePos 470 and a 20-character description give 520 ≥ 512, so
			// the item starts the next frame.
			if(commandBuffer.getWritePos()+30+length >= 512) {
				break;
			}
			if(length>34) length = 34;
			// The length byte counts a 4-byte PLU, 8-byte barcode, department byte, flag byte and
			// 4-byte price (18), or 4+1+4 = 9 without barcode and department, plus the text
			// length.
			if(!MainFrame.PRINTER) commandBuffer.writeByte(18+length);//text length
			else commandBuffer.writeByte(9+length);//text length
			commandBuffer.writeInt(item.pluNumber);//PLU
			if(!MainFrame.PRINTER) {
			    commandBuffer.writeLong(item.barcode);//BARCODE		    
			}
			Delays.writeText(item.description.substring(0, length), commandBuffer);
			if(!MainFrame.PRINTER) commandBuffer.writeByte(item.departmentCode); //DEPARTMENT
			commandBuffer.writeByte(((item.measureCode & 0xf) << 4) | (item.vatRate &0xf)); //MEASURE and VAT code
			commandBuffer.writeInt(item.price);//PRICE
			ii++;
		}
	    
	    serialPortManager.sendFrame(commandBuffer);

	    final LittleEndianBuffer commandResponse = serialPortManager.receiveFrame();

	    err = commandResponse.getBuffer()[0] & 0xff;

	    if(12!=commandResponse.getCommand()){
		if(err != 0){
		    CommandsErrors.instanceMain.setError(err);
		}
	    }

	}

    }
    /**
     * Deletes each pending item by its barcode.
     */
    public final static void deleteBarcodes(){
	// One command 18 frame is sent per item, and the queue is not cleared.
	if(pendingBarcodeDelete.size() <= 0) return;

	for(int i=0; i<pendingBarcodeDelete.size(); ++i){
	    PluItem item = (PluItem)pendingBarcodeDelete.elementAt(i);
            item.deleteBarcode();
	}    
    }

    /**
     * Deletes by PLU number with command 13, at 120 four-byte PLUs (480 bytes) per frame. Items
     * without a PLU number go to pendingBarcodeDelete for deleteBarcodes.
     */
    public final static void deleteItemBatch(){
	if(deleteQueue.size()<=0) return;
	
	PluItem item = null;

	int err=0, pos=0, limit=0, count=0, ii=0;
	
	final LittleEndianBuffer commandBuffer = LittleEndianBuffer.longFrameBuffer;
	
	pos = 0; limit = deleteQueue.size();
	
	while(pos < limit){
	    
	    commandBuffer.resetWritePos();
	    commandBuffer.setCommand(13);
	    count = 0;

	    while(pos < limit){
		if(ii<0 || ii>= deleteQueue.size()) {
			++pos;
			break;
		}

		item = (PluItem)deleteQueue.elementAt(ii);

		if(item.pluNumber <= 0){
		    pendingBarcodeDelete.add(item);
		    ++pos;
		    ++ii;
		    continue;
		}

		commandBuffer.writeInt(item.pluNumber);//PLU
		++pos;
		++count;
		++ii;
		if(count==120) {
			break;
		}
	    }
		if(count==0) {
			break;
		}

	    SerialPortManager serialPortManager = SerialPortManager.getInstance();
	    serialPortManager.sendFrame(commandBuffer);

	    LittleEndianBuffer commandResponse = serialPortManager.receiveFrame();
	    err = commandResponse.getBuffer()[0] & 0xff;

	    if(13!=commandResponse.getCommand()){
		// An article that is already absent is not reported as an error, so deleting the same PLU
		// twice stays quiet.
		if(err!=0 && err!= CommandsErrors.ARTICLE_NOT_EXISTS){
		    CommandsErrors.instanceMain.setError(err);
		}
	    }

	}    

    }
    
    public final static void applySales(){
	
	// Prices are uploaded before anything is sold. The finally clause empties pendingRefresh even
	// if an upload throws, so deferred items never carry over to the next call.
	if(saleQueue.size() <= 0) return;

	try {
	    uploadSalePrices();
	    reapplyPending();
	}finally{
	    pendingRefresh.removeAllElements();
	}

	PluItem item = null;
	for(int i=0; i<saleQueue.size(); ++i){
	    item = (PluItem)saleQueue.elementAt(i);
	    // The last flag is true for barcodes up to 32000, the same range uploadSalePrices sends as
	    // PLU numbers.
	    if(item.barcode > 0){
			if(item.amount > 0){
				TotalsCommands.sellItem(
				item.barcode,
				(int)item.amount,
				item.barcode <= 32000);
			}else{
				// Amount 0 or below is a storno. For example, amount -3 becomes
				// stornoItem(barcode, 3, …), and amount 0 sends a storno of 0.
				TotalsCommands.stornoItem(
				item.barcode,
				Math.abs((int)item.amount),
				item.barcode <= 32000);
			}
	    }
	    if(item.barcode < 0) { TotalsCommands.clearTotals(); }
	    if(item.barcode == 0) { TotalsCommands.clearSales(); }
	}
    }
    
    public final static void applyPayments(){

	PluItem item = null;

	// Positive fields pay that exact amount with types 0, 1 or 2. A negative field pays the
	// register's subtotal with its type and returns at once. For example, barcode 500 with amount
	// -1 pays 500 as type 0, then the subtotal as type 1, and skips later items and the auto
	// payment.
	for(int i=0; i<paymentQueue.size(); ++i){
	    item = (PluItem)paymentQueue.elementAt(i);
	    if(item.barcode>0)
		TotalsCommands.pay(0, item.barcode);
	    if(item.amount>0)
		TotalsCommands.pay(1, item.amount);
	    if(item.finalAmount>0)
		TotalsCommands.pay(2, item.finalAmount);
	    if(item.barcode < 0) {
		TotalsCommands.pay(0, TotalsCommands.readSubtotal());
		return;
	    }
	    if(item.amount < 0) {
		TotalsCommands.pay(1, TotalsCommands.readSubtotal());
		return;
	    }
	    if(item.finalAmount < 0) {
		TotalsCommands.pay(2, TotalsCommands.readSubtotal());
		return;
	    }
	}


	// Only reached when no item used the negative subtotal marker. Any exception from this final
	// type-0 subtotal payment is swallowed.
	if(objects.Settings.getInstance().useAutoCommand){
	    try{
		TotalsCommands.pay(0, TotalsCommands.readSubtotal());
	    }catch (Exception e){}
	}

    }
    
    public final static void readAllItems(){

		// With a barcode the description starts after the 4-byte PLU and 8-byte barcode; without
		// it, right after the PLU.
		int off = !MainFrame.PRINTER ? 12 : 4; // description offset in a record
		int descLen = 34;
		int minSize = !MainFrame.PRINTER ? 18 : 10; // minimal record size
		DataBuffer dataBuffer = new DataBuffer(768, 256);
	
		int recordOffset = 0;
		int number = 0, size;
	
		PluItem item = null;
		LittleEndianBuffer commandBuffer = LittleEndianBuffer.longFrameBuffer;
		byte measure, vat_code, departmentCode;

		// Each request asks for records after the last PLU seen, and number is reset from every
		// parsed record. Reading stops when the register reports that the article does not exist,
		// or when a record's first int is 0.
		items.removeAllElements();

		while(true){
			number++;
			commandBuffer.resetWritePos();
			commandBuffer.setCommand(19);
			commandBuffer.writeInt(number);

			SerialPortManager serialPortManager = SerialPortManager.getInstance();
			serialPortManager.sendFrame(commandBuffer);
			LittleEndianBuffer commandResponse = serialPortManager.receiveFrame();
			final int err = commandResponse.getBuffer()[0] & 0xff;

			recordOffset = commandResponse.getCommand();
			// A reply command of 128 is also accepted as data.
			if(19!=recordOffset && 128!=recordOffset){
				if(err == CommandsErrors.ARTICLE_NOT_EXISTS) {
					break;
				}
				if(err!=0){
					CommandsErrors.instanceMain.setError(err);
				}
			}

			// records are length-prefixed
			for(int len=commandResponse.getLength(), off2 = 0; off2+minSize<=len; ){

				dataBuffer.reset();
				size = commandResponse.readUnsignedByte(off2++);

				dataBuffer.load(commandResponse.getBuffer(), off2, size);

				off2+=size;

				if(dataBuffer.readInt(0)==0x0){
					// Exits the whole method, not just this frame.
					return;
				}

				item = new PluItem();

				// Keeps the low 20 bits; the next request then asks for number + 1.
				number = dataBuffer.readInt(0) & 0xfffff;
				item.pluNumber = number & 0xfffff;
				if(!MainFrame.PRINTER) item.barcode = dataBuffer.readLong(4);
				else item.barcode = -1;

				if(MainFrame.PRINTER){
					// Printer records end with the flag byte and a 4-byte price, so the
					// description spans bytes 4 to size-5, which is size-9 bytes.
					item.price = dataBuffer.readInt(size-4);//price
					int flags = dataBuffer.readByte(size-5);
					measure = (byte)((flags & 0xf0) >> 4);
					vat_code = (byte)(flags & 0xf);
					byte[] b =  new byte[size-9];
					System.arraycopy(dataBuffer.getBytes(), Integer.SIZE/8, b, 0, b.length);
					item.description = Delays.decode(b);
					item.vatRate = vat_code;
					item.measureCode = measure;
					items.add(item);
				}else{
					// shorter records carry a shorter description
					int shift = descLen + minSize - size;
					byte[] b =  new byte[descLen];
					System.arraycopy(dataBuffer.getBytes(), off,
						   b, 0, b.length-shift);
					item.description = Delays.decode(b);
					measure = 0; vat_code = 0; departmentCode = 0;
					measure |= (((byte)dataBuffer.readByte(47-shift) & 0xf0) >> 4);
					vat_code |= ((byte)dataBuffer.readByte(47-shift))&0xf;
					departmentCode |= ((byte)dataBuffer.readByte(46-shift));
					item.vatRate = vat_code;
					item.measureCode = measure;
					item.departmentCode = departmentCode;
					item.price = dataBuffer.readInt(48-shift);//price
					items.add(item);
				}
			}
		}
    }
    
    /**
     * Concatenates whatever the writer returns for each line and attribute. Description text is
     * escaped and trimmed. The result reflects items as filled by the last read.
     */
    public final static String toXml(XmlWriter xmlBuffer)throws IOException{
	String xml = ""; PluItem item = null;

	int sz = items.size();

	xml += xmlBuffer.writeLine("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
	xml += xmlBuffer.writeLine("<ARTICAL>");

	for(int i=0; i<sz; ++i){
	    item = (PluItem)items.get(i);

	    xmlBuffer.indent();
	    xml += xmlBuffer.write("<DATA PLU='"+String.valueOf(item.pluNumber)+"'");
	    xml += xmlBuffer.write(" DESC='"+ XmlWriter.escape(item.description).trim() +"'");
	    xml += xmlBuffer.write(" VAT='"+ String.valueOf(item.vatRate) +"'");
	    xml += xmlBuffer.write(" BCR='"+ item.barcode +"'");
	    xml += xmlBuffer.write(" PRC='"+ String.valueOf(item.price) +"'");
	    xml += xmlBuffer.write(" DEP='"+ String.valueOf(item.departmentCode) +"'");
	    xml += xmlBuffer.write(" MES='"+ String.valueOf(item.measureCode) +"'");
	    xml += xmlBuffer.writeLine("/>");
	    xmlBuffer.unindent();
	}

	xml += xmlBuffer.writeLine("</ARTICAL>");
	return xml;
    }
    
	/*
	* Reads PLU records starting from 1 up to 32000
	* */
	@SneakyThrows
	public final static void readAllDetailed(){

		// @SneakyThrows lets this checked Exception leave the method without a throws clause.
		if(MainFrame.PRINTER) throw new Exception("Command is not suported for this device!");

		int plu_no = 1;
		long value = 0;

		LittleEndianBuffer commandBuffer = LittleEndianBuffer.longFrameBuffer;
		SerialPortManager serialPortManager = SerialPortManager.getInstance();

		LittleEndianBuffer commandResponse = null;
		DataBuffer dataBuffer = new DataBuffer();
		PluItem item = null;
		int ii, err, rec;
		byte vat_code, measure, departmentCode;

		items.clear();  
		
		while(true){

			commandBuffer.resetWritePos();
			commandBuffer.setCommand(29);
			commandBuffer.writeInt(plu_no);//Starting with

			serialPortManager.sendFrame(commandBuffer);
			commandResponse = serialPortManager.receiveFrame();
			// the next request is built in the received buffer
			commandBuffer = commandResponse;

			err = commandResponse.getBuffer()[0] & 0xff;

			if((29 != commandResponse.getCommand())){
				if(err == CommandsErrors.ARTICLE_NOT_EXISTS){
					break;
				}
				if(err!=0){
					CommandsErrors.instanceMain.setError(err);
				}
			}

			// fixed 64 byte records
			rec = commandResponse.getLength()/64;

			for(ii=0; ii<rec; ++ii){

				dataBuffer.reset();

				dataBuffer.load(commandResponse.getBuffer(), ii*64, 64);

				// A zero PLU ends only this frame; the outer loop still asks for the next number.
				if(dataBuffer.readInt(0)==0x0) {
					break;
				}

				item = new PluItem();

				// The last record's PLU becomes the next starting point. For example, a last PLU
				// of 150 leads to a request for 151.
				plu_no = dataBuffer.readShort(0) & 0xffff;
				item.pluNumber = plu_no & 0xffff;

				item.barcode = dataBuffer.readLong(12-8);

				byte[] b =  new byte[34];
				System.arraycopy(dataBuffer.getBytes(), 12, b, 0, b.length);

				item.description = Delays.decode(b);

				measure = 0; vat_code = 0; departmentCode = 0;

				measure |= ((byte)dataBuffer.readByte(59) & 0xf0) >> 4;
				vat_code |= ((byte)dataBuffer.readByte(59))&0xf;
				departmentCode |= ((byte)dataBuffer.readByte(58));

				item.vatRate = vat_code;
				item.measureCode = measure;
				item.departmentCode = departmentCode;

				item.price = dataBuffer.readInt(60);//price
		
				// 48-bit signed values
				value = dataBuffer.readLong(46) & 0xffffffffffffL;
				// If bit 47 is set, the upper 16 bits are filled in, so 0xFFFFFFFFFFFE becomes -2.
				if( (value & ((long)1<<47)) >0 ) value|=0xffffL<<48;
				item.finalAmount = value;
		
				value = dataBuffer.readLong(52) & 0xffffffffffffL;
				if( (value & ((long)1<<47)) >0 ) value|=0xffffL<<48;
				item.amount = value;
	
				items.add(item);
			}

			// Stops once the last PLU reached 32000, after that frame has been parsed.
			if(plu_no++ == 32000) {
				break;
			}
		}
    }
    
	/**
	 * Same layout as toXml plus AMN and FIN, with the description escaped but not trimmed.
	 */
	public final static String toXmlDetailed(XmlWriter xmlBuffer)throws IOException{
		String xml = ""; PluItem item = null;

		int sz = items.size();

		xml += xmlBuffer.writeLine("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		xml += xmlBuffer.writeLine("<ARTICAL>");

		for(int i=0; i<sz; ++i){
			item = (PluItem)items.get(i);
		
			xmlBuffer.indent();
			xml += xmlBuffer.write("<DATA PLU='"+String.valueOf(item.pluNumber)+"'");
			xml += xmlBuffer.write(" DESC='"+ XmlWriter.escape(item.description) +"'");
			xml += xmlBuffer.write(" VAT='"+ String.valueOf(item.vatRate) +"'");
			xml += xmlBuffer.write(" BCR='"+ item.barcode +"'");
			xml += xmlBuffer.write(" PRC='"+ String.valueOf(item.price) +"'");
			xml += xmlBuffer.write(" DEP='"+ String.valueOf(item.departmentCode) +"'");
			xml += xmlBuffer.write(" MES='"+ String.valueOf(item.measureCode) +"'");
			xml += xmlBuffer.write(" AMN='"+ String.valueOf(item.amount) +"'");
			xml += xmlBuffer.write(" FIN='"+ String.valueOf(item.finalAmount) +"'");
			xml += xmlBuffer.writeLine("/>");
			xmlBuffer.unindent();
		}

		xml += xmlBuffer.writeLine("</ARTICAL>");
		return xml;
    }

	
	
  }
