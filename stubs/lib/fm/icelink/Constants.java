// Stand-in for the media library's time constants (outside code that can't be had here): its
// clock counts ticks of 100 ns.
package fm.icelink;

class Constants
{
	public static long getTicksPerMillisecond()
	{
		return 10000L;
	}

	public static long getTicksPerSecond()
	{
		return 10000000L;
	}
}
