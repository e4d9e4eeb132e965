/*
 * Checks which tracker the orchestrator builds for RenderFlags.useFakeTracker, and how the fake
 * tracker maps a target quadrilateral and reports results. reset releases the orchestrator's
 * resources and clears the custom server and the flag, so neither leaks into another test. The
 * fake tracker test feeds one blank 640 x 480 NV21 frame and collects results through a tracking
 * listener.
 */
package de.valvidex.core.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.Frame;
import de.valvidex.core.network.ServerEnvironment;
import de.valvidex.core.util.Point3;
import de.valvidex.core.util.Quadrilateral;
import de.valvidex.render.RenderFlags;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    @After
    public void reset() {
        IDnowOrchestrator.getInstance().releaseResources();
        ServerEnvironment.customServer = null;
        RenderFlags.useFakeTracker = false;
    }

    @Test
    public void sessionUsesTheTrackerTheRenderFlagNames() {
        // Initialize and startService run against a loopback custom server.
        ServerEnvironment.customServer = ServerEnvironment.custom("http://127.0.0.1:9/", "ws://127.0.0.1:9/");
        IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();
        orchestrator.initialize(Robolectric.buildActivity(Activity.class).setup().get(), IDnowConfig.Builder.getInstance().build());
        RenderFlags.useFakeTracker = false;
        // The tracker type is chosen from the flag when startService runs; releaseResources in
        // between lets the second start build a new tracker.
        orchestrator.startService();
        assertSame(IDnowTracker.class, orchestrator.tracker.getClass());
        orchestrator.releaseResources();
        RenderFlags.useFakeTracker = true;
        orchestrator.startService();
        assertSame(IDnowFakeTracker.class, orchestrator.tracker.getClass());
    }

    @Test
    public void fakeTrackerFollowsTheTargetUntilStopped() {
        IDnowFakeTracker tracker = new IDnowFakeTracker(new DataCenter());
        List<IDnowTrackingResult> results = new ArrayList<>();
        tracker.addOnTrackingListener((frame, result) -> results.add(result));
        Frame frame = new Frame(new byte[640 * 480 * 3 / 2], 640, 480, Frame.PixelFormat.NV21, 0);

        // Corners reach x = 700, past the 640-wide frame; setTarget returns false and a frame then
        // gives no result.
        assertFalse(tracker.setTarget(frame, Quadrilateral.fromCorners(new Corners(600, 10, 700, 10, 700, 70, 600, 70)), 101, 61));
        tracker.onSecurityFrameAvailable(frame, frame);
        assertTrue(results.isEmpty());

        // Target size 301 x 191 covers points 0 to 300 and 0 to 190, so target point (300, 0) maps
        // by the homography onto corner (400, 60), and corner (90, 240) maps back by the inverse
        // onto (0, 190); Point3 is homogeneous with w = 1.
        assertTrue(tracker.setTarget(frame, Quadrilateral.fromCorners(new Corners(100, 50, 400, 60, 390, 250, 90, 240)), 301, 191));
        tracker.onSecurityFrameAvailable(frame, frame);
        IDnowTrackingResult result = results.get(0);
        assertTrue(result.successful());
        Point3 corner = result.getHomography().transformPoint(new Point3(300, 0, 1));
        assertEquals(400, corner.coords[0], 0.01);
        assertEquals(60, corner.coords[1], 0.01);
        Point3 back = result.getInverseHomography().transformPoint(new Point3(90, 240, 1));
        assertEquals(0, back.coords[0], 0.01);
        assertEquals(190, back.coords[1], 0.01);

        // After stopTracking a frame adds no result, so the count stays at one.
        tracker.stopTracking();
        tracker.onSecurityFrameAvailable(frame, frame);
        assertEquals(1, results.size());
    }
}
