/*
 * Drives the security feature step by forwarding tracked camera frames to the session listener.
 * The constructor registers a tracking listener. While the step is active and connected, that
 * listener turns each successful homography into an image-space quadrilateral and hands it, with
 * the frame, to a TrackingTask thread at most every 65 ms. start arms a timeout timer that sends a
 * fallback frame if no task has sent one; each sending task sets resultSent and cancels that
 * timer. complete pauses the step and keeps the server's security flag, while stop also detaches
 * the tracker from the state.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.SecurityFeatureResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.processing.IDnowOnTrackingListener;
import de.valvidex.core.processing.IDnowTrackerInterface;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.InsightsTracker;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Streams tracked document frames for the security feature step; start, pause and stop hold lock
 * while changing the step state.
 */
public class SecurityFeatureService implements ServiceStep {
  private final int minFrameGap;
  
  private final Object lock;
  
  /**
   * Set by a TrackingTask once it sends a frame, and reset on each start; the timeout handler
   * checks it so no fallback follows a real frame.
   */
  boolean resultSent;
  
  /**
   * Time of the first counted frame in this run, 0 until one is sent; pause and stop reset it, so
   * elapsedMillis then reports -1.
   */
  private long firstFrameTime;
  
  /**
   * Time the listener last forwarded a frame, used for the 65 ms throttle; start, pause and stop
   * zero it so the next frame passes at once.
   */
  private long lastFrameTime;
  
  private Boolean security;
  
  boolean active;
  
  private boolean hasTracked;
  
  private de.valvidex.core.data.DataCenter dataCenter;
  
  de.valvidex.core.network.SessionEventListener network;
  
  private de.valvidex.core.data.ImageProcessor imageBuffer;
  
  private IDnowTrackerInterface tracker;
  
  private IDnowOnTrackingListener trackingListener;
  
  /**
   * Copied from the customer's selfie-required setting on start; when true, every frame is sent
   * whole, even without a quadrilateral.
   */
  private boolean useSecurity;
  
  public final AtomicInteger frameCount;
  
  de.valvidex.core.dto.IDnowSessionStore session;
  
  SessionState state;
  
  private de.valvidex.core.util.TimerHandle pendingTask;
  
  private de.valvidex.core.util.ElapsedTimer trackingSession;
  
  private de.valvidex.core.util.TimerFactory scheduler;
  
  private static String TAG;
  
  /**
   * Delay in milliseconds before the fallback timer finishes, computed once at class load.
   */
  public static final int timeoutMillis;
  
  SecurityFeatureService(de.valvidex.core.data.DataCenter dataCenter, de.valvidex.core.network.SessionEventListener network, IDnowTrackerInterface tracker, de.valvidex.core.data.ImageProcessor imageBuffer, de.valvidex.core.util.TimerFactory scheduler) {
    this.minFrameGap = 65;
    this.frameCount = new AtomicInteger(0);
    this.lock = new Object();
    this.active = false;
    this.dataCenter = dataCenter;
    this.network = network;
    this.imageBuffer = imageBuffer;
    this.tracker = tracker;
    this.trackingListener = ((frame, result) -> {
      // frames are forwarded at most once every 65 ms
      if (this.active && this.network.isConnected() && System.currentTimeMillis() - this.lastFrameTime >= 65L)  {
        // Stays null when tracking failed, which TrackingTask treats as no document located.
        de.valvidex.core.util.Quadrilateral q = null;
        if (result != null && result.successful() ) {
          // Projects the target rectangle through the homography and divides out the homogeneous
          // coordinate, giving the document corners in frame pixels.
          de.valvidex.core.util.PointList pl = de.valvidex.core.util.PointList.createRectangle(tracker.getTargetWidth(), tracker.getTargetHeight());
          pl = result.getHomography().transformPoints(pl);
          pl = pl.dehomogenizeAll();
          q = new de.valvidex.core.util.Quadrilateral(pl);
        }
        try {
          (new Thread(new TrackingTask(frame, frame.timestamp, q))).start();
          // The throttle clock advances only after a thread was started; if starting it throws,
          // the exception is discarded and the next frame is tried.
          this.lastFrameTime = System.currentTimeMillis();
          if (!this.hasTracked)
            this.hasTracked = true;
        } catch (Exception ex) {ex.getMessage();}
      }

    });
    tracker.addOnTrackingListener(trackingListener);
    this.trackingSession = new de.valvidex.core.util.ElapsedTimer();
    this.trackingSession.reset();
    this.trackingSession.tick();
    this.session = de.valvidex.core.dto.IDnowSessionStore.getInstance();
    this.scheduler = scheduler;
  }
  
