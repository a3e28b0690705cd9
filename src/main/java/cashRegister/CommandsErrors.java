/*
 * Defines a single reusable unchecked exception that carries a numeric cash-register command error
 * code and a text message derived from that code. The int constants are the known codes. setError
 * stores a code, picks the matching message in its switch and throws the shared instance.
 * throwError only stores the code and returns that same instance for the caller to throw. Because
 * every path goes through the static instanceMain, the code and message are shared state, and each
 * call overwrites what the previous one left.
 */
package cashRegister;

public class CommandsErrors extends RuntimeException {
	
	/**
	 * Codes are grouped in numeric bands with gaps. setError gives a named message only to codes
	 * that have a case, and any other value, such as 53 or 54, gets the generic "ERROR: n" text.
	 */
	public static final int ARTICLE_EXISTS_WITH_ANOTHER_CODE_BARCODE = 10;
	public static final int ARTICLE_CODE_NOT_VALID = 11;
	public static final int ARTICLE_PRICE_NOT_VALID = 12;
	public static final int ARTICLE_DEP_NOT_VALID = 13;
	public static final int ARTICLE_VAT_NOT_VALID = 14;
	public static final int ARTICLE_MES_NOT_VALID = 15;
	public static final int ARTICLE_CODE_BARCODE_NOT_VALID = 16;
	public static final int ARTICLE_BARCODE_NOT_VALID = 17;
	public static final int ARTICLE_NOT_EXISTS = 18;
	public static final int ARTICLE_BASE_FULL = 19;
	public static final int ARTICLE_DESC_IS_EMPTY = 20;
	public static final int VALUE_NOT_CORRECT = 21;
	public static final int VALUE_NOT_DEFINED = 22;
	public static final int VALUE_IS_SAME = 23;
	public static final int VALUE_IS_DELETED = 24;
	/**
	 * In setError, value 25 is matched by the literal 25 rather than by this name, and it gives
	 * "ERROR_TEST_SUCCESFULL".
	 */
	public static final int TEST_SUCCEED = 25;
	public static final int VALUE_IS_DEFINED = 26;
	public static final int PASSWORD_EXISTS = 27;
	public static final int VALUE_CAN_NOT_BE_CHANGED = 28;
	
	public static final int FISCAL_BILL_STARTED = 31;
	public static final int FISCAL_DAY_STARTED = 32;
	public static final int FISCAL_BAD_AMOUNT_VALUE = 33;
	public static final int FISCAL_RECEIPT_MUST_BE_ENDED = 34;
	public static final int FISCAL_VAT_NOT_DEFINED = 35;
	public static final int FISCAL_FINANCE_TOO_SMALL = 36;
	public static final int FISCAL_FINANCE_TOO_BIG_VALUE = 37;
	public static final int FISCAL_BILL_NOT_STARTED = 38;
	public static final int FISCAL_DAILY_REPORT_HAS_TO_BE_EXECUTED = 39;
	
	public static final int PICTURE_ALREADY_DEFINED = 42;
	public static final int BASE_IS_EMPTY = 43;
	
	/**
	 * Codes 50 to 55 have no case in setError, so they fall to its default message; for example,
	 * 52 becomes "ERROR: 52".
	 */
	public static final int NOT_FREE_SPACE = 50;
	public static final int TABLE_NOT_VALID_NUMBER = 51;
	public static final int WRONG_STATION_NUMBER = 52;
	public static final int FIRST_COMMANDS_MISSING = 53;
	public static final int TABLE_CANT_BE_ACCEPTED = 54;
	public static final int TABLE_DESCRIPTION_NOT_DEFINED = 55;
	
	public static final int FISCAL_CRITIC_RESETS = 66;
	public static final int FISCAL_CRITIC_VATS = 67;
	public static final int FISCAL_CRITIC_DAILY = 68;
	
	public static final int JUMPER_IS_NOT_PRESENT = 75;
	public static final int TIME_CANT_BE_ADJUSTED = 76;
	public static final int NOT_CORRECT_TIME = 77;
	public static final int JUMPER_IS_PRESENT = 78;
	
