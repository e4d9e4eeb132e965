package de.valvidex.core.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.IDnowSDK;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.network.ServerEnvironment;
import de.valvidex.core.standin.IdentRestServer;
import de.valvidex.core.standin.IdentSessionServer;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.render.RenderFlags;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The ident's screens on the stand-in ident server: the REST bootstrap of token AIT-READY (texts,
 * colours, settings of the "acme" client) and, for IDnowActivity, a session server walking the
 * given script.
 */
abstract class ScreenHarness {
    IdentRestServer rest;
    IdentSessionServer session;
    IDnowOrchestrator orchestrator;
    Activity host;
    final List<IDnowResult> results = new ArrayList<>();
    ActivityController<? extends Activity> controller;

    /** Runs the bootstrap up to its first screen; script lines (if any) are the session's. */
    void bootstrap(String... script) throws Exception {
        rest = IdentRestServer.start();
        session = new IdentSessionServer(Arrays.asList(script), null);
        ServerEnvironment.customServer = ServerEnvironment.custom(rest.url(), session.url());
        RenderFlags.useFakeTracker = true;
        IDnowSDK.setUnifiedToken("");
        IDnowSessionStore.getInstance().signingFlow = null;
        CustomerConfig.configName = null;  // a QES client of an earlier test offers the rating
        host = Robolectric.buildActivity(Activity.class).setup().get();
        IDnowSDK sdk = IDnowSDK.getInstance();
        sdk.initialize(host, IDnowConfig.Builder.getInstance().withLanguage("en").build());
        sdk.startIdent("AIT-READY", results::add);
        await(() -> shadowOf(host).getNextStartedActivity());
        orchestrator = IDnowOrchestrator.getInstance();
    }

    /** The bootstrap, then the screen of this class, started and resumed. */
    <A extends Activity> A open(Class<A> screen, String... script) throws Exception {
        bootstrap(script);
        ActivityController<A> c = Robolectric.buildActivity(screen, new Intent(host, screen)).setup();
        controller = c;
        return c.get();
    }

    /**
     * The ident screen on a session walking the script; without the intro it connects at once,
     * so the script's first state comes straight on.
     */
    IDnowActivity ident(boolean intro, String... script) throws Exception {
        bootstrap(script);
        CustomerConfig.getInstance().nfcEnabled = intro;
        ActivityController<IDnowActivity> c = Robolectric.buildActivity(IDnowActivity.class).setup();
        controller = c;
        return c.get();
    }

    @After
    public void closeServers() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (session != null) {
            session.close();
            // the shared socket's failure handler waits 1 s before it would reconnect
            Thread.sleep(1200);
        }
        if (rest != null) {
            rest.close();
        }
        ServerEnvironment.customServer = null;
        IDnowSDK.setUnifiedToken("");
        CustomerConfig config = CustomerConfig.getInstance();
        config.nfcEnabled = null;
        config.skipIntro = null;
        config.autoCapture = null;
        config.frontCamera = null;
        config.testMode = null;
        config.apiBaseUrl = null;
        IDnowSessionStore store = IDnowSessionStore.getInstance();
        store.documentType = null;
        store.missingFields = null;
        store.requiredFields = null;
        store.userInputFields = null;
        store.documentData = null;
    }

    /** Waits, moving the main looper's clock on, until the value is there (not null or false). */
    <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(5);
        }
        fail("timed out; session server got " + (session != null ? session.received : "-"));
        return null;
    }

    /** The fragment of this class once it is on screen. */
    <F extends Fragment> F screen(FragmentActivity activity, Class<F> type) throws InterruptedException {
        return await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(type.getName());
            return f != null && f.isVisible() && f.getView() != null ? type.cast(f) : null;
        });
    }

    /** Waits for the session server to receive "COMMAND STATE". */
    void awaitRequest(String request) throws InterruptedException {
        await(() -> session.received.contains(request));
    }

    /** The last request of this type the session server received. */
    <T> T sent(Class<T> type) {
        synchronized (session.requests) {
            for (int i = session.requests.size() - 1; i >= 0; i--) {
                if (type.isInstance(session.requests.get(i))) {
                    return type.cast(session.requests.get(i));
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + session.received);
    }

    /** Clicks the view once it is visible, enabled and clickable (the ident's buttons switch only that). */
    void click(View root, int id) throws InterruptedException {
        View v = await(() -> {
            View found = root.findViewById(id);
            return found != null && found.isShown() && found.isEnabled() && found.isClickable() ? found : null;
        });
        v.performClick();
    }
}
