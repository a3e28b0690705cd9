/*
 * Background thread, started by its own constructor, that asks the given SerialPortManager to
 * check idleness every four seconds, forever.
 */
package util.comPort;

class PortWatchdog extends Thread
{
	final SerialPortManager control;
	PortWatchdog(SerialPortManager obj)
	{
		control=obj;
		start();
	}
	@Override
	public final void run(   )
	{
    	while (true)
    	{
   			SerialPortManager.checkIdle(control);
            try {sleep(4000);} catch (InterruptedException e) {}
    	}
	}
}
