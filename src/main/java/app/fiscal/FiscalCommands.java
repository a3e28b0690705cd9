/*
 * Drives a cash register device over a serial port by building command frames in shared
 * little-endian buffers, sending them and treating the first reply byte as an error code. Callers
 * set static pending or deferred flags plus parameter fields, and runPendingActions or
 * runDeferredActions then runs the flagged commands in a fixed order and clears every flag
 * afterwards. Most commands reuse LittleEndianBuffer.commandBuffer, so each resets its write
 * position before setting the command code and reads the reply from the same buffer. In working
 * mode 2 the report methods return their XML by throwing XmlServerReplyException.
 */
package app.fiscal;

import cashRegister.CommandsErrors;
import cashRegister.LittleEndianBuffer;

import journal.JournalFile;

import tools.Delays;

import gui.MainFrame;

import java.awt.TrayIcon;
import java.io.IOException;
import java.util.StringTokenizer;

import lombok.SneakyThrows;

import objects.Settings;
import objects.XmlServerReplyException;

import util.comPort.SerialPortException;
import util.comPort.SerialPortManager;

/**
 * Класс представляет команды ЭККЛ.
 *
 */
public class FiscalCommands {
	/**
	 * Font attribute masks: maskAll is 0xFF, maskNoBit4 clears bit 4 to give 0xEF, and maskNoBit7
	 * clears bit 7 to give 0x7F; printText picks maskNoBit4 when bold text is enabled in the
	 * settings.
	 */
	public static byte maskAll = (byte)0xFF;
	public static byte maskNoBit4 = (byte)(maskAll & ~0x10);
	public static byte maskNoBit7 = (byte)(maskAll & ~0x80);

	/**
	 * Each pending flag selects one step of runPendingActions, and it is cleared after every pass
	 * even when an earlier step throws, so a request that was not reached is dropped rather than
	 * retried.
	 */
	public static boolean pendingDailyReport;
	public static boolean pendingPeriodicReport;
	public static boolean pendingStateReport;
	public static boolean pendingDeleteArticles;
	public static boolean pendingResetError;
	public static boolean pendingBillState;
	public static boolean pendingRegisterState;
	public static boolean pendingDailyState;
	public static boolean pendingFiscalReports;
	public static boolean pendingArticles;
	public static boolean pendingSoldArticles;
	public static boolean pendingJournal;
	public static boolean pendingVats;
	public static boolean pendingFiscalDay;
	/**
	 * Parameter read by processDailyReport when pendingFiscalDay is set; it is not reset after
	 * use.
	 */
	public static int fiscalDayNumber = 0;
	public static boolean pendingCheckFiscalDay;
	public static boolean pendingUserCommand;
	/**
	 * Epoch-millisecond bounds for periodicReport, which shifts both by the same offset before
	 * sending and then sets both back to zero.
	 */
	public static long startTime, endTime;
	public static boolean pendingCashierLogin;
	/**
	 * Code passed to ItemRecord.login when pendingCashierLogin is set.
	 */
	public static int cashierCode = 0;
	public static boolean pendingAdvertisement;
	/**
	 * Selects the LineDisplay call in runAdvertisement: 0 sets the option, 1 clears it, 2 requests
	 * status, and any other value throws.
	 */
	public static int advertisementType = 0;
	/**
	 * Text for printTwoLines; each must be at most 20 characters and non-null when pendingTwoLines
	 * is set.
	 */
	public static String lineOne, lineTwo;
	public static boolean pendingTwoLines;

	/**
	 * Deferred flags are consumed by runDeferredActions, which clears all six in its finally block
	 * whether or not a command fails.
	 */
	public static boolean deferredDailyReport;
	public static boolean deferredStateReport;
	public static boolean deferredPrintSettings;
	public static boolean deferredTestPort;
	public static boolean deferredStornoReceipt;
	public static boolean deferredCloseReceipt;

	/**
	 * Kept as strings; testPort copies portName into SerialPortManager and parses baudRate only
	 * when portName is not null.
	 */
	public static String portName, baudRate;
	
