/*
 * Unchecked exception for serial port failures whose getMessage prefers a separately set message,
 * unless it is empty or the text "null", over the constructor text.
 */
package util.comPort;

import cashRegister.CommandsErrors;

public class SerialPortException extends RuntimeException
{
	String message = null;
	private static SerialPortException sharedInstance= new SerialPortException(null);
	public SerialPortException(String p_Argument)
	 {
		super(p_Argument);
	 } 

	@Override
	public final String getMessage()
	{
					
		if (message != null && message.length()>0 && !message.equalsIgnoreCase("null"))
			return message;
		else
			return super.getMessage();
	}

    public static final SerialPortException throwExcCommandsErrors(int errorCode)
    {
        CommandsErrors err = CommandsErrors.throwError(errorCode);        
        // Each call overwrites the message of the one shared instance, so references returned
        // earlier report the newest message.
        sharedInstance.message = err.getMessage();
		return sharedInstance;
  	}
}
