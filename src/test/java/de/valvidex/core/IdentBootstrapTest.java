/*
 * Drives the SDK's startup against a REST server started locally for each test and checks which
 * screen or error result each token leads to, with Robolectric's main looper idled by hand. setUp
 * points the custom server environment at that server and clears the unified token and the session
 * store's signing flow, so values from an earlier test in the same process cannot steer the flow.
 * tearDown closes the server, restores the default locale and resets the customer config through
 * IdentRulesTest. Each test calls start, which initializes the singleton SDK again on one host
 * activity and gathers results in a list, then awaitScreen polls until a started screen or a
 * result shows up.
 */
package de.valvidex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.network.ServerEnvironment;
import de.valvidex.core.standin.IdentRestServer;
import de.valvidex.core.store.FontLoader;
import de.valvidex.core.ui.consent.IDnowPrivacyActivity;
import de.valvidex.core.ui.main.IdentAbortedFragment;
import de.valvidex.core.ui.qes.IDnowQesNameConfirmingActivity;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The REST bootstrap of an AI ident against the stand-in ident server, up to the first screen. */
@RunWith(RobolectricTestRunner.class)
public class IdentBootstrapTest {
    private IdentRestServer server;
    private Activity host;
    /**
     * Filled by the ident listener; start clears it, so index 0 holds the first result of the
     * latest run.
     */
    private final List<IDnowResult> results = new ArrayList<>();
    /**
     * Read when JUnit builds the instance for a test, so it is the locale from before the test;
     * tearDown puts it back because one test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        server = IdentRestServer.start();
        // REST calls go to the local server; the websocket address is a fixed loopback one.
        ServerEnvironment.customServer = ServerEnvironment.custom(server.url(), "ws://127.0.0.1:9/");
        IDnowSDK.setUnifiedToken("");
        IDnowSessionStore.getInstance().signingFlow = null;
        // setup() takes the host through create, start and resume, so it can start other
        // activities, which shadowOf(host) then records.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        ServerEnvironment.customServer = null;
        Locale.setDefault(locale);
        // The bootstrap writes server customizations into the customer config singleton, so its
        // instance fields and text overrides are set back for the next test.
        IdentRulesTest.resetCustomerConfig();
    }

    /**
     * Safe to call several times in one test: the result list is emptied first and the SDK
     * singleton is initialized again with the given language.
     */
    private void start(String language, String token) {
        results.clear();
        IDnowSDK sdk = IDnowSDK.getInstance();
        sdk.initialize(host, IDnowConfig.Builder.getInstance().withLanguage(language).build());
        sdk.startIdent(token, results::add);
    }

    /** The first screen started on the host, or null once a result came back instead. */
    private Intent awaitScreen() throws InterruptedException {
        // 500 rounds of 10 ms sleep give the bootstrap about five seconds; each round first idles
        // the main looper so callbacks posted by network threads run.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(host).getNextStartedActivity();
            // A started screen wins: it is returned even if a result came too, while a result with
            // no screen gives null.
            if (next != null || !results.isEmpty()) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no screen and no result");
    }

    private String awaitError() throws InterruptedException {
        // Requires that no screen was opened and that the first result is an ERROR, and returns
        // its status code.
        assertNull(awaitScreen());
        assertEquals(IDnowResult.ResultType.ERROR, results.get(0).getResultType());
        return results.get(0).getStatusCode();
    }

