/*
 * Provides four shared fixed-size byte buffers that encode and decode integers in little-endian
 * order, lowest byte first. Writes append at writePos and advance it, and resetWritePos rewinds it
 * so a buffer can be reused. The multi-byte reads take an absolute position and check it against
 * writePos, so they only return bytes already written. command and length are stored exactly as
 * given.
 */
package cashRegister;

public class LittleEndianBuffer {

	/**
	 * Fixed at 1024 bytes. Writing past the end throws ArrayIndexOutOfBoundsException from the
	 * array access, since nothing grows the buffer.
	 */
	private byte[] buffer = new byte[1024];
	private int command, length;
	int writePos;
	public boolean longFrame = false;
	public static final LittleEndianBuffer commandBuffer = new LittleEndianBuffer();
	public static final LittleEndianBuffer responseBuffer = new LittleEndianBuffer();
	public static final LittleEndianBuffer userCommandBuffer = new LittleEndianBuffer();
	public static final LittleEndianBuffer longFrameBuffer = new LittleEndianBuffer();
	private static final ArrayIndexOutOfBoundsException indexOutOfRangeError = new ArrayIndexOutOfBoundsException("Command arrey index out of range");
	
	static{
		longFrameBuffer.longFrame = true;
	}
	
	private LittleEndianBuffer(){
		
	}
	
	public final void resetWritePos(){
		writePos = 0;
	}
	
	public final void setCommand(int command){
		this.command = command;
	}
	
	public final int getCommand(){
		return command;
	}
	
	public final byte[] getBuffer(){
		return buffer;
	}
	
	public final void writeByte(int data){
		buffer[writePos++] = (byte)data;
	}
	
	public final int getLength(){
		return length;
	}
	
	public final int getWritePos(){
		return writePos;
	}
	
	/**
	 * Stores the low byte first: 0x12345678 is written as 78 56 34 12, and writePos advances by 4.
	 */
	public final void writeInt(int data){
		for(int i = 0; i<4; i++){
			buffer[writePos++] = (byte)data;
			data = data>>8;
		}
	}
	
	public final void writeShort(int data){
		for(int i = 0; i<2; i++){
			buffer[writePos++] = (byte)data;
			data = data>>8;
		}
	}
	
	public final void setLength(int length){
		this.length = length;
	}
	
	public final void writeLong(long data){
		for(int i = 0; i<8; i++){
			buffer[writePos++] = (byte)data;
			data = data>>8;
		}
	}
	
	public final void writeLongBytes(long data, int length){
		for(int i = 0; i<length; i++){
			buffer[writePos++] = (byte)data;
			data = data>>8;
		}
	}
	
	public final int readInt(int position){
		if(position > writePos || position + 4 > writePos){
			throw indexOutOfRangeError;
		} else {
			return (buffer[position++]&0xff) | ((buffer[position++]&0xff)<<8) | ((buffer[position++]&0xff)<<16) | ((buffer[position++]&0xff)<<24);
		}
	}
	
	/**
	 * Unlike the other reads, this one has no writePos check, only the array bound.
	 */
	public final int readUnsignedByte(int position){
		return buffer[position] & 0xff;
	}
	
	/**
	 * The result is zero-extended, so bytes FF FF read as 65535, not -1.
	 */
	public final int readShort(int position){
		if(position >= writePos || position+2 > writePos){
			throw indexOutOfRangeError;
		} else {
			return (buffer[position++]&0xff) | ((buffer[position++]&0xff)<<8);
		}
	}
	
	public final long readLong(int position){
		return readLongBytes(position, 8);
	}
	
	/**
	 * Reassembles length bytes low byte first. Lengths under 8 are zero-extended; for example, the
	 * 3 bytes 0D 0C 0B give 0x0B0C0D.
	 */
	public final long readLongBytes(int position, int length){
		if(position >= writePos || position + length > writePos){
			throw indexOutOfRangeError;
		} else {
			long res = 0;
			for(int i = 0; i<length; i++){
				res = res | ((long)(buffer[position++]&0xff)<<(i*8));
			}
			return res;
		}
	}

}
