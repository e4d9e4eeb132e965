/*
 * Runs the unified chooser, EntryUnified_Activity, against the backend and ident servers of
 * StartApp.Hosts, with the StandInIsoDep shadow supplying the card. Each test enters a token whose
 * value selects the backend's answer. It then clicks through buttons and dialogs by their texts or
 * ids. It checks the top activity, the finishing chooser's result code and extras, and how often a
 * request appears in hosts.backend.requests. Setup hands hosts.card to the app and moves the clock
 * 2700 ms on, so MainActivity shows the token field before any test types.
 */
package de.valvidex.unifiedapp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.valvidex.sdk.VideoIdentActivity;
import de.valvidex.unifiedSDK.android.Activities.EntryUnified_Activity;
import de.zalvenex.standin.card.StandInIsoDep;

/** The unified chooser after the token screen, against the unified backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInIsoDep.class)
public class ChooserTest {

    private StartApp.Hosts hosts;
    private AppHost app;

    @Before
    public void start() throws Exception {
        hosts = new StartApp.Hosts();
        app = AppHost.launch();
        // The card is handed to the app so that it is held to the phone whenever the app listens
        // for ID cards.
        app.card = hosts.card;
        app.advance(2700);
    }

    @After
    public void stop() throws Exception {
        hosts.close();
    }

    /** Types the token (its letters; the field adds the dashes), starts, returns the chooser. */
    private Activity enter(String letters) {
        app.type("editTextCode", letters);
        return startAgain();
    }

    /**
     * Clicks start again without typing, reusing the token still in the field, and returns the
     * chooser activity AppHost finds.
     */
    private Activity startAgain() {
        app.click("buttonStart");
        return app.activity(EntryUnified_Activity.class);
    }

    /**
     * Counts exact matches of a method-and-path string, so retries and repeated starts show up as
     * counts above one.
     */
    private long requests(String request) {
        return hosts.backend.requests.stream().filter(request::equals).count();
    }

    @Test
    public void serverMessagesShowOverTheLocalTexts() {
        enter("ABC12345");
        // Texts sent by the server replace the local ones: here the title, and the two product
        // buttons found by their labels.
        assertEquals("How would you like to verify your identity?", ((TextView) app.find("chooser_page_title")).getText().toString());
        app.find("Video chat with an agent");
        app.find("Photo ident");
    }

    @Test
    public void aFinishedIdentShowsTheStatusErrorDialog() {
        Activity chooser = enter("FIN12345");
        assertTrue(app.screen().contains("already finished or under review"));
        app.click("Close");
        // Close finishes the chooser and returns to the token screen.
        assertTrue(chooser.isFinishing());
        assertTrue(app.top() instanceof MainActivity);
    }

    @Test
    public void anHttpErrorShowsItsStatusAndRetryRerunsTheChain() {
        enter("XYZ99999");
        String screen = app.screen();
        // The dialog shows the HTTP status and the server's error id; Retry sends the same GET
        // again, taking the count from 1 to 2, and shows the error once more.
        assertTrue(screen, screen.contains("error 404") && screen.contains("Error id: ident.unknown"));
        assertEquals(1, requests("GET /api/v1/unifiedident/XYZ-99999"));
        app.click("Retry");
        assertEquals(2, requests("GET /api/v1/unifiedident/XYZ-99999"));
        assertTrue(app.screen().contains("error 404"));
    }

    @Test
    public void companySettingsColourTheChooserAndListItsProducts() {
        enter("ABC12345");
        // The company's colour reaches the title text, and the settings GET is sent once for one
        // start.
        assertEquals(Color.parseColor("#0B3D91"), ((TextView) app.find("chooser_page_title")).getCurrentTextColor());
        assertEquals(View.VISIBLE, app.find("idmethod_layout").getVisibility());
        assertTrue(app.screen().contains("chooser_prefered_product \"Preferred\""));
        app.find("Online ID card");
        assertEquals(1, requests("GET /api/v1/ABC-12345"));
    }

    @Test
    public void settingsWithoutAUnifiedIdentShowTheServerErrorDialog() {
        enter("NOP12345");
        assertTrue(app.screen().contains("Something went wrong on our side"));
        // The chain stops before the last-used-product request when the settings hold no unified
        // ident.
        assertEquals(0, requests("GET /api/v1/unifiedident/NOP-12345/lastUsedProduct"));
    }

    @Test
    public void aSingleProductStartsAtOnceAsTheLastProduct() {
        enter("ONE12345");
        assertTrue(app.top() instanceof VideoIdentActivity);
        // With a single product, the chooser skips its list and starts that product, flagged as
        // the last product.
        assertTrue(app.screen().contains("Video call VID-20006 (unified ONE-12345, last product true)"));
    }

    @Test
    public void theLastUsedProductStartsWithoutTheChooser() {
        enter("ABC12345");
        // Choosing and cancelling a product records it, so the second start asks lastUsedProduct
        // again (2 requests in all) and opens video ident directly.
        app.click("Video chat with an agent");
        app.click("Cancel");
        assertTrue(app.top() instanceof MainActivity);
        startAgain();
        assertTrue(app.top() instanceof VideoIdentActivity);
        assertEquals(2, requests("GET /api/v1/unifiedident/ABC-12345/lastUsedProduct"));
    }

    /** 7 back to the chooser; 1, 2, 3 end the chooser with their code and extras. */
    @Test
    public void theVideoIdentResultReachesTheCaller() {
        Activity chooser = enter("ABC12345");
        app.click("Video chat with an agent");
        assertTrue(app.top() instanceof VideoIdentActivity);
        app.click("Other method");
        // The same chooser instance comes back, not a new one, with its method list shown again.
        assertTrue(app.top() == chooser && app.find("idmethod_layout").isShown());

        app.click("Video chat with an agent");
        app.click("Failed");
        // Each ending finishes the chooser, so every later case starts it again from the token
        // screen.
        assertResult(chooser, 1, "resultDataError", "The ident failed.");

        chooser = startAgain();
        app.click("Cancel");
        assertResult(chooser, 3, "resultDataError", "The ident was cancelled.");

        chooser = startAgain();
        app.click("Success");
        assertResult(chooser, 2, "resultDataTransactionToken", "VID-20001");
    }

    /**
     * Reads the result code and one string extra through the finishing chooser's Robolectric
     * shadow, then checks that MainActivity is back on top.
     */
    private void assertResult(Activity chooser, int code, String extra, String value) {
        assertTrue(chooser.isFinishing());
        assertEquals(code, shadowOf(chooser).getResultCode());
        assertEquals(value, shadowOf(chooser).getResultIntent().getStringExtra(extra));
        assertTrue(app.top() instanceof MainActivity);
    }

    /** The eID ident on the library and the stand-in card: a wrong PIN first, then the right one. */
    @Test
    public void anEidProductRunsTheEidIdentWithThePin() {
        Activity chooser = enter("ABC12345");
        app.click("Online ID card");
        // Picking the eID product first fetches that product's own settings by its id.
        assertEquals(1, requests("GET /api/v1/MT-EID"));
        app.waitUntil("eid_pin", 30_000);
        app.type("eid_pin", "111111");
        app.click("OK");
        // The wrong PIN lowers the card's retry counter to 2, which the dialog text reports.
        app.waitUntil("Wrong PIN. 2 tries left.", 30_000);
        assertEquals(2, hosts.card.getPinRetryCounter());
        app.type("eid_pin", "123456");
        app.click("OK");
        // The right PIN ends the ident: the token field shows again, and the chooser finishes with
        // result code 2, the same code a video success gives.
        app.waitUntil("editTextCode", 30_000);
        assertTrue(chooser.isFinishing());
        assertEquals(2, shadowOf(chooser).getResultCode());
    }

    @Test
    public void anEidProductChosenOfflineShowsTheChooserAgain() {
        enter("ABC12345");
        app.network(false);
        app.click("Online ID card");
        // Offline, the eID choice sends no request and leaves the method list showing.
        assertTrue(app.find("idmethod_layout").isShown());
        assertEquals(0, requests("GET /api/v1/MT-EID"));
    }

    @Test
    public void nfcOffShowsTheNfcDialogWithItsSettingsButton() {
        enter("ABC12345");
        app.nfc(false);
        app.click("Online ID card");
        assertTrue(app.screen().contains("NFC required"));
        app.click("Open settings");
        // The settings button starts the system NFC settings intent, which AppHost records among
        // its external starts.
        assertEquals(android.provider.Settings.ACTION_NFC_SETTINGS, app.external.get(0).getAction());
        assertEquals(0, requests("GET /api/v1/MT-EID"));
    }

    @Test
    public void theHelpSheetListsTheProductsWithTheirDescriptions() {
        enter("ABC12345");
        app.click("chooser_help");
        assertTrue(app.screen().contains("bottomsheet_title \"You can verify your identity in several ways.\""));
        app.find("Show your ID document to an agent in a video call.");
        app.click("bottom_sheet_cancel_cross");
        // The cross dismisses the sheet, leaving no dialog.
        assertNull(app.dialog());
    }

    @Test
    public void anAiProductStartsTheAutomatedIdent() {
        enter("ABC12345");
        app.click("Photo ident");
        // The automated ident is seen only through the ident REST server's request log, printed if
        // the check fails.
        assertTrue(hosts.identRest.requests.toString(), hosts.identRest.requests.stream().anyMatch(r -> r.contains("AIT-READY")));
    }

    @Test
    public void anAiErrorEndsTheChooserWithFailure() {
        Activity chooser = enter("ERR12345");
        app.click("Photo ident");
        // An error in the automated ident shows the server-error dialog, and Ok ends the chooser
        // with result 1 and the failure text.
        assertTrue(app.screen().contains("Something went wrong on our side"));
        app.click("Ok");
        assertResult(chooser, 1, "resultDataError", "The ident failed.");
    }
}
