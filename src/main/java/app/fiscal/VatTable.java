/*
 * Reads the cash register's VAT rate table over the serial port into a shared static array, and
 * renders that array as XML. readVatRates must run first for writeVatXml to show current rates,
 * because writeVatXml only reads the array.
 */
package app.fiscal;

import tools.Delays;

import xml.XmlWriter;

import cashRegister.CommandsErrors;
import cashRegister.LittleEndianBuffer;

import util.comPort.SerialPortManager;

import java.io.IOException;

public class VatTable
{
	/**
	 * Nine rates, each held in hundredths of a percent.
	 */
	public static int[] vatRates = new int[9];//percent * 100, 2345 = 23.45%

	/**Reads the vat table from the cash register*/
	public static final void readVatRates()
	{
		LittleEndianBuffer buff = LittleEndianBuffer.commandBuffer;
		buff.resetWritePos();
		// Command 32 requests the table, and the reply is received into the same buffer, replacing
		// the request.
		buff.setCommand(32);
		SerialPortManager inst = SerialPortManager.getInstance();
		inst.sendFrame(buff);
		inst.receiveInto(buff);
		byte[] arr = LittleEndianBuffer.commandBuffer.getBuffer();
		int status = arr[0] & 0xff;

		int pos = LittleEndianBuffer.commandBuffer.getCommand();
		// The status is recorded as an error only when the reply's command is neither 32 nor 128.
		if(32 != pos && 128 != pos)
			if(status != 0)
				CommandsErrors.instanceMain.setError(status);
		byte[] array = new byte[18];
		System.arraycopy(buff.getBuffer(), 0, array, 0, array.length);
		int j;
		for(int i = 0; i < vatRates.length; i++)
		{
			// Each rate is two bytes, low byte first: bytes 0x29, 0x09 give 0x0929 = 2345, which
			// is 23.45%.
			j = array[i * 2] & 0xFF | (array[i * 2 + 1] & 0xFF) << 8;
			vatRates[i] = j;
		}
	}
	
	/**Writes vat table to xml string*/
	public static final String writeVatXml(XmlWriter dh) throws IOException
	{
		String xmlData = "";
		xmlData += dh.writeLine("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		xmlData += dh.writeLine("<VATS>");
		dh.indent();
		xmlData += dh.write("<DATA");
		for(int i = 0; i < vatRates.length; i++)
		{
			// Values of 10000 (100%) or more are written as "*.**" instead of a number.
			if(vatRates[i] < 10000)
				xmlData += dh.write(" PS" + i + "='" + Delays.formatDecimal(vatRates[i], 2) + "'");
			else
				xmlData += dh.write(" PS" + i + "='" + "*.**" + "'");
		}
		xmlData += dh.writeLine("/>");
		dh.unindent();
		xmlData += dh.writeLine("</VATS>");
		return xmlData;
	}
}
