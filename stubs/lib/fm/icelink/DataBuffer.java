// Stand-in for the media library's byte buffer (outside code that can't be had here): big-endian
// reads and writes of 4-bit fields and byte runs on a byte array; a subset shares the array.
package fm.icelink;

class DataBuffer
{
	private final byte[] __data;
	private final int __index;
	private final int __length;

	private DataBuffer(byte[] data, int index, int length)
	{
		__data = data;
		__index = index;
		__length = length;
	}

	public static DataBuffer allocate(int length)
	{
		return new DataBuffer(new byte[length], 0, length);
	}

	/** Writes the low 4 bits of value at byte offset, bitOffset bits below the byte's top bit. */
	public void write4(int value, int offset, int bitOffset)
	{
		int shift = 4 - bitOffset;
		int i = __index + offset;
		__data[i] = (byte)((__data[i] & ~(0x0F << shift)) | ((value & 0x0F) << shift));
	}

	public int read4(int offset, int bitOffset)
	{
		return (__data[__index + offset] >> (4 - bitOffset)) & 0x0F;
	}

	public void writeBytes(byte[] value, int offset)
	{
		System.arraycopy(value, 0, __data, __index + offset, value.length);
	}

	public DataBuffer subset(int offset, int length)
	{
		return new DataBuffer(__data, __index + offset, length);
	}

	public byte[] toArray()
	{
		byte[] result = new byte[__length];
		System.arraycopy(__data, __index, result, 0, __length);
		return result;
	}
}