  @Override
  public final void start(StartStateData startState) {
    Object monitor = this.lock;
    synchronized (monitor) {
      InsightsTracker.recordEvent("Security Feature started*");
      InsightsTracker.startEvent("TS_Security feature step");

      // Restarting an active step first stops it, cancelling its timer and the tracker before the
      // new state is applied. Java monitors are reentrant, so the nested locking in stop does not
      // block.
      if (this.active)
        stop(); 

      // Zeroed times let the first tracked frame pass the 65 ms check immediately.
      this.firstFrameTime = this.lastFrameTime = 0L;
      this.resultSent = false;
      this.state = startState.state;
      this.active = true;
      CustomerConfig config = CustomerConfig.getInstance();
      this.useSecurity = config.isSelfieRequired();
      this.hasTracked = false;
      // Must come after any stop above, because stop resets the tracker state to NONE.
      this.tracker.setCurrentState(this.state);

      // when no tracked frame was sent before the timeout, a fallback frame is sent
      this.pendingTask = this.scheduler.createTimer(timeoutMillis, timeoutMillis, new de.valvidex.core.util.TimerFactory.TimerListener() {

          @Override
          public final void onTick(final long millisUntilFinished) {
          }

          @Override
          public final void onFinish() {
            // Nothing is sent if a frame already went out, the step was paused or stopped, or the
            // connection dropped.
            if (SecurityFeatureService.this.resultSent || !SecurityFeatureService.this.active || !SecurityFeatureService.this.network.isConnected()) {
              return;
            }

            // With skipIntro, the stored frame image for this state is sent directly with the
            // front detection corners. Otherwise the front frame and front detection go through a
            // TrackingTask, which applies the same selfie and bounds rules as tracked frames.
            if (CustomerConfig.getInstance().isSkipIntro()) {
              SecurityFeatureService.this.network.sendTimedDocumentFrame(
                SecurityFeatureService.this.state,
                session.getFrameImage(SecurityFeatureService.this.state, 30),
                IDnowSessionStore.getCorners(session.frontDetection),
                SecurityFeatureService.this.network.nextRequestNumber(),
                System.currentTimeMillis()
              );
            } else {
              (new Thread(new SecurityFeatureService.TrackingTask(session.getFrontFrame(), System.currentTimeMillis(), SecurityFeatureService.this.session.frontDetection))).start();
            }
          }
        }).start();
      // Resetting the count makes the next sent frame set firstFrameTime again.
      this.frameCount.set(0);
    } 
  }
  
  /**
   * Stops sending without touching the tracker, so tracking keeps running in its current state;
   * complete uses this.
   */
  public final void pause() {
    Object monitor = this.lock;
    synchronized (monitor) {
      cancelPending();
      this.firstFrameTime = this.lastFrameTime = 0L;
      this.active = false;
    } 
  }
  
  /**
   * Like pause, but also resets the tracker state to NONE and stops tracking, so a new start must
   * set the state again.
   */
  public final void stop() {
    Object monitor = this.lock;
    synchronized (monitor) {
      cancelPending();
      this.firstFrameTime = this.lastFrameTime = 0L;
      this.active = false;
      this.tracker.setCurrentState(SessionState.NONE);
      this.tracker.stopTracking();
    } 
  }
  
  /**
   * Does nothing when no timer is armed. It is called from the locked methods and from
   * TrackingTask threads, which take the lock here.
   */
  private void cancelPending() {
    synchronized (this.lock) {
      if (this.pendingTask != null) {
        this.pendingTask.cancel();
        this.pendingTask = null;
      }
    }
  }
  
  @Override
  public final ResponseEvent complete(WebSocketResponse response) {
    InsightsTracker.recordEvent("Security Feature finished*");
    InsightsTracker.endEvent("TS_Security feature step");
    // Pausing first stops further frames and the fallback timer before the response is read.
    pause();
    ResponseEvent event = new ResponseEvent<>(this.state, response);
    // The cast fails for any response that is not a SecurityFeatureResponse.
    this.security = ((SecurityFeatureResponse) event.response).getData().getSecurity();
    return event;
  }
  
