package protocol;

/**
 * Growing byte buffer for records read from the device, with little-endian reads.
 */
public class DataBuffer {

	private byte[] bytes;
	private final int step;
	private int loaded = 0;

	public DataBuffer() {
		this(256, 256);
	}

	/**
	 * @param size First capacity.
	 * @param step Capacity added when a load does not fit.
	 */
	public DataBuffer(int size, int step) {
		bytes = new byte[size];
		this.step = step;
	}

	/**
	 * Zeroes the buffer and forgets what was loaded.
	 */
	public final void reset() {
		java.util.Arrays.fill(bytes, (byte) 0);
		loaded = 0;
	}

	/**
	 * Appends bytes after what was loaded.
	 */
	public final void load(byte[] source, int offset, int length) {
		while (loaded + length > bytes.length) {
			byte[] larger = new byte[bytes.length + step];
			System.arraycopy(bytes, 0, larger, 0, loaded);
			bytes = larger;
		}
		System.arraycopy(source, offset, bytes, loaded, length);
		loaded += length;
	}

	/**
	 * Reads {@code count} bytes little-endian; zero past what was loaded.
	 */
	private long read(int offset, int count) {
		long value = 0;
		for (int i = count - 1; i >= 0; i--)
			value = (value << 8) | (offset + i < loaded ? bytes[offset + i] & 0xFF : 0);
		return value;
	}

	public final byte readByte(int offset) {
		return (byte) read(offset, 1);
	}

	public final int readShort(int offset) {
		return (short) read(offset, 2);
	}

	public final int readInt(int offset) {
		return (int) read(offset, 4);
	}

	public final long readLong(int offset) {
		return read(offset, 8);
	}

	/**
	 * @return The buffer's bytes.
	 */
	public final byte[] getBytes() {
		return bytes;
	}
}
