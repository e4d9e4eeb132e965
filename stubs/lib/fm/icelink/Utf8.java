// Stand-in for the media library's UTF-8 codec (outside code that can't be had here).
package fm.icelink;

import java.nio.charset.StandardCharsets;

class Utf8
{
	public static byte[] encode(String value)
	{
		return value.getBytes(StandardCharsets.UTF_8);
	}

	public static String decode(byte[] value)
	{
		return new String(value, StandardCharsets.UTF_8);
	}
}