  public final int elapsedMillis() {
    // Span from the first counted frame to the last forwarded one, or -1 before any frame. For
    // example, a first frame at 1000 and a last at 1850 give 850.
    return (int)((this.firstFrameTime == 0L) ? -1L : (this.lastFrameTime - this.firstFrameTime));
  }

  static  {
    TAG = "SecurityFeatureService";
    // The store's timeout is in seconds, so 10 gives 10000 ms; being read once, later changes to
    // the store do not affect it.
    timeoutMillis = IDnowSessionStore.getInstance().getTimeout() * 1000;
  }
 /**
  * Encodes one frame and sends it with its corners on its own thread. A sent frame counts toward
  * elapsedMillis, sets resultSent and cancels the fallback timer.
  */
 final class TrackingTask implements Runnable  {
    private final de.valvidex.core.util.Quadrilateral result;

    private final de.valvidex.core.data.Frame frame;

    private final long timestamp;

    TrackingTask(de.valvidex.core.data.Frame frame, long timestamp, de.valvidex.core.util.Quadrilateral result) {
      this.result = result;
      this.frame = frame;
      this.timestamp = timestamp;
    }

    @Override
    public final void run() {
      // A null frame sends nothing and leaves the fallback timer armed.
      if (this.frame != null) {
        // In selfie mode every frame is sent: with a quadrilateral through
        // sendFrameWithHomography, without one as the whole compressed frame with null corners.
        if (SecurityFeatureService.this.useSecurity) {
          if (SecurityFeatureService.this.frameCount.get() == 0) {
            SecurityFeatureService.this.firstFrameTime = System.currentTimeMillis();
          }
          SecurityFeatureService.this.frameCount.incrementAndGet();
          SecurityFeatureService.this.resultSent = true;
          SecurityFeatureService.this.cancelPending();
          if (this.result != null) {
            sendFrameWithHomography();
          } else {
            de.valvidex.core.data.DocumentInfo doc = SecurityFeatureService.this.imageBuffer.decodeYuv(this.frame.data, this.frame.width, this.frame.height);
            byte[] sourceBytes = SecurityFeatureService.this.imageBuffer.compress(doc, 60);
            SecurityFeatureService.this.network.sendTimedDocumentFrame(SecurityFeatureService.this.state, sourceBytes, null, SecurityFeatureService.this.network.nextRequestNumber(), this.timestamp);
          }
        } else if (this.result != null && !this.result.isOutOfBounds(this.frame.width, this.frame.height)) {
          if (SecurityFeatureService.this.frameCount.get() == 0) {
            SecurityFeatureService.this.firstFrameTime = System.currentTimeMillis();
          }
          SecurityFeatureService.this.frameCount.incrementAndGet();
          SecurityFeatureService.this.resultSent = true;
          SecurityFeatureService.this.cancelPending();
          sendFrameWithHomography();
        } else {
        }
      }
    }

    /**
     * Sends the whole frame with the tracked corners in selfie mode, and otherwise only the
     * cropped region with the normalized quadrilateral's corners.
     */
    private void sendFrameWithHomography() {
      de.valvidex.core.util.Quadrilateral rotatedResult = this.result.normalize();
      de.valvidex.core.data.DocumentInfo doc = SecurityFeatureService.this.imageBuffer.decodeYuv(this.frame.data, this.frame.width, this.frame.height);
      // The crop spans the quadrilateral's bounding box, from its minimum x and y by its width and
      // height; it is computed in both modes but sent only outside selfie mode.
      de.valvidex.core.data.DocumentInfo croppedImage = SecurityFeatureService.this.imageBuffer.crop(doc, this.result.getMinX(), this.result.getMinY(), this.result.getWidth(), this.result.getHeight());
      if (SecurityFeatureService.this.useSecurity) {
        byte[] sourceBytes = SecurityFeatureService.this.imageBuffer.compress(doc, 60);
        SecurityFeatureService.this.network.sendTimedDocumentFrame(SecurityFeatureService.this.state, sourceBytes, this.result.toCorners(), SecurityFeatureService.this.network.nextRequestNumber(), this.timestamp);
      } else {
        byte[] croppedBytes = SecurityFeatureService.this.imageBuffer.compress(croppedImage, 60);

        SecurityFeatureService.this.network.sendTimedDocumentFrame(SecurityFeatureService.this.state, croppedBytes, rotatedResult.toCorners(), SecurityFeatureService.this.network.nextRequestNumber(), this.timestamp);
      }
    }
  }
}