	/**
	 * Запрос статуса ЭККЛ.
	 */
	public static final void stateReport() {
		LittleEndianBuffer myBuffer = LittleEndianBuffer.commandBuffer;

		// Resetting the shared buffer first discards the reply bytes left by the previous command.
		myBuffer.resetWritePos();
		// собираем буфер команды
		myBuffer.setCommand(89);

		// receiveInto overwrites myBuffer with the reply, so the error byte and command are read
		// from the response, not from the request.
		SerialPortManager.getInstance().sendFrame(myBuffer);
		SerialPortManager.getInstance().receiveInto(myBuffer);
		final int errorCode = myBuffer.getBuffer()[0] & 0xFF;
		final int command = myBuffer.getCommand();
		// An error is recorded only when all three hold: the reply command is neither the sent
		// code nor 128, and the first byte is nonzero.
		if (command != 89 && command != 128 && errorCode != 0)
		CommandsErrors.instanceMain.setError(errorCode);
	}
	
	/**
	 * Запрос дневного отчета ЭККЛ.
	 */
	public static final void dailyReport() {
		LittleEndianBuffer myBuffer = LittleEndianBuffer.commandBuffer;

		myBuffer.resetWritePos();

		// собираем буфер команды
		myBuffer.setCommand(88);

		SerialPortManager.getInstance().sendFrame(myBuffer);
		SerialPortManager.getInstance().receiveInto(myBuffer);
		final int error = myBuffer.getBuffer()[0] & 0xFF;

		if (myBuffer.getCommand() != 88 && 
		myBuffer.getCommand() != 128 && error != 0)
		CommandsErrors.instanceMain.setError(error);
	}
	
	/**
	 * Команда записи даты-времени (2 шт.).
	 */
	public static final void periodicReport() {
		LittleEndianBuffer myBuffer = LittleEndianBuffer.commandBuffer;

		myBuffer.resetWritePos();
		// собираем буфер команды
		myBuffer.setCommand(90);
		// записываем два значения дата-время
		myBuffer.writeLong(startTime - 946684800000L + 43200000L);
		// Both values get the same shift; because startTime and endTime are zeroed next, a repeat
		// call without new values sends only the offset itself.
		myBuffer.writeLong(endTime - 946684800000L + 43200000L);
		startTime = endTime = 0;
		
		SerialPortManager.getInstance().sendFrame(myBuffer);
		SerialPortManager.getInstance().receiveInto(myBuffer);
		
		final int error = myBuffer.getBuffer()[0] & 0xFF;
		if (myBuffer.getCommand() != 90 && 
		myBuffer.getCommand() != 128 && error != 0)
			CommandsErrors.instanceMain.setError(error);
	}

	/**
	 * Удаление всех артикулов, затем ожидание готовности принтера к приему данных.
	 */
	@SneakyThrows
	public static final void deleteAllArticles() {
		/*
		 * выполняем пробную посылку, для приведения ЭККЛ к активному состояню,
		 * ответ может и не приходить
		 */
		LittleEndianBuffer myBuffer = LittleEndianBuffer.commandBuffer;
		// The probe command 14 may get no answer; a timeout whose message contains
		// SERIAL_PORT_ERROR_TIME_OUT is ignored, and any other SerialPortException is rethrown.
		myBuffer.resetWritePos();
		// собираем буфер команды
		myBuffer.setCommand(14);
		try {
			SerialPortManager.getInstance().sendFrame(myBuffer);
			SerialPortManager.getInstance().receiveInto(myBuffer);

			final int error = myBuffer.getBuffer()[0] & 0xFF;

			// Unlike the other commands, 128 is not excluded here: any reply code other than 14
			// with a nonzero first byte is recorded.
			if (14 != myBuffer.getCommand() && error != 0) {
				CommandsErrors.instanceMain.setError(error);
			}
		} catch (SerialPortException e) {
			if (e.getMessage().indexOf("SERIAL_PORT_ERROR_TIME_OUT") < 0)
				throw e;
		}

		// Polling loop: command 101 is sent into responseBuffer until a send succeeds, pausing 100
		// ms after each failure, and an Exception is thrown once 300000 ms have passed since the
		// start.
		final long begin = System.currentTimeMillis();
		final LittleEndianBuffer buffer = LittleEndianBuffer.responseBuffer;
		while (true) {
			if (System.currentTimeMillis() - begin > 300000L) {
				throw new Exception("ERROR");
			}

			buffer.resetWritePos();
			buffer.setCommand(101);
			/*
			 * пауза между печатью строк, ожидание завершения печати.
			 */
			try {
				// записываем команду "Запорос готовности принтера"
				SerialPortManager.getInstance().sendFrame(buffer);
				// Success means only that sendFrame returned without throwing; no reply is read.
				return; // все ОК
			} catch (Exception e) {
				/*
				 * ждем, пока принтер подготовится для приема данных, задержка в 100 мсек
				 */
				Delays.pause(100);
			}
		}
	}
	
