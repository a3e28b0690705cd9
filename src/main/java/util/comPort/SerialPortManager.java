/*
 * Drives a serial link to a device as a lazily created singleton. Frames are sent with a byte-sum
 * checksum and ACK/NAK retries, and replies are read, checked and acknowledged the same way. All
 * port state is static, and every port operation synchronizes on lock, so the PortWatchdog thread
 * cannot interleave with a transfer when it closes the port after more than 3000 ms of inactivity.
 * sendFrame reopens the port through initPort whenever the output stream is null, so the next send
 * reopens a closed port; receiveFrame and receiveInto read from the stream without opening it.
 */
package util.comPort;

import tools.Delays;

import cashRegister.LittleEndianBuffer;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import gui.MainFrame;
import gui.ProcessDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortManager
{
	/**
	 * Starting the watchdog here gives each instance its own idle-check thread; frameType 3
	 * replaces the default long-frame start byte when MainFrame.PRINTER is set.
	 */
	private SerialPortManager(){watchdog = new PortWatchdog(this);if (MainFrame.PRINTER) frameType = 3;};
	 /*
	 * Function definitions
	 */
    public final static SerialPortManager getInstance()
    {
        // The two shared exceptions are created only on the first call, so timeoutError and
        // openError stay null until getInstance has run.
        if (instance == null)
        {
			instance = new SerialPortManager();
			timeoutError = new SerialPortException("SERIAL_PORT_ERROR_TIME_OUT"); //$NON-NLS-1$
			openError = new SerialPortException("SERIAL_PORT_ERROR_OPEN"); //$NON-NLS-1$

        }
        return instance;
	}

  /*
   * Variables and objects
   */
	private static SerialPortManager instance = null;
    public static boolean PRINTER = false;
	private static InputStream  inputStream;
	private static OutputStream outputStream;
	
	protected static SerialPort serialPort;
	/**
	 * Start byte of long frames, which carry a two-byte length; sendFrame always starts short
	 * frames with 0x02.
	 */
	public static int frameType = 1;
	private static SerialPortException timeoutError;
	private static SerialPortException openError;
	public static SerialPortException crcError = new SerialPortException("Error CRC");
	
	/**
	 * Holds whole frames for sendFrame and both receive methods; the receive paths reject a count
	 * above 1022 so that the count plus two checksum bytes fit.
	 */
	private static byte[] buffer = new byte[1024];
	public static String  portName = null;
	public static int     baudRate = 115200;
	
	/**
	 * Every transfer updates this value and checkTimeout reads it; it goes stale while no call
	 * runs, and that lets the watchdog close the port.
	 */
	private static long   lastActivity = System.currentTimeMillis();
	public PortWatchdog   watchdog = null;
	
	public static final Object lock = new Object();

	
	private int readByte(int timeOut)
	{
/*
 * Simple raw port operation
 */		
		lastActivity = System.currentTimeMillis();

		// Polls read until it returns a byte or more than timeOut ms pass; -1 then means no byte
		// arrived in time, and any read failure is rethrown unwrapped.
		long stopTime=System.currentTimeMillis();
		do{
		 	try
			{
		      int readedByte;
				if ((readedByte= inputStream.read())!=-1)
		    		return readedByte;
	    	}catch (Throwable t){throw sneakyThrow(t);}
		}
		while((System.currentTimeMillis()-stopTime)<=timeOut);
		return -1;
	}
	
	public final void closePort()
	{
/*
 * Simple raw port close operation
 */		
		synchronized (lock)
		{
			try
			{
				// Each reference is set to null right after closing, so repeated calls skip it,
				// and a null outputStream is what makes sendFrame reopen the port.
				if (inputStream!=null)
				{
					inputStream.close();
					inputStream=null;
				}
				if (outputStream!=null)
				{
					outputStream.close();
					outputStream=null;
				}
				if (serialPort!=null)
				{
					serialPort.setDTR(false);
					serialPort.close();
					serialPort=null;
				}
			}
			catch(Exception e)
			{
				System.out.println("Unable to close port - "+e.getMessage()); //$NON-NLS-1$
			}
		}
    }
	
	private void openPort(int baudRate)
	{
/*
 * Simple raw port open operation
 */		
	  synchronized (lock)
	  {
		// Reopening always releases the old handle first; closePort takes lock again, which works
		// because Java monitors are reentrant.
		if (serialPort!=null)
		{
			closePort();
		}
		
		try
		{
			// Opens with owner name PPP3 and waits up to 100 ms for the port; any failure here,
			// including an unknown portName, surfaces only as openError.
			serialPort = (SerialPort)CommPortIdentifier.getPortIdentifier(portName).open( "PPP3" , 100); //$NON-NLS-1$

			serialPort.setDTR(true);
			serialPort.setRTS(false);
			
			serialPort.disableReceiveFraming();
			serialPort.disableReceiveThreshold();

			
			inputStream  = serialPort.getInputStream();
			outputStream = serialPort.getOutputStream();
			serialPort.setSerialPortParams(baudRate,SerialPort.DATABITS_8,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);

			serialPort.enableReceiveTimeout(10);
		}
		catch (Exception e)
		{
			throw sneakyThrow(openError);
		}

		lastActivity = System.currentTimeMillis();
		
		this.baudRate = baudRate;
			
		Delays.pause(50);
	  }
    }
	
	public final void sendFrame(LittleEndianBuffer send)
	{
/*
 * Simple frame send  operation
 * Full frame operation included CRC calculation
 */		
	  if (MainFrame.PRINTER) frameType = 3;
	  synchronized (lock)
	  {  		
		if (outputStream==null)
		{
			// initPort calls sendFrame again under the same lock, and that nested call finds
			// outputStream set, so it does not recurse further.
			this.initPort(baudRate);
		}
		
		int pos = 0;
		int i;
		int sum;
		// len counts the command byte plus payload. The checksum is a plain sum of the length
		// bytes, the command and the payload, sent high byte first: command 0x65 with an empty
		// payload in short form gives len 1, sum 0x66 and bytes 02 01 65 00 66.
		int len = send.getWritePos() + 1;
		
		lastActivity = System.currentTimeMillis();
		
		// Long form writes frameType, then the length low and high bytes; the short form carries
		// only the low byte of len.
		if (send.longFrame)
		{
			buffer[pos++] = (byte)frameType;
			sum = len&255;
			buffer[pos++] = (byte)len;
			sum += (len>>8)&255;
			buffer[pos++] = (byte)(len>>8);
		}
		else
		{
			sum = len;
			buffer[pos++] = 0x02;
			buffer[pos++] = (byte)sum;
		}
		
		int cmd = send.getCommand();
		buffer[pos++] = (byte)cmd;
		sum += cmd&255;
		for (i = 0; i < send.getWritePos(); i++)
		{
			int b = send.getBuffer()[i]&255;
			buffer[pos++] = (byte)b;
			sum += b;
		}
		buffer[pos++] = (byte)(sum>>8);
		buffer[pos++] = (byte)(sum>>0);

		// Each attempt writes the whole frame and waits 3000 ms for one reply byte. ACK (0x06)
		// stops the loop, while NAK (0x15) or any other byte resends. No byte throws timeoutError,
		// which the catch wraps in a new SerialPortException with the same message text.
		for (i = 0; i < 3; i++) // up to three send attempts
		{
			try
			{
				outputStream.write(buffer, 0, pos);
				outputStream.flush();
				int b = this.readByte(3000);
				
				if (b == 0x15)
				{
					// NAK: send again
				}
				else	
				if (b == 0x06)
				{
					// ACK
					break;
				}
				else
				if (b == -1)
				{
					throw timeoutError;
				}
			}
			catch(Exception e) {throw sneakyThrow(new SerialPortException(e.getMessage()));}
		}
		
		// i reaches 3 only when no attempt received an ACK.
		if (i == 3)
			throw sneakyThrow(new SerialPortException("Data is not sent."));
	  }
    }
    
	public final void initPort(int baudRate)
	{
/*
 * Simple port and device init
 */		
		synchronized (lock)
		{ 
			// The init handshake sends command 0x65 with an empty payload from the shared
			// responseBuffer, right after opening the port and a 100 ms pause.
			LittleEndianBuffer send = LittleEndianBuffer.responseBuffer;
			send.resetWritePos();
			send.setCommand(0x65);
			openPort(baudRate);
			try
			{
				Thread.sleep(100);
			}
			catch(InterruptedException ie)
			{
			
			}
			sendFrame(send);
		}
    }
    
    public final LittleEndianBuffer receiveFrame()
    {
/*
 * Simple frame receive operation
 * Full frame operation included CRC calculation
 */		
		int i;
		int sum;
		int count;
		int errCount = 0;
		LittleEndianBuffer receive;

		synchronized (lock)
		{
			
			// Up to three attempts; a checksum mismatch NAKs and loops to read a whole new frame,
			// and after three mismatches crcError is thrown.
			for (i = 0; i < 3; i++)
			{
				try
				{
					int c;
					while (true)
					{
						c = readByte(5000);
						// After byte 7, one byte is skipped (waiting up to 1000 ms) and the wait
						// starts again. Bytes 8 and 9 are skipped freely. Any other non-start byte
						// counts toward errCount, which is not reset between attempts, so the
						// eleventh such byte ends in timeoutError.
						while (c == 7)
						{
							readByte(1000);
							c = readByte(5000);
						}
						
						// first symbol of frame is 2 or frameType
						lastActivity = System.currentTimeMillis();
						if (c == -1)
							throw sneakyThrow(timeoutError);
						if (c == 2 || c == frameType)
							break;
						if (c == 0x0008 || c == 0x0009)
							continue;
							
						errCount++;
						if (errCount > 10)
							throw sneakyThrow(timeoutError);
					}
					
					count = readByte(200);
					if (count == -1)
						throw sneakyThrow(timeoutError);
					sum = count;
					// A start byte equal to frameType means a two-byte little-endian length and
					// the long-frame buffer; otherwise one length byte and the command buffer are
					// used. Every length byte enters the checksum.
					if (c == frameType)
					{
						// high byte of count
						if ((c = readByte(200)) == -1)
							throw sneakyThrow(timeoutError);
						count |= c << 8;
						sum += c;
						receive = LittleEndianBuffer.longFrameBuffer;
					}
					else
						receive = LittleEndianBuffer.commandBuffer;

					// count covers the command byte and payload; together with the two checksum
					// bytes it must fit in the 1024-byte buffer, and zero is rejected because the
					// command byte is required.
					if (count + 2 > buffer.length)
						throw sneakyThrow(timeoutError);

					receive.resetWritePos();
					receive.setLength(count);
					
					if (count < 1)
						throw sneakyThrow(timeoutError);
					
					long start = System.currentTimeMillis();
					int readed = 0;
					// Reads in chunks until count+2 bytes are in. The 3000 ms limit runs from the
					// start of this loop, not from the last byte, and is checked only when a read
					// returns nothing.
					while(true)
					{
						int b = inputStream.read(buffer,readed,1024-readed);
						if (b>0)
						{
							readed += b;
							if (readed >= count+2)
								break;
						}
						else
						{
							if (System.currentTimeMillis() - start > 3000)
							{
								lastActivity = System.currentTimeMillis();
								throw sneakyThrow(timeoutError);
							}
							Thread.yield();
						}
					}
					
					// buffer[0] is the command byte, which is summed but not copied as payload.
					// For the short frame 02 03 41 10 20 00 74: count is 3, the command is 0x41,
					// the payload is 10 20, and the sum 3+0x41+0x10+0x20 = 0x74 matches the
					// checksum 00 74.
					int pos = 0;
	
					int cmd = buffer[pos] & 255;
					receive.setCommand(cmd);
	                
					for (int j = 0; j < count; j++)
					{
						int b = buffer[pos++]&255;
						sum += b;
						if (j != 0)
							receive.writeByte(b);
					}
					
					int crcHigh = buffer[pos++]&255;
					int crcLow  = buffer[pos++]&255;
					if (crcHigh != ((sum>>>8)&255))
					{
						outputStream.write(0x15);
						continue;
					}
					
					if (crcLow != (sum&255))
					{
						outputStream.write(0x15);
						continue;
					}
					
					// ACK is sent only after both checksum bytes match; receive is one of
					// LittleEndianBuffer's static buffers, which the next receiveFrame resets.
					outputStream.write(0x06);
					return receive;
				}
				catch(IOException ioe) {throw sneakyThrow(new SerialPortException(ioe.getMessage()));}
			}
			
			throw sneakyThrow(crcError);
		}
    }
    
    /**
     * Uses the same framing, retries and limits as receiveFrame but fills the caller's buffer.
     * Only 0x02 starts a frame here, and the checksum starts from the first length byte alone.
     */
    public final void receiveInto(LittleEndianBuffer commandBuffer)
    {
		int i;
		int sum;
		int count;
		int errCount;
		int c;
		int b;
		int cmd;
		int crcHigh;
		int crcLow;
		
		synchronized (lock)
		{
			commandBuffer.resetWritePos();
			errCount = 0;
			
			for (i = 0; i < 3; i++)
			{
				try
				{
					while (true)
					{
						c = this.readByte(5000);
						while (c == 7)
						{
							readByte(1000);
							c = this.readByte(5000);
						}
						
						if (c == -1)
							throw sneakyThrow(timeoutError);
						
						// only 2 starts a frame here
						if (c == 2)
							break;
						if (c == 0x0008 || c == 0x0009)
							continue;
							
						errCount++;
						if (errCount > 10)
							throw sneakyThrow(timeoutError);
					}
					
					count = this.readByte(200);
					if (count == -1)
						throw sneakyThrow(timeoutError);
					if (c == frameType)
					{
						// high byte of count
						if ((c = this.readByte(200)) == -1)
						throw sneakyThrow(timeoutError);
						count |= c << 8;
					}
					if (count + 2 > buffer.length)
						throw sneakyThrow(timeoutError);
					commandBuffer.setLength(count);
					
					if (count < 1)
						throw sneakyThrow(timeoutError);
					
					sum = count;
					long start = System.currentTimeMillis();
					int readed = 0;
					while(true)
					{
						b = inputStream.read(buffer,readed,1024-readed);
						if (b>0)
						{
							readed += b;
							if (readed >= count+2)
								break;
						}
						else
						{
							if (System.currentTimeMillis() - start > 3000)
							{
								lastActivity = System.currentTimeMillis();
								throw sneakyThrow(timeoutError);
							}
							Thread.yield();
						}
					}
					lastActivity = System.currentTimeMillis();
					int pos = 0;

					cmd = buffer[pos] & 255;
					commandBuffer.setCommand(cmd);
	                
					for (int j = 0; j < count; j++)
					{
						b = buffer[pos++]&255;
						sum += b;
						if (j != 0)
							commandBuffer.writeByte(b);
					}
					
					crcHigh = buffer[pos++]&255;
					crcLow  = buffer[pos++]&255;
					if (crcHigh != ((sum>>>8)&255))
					{
						outputStream.write(0x15);
						continue;
					}
					
					if (crcLow != (sum&255))
					{
						outputStream.write(0x15);
						continue;
					}
					
					outputStream.write(0x06);
					return;
				}
				catch(IOException ioe) {throw sneakyThrow(new SerialPortException(ioe.getMessage()));}
			}
			
			throw sneakyThrow(crcError);
		}
    }
    
    /**
     * Closes the port once it is open and has been idle for more than 3000 ms. With the 4000 ms
     * watchdog period, this happens between 3 and about 7 seconds after the last transfer. Unless
     * PRINTER is set, the progress dialog is hidden as well.
     */
    private void checkTimeout()
	{
/*
 * idle timeout check
 */
		synchronized (lock)
		{	
			if (serialPort!=null && System.currentTimeMillis() - lastActivity>3000)
			{
				this.closePort();
	        	if (! PRINTER)
					ProcessDialog.getInstance().setVisible(false);
			}
		}
	}
	
    /**
     * Entry point for PortWatchdog, which cannot call the private checkTimeout.
     */
    static final void checkIdle(SerialPortManager manager)
    {
   		manager.checkTimeout();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
    	// The cast to the inferred unchecked type lets a checked exception leave methods that do
    	// not declare it; the RuntimeException return type only lets callers write throw so the
    	// path ends there.
    	throw (T) thrown;
    }
}
