/*
 * Locates a document's corners by streaming downscaled camera frames to the server until a
 * segmentation response reports corners. start clears the recent buffers, then either sends one
 * stored image or sets segmentationPending. While that flag is set, a data center notification may
 * send the newest primary frame, at most every 500 ms, and record its request number in
 * pendingFrames. complete matches the response id to a pending frame and either keeps it, storing
 * its corners scaled back to full size, or discards it. resume clears the flag and ends the
 * stream.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.SegmentationResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.DataCenterListener;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.FrameMetadata;
import de.valvidex.core.data.ServiceType;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.Quadrilateral;

import java.util.ArrayList;
import java.util.List;

public final class SegmentationService implements DataCenterListener, ServiceStep {
  /**
   * Minimum gap between sent frames; a notification sends nothing unless more than this has passed
   * since lastSentTime.
   */
  int segmentationIntervalMs;

  private long lastSentTime;

  private SessionState state;

  private de.valvidex.core.network.SessionEventListener network;

  private de.valvidex.core.data.DataCenter dataCenter;

  private de.valvidex.core.data.ImageProcessor frameSource;

  /**
   * Metadata of the frame whose response carried corners; read through currentSegment.
   */
  private de.valvidex.core.data.FrameMetadata lastSegment;

  /**
   * Frames sent and still awaiting a response, matched by request number; cleared once corners are
   * found.
   */
  List<de.valvidex.core.data.FrameMetadata> pendingFrames;

  private Object lock;

  boolean segmentationPending;

  private de.valvidex.core.dto.IDnowSessionStore session;

  private static String TAG;

  SegmentationService(de.valvidex.core.data.DataCenter dataCenter, de.valvidex.core.network.SessionEventListener network, de.valvidex.core.data.ImageProcessor frameSource) {
    this.segmentationIntervalMs = 500;
    this.lock = new Object();
    this.segmentationPending = false;

    this.dataCenter = dataCenter;
    this.network = network;
    this.frameSource = frameSource;
    // Registered for image service updates, so the data center calls dataCenterNotify on those
    // updates.
    dataCenter.addListener(ServiceType.IMAGE_SERVICE, this);
    this.pendingFrames = new ArrayList();
    // Starting the clock at construction keeps any frame from going out within the first interval.
    this.lastSentTime = System.currentTimeMillis();
    this.session = IDnowSessionStore.getInstance();
  }

  @Override
  public final void dataCenterNotify() {

    if (this.segmentationPending && System.currentTimeMillis() - this.lastSentTime > this.segmentationIntervalMs && this.network.isConnected()) {
      // Both frames must be present, though only the primary frame is encoded and sent.
      de.valvidex.core.data.Frame secondaryFrame = this.dataCenter.getSecondaryFrame(true);
      de.valvidex.core.data.Frame primaryFrame = this.dataCenter.getPrimaryFrame(true);

      if (secondaryFrame != null && primaryFrame != null) {
        int targetWidth = 0;
        int targetHeight = 0;
        int width = primaryFrame.width;
        int height = primaryFrame.height;
        // the shorter side is scaled to 352 px, keeping the aspect ratio
        float scale = (256 + 96);
        // For a 1280 by 720 frame, width is not smaller, so targetWidth is 352 / 720 * 1280,
        // truncated to 625, and targetHeight is 352.
        if (width < height) {
          targetHeight = (int)(scale / width * height);
          targetWidth = (int)scale;
        } else {
          targetWidth = (int)(scale / height * width);
          targetHeight = (int)scale;
        }

        de.valvidex.core.data.DocumentInfo doc = this.frameSource.decodeYuv(primaryFrame.data, width, height);
        doc = this.frameSource.resize(doc, targetWidth, targetHeight);

        // Compressed using the customer quality threshold.
        byte[] targetBytes = this.frameSource.compress(doc, CustomerConfig.getInstance().getQualityThreshold());
        de.valvidex.core.data.FrameMetadata frameMetadata = new de.valvidex.core.data.FrameMetadata();
        frameMetadata.timestamp = primaryFrame.timestamp;
        frameMetadata.width = targetWidth;
        frameMetadata.height = targetHeight;
        // The request number links this frame to its response, whose id complete looks up.
        frameMetadata.index = this.network.nextRequestNumber();
        this.pendingFrames.add(frameMetadata);

        this.network.sendFrame(this.state, targetBytes, frameMetadata.index);
        this.lastSentTime = System.currentTimeMillis();
      }
    }
  }

  @Override
  public final void start(StartStateData startState) {
    Object monitor = this.lock;
    synchronized (monitor) {
      this.state = startState.state;
      InsightsTracker.recordEvent(InsightsTracker.getSegmentationStartedEvent(this.state));

      // A second start while streaming only updates the state and records the event; the buffers
      // are not cleared again.
      if (this.segmentationPending) {

        return;
      }

      // Each buffer is cleared under its own data center lock, the same locks complete takes when
      // trimming them.
      synchronized (this.dataCenter.secondaryLock)  {
        this.dataCenter.secondaryBuffer.clearRecent();
      }

      synchronized (this.dataCenter.primaryLock)  {
        this.dataCenter.primaryBuffer.clearRecent();
      }

      // With skipIntro, one stored image for the state is sent and streaming never begins; its
      // request number is not added to pendingFrames.
      if (CustomerConfig.getInstance().isSkipIntro()) {
        this.network.sendFrame(this.state, IDnowSessionStore.getInstance().getFrameImage(this.state, 30), this.network.nextRequestNumber());
      } else {
        this.segmentationPending = true;

      }
    }
  }

  /**
   * Ends streaming by clearing segmentationPending; complete calls it once corners are found.
   */
  public final void resume() {
    Object monitor = this.lock;
    synchronized (monitor) {
      this.segmentationPending = false;
    }
  }

  @Override
  public final ResponseEvent complete(WebSocketResponse webSocketResponse) {
    InsightsTracker.recordEvent(InsightsTracker.getSegmentationFinishedEvent(this.state));
    SegmentationResponse response = (SegmentationResponse) webSocketResponse;
    Corners corners = response.getData().getCorners();
    // Under skipIntro, a response to the stored image has no pending entry, so its corners are
    // kept here as received and unscaled; any non-front state writes the back detection.
    if (corners != null && CustomerConfig.getInstance().isSkipIntro()) {
      if (this.state != null && this.state == SessionState.FRONT_SEGMENTATION) {
        this.session.frontDetection = Quadrilateral.fromCorners(corners);
      } else {
        this.session.backDetection = Quadrilateral.fromCorners(corners);
      }
    }

    // The loop scans pendingFrames for the entry whose request number equals the response id. If
    // none matches, the event is returned with nothing else changed.
    int receivedIndex = response.getId();
    int index = 0;
    int size = this.pendingFrames.size();

    while (true) {
      if (index >= size) {
        return new ResponseEvent(this.state, webSocketResponse);
      }
      FrameMetadata metadata = pendingFrames.get(index);

      if (metadata.index != receivedIndex) {
        ++index;
      } else {
        if (corners != null) {
          // Found corners stop further sending and drop the buffered frames other than the
          // segmented one.
          this.resume();
          metadata.config = Quadrilateral.fromCorners(corners);
          metadata.config.unpack();
          synchronized (this.dataCenter.primaryLock) {
            this.dataCenter.primaryBuffer.retainOnly(metadata.timestamp);
          }
          synchronized (this.dataCenter.secondaryLock) {
            this.dataCenter.secondaryBuffer.retainOnly(metadata.timestamp);
          }
          this.lastSegment = metadata;
          Frame primaryFrame = this.dataCenter.getPrimaryFrameById(metadata.timestamp);
          Frame secFrame = this.dataCenter.getSecondaryFrameById(metadata.timestamp);
          if (primaryFrame != null) {
            // corners were detected on the downscaled frame
            float scale = (float)primaryFrame.width / (float)this.lastSegment.width;
            // Only the front and back segmentation states store fallback frames and the scaled
            // detection.
            if (this.state != null && this.state == SessionState.FRONT_SEGMENTATION) {
              this.session.frontFallbackFrame = primaryFrame;
              this.session.frontSecondaryFallbackFrame = secFrame;
              this.session.frontDetection = this.lastSegment.config.scaleUniform(scale);
            } else if (this.state != null && this.state == SessionState.BACK_SEGMENTATION) {
              this.session.backFallbackFrame = primaryFrame;
              this.session.backSecondaryFallbackFrame = secFrame;
              this.session.backDetection = this.lastSegment.config.scaleUniform(scale);
            }

          }

          // All pending entries are removed, so later responses for other frames no longer match
          // an entry.
          this.pendingFrames.clear();
        } else {
          // Without corners, the frame is dropped from the data center and the secondary buffer
          // and its entry is removed, while streaming continues.
          this.dataCenter.removeFrame(metadata.timestamp);
          synchronized (this.dataCenter.secondaryLock) {
            this.dataCenter.secondaryBuffer.removeRecent(metadata.timestamp);
          }
          this.pendingFrames.remove(index);
        }

        return new ResponseEvent(this.state, webSocketResponse);
      }
    }
  }

  /**
   * Never returns null: before any corners were found, it returns a new empty FrameMetadata.
   */
  final FrameMetadata currentSegment() {
    return (lastSegment != null) ? lastSegment : new FrameMetadata();
  }

  static  {
    TAG = "IDNOW_SEGMENTATION";
  }
}