	/**
	 * Запуск всех отложенных действий.
	 */
	public static final void runPendingActions() throws IOException {
		// Order matters: login and the fiscal-day check run before the reports, and the reset and
		// two-line print run last, so a throwing step, including the XML reply exception in server
		// mode, skips every later step in this pass.
		try {
			if (pendingAdvertisement) runAdvertisement();
			if (pendingCashierLogin) loginCashier();
			if (pendingCheckFiscalDay) checkFiscalDay();
			if (pendingUserCommand) processUserCommand();
			if (pendingStateReport) stateReport();
			if (pendingDailyReport) dailyReport();
			if (pendingPeriodicReport) periodicReport();
			if (pendingDeleteArticles) deleteAllArticles();
			if (pendingBillState) processBillState();
			if (pendingRegisterState) processRegister();
			if (pendingDailyState) processDaily();
			if (pendingFiscalReports) processFiscalReports();
			if (pendingFiscalDay) processDailyReport();
			if (pendingVats) processVats();
			if (pendingArticles) processArticles();
			if (pendingSoldArticles) processSoldArticles();
			if (pendingJournal) processJournal();
			if (pendingResetError) setModeZero();
			if (pendingTwoLines) printTwoLines();
		} finally {
			pendingAdvertisement = false;
			pendingStateReport = false; pendingDailyReport = false; pendingPeriodicReport = false;
			pendingDeleteArticles = false; pendingBillState = false; pendingRegisterState = false;
			pendingDailyState = false; pendingFiscalReports = false; pendingArticles = false;
			pendingVats = false; pendingSoldArticles = false; pendingResetError = false;
			pendingCashierLogin = false; pendingCheckFiscalDay = false; pendingFiscalDay = false;
			pendingJournal = false; pendingUserCommand = false; pendingTwoLines = false;
		}
	}
	
	@SneakyThrows
	private static void runAdvertisement() {
		// @SneakyThrows lets the checked Exception for an unknown type escape even though the
		// method declares none.
		switch (advertisementType) {
		case 0:
			LineDisplay.getInstance().setOption();
			break;
		case 1:
			LineDisplay.getInstance().clearOption();
			break;
		case 2:
			LineDisplay.getInstance().requestStatus();
			break;
		default: throw new Exception("Wrong type!");
		}
	}
	
	/**
	 * Передача запроса на сервер.
	 */
	@SneakyThrows
	private static void processUserCommand() {
		// The command code is read before sending because receiveFrame returns a separate reply
		// buffer to compare against.
		int command = LittleEndianBuffer.userCommandBuffer.getCommand();
		SerialPortManager.getInstance().sendFrame(LittleEndianBuffer.userCommandBuffer);
		LittleEndianBuffer buffer = SerialPortManager.getInstance().receiveFrame();
		final int error = buffer.getBuffer()[0] & 0xFF;
		if (command != buffer.getCommand() && error != 0)
		CommandsErrors.instanceMain.setError(error);
		
		// возвращение пользователю ответа
		String xmlFromServerSrting = FiscalState.getInstance().saveUserCommandReply(buffer);
		boolean serverMode = Settings.getInstance().workingMode == 2;
		if (serverMode) {
			XmlServerReplyException e = new XmlServerReplyException();
			e.replyXmlString = xmlFromServerSrting;
			throw e;
		}
	}
	
