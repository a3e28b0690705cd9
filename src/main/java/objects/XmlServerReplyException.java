/*
 * Checked exception whose public fields carry a LittleEndianBuffer and a reply XML string.
 */
package objects;

import cashRegister.LittleEndianBuffer;

public class XmlServerReplyException extends Exception {
	public LittleEndianBuffer cmd = null;
	public String replyXmlString = null;
}
