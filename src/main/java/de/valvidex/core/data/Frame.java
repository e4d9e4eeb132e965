package de.valvidex.core.data;

/**
 * Holds the captured frame and metadata, including frame size and pixel format.
 *
 */
public class Frame {


	/**
	 * Frame data.
	 */
	public byte[] data;

	/**
	 * Frame width.
	 */
	public int width;

	/**
	 * Frame height.
	 */
	public int height;

	/**
	 * Source pixel format of capture frame.
	 */
	private PixelFormat format;

	/**
	 * Rotation of the frame.
	 */
	public int rotation;

	/**
	 * Creation time in milliseconds.
	 */
	public long timestamp;

	/**
	 * Supported pixel formats.
	 */
	public enum PixelFormat {
		RGB,
		RGBA,
		YV12,
		NV21,
		GRAYSCALE
	}

	/**
	 * The data array is stored as given.
	 */
	public Frame(byte[] frameBuffer, int width, int height, PixelFormat format, int rotation) {
		this.data = frameBuffer;
		this.width = width;
		this.height = height;
		this.format = format;
		this.rotation = rotation;
		// Wall-clock milliseconds; this timestamp also serves as the frame's id in recent-frame
		// lookups.
		this.timestamp = System.currentTimeMillis();
	}

	/**
	 * Constructor for creating a frame with a given timestamp and no rotation.
	 * @param frameBuffer Frame data.
	 * @param width Frame width.
	 * @param height Frame height.
	 * @param format Pixel format.
	 * @param timestamp Timestamp when the frame was generated.
	 */
	public Frame(byte[] frameBuffer, int width, int height, PixelFormat format, long timestamp) {
		this.data = frameBuffer;
		this.width = width;
		this.height = height;
		this.format = format;
		// This constructor always sets rotation to 0.
		this.rotation = 0;
		this.timestamp = timestamp;
	}

}