	/**
	 * Запрос журнала.
	 */
	@SneakyThrows
	private static void processJournal() {
		// Same pattern as the other report methods: build the XML, then throw it only when
		// workingMode equals 2, otherwise return normally.
		String xmlFromServerSrting = JournalFile.getInstance().saveJournal();
		boolean serverMode = Settings.getInstance().workingMode == 2;
		if (serverMode) {
			XmlServerReplyException e = new XmlServerReplyException();
			e.replyXmlString = xmlFromServerSrting;
			throw e;
		}
	}
	
	/**
	 * Отправка текущих значение ставок налогов.
	 */
	@SneakyThrows
	private static void processVats() {
		String xmlFromServerSrting = FiscalState.getInstance().saveVats();
		boolean serverMode = Settings.getInstance().workingMode == 2;
		if (serverMode) {
			XmlServerReplyException e = new XmlServerReplyException();
			e.replyXmlString = xmlFromServerSrting;
			throw e;
		}
	}
	
	/**
	 * Запрос текущего состояния фискального чека.
	 */
	@SneakyThrows
	public static final void processBillState() {
		String xmlFromServerSrting = FiscalState.getInstance().saveBillState();
		boolean serverMode = Settings.getInstance().workingMode == 2;
		if (serverMode) {
			XmlServerReplyException e = new XmlServerReplyException();
			e.replyXmlString = xmlFromServerSrting;
			throw e;
		}
	}
	
	/**
	 * Запрос фискальных итогов и счетчиков ЭККЛ.
	 */
	@SneakyThrows
	public static final void processRegister() {
		String xmlFromServerSrting = FiscalState.getInstance().saveRegisterState();
		boolean serverMode = Settings.getInstance().workingMode == 2;
		if (serverMode) {
			XmlServerReplyException e = new XmlServerReplyException();
			e.replyXmlString = xmlFromServerSrting;
			throw e;
		}
	}
	
	/**
	 * Запрос состояния смены.
	 */
	@SneakyThrows
	public static final void processDaily() {
		String xmlFromServerSrting = FiscalState.getInstance().saveDailyState();
		boolean serverMode = Settings.getInstance().workingMode == 2;
		if (serverMode) {
			XmlServerReplyException e = new XmlServerReplyException();
			e.replyXmlString = xmlFromServerSrting;
			throw e;
		}
	}
	
	/**
	 * Запрос настроечных данных об артикулах.
	 */
	@SneakyThrows
	public static final void processArticles() {
		String xmlFromServerSrting = FiscalState.getInstance().saveArticles();
		boolean serverMode = Settings.getInstance().workingMode == 2;
		if (serverMode) {
			XmlServerReplyException e = new XmlServerReplyException();
			e.replyXmlString = xmlFromServerSrting;
			throw e;
		}
	}
	
	/**
	 * Запрос продаж артикулов.
	 */
	@SneakyThrows
	public static final void processSoldArticles() {
		String xmlFromServerSrting = FiscalState.getInstance().saveSoldArticles();
		boolean serverMode = Settings.getInstance().workingMode == 2;
		if (serverMode) {
			XmlServerReplyException e = new XmlServerReplyException();
			e.replyXmlString = xmlFromServerSrting;
			throw e;
		}
	}
	
	/**
	 * Запрос сменного отчета.
	 */
	private static void processDailyReport() throws IOException {
		FiscalState.getInstance().saveDailyReport(fiscalDayNumber);
	}
	
	/**
	 * Запрос сведений о фискальных транзакциях.
	 */
	public static final void processFiscalReports() throws IOException {
		FiscalState.getInstance().saveFiscalReports();
	}
	
	private static void loginCashier() {
		ItemRecord.login(cashierCode);
	}
	
	private static void checkFiscalDay() {
		FiscalState.getInstance().updateCounters();
	}
	
