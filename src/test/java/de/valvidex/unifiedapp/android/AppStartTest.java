/*
 * Drives the app's start through AppHost under Robolectric. Each test gets fresh servers from
 * StartApp.Hosts before launch and closes them afterwards. Most tests first advance the clock by
 * 2700 ms, so the splash has handed over to MainActivity. They then type into the token field,
 * click or open links, and check the field's text, the start button's state and which activity is
 * on top. A well-formed token, read back with UnifiedSDK.getTransactionToken, reaches the SDK once
 * the start button opens EntryUnified_Activity.
 */
package de.valvidex.unifiedapp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.valvidex.unifiedSDK.android.Activities.EntryUnified_Activity;
import de.valvidex.unifiedSDK.android.UnifiedSDK;

/** The app's start: application, splash, token screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private StartApp.Hosts hosts;
    private AppHost app;

    /**
     * Hosts is built before the launch so that the SDK's static token, company id and messages are
     * already reset, and the custom environment is set, when the app starts.
     */
    @Before
    public void start() throws Exception {
        hosts = new StartApp.Hosts();
        app = AppHost.launch();
    }

    /**
     * Closing clears the custom environment and stops the servers, so the next test starts from
     * the same state.
     */
    @After
    public void stop() throws Exception {
        hosts.close();
    }

    private EditText field() {
        return (EditText) app.find("editTextCode");
    }

    @Test
    public void applicationForcesLightModeAndTheAssetFont() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // The font description comes from Robolectric's Typeface shadow; the serif family is
        // expected to be built from the app's asset font file.
        assertTrue(shadowOf(Typeface.SERIF).getFontDescription().getFamilyName().contains("PolySans-Neutral.otf"));
    }

    @Test
    public void splashPlaysTheLogoThenOpensTheTokenScreen() {
        assertTrue(app.top() instanceof SplashActivity);
        assertTrue(((LottieAnimationView) app.find("used_logo_gif")).getComposition() != null);
        // 2700 ms of clock is enough for the splash to open MainActivity, whose start button stays
        // disabled while the field is empty.
        app.advance(2700);
        assertTrue(app.top() instanceof MainActivity);
        assertFalse(app.find("buttonStart").isEnabled());
    }

    @Test
    public void aWellFormedTokenOpensTheChooser() {
        app.advance(2700);
        // Eight characters typed key by key gain one dash after the third, so ABC12345 becomes
        // ABC-12345.
        app.type("editTextCode", "ABC12345");
        assertEquals("ABC-12345", field().getText().toString());
        app.click("buttonStart");
        assertTrue(app.top() instanceof EntryUnified_Activity);
        assertEquals("ABC-12345", UnifiedSDK.getTransactionToken(app.top()));
    }

    /** Dashes come after the 3rd and 10th character while typing forward, never while deleting. */
    @Test
    public void dashesAreInsertedOnlyWhileTypingForward() {
        app.advance(2700);
        // Eleven characters give three letters, a dash, six digits, a dash and two letters: 13
        // characters in the field.
        app.type("editTextCode", "ABC123456XY");
        assertEquals("ABC-123456-XY", field().getText().toString());
        // Deleting one character at a time back to three leaves no dash behind; the button is
        // still enabled at three characters and disabled again once the field is empty.
        while (field().length() > 3) {
            field().getText().delete(field().length() - 1, field().length());
        }
        assertEquals("ABC", field().getText().toString());
        assertTrue(app.find("buttonStart").isEnabled());
        field().getText().clear();
        assertFalse(app.find("buttonStart").isEnabled());
    }

    /** Neither XXX-XXXXX nor XXX-XXXXXX-XX (after dropping other characters): the dialog, no start. */
    @Test
    public void wrongFormatsShowTheDialogAndStrayCharactersAreDropped() {
        app.advance(2700);
        EditText field = field();
        // A three-character group of only two, a second group of seven, and a last group of one
        // each fail both formats, so Ok leaves MainActivity on top.
        for (String token : new String[]{"AB1234", "ABC-1234567", "ABC-123456-X"}) {
            field.setText(token);
            app.click("buttonStart");
            assertTrue(app.screen(), app.screen().contains("Wrong format"));
            app.click("Ok");
            assertTrue(app.top() instanceof MainActivity);
        }
        // The dot and the space are dropped on start, leaving ABC-12345, which is well-formed and
        // opens the chooser.
        field.setText("AB.C-123 45");
        app.click("buttonStart");
        assertEquals("ABC-12345", field.getText().toString());
        assertTrue(app.top() instanceof EntryUnified_Activity);
    }

    @Test
    public void offlineShowsTheNoConnectionDialog() {
        app.advance(2700);
        // With the network off, the start stays on MainActivity and a dialog reports the missing
        // connection.
        app.network(false);
        app.type("editTextCode", "ABC12345");
        app.click("buttonStart");
        assertTrue(app.top() instanceof MainActivity);
        assertTrue(app.screen().contains("No internet connection"));
    }

    @Test
    public void aViewIntentFillsTheTokenFromItsLastPathSegment() {
        app.advance(2700);
        app.open("https://go.sdk-backend.example/ident/ABC-12345");
        assertEquals("ABC-12345", field().getText().toString());
        // a trailing dash goes; a link without a token leaves the field as it is
        app.open("https://go.sdk-backend.example/ident/ABC-98765-");
        assertEquals("ABC-98765", field().getText().toString());
        app.open("https://go.sdk-backend.example/");
        assertEquals("ABC-98765", field().getText().toString());
    }
}
