package de.valvidex.core.services;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.Frame;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.network.ServerEnvironment;
import de.valvidex.core.network.WebSocketManager;
import de.valvidex.core.standin.IdentSessionServer;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.render.RenderFlags;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Supplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * An ident screen whose session runs against the stand-in session server; the session's results
 * are collected in events instead of moving the screens on.
 */
abstract class SessionHarness {
    IdentSessionServer server;
    IDnowOrchestrator orchestrator;
    ActivityController<IDnowActivity> controller;
    IDnowActivity activity;
    final LinkedBlockingQueue<ResponseEvent<?>> events = new LinkedBlockingQueue<>();

    /** Starts the server with these script lines and opens the ident screen, which connects. */
    void open(String... script) throws Exception {
        orchestrator = IDnowOrchestrator.getInstance();
        // The connection is shared by all sessions, and a dropped socket's failure handler waits
        // 1 s, then reconnects it unless it was closed on purpose: close it, wait that out.
        WebSocketManager.getInstance(orchestrator.sessionKey).closeSocket();
        Thread.sleep(1200);
        server = new IdentSessionServer(Arrays.asList(script), null);
        ServerEnvironment.customServer = ServerEnvironment.custom("http://127.0.0.1:9/", server.url());
        RenderFlags.useFakeTracker = true;
        orchestrator.initialize(Robolectric.buildActivity(Activity.class).setup().get(), IDnowConfig.Builder.getInstance().build());
        orchestrator.sessionKey = UUID.randomUUID().toString();
        // the intro holds the connection back until the test's handler is in place
        Boolean intro = CustomerConfig.getInstance().nfcEnabled;
        CustomerConfig.getInstance().nfcEnabled = true;
        controller = Robolectric.buildActivity(IDnowActivity.class).create();
        activity = controller.get();
        activity.uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add((ResponseEvent<?>) msg.obj);
            }
        };
        CustomerConfig.getInstance().nfcEnabled = intro;
        activity.connectWebSocket();
    }

    @After
    public void closeSession() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        if (server != null) {
            server.close();
        }
        ServerEnvironment.customServer = null;
    }

    /**
     * Waits (idling the main looper) until the value is there; every pass shows a camera frame and
     * its grayscale twin.
     */
    <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Frame colour = frame();
            activity.onFrame(colour, new Frame(new byte[640 * 480], 640, 480, Frame.PixelFormat.GRAYSCALE, colour.timestamp));
            Thread.sleep(10);
        }
        fail("timed out; server got " + server.received);
        return null;
    }

    /** The next result of the session for this state. */
    ResponseEvent<?> awaitEvent(SessionState state) throws InterruptedException {
        return await(() -> {
            for (ResponseEvent<?> e : events) {
                if (e.state == state) {
                    events.remove(e);
                    return e;
                }
            }
            return null;
        });
    }

    boolean received(String request) {
        return server.received.contains(request);
    }

    /** A grey 640x480 camera frame (NV21). */
    static Frame frame() {
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 0x80);
        return new Frame(nv21, 640, 480, Frame.PixelFormat.NV21, 0);
    }
}
