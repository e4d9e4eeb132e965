package de.valvidex.core.data;

import de.valvidex.core.util.ElapsedTimer;

import java.util.ArrayList;
import java.util.List;

/**
 * Centralized data manager holding the frame buffers and the service listeners.
 *
 **/
public class DataCenter implements Runnable{

	private String centerTag = "IDNOW_DATA_CENTER";

	private int maxSize = 30;

	/**
	 * Listeners registered for the image service.
	 */
	private List<DataCenterListener> imageListeners = new ArrayList<DataCenterListener>();

	/**
	 * Listeners registered for the plane service.
	 */
	private List<DataCenterListener> planeListeners = new ArrayList<DataCenterListener>();

	/**
	 * Listeners registered for the network service.
	 */
	private List<DataCenterListener> networkListeners = new ArrayList<DataCenterListener>();

	/**
	 * Listeners registered for the message service.
	 */
	private List<DataCenterListener> messageListeners = new ArrayList<DataCenterListener>();


	/**
	 * Protected frame buffer.
	 */
	public FrameBuffer primaryBuffer = new FrameBuffer();

	/**
	 * Unprotected frame buffer.
	 */
	public FrameBuffer secondaryBuffer = new FrameBuffer();

	/**
	 * Synchronization lock for the protected buffer.
	 */
	public Object primaryLock = new Object();

	/**
	 * Synchronization lock for the unprotected buffer.
	 */
	public Object secondaryLock = new Object();

	/**
	 * Callback invoked when a new security frame is available.
	 */
	public SecurityFrameListener securityListener;

	public FrameSet primaryFrames;

	public FrameSet secondaryFrames;

	public DataCenter() {
		ElapsedTimer timer = new ElapsedTimer();
		timer.reset();
		timer.tick();
	}


	/**
	 * Returns the most recent frame from the protected buffer or null if the buffer is empty.
	 * @param keepFrame Keep the frame information in the short-term storage.
	 * @return The latest frame or null.
	 */
	public final Frame getPrimaryFrame(boolean keepFrame) {
		Frame frame;
		// Every read of the protected buffer in this class goes through primaryLock. The
		// unprotected buffer has its own lock, so the two buffers can be read at the same time.
		synchronized (this.primaryLock)
		{
			// With keepFrame true the frame is also added to the recent list, which
			// getPrimaryFrameById searches later.
			frame = this.primaryBuffer.getLatest(keepFrame);
		}
		return frame;
	}

	/**
	 * Returns the most recent frame from the unprotected buffer or null if the buffer is empty.
	 * @param captureFrame Keep the frame information in the short-term storage.
	 * @return The latest frame or null.
	 */
	public final Frame getSecondaryFrame(boolean captureFrame) {
		Frame frame;
		synchronized (this.secondaryLock)
		{
			frame = this.secondaryBuffer.getLatest(captureFrame);
		}
		return frame;
	}

	/**
	 * Returns the frame with the given id from the protected buffer or null if the frame doesn't exist.
	 * @param frameId Id of the frame to lookup.
	 * @return The frame with the given id or null.
	 */
	public final Frame getPrimaryFrameById(long frameId) {
		Frame frame;
		synchronized (this.primaryLock)
		{
			// The id is matched against Frame.timestamp. Only frames kept by an earlier getLatest
			// call with true can be found.
			frame = primaryBuffer.findRecent(frameId);
		}
		return frame;
	}

	/** Returns the frame with the given id from the unprotected buffer or null if the frame doesn't exist.
	 * @param frameId Id of the frame to lookup.
	 * @return The frame with the given id or null.
	 */
	public final Frame getSecondaryFrameById(long frameId) {
		Frame frame;
		synchronized (this.secondaryLock)
		{
			frame = secondaryBuffer.findRecent(frameId);
		}
		return frame;
	}

	/**
	 * Removes the frame with the given id from the protected buffer.
	 * @param frameId Id of the frame to remove.
	 */
	public final void removeFrame(long frameId) {
		synchronized (this.primaryLock)
		{
			// Only the protected buffer's recent list changes; the unprotected buffer keeps its
			// frames.
			this.primaryBuffer.removeRecent(frameId);
		}
	}

	/**
	 * Registers a listener for a given service type.
	 * @param service Service type.
	 * @param listener Listener registering for callbacks.
	 */
	public final void addListener(de.valvidex.core.data.ServiceType service, DataCenterListener listener) {
		// A listener added twice is stored twice and is notified twice.
		switch (service) {
			case IMAGE_SERVICE:

				this.imageListeners.add(listener);
				break;
			case PLANE_SERVICE:

				this.planeListeners.add(listener);
				break;
			case NETWORK_SERVICE:

				this.networkListeners.add(listener);
				break;
				case MESSAGE_SERVICE:

					this.messageListeners.add(listener);
				break;
		}

	}

	/**
	 * Notify all listeners of a given service type.
	 *
	 * @param service Service type that is notifying listeners.
	 */
	public final void notifyListeners(de.valvidex.core.data.ServiceType service) {
		// Listeners are called in registration order on the calling thread. Adding a listener for
		// the same service from inside a callback throws ConcurrentModificationException.
		switch (service) {
			case IMAGE_SERVICE:
				for (DataCenterListener listener:this.imageListeners) {
					listener.dataCenterNotify();

				}

				break;
			case PLANE_SERVICE:
				for (DataCenterListener listener : this.planeListeners) {
					listener.dataCenterNotify();
				}

				break;
			case NETWORK_SERVICE:
				for (DataCenterListener listener:this.networkListeners) {
					listener.dataCenterNotify();
				}
				break;
			case MESSAGE_SERVICE:
				for (DataCenterListener listener:this.messageListeners) {
					listener.dataCenterNotify();
				}

		}

	}

	@Override
	public void run() {

	}

}
