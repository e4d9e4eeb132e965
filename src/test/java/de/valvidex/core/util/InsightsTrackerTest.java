package de.valvidex.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;

import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.rest.IDnowCustomLogData;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.insights.Insights;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tracker hands the analytics SDK (its stand-in keeps what it gets) one session and its events. */
@RunWith(RobolectricTestRunner.class)
public class InsightsTrackerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static List<String> events() {
        List<String> keys = new ArrayList<>();
        try {
            for (Insights.Event e : Insights.sharedInstance().events().all()) {
                keys.add(e.key + (e.segmentation != null ? e.segmentation : "") + (e.durationMs > 0 ? " timed" : ""));
            }
        } catch (IllegalStateException notInitialised) {
            return Collections.emptyList();
        }
        return keys;
    }

    private static List<Insights.Session> sessions() {
        return Insights.sharedInstance().sessions().all();
    }

    private static List<String> since(List<String> before) {
        List<String> now = events();
        return new ArrayList<>(now.subList(before.size(), now.size()));
    }

    @After
    public void endSession() {
        InsightsTracker.endSession();
        IDnowSessionStore.getInstance().customLogData = null;
    }

    @Test
    public void eventsAreRecordedOnlyWithinTheSession() throws Exception {
        InsightsTracker.endSession();
        IDnowOrchestrator.config = IDnowConfig.Builder.getInstance().build();
        IDnowSessionStore.getInstance().customLogData = new Gson().fromJson(
                "{\"appKey\":\"key\",\"serverURL\":\"http://127.0.0.1:9\"}", IDnowCustomLogData.class);
        List<String> before = events();
        InsightsTracker.recordEvent("before the session");
        InsightsTracker.initInsights(app);
        InsightsTracker.initInsights(app);
        Insights.Session session = sessions().get(sessions().size() - 1);
        assertEquals(0, session.end);
        assertEquals(1, session.updates);

        InsightsTracker.startEvent("TS_screen");
        Thread.sleep(5);
        InsightsTracker.endEvent("TS_screen");
        InsightsTracker.recordEvent("");
        InsightsTracker.recordEventWithMessage("UserFeedback*", "Hold still");
        InsightsTracker.endSession();
        InsightsTracker.recordEvent("after the session");

        assertEquals(List.of("Ident Started", "TS_screen timed", "UserFeedback*{message=Hold still}"), since(before));
        assertTrue(session.end >= session.begin);
    }

    @Test
    public void withoutTheClientsLogSettingsNothingIsTracked() {
        InsightsTracker.endSession();
        IDnowOrchestrator.config = IDnowConfig.Builder.getInstance().build();
        IDnowSessionStore.getInstance().customLogData = new Gson().fromJson("{\"appKey\":\"key\"}", IDnowCustomLogData.class);
        List<String> before = events();
        InsightsTracker.initInsights(app);
        InsightsTracker.recordEvent("Ident screen shown");
        assertFalse(since(before).contains("Ident screen shown"));
    }
}