    @Test
    public void tokenGoesThroughClientInfoStartResourcesAndFontsToTheConsentScreen() throws Exception {
        // A valid ready token: the consent screen opens, its header comes from the downloaded
        // English texts, and the regular font is saved to the host's files dir and loads.
        start("en", "AIT-READY");
        Intent screen = awaitScreen();

        assertEquals(IDnowPrivacyActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("Before we start", LocalizedStrings.getLocalizedString("idnow.platform.consent.v2.header"));
        assertTrue(new File(host.getFilesDir(), "regular.otf").length() > 10000);
        assertNotNull(FontLoader.loadTypeface(host, "regular"));
        // the client has Emirates NFC on, but without the toolkit no config file is fetched
        assertFalse(server.requests.toString().contains("emiratesnfc"));
        // No result reaches the listener while the flow is still running.
        assertTrue(results.isEmpty());
    }

    @Test
    public void signingFlowFetchesTheOrderNameAndOpensTheNameConfirmation() throws Exception {
        // A signing-flow token opens name confirmation instead of consent; the fetched order name
        // lands in the session store's userEmail field.
        start("en", "AIT-QESNM");

        assertEquals(IDnowQesNameConfirmingActivity.class.getName(), awaitScreen().getComponent().getClassName());
        assertEquals("Erika Mustermann", IDnowSessionStore.getInstance().userEmail);
    }

    @Test
    public void resourcesFallBackFromTheConfiguredToTheDeviceLanguageThenEnglish() throws Exception {
        // Configured French and device German expect German text; with device Italian the text
        // falls to English, so French and Italian texts are missing on this server while German
        // and English are present.
        Locale.setDefault(Locale.GERMAN);
        start("fr", "AIT-READY");
        assertNotNull(awaitScreen());
        assertEquals("Bevor es losgeht", LocalizedStrings.getLocalizedString("idnow.platform.consent.v2.header"));

        Locale.setDefault(Locale.ITALIAN);
        start("fr", "AIT-READY");
        assertNotNull(awaitScreen());
        assertEquals("Before we start", LocalizedStrings.getLocalizedString("idnow.platform.consent.v2.header"));
    }

    @Test
    public void eachFailedStepEndsWithItsErrorCode() throws Exception {
        // Each row is a token and the status code its run must end with; c[0] is the assert
        // message, so a failure names the token.
        String[][] cases = {
                {"ait-ready", "E100"},  // not a token: no request at all
                {"AIT-NOONE", "E101"},  // unknown: 404
                {"AIT-EXPRD", "E102"},  // expired: 410
                {"AIT-VIDEO", "E153"},  // client without automated ident
                {"AIT-DONEX", "E103"},  // start refused: 412
                {"AIT-QESNX", "E140"},  // signing flow without an order name
                {"AIT-QESNO", "E142"},  // order name empty
                {"AIT-NOTXT", "E130"},  // no texts in any language, English included
        };
        for (String[] c : cases) {
            start("en", c[0]);
            assertEquals(c[0], c[1], awaitError());
        }
        // The lowercase token is rejected before any request, so it never shows up in the server's
        // request log.
        assertFalse(server.requests.toString().contains("ait-ready"));

        // With the server closed, a well-formed token cannot be fetched and the run ends with
        // E111.
        server.close();
        start("en", "AIT-READY");
        assertEquals("E111", awaitError());
    }

    @Test
    public void retryFromTheAbortedScreenStartsAgainAndReopensTheFirstScreen() throws Exception {
        start("en", "AIT-READY");
        IDnowPrivacyActivity privacy = Robolectric.buildActivity(IDnowPrivacyActivity.class, awaitScreen()).setup().get();

        // A CANCELLED result handed to the orchestrator on the consent screen puts the aborted
        // fragment into the consent root view; the looper is idled so that fragment transaction
        // runs.
        IDnowOrchestrator.getInstance().handleResult(privacy, R.id.id_list_privacy_root,
                new IDnowResult(IDnowResult.ResultType.CANCELLED, "too dark"));
        shadowOf(Looper.getMainLooper()).idle();
        IdentAbortedFragment aborted = IdentAbortedFragment.find(privacy);
        // The aborted screen shows the token of the run it ended.
        assertEquals("AIT-READY", ((TextView) aborted.getView().findViewById(R.id.ident_id)).getText().toString());
        aborted.getView().findViewById(R.id.btn_try_again).performClick();

        // The retry runs the bootstrap again: a new consent screen opens, the old one is
        // finishing, the start endpoint has been called twice (first run and retry) and the
        // listener has had no result.
        assertEquals(IDnowPrivacyActivity.class.getName(), awaitScreen().getComponent().getClassName());
        assertTrue(privacy.isFinishing());
        assertEquals(2, server.requests.stream().filter(r -> r.endsWith("/AIT-READY/start")).count());
        assertTrue(results.isEmpty());
    }

    @Test
    public void cancelReachesTheServerAndFinishReportsToListenerAndHost() throws Exception {
        start("en", "AIT-READY");
        assertNotNull(awaitScreen());
        IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();

        // The cancel is sent off the main thread, so the loop waits up to about five seconds for
        // the server to record a reason.
        orchestrator.cancelSession("too dark");
        for (int i = 0; i < 500 && server.cancelReasons.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("[too dark]", server.cancelReasons.toString());
        assertEquals("CANCELLED", server.status("AIT-READY"));

        // Finishing reports FINISHED to the listener, finishes the host and deletes the downloaded
        // font file.
        orchestrator.finishWithSuccess(host);
        assertEquals(IDnowResult.ResultType.FINISHED, results.get(0).getResultType());
        assertTrue(host.isFinishing());
        assertFalse(new File(host.getFilesDir(), "regular.otf").exists());

        // reportError on another activity sets that activity's result code and its response_code
        // extra to 7, and hands the status code to the listener as the second result.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        orchestrator.reportError(other, new IDnowResult(IDnowResult.ResultType.CANCELLED, "USER_CANCELLATION_TRY_ALTERNATIVE_METHOD"));
        assertEquals(7, shadowOf(other).getResultCode());
        assertEquals(7, shadowOf(other).getResultIntent().getIntExtra("response_code", 0));
        assertEquals("USER_CANCELLATION_TRY_ALTERNATIVE_METHOD", results.get(1).getStatusCode());
    }
}