	/**
	 * Функция печати строки.
	 */
	public static final void printText(final String text) {
		// Line width is 22 characters, or 32 when MainFrame.PRINTER is set.
		int stringLength = 22;
		if (MainFrame.PRINTER) stringLength += 10;
		// разбиваем строку на части, если количество символов больше допустимого
		// и дополняем все строки до стандартной длины
		int finalLength = 0;
		String appendingText = "";
		// With returnDelims true, each newline arrives as its own "\n" token, which lets
		// consecutive newlines be counted.
		StringTokenizer dataParser = new StringTokenizer(text, "\n", true);
		while (dataParser.hasMoreTokens()) {
			String myString = dataParser.nextToken();
			// A single newline between texts adds nothing, and each further newline adds a blank
			// line of stringLength spaces; for "a\n\nb" the result is "a" padded to 22, 22 spaces,
			// then "b" padded to 22.
			while ((myString.equals("\n")) && (dataParser.hasMoreTokens())) {
				// если два и более символов '\n' идут подряд, то исскуствено создаем пустые строки
				myString = dataParser.nextToken();
				if (myString.equals("\n")) {
					for (int i = 0; i < stringLength; i++) {
						appendingText += ' ';
					}
				}
			}
			// A newline with no text after it ends parsing, so a trailing newline prints no blank
			// line.
			if (myString.equals("\n")) break; // завершающий '\n' не печатаем
			// Width of the last partial line: a 25-character token gives (24 % 22) + 1 = 3 and is
			// padded with 19 spaces to 44, while an exact 22 gives 22 and no padding.
			finalLength = (myString.length() - 1) % stringLength + 1;
			appendingText += myString;

			for (int i = finalLength; i < stringLength; i++) {
				appendingText += ' ';
			}
		}


		final int dataLength = appendingText.length();
		int index = 0;

		LittleEndianBuffer buffer = LittleEndianBuffer.longFrameBuffer;
		while (index < dataLength) {	//пока не напечатаем всю строку
			buffer.resetWritePos();
			// печатаем строку
			buffer.setCommand(26);
			// признак последнего блока данных
			final int len = ((dataLength - index) <= 510 / (stringLength + 1) * stringLength ? 1:0);
			buffer.writeByte(len);
			// Each line costs one mask byte plus its text, and lines are added while another full
			// line plus its mask still keeps the write position under 512.
			while ((buffer.getWritePos() + stringLength + 1 < 512) &&
							(index < dataLength)) {
				final int fontLen = ((index + stringLength) < dataLength
										? stringLength: (dataLength - index));
				// маска атрибутов шрифта зависит от настройки
				buffer.writeByte(Settings.getInstance().isBold()? maskNoBit4 : maskAll );
				Delays.writeText(appendingText.substring(index, index + fontLen), buffer);
				index += fontLen; // переходим к следующей строке
			}

			SerialPortManager.getInstance().sendFrame(buffer);
			LittleEndianBuffer reply = SerialPortManager.getInstance().receiveFrame();
			// The reply comes from receiveFrame, so longFrameBuffer is left as sent; an error is
			// recorded only when the reply code differs from 26 and the first byte is nonzero.
			final int error = reply.getBuffer()[0] & 0xFF;
			if (26 != reply.getCommand() && error != 0)
				CommandsErrors.instanceMain.setError(error);
		}		
	}

	/**
	 * Sends command 21 with a zero argument byte; used by runPendingActions when pendingResetError
	 * is set.
	 */
	private static void setModeZero() {
		LittleEndianBuffer myBuffer = LittleEndianBuffer.commandBuffer;
		myBuffer.resetWritePos();
		// будем работать с этим буфером и увеличивать указатель
		myBuffer.setCommand(21);
		// при сбросе режима дополнительно записывает один байт
		myBuffer.writeByte(0);

		SerialPortManager.getInstance().sendFrame(myBuffer);
		SerialPortManager.getInstance().receiveInto(myBuffer);
		final int error = myBuffer.getBuffer()[0] & 0xFF;
		final int command = myBuffer.getCommand();
		if (command != 21 && command != 128 && error != 0)
		CommandsErrors.instanceMain.setError(error);
	}
	
