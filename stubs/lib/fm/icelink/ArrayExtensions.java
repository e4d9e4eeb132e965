// Stand-in for the media library's array helpers (outside code that can't be had here).
package fm.icelink;

class ArrayExtensions
{
	public static int getLength(byte[] array)
	{
		return array.length;
	}
}
