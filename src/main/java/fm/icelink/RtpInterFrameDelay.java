package fm.icelink;

class RtpInterFrameDelay
{
	private long __lastTimestamp = -1;
	private long __lastSystemTimestamp = -1;
	private int __clockRate;

	/**
	Calculates the inter-frame delay in milliseconds.
	@param timestamp The timestamp.
	@param systemTimestamp The system timestamp.
	@return The inter-frame delay in milliseconds.
	*/
	public int calculateDelayMillis(long timestamp, long systemTimestamp)
	{
		return (int)(this.calculateDelayTicks(timestamp, systemTimestamp) / Constants.getTicksPerMillisecond());
	}

	/**
	Calculates the inter-frame delay in ticks.
	@param timestamp The timestamp.
	@param systemTimestamp The system timestamp.
	@return The inter-frame delay in ticks.
	*/
	public long calculateDelayTicks(long timestamp, long systemTimestamp)
	{
		if (__lastTimestamp == -1)
		{
			__lastTimestamp = timestamp;
			__lastSystemTimestamp = systemTimestamp;
			return 0;
		}

		if (timestamp < __lastTimestamp)
		{
			return -1;
		}

		long timestampDeltaTicks = ((timestamp - __lastTimestamp) * Constants.getTicksPerSecond()) / (long)__clockRate;
		long systemTimestampDelta = systemTimestamp - __lastSystemTimestamp;

		__lastTimestamp = timestamp;
		__lastSystemTimestamp = systemTimestamp;

		return systemTimestampDelta - timestampDeltaTicks;
	}

	/**
	Resets the state of this instance.
	*/
	public void reset()
	{
		__lastTimestamp = -1;
		__lastSystemTimestamp = -1;
	}

	/**
	Creates a new instance of the <c>RtpInterFrameDelay</c> class.
	*/
	public RtpInterFrameDelay(int clockRate)
	{
		__clockRate = clockRate;
	}	
}