	/**
	 * Command 112 is built the same way as command 21, with one zero byte after the command code.
	 */
	private static void printSettings() {
		LittleEndianBuffer myBuffer = LittleEndianBuffer.commandBuffer;
		myBuffer.resetWritePos();
		// будем работать с этим буфером и увеличивать указатель
		myBuffer.setCommand(112);
		// при сбросе режима дополнительно записывает один байт
		myBuffer.writeByte(0);

		SerialPortManager.getInstance().sendFrame(myBuffer);
		SerialPortManager.getInstance().receiveInto(myBuffer);
		
		final int error = myBuffer.getBuffer()[0] & 0xFF;
		final int command = myBuffer.getCommand();
		if (command != 112 && command != 128 && error != 0)
		CommandsErrors.instanceMain.setError(error);
	}
	
	/**
	 * Запуск всех отложенных действий.
	 */
	public static final void runDeferredActions() {
		try {
			// Runs the deferred commands in this fixed order; a failure in one skips the rest, and
			// the finally block still clears every deferred flag.
			if (deferredDailyReport) dailyReport();
			if (deferredStateReport) stateReport();
			if (deferredPrintSettings) printSettings();
			if (deferredTestPort) testPort();
			if (deferredStornoReceipt) stornoReceipt();
			if (deferredCloseReceipt) closeReceipt(); 
		} finally {
			deferredDailyReport = false;
			deferredStateReport = false;
			deferredPrintSettings = false;
			deferredTestPort = false;
			deferredStornoReceipt = false;
			deferredCloseReceipt = false;
		}
	}
	
	/**
	 * Проверка порта.
	 */
	public static final void testPort() {
		// The port name is copied even when null; only a non-null name causes the baud rate to be
		// parsed, which throws NumberFormatException for non-numeric text, and the port to be
		// initialised.
		SerialPortManager.portName = portName;
		if (portName != null) {
			SerialPortManager.baudRate = Integer.parseInt(baudRate);
			SerialPortManager.getInstance().initPort(SerialPortManager.baudRate);
			// The tray message appears only after initPort returns without throwing.
			MainFrame.getInstance().trayIcon.displayMessage("OK", "Test successful", 
					TrayIcon.MessageType.INFO);
		}
	}
	
	/**
	 * Сброс регистров на 0.
	 */
	public static final void stornoReceipt() {
		// Delegates to clearTotals, which sends command 50 with item 0xFFFF and quantity 1000.
		TotalsCommands.clearTotals();
	}
	
	public static final void closeReceipt() {
		// Reads the subtotal first, then pays it with type 0; the cast to int keeps only the low
		// 32 bits of the long subtotal.
		TotalsCommands.pay(0, (int)TotalsCommands.readSubtotal());
	}

	/**
	 * Вывод двух строк текста.
	 */
	@SneakyThrows
	public static final void printTwoLines() {
		final LittleEndianBuffer arg = LittleEndianBuffer.commandBuffer;
		final SerialPortManager sp = SerialPortManager.getInstance();
		// Length checks run before the shared buffer is touched, so an overlong line leaves
		// commandBuffer unchanged.
		if (lineOne.length() > 20) throw new Exception("Data is too long");
		if (lineTwo.length() > 20) throw new Exception("Data is too long");
		arg.resetWritePos();
		arg.setCommand(33);
		String linesAppended = lineOne;
		while (linesAppended.length() < 20) linesAppended += ' ';
		linesAppended += lineTwo;
		while (linesAppended.length() < 20 * 2) linesAppended += ' '; 
		Delays.writeText(linesAppended, arg);
		sp.sendFrame(arg);
		LittleEndianBuffer buffer = sp.receiveFrame();
		// An error is recorded only when the reply command differs from 33 and the first reply
		// byte is nonzero.
		final int error = buffer.getBuffer()[0] & 0xFF;
		if (33 != buffer.getCommand() && error != 0)
		CommandsErrors.instanceMain.setError(error);
	}
}