	public static final int PASSWORD_ALREADY_EXISTS = 79;
	public static final int HAVE_TO_LOG = 80;
	public static final int HAVE_NO_PERMISION = 81;
	public static final int SUB_COMMAND_NOT_EXISTS = 82;
	
	public static final int STORNO_NOT_COMPLETE_EXECUTED = 99;
	public static final int BUSY = 100;
	public static final int COMMAND_LEN_NOT_APPROPRIATE = 101;
	public static final int COMMAND_NOT_EXISTS = 102;
	public static final int COMMAND_CANT_BE_EXECUTED = 103;
	public static final int LAST_ARTICLE_IN_BASE = 104;
	/**
	 * Written in hex: 0x75 is 117, which sits between the 100s band and the printer band.
	 */
	public static final int TIME_ERROR = 0x75;		//117
	
	/**
	 * Hardware and fiscal-memory codes are written in hex; 0xD9 to 0xE4 are 217 to 228.
	 */
	public static final int PRINTER_ERROR_TERMAL_TOO_HOT = 0xD9;	//217
	public static final int PRINTER_ERROR_PAPER_OUT = 0xDA;	//218
	public static final int PRINTER_ERROR_HEAD_UP = 0xDB;	//219
	public static final int MEMORY_ERROR = 0xDC;	//220
	public static final int FISCAL_MEMORY_FULL = 0xDD;	//221
	public static final int FISCAL_MEMORY_ERROR = 0xDE;	//222
	public static final int FISCAL_MEMORY_FISCALIZED = 0xDF;	//223
	public static final int FISCAL_MEMORY_PIB_NOT_CORRECT = 0xE0;	//224
	public static final int DISPLAY_ERROR = 0xE1;	//225
	public static final int KEYBOARD_ERROR = 0xE2;	//226
	public static final int MODEM_ERROR = 0xE3;	//227
	public static final int MODEM_CANT_BE_DETECTED = 0xE4;	//228
	/**
	 * Same value as NEED_TO_RESET below. A switch cannot hold both, so setError reports either
	 * name as "ERROR_NEED_TO_RESET".
	 */
	public static final int FISCAL_RESET_HAS_TO_BE_EXECUTED = 0xEB;	//235
	
	public static final int FISCALISATION = 0xE7; //231
	public static final int READ_ERROR = 0xE8; //232
	public static final int NEED_TO_RESET = 0xEB; //235
	
	/**
	 * The only instance ever built, since the constructor is private; throwError and setError both
	 * mutate and hand out this object.
	 */
	public static final CommandsErrors instanceMain = new CommandsErrors();
	
	/**
	 * Starts as BUSY, so getNumError returns 100 before any code is stored.
	 */
	private int errorCode = BUSY;
	/**
	 * Null until setError runs. throwError does not touch it, so after throwError alone getMessage
	 * still returns the text of the last setError call.
	 */
	private String errMessage;
	
	private CommandsErrors(){
		
	}
	
	
	/**
	 * Stores the code on the shared instance and returns it without throwing, so callers write
	 * throw CommandsErrors.throwError(code). The message is left as it is.
	 */
	public static final CommandsErrors throwError(int errCode){
		instanceMain.errorCode=errCode;
		return instanceMain;
	}
	
