package app.fiscal;

import cashRegister.CommandsErrors;
import cashRegister.LittleEndianBuffer;

import gui.MainFrame;

import util.comPort.SerialPortManager;

/**
 * Класс представляет команды ЭККЛ по записи продаж и отчетам.
 *
 */
public class TotalsCommands {
	/**
	 * Продажа артикула по номеру PLU или по штрих-коду.
	 * @param code
	 */
	public static final void sellItem(long code, int quantity, boolean byPlu) {
		// With MainFrame.PRINTER set, sales always go by PLU number (command 48) and never by
		// barcode.
		if (MainFrame.PRINTER) byPlu = true;
		final SerialPortManager spm = SerialPortManager.getInstance();
		final LittleEndianBuffer myBuffer = LittleEndianBuffer.commandBuffer;

		// очищаем буфер перед записью данных
		myBuffer.resetWritePos();
		if (byPlu) {
			// в буфере хранится следующая информация:
			// команда, 32-битное число для оплаты, номар оператора
			myBuffer.setCommand(48);
			// The PLU code is cut to 32 bits; the barcode path sends the full 64-bit value.
			myBuffer.writeInt((int)code);
		} else {
			// в буфере хранится следующая информация:
			// команда, 64-битное число для оплаты, номар оператора
			myBuffer.setCommand(49);
			myBuffer.writeLong(code);
		}
		myBuffer.writeInt(quantity);

		spm.sendFrame(myBuffer);
		spm.receiveInto(myBuffer);
		final int errorCode = myBuffer.getBuffer()[0] & 0xFF;
		final int command = myBuffer.getCommand();
		// Both sale commands 48 and 49 are accepted as a matching reply.
		if (command != 48 && command != 49
				&& command != 128 && errorCode != 0)
		CommandsErrors.instanceMain.setError(errorCode);
	}
	
	/**
	 * Команда внесения/выемки наличных.
	 * @param type
	 * @param cashSum
	 */
	public static final void pay(final int type, final long cashSum) {
		final LittleEndianBuffer myBuffer = LittleEndianBuffer.commandBuffer;
		myBuffer.resetWritePos();
		// собираем буфер команды внесения/выемки
		myBuffer.setCommand(51);
		myBuffer.writeLong(cashSum);
		myBuffer.writeByte(type); // тип операции

		SerialPortManager.getInstance().sendFrame(myBuffer);
		SerialPortManager.getInstance().receiveInto(myBuffer);
		final int error = myBuffer.getBuffer()[0] & 0xFF;
		final int command = myBuffer.getCommand();
		if (command != 51 && command != 128 && error != 0)
		CommandsErrors.instanceMain.setError(error);
	}
	
	/**
	 * Команда сброса регистров для всех артикулов (100 позиций).
	 */
	public static final void clearSales() {
		final LittleEndianBuffer myBuffer = LittleEndianBuffer.commandBuffer;
		myBuffer.resetWritePos();
		// команда регистрации артикулов
		myBuffer.setCommand(50);
		// Article 0 with a count of 100 clears registers for all articles.
		myBuffer.writeInt(0); // номер артикула
		myBuffer.writeInt(100); // количество
		
		SerialPortManager.getInstance().sendFrame(myBuffer);
		SerialPortManager.getInstance().receiveInto(myBuffer);
		final int error = myBuffer.getBuffer()[0] & 0xFF;
		final int command = myBuffer.getCommand();
		if (command != 50 && command != 128 && error != 0)
		CommandsErrors.instanceMain.setError(error);
	}

	
	/**
	 * Сброс регистра для артикула.
	 * @param num
	 */
	public static final void stornoItem(long num, final int quantity, boolean byPlu) {
		if (MainFrame.PRINTER) byPlu = true;
		if (!byPlu) {
			// A barcode is first resolved to its PLU number, because command 50 takes only a PLU
			// number.
			PluItem plu = new PluItem();
			plu.fetchByBarcode(num);
			num = plu.pluNumber;
		}

		final int count = quantity;
		final LittleEndianBuffer myBuffer = LittleEndianBuffer.commandBuffer;
		myBuffer.resetWritePos();
		// команда регистрации артикулов
		myBuffer.setCommand(50);
		myBuffer.writeInt((int)num); // номер артикула
		myBuffer.writeInt(count); // количество

		SerialPortManager.getInstance().sendFrame(myBuffer);
		SerialPortManager.getInstance().receiveInto(myBuffer);
		final int error = myBuffer.getBuffer()[0] & 0xFF;
		final int command = myBuffer.getCommand();
		if (command != 50 && command != 128 && error != 0)
		CommandsErrors.instanceMain.setError(error);
	}
	
	/**
	 * Команда сброса регистров для всех артикулов.
	 */
	public static final void clearTotals() {
		final LittleEndianBuffer myBuffer = LittleEndianBuffer.commandBuffer;
		myBuffer.resetWritePos();
		// команда регистрации артикулов
		myBuffer.setCommand(50);
		// Article 0xFFFF with count 1000 is the form of command 50 used to clear all totals.
		myBuffer.writeInt(0xFFFF); // номер артикула
		myBuffer.writeInt(1000); // количество

		SerialPortManager.getInstance().sendFrame(myBuffer);
		SerialPortManager.getInstance().receiveInto(myBuffer);
		final int error = myBuffer.getBuffer()[0] & 0xFF;
		final int command = myBuffer.getCommand();
		if (command != 50 && command != 128 && error != 0)
		CommandsErrors.instanceMain.setError(error);
	}
	
	/**
	 * Чтение промежуточного итога чека.
	 * @return результат из ответа
	 */
	public static final long readSubtotal() {
		final LittleEndianBuffer myBuffer = LittleEndianBuffer.commandBuffer;
		final SerialPortManager sp = SerialPortManager.getInstance();
		myBuffer.resetWritePos();
		myBuffer.setCommand(56);
		sp.sendFrame(myBuffer);
		sp.receiveInto(myBuffer);
		final int error = myBuffer.getBuffer()[0] & 0xFF;
		// No other reply command is accepted here; 128 is not excepted.
		if (myBuffer.getCommand() != 56 && error != 0)
		CommandsErrors.instanceMain.setError(error);
		// The value is read from the reply whether or not an error was recorded.
		return myBuffer.readLong(0);
	}
}
