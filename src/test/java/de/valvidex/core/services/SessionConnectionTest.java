/*
 * Tests the session's websocket link: each test opens a session with scripted server answers, each
 * line naming the state and request sent, an arrow and the answer, waits for events and checks
 * what the server got. server.received holds one state-and-type string per message,
 * server.requests the decoded requests. resetSettings clears the capture mode and two config
 * fields the tests set, since both live in singletons.
 */
package de.valvidex.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.valvidex.ai.websocket.AbortRequest;
import de.valvidex.ai.websocket.DeviceFeature;
import de.valvidex.ai.websocket.Platform;
import de.valvidex.ai.websocket.ResponseFactory;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.StartRequest;
import de.valvidex.ai.websocket.messagepack.MessagePackHelper;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.ToggleStartData;
import de.valvidex.core.dto.UserInputStartData;
import de.valvidex.core.network.SessionEventListener;
import de.valvidex.core.util.CustomerConfig;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session's connection to the (stand-in) ident server. */
@RunWith(RobolectricTestRunner.class)
public class SessionConnectionTest extends SessionHarness {

    @After
    public void resetSettings() {
        IDnowSessionStore.getInstance().captureMode = null;
        CustomerConfig.getInstance().supportedLanguages = null;
        CustomerConfig.getInstance().maxFileSizeKb = null;
    }

    /**
     * The data of the n-th start request, counting from 0, or null if fewer were sent.
     */
    private StartRequest.Data start(int n) {
        return server.requests.stream().filter(r -> r instanceof StartRequest).skip(n)
                .map(r -> ((StartRequest) r).getData()).findFirst().orElse(null);
    }

    @Test
    public void firstConnectSendsStartWithPlatformAndFeatures() throws Exception {
        // With captureMode holding a version string, the start request carries the platform and
        // supported features; the reconnect test leaves it null and gets neither.
        IDnowSessionStore.getInstance().captureMode = "2.12.0";
        // OTP_AUTH in supportedLanguages shows up among the start request's supported features.
        CustomerConfig.getInstance().supportedLanguages = Collections.singletonList("OTP_AUTH");
        open("START START -> FRONT_SEGMENTATION");
        assertEquals(SessionState.FRONT_SEGMENTATION, awaitEvent(SessionState.START).response.getNextState());
        assertEquals(Platform.ANDROID_SDK, start(0).getPlatform());
        assertTrue(start(0).getSupportedFeatures().containsAll(Arrays.asList(DeviceFeature.SECURITY_FEATURE_RECORDING,
                DeviceFeature.LIVENESS_RECORDING, DeviceFeature.OTP_AUTH)));
    }

    @Test
    public void lostConnectionReconnectsAndResumes() throws Exception {
        IDnowSessionStore.getInstance().captureMode = null;
        open("START START -> OCR_CONFIRMATION");
        awaitEvent(SessionState.START);
        // After the cut the client sends RECONNECT and then START again, and the resumed event
        // carries the scripted next state.
        server.cut();
        ResponseEvent<?> resumed = awaitEvent(SessionState.START);
        assertEquals(Arrays.asList("START START", "RECONNECT null", "START START"), server.received);
        assertEquals(SessionState.OCR_CONFIRMATION, resumed.response.getNextState());
        // an old server (no websocket version) gets neither platform nor features
        assertNull(start(1).getPlatform());
        assertNull(start(1).getSupportedFeatures());
        // The network client is still set, so the session outlived the cut.
        assertNotNull(orchestrator.networkClient);
    }

    @Test
    public void unansweredReconnectEndsTheSession() throws Exception {
        // With this value at 200, the session is still alive 100 ms after an unanswered reconnect
        // and gone by 300 ms.
        CustomerConfig.getInstance().maxFileSizeKb = 200;
        open("START START -> OCR_CONFIRMATION");
        awaitEvent(SessionState.START);
        server.close();
        // The server is closed, so this reconnect gets no answer.
        orchestrator.networkClient.sendReconnect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(orchestrator.networkClient);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(orchestrator.networkClient);
    }

    @Test
    public void theAppsOwnCloseEndsNothing() throws Exception {
        open("START START -> FRONT_SEGMENTATION");
        awaitEvent(SessionState.START);
        // the server answers with the app's code, 1001
        orchestrator.networkClient.closeSocket();
        // The pause lets the close finish on the network thread before the main looper runs what
        // it posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(orchestrator.networkClient);
    }

    @Test
    public void anAbnormalCloseByTheServerEndsTheSession() throws Exception {
        open("START START -> FRONT_SEGMENTATION");
        awaitEvent(SessionState.START);
        // A server close with code 1011 clears the network client.
        server.closeWith(1011);
        await(() -> orchestrator.networkClient == null);
    }

    @Test
    public void abortReachesTheServerAndStopsTheSession() throws Exception {
        open("START START -> FRONT_SEGMENTATION");
        awaitEvent(SessionState.START);
        SessionEventListener network = orchestrator.networkClient;
        // Once abort is sent, a reconnect is refused; the abort is the second request, after
        // start.
        assertTrue(network.sendAbort("user cancelled"));
        assertFalse(network.sendReconnect());
        await(() -> orchestrator.networkClient == null);
        assertEquals("user cancelled", ((AbortRequest) server.requests.get(1)).getData().getReason());
        assertEquals(Arrays.asList("START START", "ABORT null"), server.received);
    }

    @Test
    public void staleAnswerInGuardedStateReplaysTheLastRequest() throws Exception {
        open("START START -> OCR_CONFIRMATION",
                "OCR_CONFIRMATION OCR_CONFIRMATION -> SUBMIT_DOCUMENT_DATA_INPUT");
        awaitEvent(SessionState.START);
        // Moves the session to OCR_CONFIRMATION, and the next message submits data input, the
        // third message the server receives.
        orchestrator.sendMessage(new ToggleStartData(SessionState.OCR_CONFIRMATION, true));
        ResponseEvent<?> answer = awaitEvent(SessionState.OCR_CONFIRMATION);
        orchestrator.sendMessage(new UserInputStartData(SessionState.SUBMIT_DOCUMENT_DATA_INPUT, Collections.emptyList()));
        await(() -> server.received.size() == 3);
        // the server, still busy, repeats its earlier answer: the client sends its request again
        orchestrator.serviceController.onMessage(MessagePackHelper.packResponse(ResponseFactory.createOcrConfirmationResponse(
                answer.response.getId(), answer.response.getToken(), SessionState.SUBMIT_DOCUMENT_DATA_INPUT)));
        await(() -> server.received.size() == 4);
        assertEquals("SUBMIT_DOCUMENT_DATA_INPUT SUBMIT_DOCUMENT_DATA_INPUT", server.received.get(3));
        // The resent request keeps the id of the request it repeats, and the events queue is
        // empty.
        assertEquals(server.requests.get(2).getId(), server.requests.get(3).getId());
        assertTrue(events.isEmpty());
    }

    @Test
    public void errorFrameShowsTheFailure() throws Exception {
        // An ERROR answer moves the activity to PROCESS_FAILED.
        open("START START -> ERROR server failed");
        await(() -> activity.currentState == SessionState.PROCESS_FAILED);
    }

    @Test
    public void newerServerMajorVersionEndsTheSession() throws Exception {
        // An answer that reports version 4.0.0 makes the client end the session without delivering
        // any event.
        open("START START -> FRONT_SEGMENTATION version=4.0.0");
        await(() -> orchestrator.networkClient == null);
        assertTrue(events.isEmpty());
    }
}