	/**
	 * Never returns normally: it records the code, maps it to a message, then throws the shared
	 * instance. Example: setError(0xDA) stores 218, sets "ERROR_PRINTER_ERROR_PAPER_OUT" and
	 * throws.
	 */
	public final void setError(int errCode) throws CommandsErrors {
		errorCode = errCode;
		switch(errorCode){
		case 25:
			errMessage = "ERROR_TEST_SUCCESFULL";
		break;
		case STORNO_NOT_COMPLETE_EXECUTED:
			errMessage = "ERROR_STORNO_NOT_COMPLETE_EXECUTED";
		break;
		case NEED_TO_RESET:
			errMessage = "ERROR_NEED_TO_RESET";
		break;
		case READ_ERROR:
			errMessage = "ERROR_READ_ERROR";
		break;
		case FISCALISATION:
			errMessage = "ERROR_FISCALISATION";
		break;
		case TIME_ERROR:
			errMessage = "ERROR_TIME_ERROR";
		break;
		case MODEM_CANT_BE_DETECTED:
			errMessage = "ERROR_MODEM_CANT_BE_DETECTED";
		break;
		case MODEM_ERROR:
			errMessage = "ERROR_MODEM_ERROR";
		break;
		case KEYBOARD_ERROR:
			errMessage = "ERROR_KEYBOARD_ERROR";
		break;
		case DISPLAY_ERROR:
			errMessage = "ERROR_DISPLAY_ERROR";
		break;
		case FISCAL_MEMORY_PIB_NOT_CORRECT:
			errMessage = "ERROR_FISCAL_MEMORY_PIB_NOT_CORRECT";
		break;
		case FISCAL_MEMORY_FISCALIZED:
			errMessage = "ERROR_FISCAL_MEMORY_FISCALIZED";
		break;
		case FISCAL_MEMORY_ERROR:
			errMessage = "ERROR_FISCAL_MEMORY_ERROR";
		break;
		case FISCAL_MEMORY_FULL:
			errMessage = "ERROR_FISCAL_MEMORY_FULL";
		break;
		case MEMORY_ERROR:
			errMessage = "ERROR_MEMORY_ERROR";
		break;
		case PRINTER_ERROR_HEAD_UP:
			errMessage = "ERROR_PRINTER_ERROR_HEAD_UP";
		break;
		case PRINTER_ERROR_PAPER_OUT:
			errMessage = "ERROR_PRINTER_ERROR_PAPER_OUT";
		break;
		case PRINTER_ERROR_TERMAL_TOO_HOT:
			errMessage = "ERROR_PRINTER_ERROR_TERMAL_TOO_HOT";
		break;
		case FISCAL_CRITIC_DAILY:
			errMessage = "ERROR_FISCAL_CRITIC_DAILY";
		break;
		case FISCAL_CRITIC_VATS:
			errMessage = "ERROR_FISCAL_CRITIC_VATS";
		break;
		case FISCAL_CRITIC_RESETS:
			errMessage = "ERROR_FISCAL_CRITIC_RESETS";
		break;
		case BASE_IS_EMPTY:
			errMessage = "ERROR_BASE_IS_EMPTY";
		break;
		case PICTURE_ALREADY_DEFINED:
			errMessage = "ERROR_PICTURE_ALREADY_DEFINED";
		break;
		case FISCAL_DAILY_REPORT_HAS_TO_BE_EXECUTED:
			errMessage = "ERROR_FISCAL_DAILY_REPORT_HAS_TO_BE_EXECUTED";
		break;
		case FISCAL_BILL_NOT_STARTED:
			errMessage = "ERROR_FISCAL_BILL_NOT_STARTED";
		break;
		case FISCAL_FINANCE_TOO_BIG_VALUE:
			errMessage = "ERROR_FISCAL_FINANCE_TOO_BIG_VALUE";
		break;
		case FISCAL_FINANCE_TOO_SMALL:
			errMessage = "ERROR_FISCAL_FINANCE_TOO_SMALL";
		break;
		case FISCAL_VAT_NOT_DEFINED:
			errMessage = "ERROR_FISCAL_VAT_NOT_DEFINED";
		break;
		case HAVE_NO_PERMISION:
			errMessage = "ERROR_HAVE_NO_PERMISION";
		break;
		case HAVE_TO_LOG:
			errMessage = "ERROR_HAVE_TO_LOG";
		break;
		case FISCAL_RECEIPT_MUST_BE_ENDED:
			errMessage = "ERROR_FISCAL_RECEIPT_MUST_BE_ENDED";
		break;
		case FISCAL_DAY_STARTED:
			errMessage = "ERROR_FISCAL_DAY_STARTED";
		break;
		case FISCAL_BILL_STARTED:
			errMessage = "ERROR_FISCAL_BILL_STARTED";
		break;
		case FISCAL_BAD_AMOUNT_VALUE:
			errMessage = "ERROR_FISCAL_BAD_AMOUNT_VALUE";
		break;
		case JUMPER_IS_PRESENT:
			errMessage = "ERROR_JUMPER_IS_PRESENT";
		break;
		case NOT_CORRECT_TIME:
			errMessage = "ERROR_NOT_CORRECT_TIME";
		break;
		case TIME_CANT_BE_ADJUSTED:
			errMessage = "ERROR_TIME_CANT_BE_ADJUSTED";
		break;
		case JUMPER_IS_NOT_PRESENT:
			errMessage = "ERROR_JUMPER_IS_NOT_PRESENT";
		break;
		case VALUE_CAN_NOT_BE_CHANGED:
			errMessage = "ERROR_VALUE_CAN_NOT_BE_CHANGED";
		break;
		case PASSWORD_EXISTS:
			errMessage = "ERROR_PASSWORD_EXISTS";
		break;
		case PASSWORD_ALREADY_EXISTS:
			errMessage = "ERROR_PASSWORD_ALREADY_EXISTS";
		break;
		case ARTICLE_EXISTS_WITH_ANOTHER_CODE_BARCODE:
			errMessage="ERROR_ARTICLE_EXISTS_WITH_ANOTHER_CODE_BARCODE";
		break;
		case ARTICLE_CODE_NOT_VALID:
			errMessage="ERROR_ARTICLE_CODE_NOT_VALID";
		break;
		case ARTICLE_PRICE_NOT_VALID:
			errMessage="ERROR_ARTICLE_PRICE_NOT_VALID";
		break;
		case ARTICLE_DEP_NOT_VALID:
			errMessage="ERROR_ARTICLE_DEP_NOT_VALID";
		break;
		case ARTICLE_VAT_NOT_VALID:
			errMessage="ERROR_ARTICLE_VAT_NOT_VALID";
		break;
		case ARTICLE_MES_NOT_VALID:
			errMessage="ERROR_ARTICLE_MES_NOT_VALID";
		break;
		case ARTICLE_CODE_BARCODE_NOT_VALID:
			errMessage="ERROR_ARTICLE_CODE_BARCODE_NOT_VALID";
		break;
		case ARTICLE_BARCODE_NOT_VALID:
			errMessage="ERROR_ARTICLE_BARCODE_NOT_VALID";
		break;
		case ARTICLE_NOT_EXISTS:
			errMessage="ERROR_ARTICLE_NOT_EXISTS";
		break;
		case ARTICLE_BASE_FULL:
			errMessage="ERROR_ARTICLE_BASE_FULL";
		break;
		case ARTICLE_DESC_IS_EMPTY:
			errMessage="ERROR_ARTICLE_DESC_IS_EMPTY";
		break;
		case SUB_COMMAND_NOT_EXISTS:
			errMessage="ERROR_SUB_COMMAND_NOT_EXISTS";
		break;
		case VALUE_NOT_CORRECT:
			errMessage="ERROR_VALUE_NOT_CORRECT";
		break;
		case VALUE_NOT_DEFINED:
			errMessage="ERROR_VALUE_NOT_DEFINED";
		break;
		case VALUE_IS_SAME:
			errMessage="ERROR_VALUE_IS_SAME";
		break;
		case VALUE_IS_DELETED:
			errMessage="ERROR_VALUE_IS_DELETED";
		break;
		case VALUE_IS_DEFINED:
			errMessage="ERROR_VALUE_IS_DEFINED";
		break;
		case BUSY:
			errMessage="ERROR_BUSY";
		break;
		case COMMAND_LEN_NOT_APPROPRIATE:
			errMessage="ERROR_COMMAND_LEN_NOT_APPROPRIATE";
		break;
		case COMMAND_NOT_EXISTS:
			errMessage="ERROR_COMMAND_NOT_EXISTS";
		break;
		case COMMAND_CANT_BE_EXECUTED:
			errMessage="ERROR_COMMAND_CANT_BE_EXECUTED";
		break;
		case LAST_ARTICLE_IN_BASE:
			errMessage="ERROR_LAST_ARTICLE_IN_BASE";
		break;
		// Any code with no named case, for example 200, produces "ERROR: 200".
		default:
			errMessage = new StringBuilder("ERROR: ").append(errorCode).toString();
		} 
		// Throws this shared instance itself, so a catcher reads the code and message just stored
		// through getNumError and getMessage.
		throw this;
	}

	public final int getNumError(){
		return errorCode;
	}
	
	/**
	 * Overrides Throwable.getMessage, so the exception text is the mapped message rather than a
	 * constructor argument.
	 */
	public final String getMessage(){
		return errMessage;
	}
	
}
