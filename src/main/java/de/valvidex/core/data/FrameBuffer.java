package de.valvidex.core.data;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Double buffer for storing and retrieving {@link de.valvidex.core.data.Frame} objects.
 * <p>
 * New frames are written into the active row; when it is full, writing switches to the other row.
 * Frames can additionally be kept in a list of recent frames, whose access is synchronized.
 *
 **/
public final class FrameBuffer {

	private static String dataCenterTag = "IDNOW_DATACENTER";


	/**
	 * Two rows of frames that are written alternately.
	 */
	private Frame[][] buffers;

	/**
	 * Frames kept for later lookup by their timestamp.
	 */
	private List<Frame> recentFrames;

	/**
	 * Current write position in the active row.
	 */
	private int writeIndex;

	/**
	 * Capacity of a row.
	 */
	private int capacity;

	/**
	 * Row that is currently written.
	 */
	private int activeBuffer;

	/**
	 * Synchronizes access to the recent frames.
	 */
	private Object lock;



	FrameBuffer () {
		super();
		int[] dimensions = {2, 3};
		// Two rows of three slots each; capacity below must match the row length.
		this.buffers = (Frame[][]) Array.newInstance(Frame.class, dimensions);
		this.recentFrames = new ArrayList<Frame>();
		this.writeIndex = 0;
		this.capacity = 3;
		this.activeBuffer = 0;
		this.lock = new Object();
	}

	/**
	 * Adds a new frame to the buffer.
	 * <p>
	 * If the active row is full, writing continues at the start of the other row.
	 * @param frame Add a new frame.
	 */

	public final void put(Frame frame)  {
		// When the row is full, the next frame starts the other row at slot 0 and overwrites its
		// older frames; e.g. the 4th put lands in buffers[1][0] and the 7th in buffers[0][0].
		if(this.writeIndex < this.capacity)
		{
			this.buffers[this.activeBuffer][this.writeIndex] = frame;
			this.writeIndex++;
		} else {
			// Back to zero.
			this.writeIndex = 0;
			// Switch buffer if capacity is reached.
			this.activeBuffer = (this.activeBuffer == 0) ? 1 : 0;
			this.buffers[this.activeBuffer][this.writeIndex] = frame;
			this.writeIndex++;
		}
	}

	/**
	 * Returns the most recent frame from the buffer without removing it.
	 * <p>
	 * If there is no frame, returns null.
	 * @param setRecent Add the frame to the recent list.
	 * @return The most recent frame or null.
	 */
	final Frame getLatest(boolean setRecent) {
		Frame obj;
		// writeIndex is 0 only before the first put, so this slot is still null and null is
		// returned.
		if (this.writeIndex == 0) {
			int tmpBufferIdx = (this.activeBuffer == 0) ? 1 : 0;
			obj = this.buffers[tmpBufferIdx][this.capacity -1];
		} else {
			obj = this.buffers[this.activeBuffer][this.writeIndex - 1];
		}
		if(obj == null){
			return null;
		}

		synchronized (this.lock){
			if (setRecent) {
				this.recentFrames.add(obj);
			}

			// Once more than 50 frames are kept, drop the older half.
			if (this.recentFrames.size() > 50) {
				// e.g. 51 kept frames drop the first 25, leaving 26.
				this.recentFrames.subList(0,(this.recentFrames.size()/2)).clear();
			}
		}
		return obj;
	}

	/**
	 * Removes a recent frame.
	 * @param removalTimestamp Time when the frame was generated.
	 */
	public final void removeRecent(long removalTimestamp) {
		synchronized (this.lock) {
			for (int i = 0; i < this.recentFrames.size(); i++) {
				// Only the first frame with a matching timestamp is removed; frames made in the
				// same millisecond share a timestamp.
				if (this.recentFrames.get(i).timestamp == removalTimestamp) {
					this.recentFrames.remove(i);
					break;
				}
			}
		}
	}


	/**
	 * Returns a recent frame.
	 * @param id Time when the frame was generated.
	 * @return The recent frame or null if it cannot be found.
	 */
	final Frame findRecent( long id) {
		Frame result;
		synchronized (this.lock) {
			result = null;
			for(int i = 0;  i < this.recentFrames.size(); i++) {
				// Ids are creation timestamps, so the earliest kept frame with that timestamp is
				// returned.
				if ((this.recentFrames.get(i)).timestamp == id) {
					result = (this).recentFrames.get(i);
					break;
				}
			}

		}
		return result;
	}

	/**
	 * Keeps the specified frame and removes all other recent frames.
	 * <p>
	 * If the frame does not exist, do nothing.
	 * @param id Time when the frame was generated.
	 */
	public final void retainOnly (long id) {
		// If the frame is found, the list ends up holding just that frame.
		synchronized (this.lock) {
			Frame frame = this.findRecent(id);
			if (frame == null) {
				return;
			}
			this.recentFrames.clear();
			this.recentFrames.add(frame);
		}
	}

	public final void clearRecent () {
		synchronized (this.lock) {
			this.recentFrames.clear();
		}
	}

}
