/*
 * Checks the text of the exception that setError raises for a device error code. The helper
 * returns that message and also checks that the exception carries the same code back.
 */
package cashRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The messages that device error codes end in. */
public class CommandsErrorsTest {

	/**
	 * Expects setError to throw CommandsErrors for every code, never to return normally.
	 */
	static String message(int code) {
		try {
			CommandsErrors.instanceMain.setError(code);
		} catch (CommandsErrors e) {
			assertEquals(code, e.getNumError());
			return e.getMessage();
		}
		// fail throws AssertionError, so the null return only satisfies the compiler.
		fail("no error thrown");
		return null;
	}

	@Test
	public void knownAndUnknownCodes() {
		assertEquals("ERROR_PRINTER_ERROR_PAPER_OUT", message(0xDA));
		assertEquals("ERROR_ARTICLE_NOT_EXISTS", message(18));
		// A code with no name falls back to "ERROR: " and the code in decimal.
		assertEquals("ERROR: 200", message(200));
	}
}
