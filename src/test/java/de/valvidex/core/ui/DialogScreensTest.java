/*
 * Opens IDnowActivity through ident(true) and shows one popup or screen on it per test. Each test
 * taps a button and checks the outcome: the next started activity, a result added to results, a
 * cancel reason sent to rest, or the fragment being removed. Outcomes that follow a tap are
 * awaited, because the fragments and results appear only after the main looper has run.
 */
package de.valvidex.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import de.valvidex.core.IDnowResult;
import de.valvidex.core.IDnowSDK;
import de.valvidex.core.ui.consent.IDnowPrivacyActivity;
import de.valvidex.core.ui.main.FinishFragment;
import de.valvidex.core.ui.main.GenericDialogFragment2;
import de.valvidex.core.ui.main.IdentAbortedFragment;
import de.valvidex.core.ui.main.QuitFragment;
import de.valvidex.core.ui.main.RatingFragment;
import de.valvidex.core.ui.main.VideoRecordingFragment;
import de.valvidex.core.ui.main.WebViewFragment;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.render.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ident's popups and single-purpose screens over IDnowActivity. */
@RunWith(RobolectricTestRunner.class)
public class DialogScreensTest extends ScreenHarness {

    @Test
    public void abortedScreenRetryStartsTheIdentAgain() throws Exception {
        IDnowActivity activity = ident(true);
        // Cancelling with a reason shows the aborted screen, whose title is checked before the
        // retry.
        activity.cancelIdentification("USER_CANCELLATION_IDENTIFY_LATER");
        IdentAbortedFragment aborted = screen(activity, IdentAbortedFragment.class);
        assertEquals("Identification Not Submitted Successfully",
                ((TextView) aborted.getView().findViewById(R.id.finish_title)).getText().toString());

        // Try again starts the privacy screen from the host and then finishes the ident activity;
        // both are awaited.
        click(aborted.getView(), R.id.btn_try_again);
        Intent next = await(() -> shadowOf(host).getNextStartedActivity());
        assertEquals(IDnowPrivacyActivity.class.getName(), next.getComponent().getClassName());
        await(activity::isFinishing);
    }

    @Test
    public void finishScreenRedirectsAfterTheWaitAndReportsSuccess() throws Exception {
        IDnowActivity activity = ident(true);
        // Test mode is switched off and the base URL is set before the finish screen is shown. The
        // redirect after the wait then goes to that URL, and the result reported is FINISHED.
        CustomerConfig.getInstance().testMode = false;
        CustomerConfig.getInstance().apiBaseUrl = "https://shop.example/done";
        FinishFragment.show(activity);
        screen(activity, FinishFragment.class);
        await(() -> !results.isEmpty());
        assertEquals(IDnowResult.ResultType.FINISHED, results.get(0).getResultType());
        Intent redirect = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://shop.example/done", redirect.getDataString());
    }

    @Test
    public void unifiedIdentQuitPopupOffersAnotherMethod() throws Exception {
        IDnowActivity activity = ident(true);
        // With a unified token set, the back press shows the quit popup. Its try button ends the
        // ident with the alternative-method status and activity result code 7.
        IDnowSDK.setUnifiedToken("ABC-12345");
        activity.onBackPressed();
        click(screen(activity, QuitFragment.class).getView(), R.id.try_button);
        await(() -> !results.isEmpty());
        assertEquals("USER_CANCELLATION_TRY_ALTERNATIVE_METHOD", results.get(0).getStatusCode());
        assertEquals(7, shadowOf(activity).getResultCode());
    }

    @Test
    public void recordingErrorCloseCancelsTheIdent() throws Exception {
        IDnowActivity activity = ident(true);
        // The error variant of the recording screen: its main button cancels the ident, so the
        // aborted screen shows and a cancel reason is sent.
        VideoRecordingFragment.showForType(activity, VideoRecordingFragment.FRAGMENT_TYPE_ERROR);
        click(screen(activity, VideoRecordingFragment.class).getView(), R.id.main_btn);
        screen(activity, IdentAbortedFragment.class);
        await(() -> !rest.cancelReasons.isEmpty());
    }

    @Test
    public void ratingDeclineAndGenericDialogNoEachCloseTheirPopup() throws Exception {
        IDnowActivity activity = ident(true);
        RatingFragment.show(activity);
        // Declining the rating closes it, and find returns null once it has been removed.
        click(screen(activity, RatingFragment.class).getView(), R.id.no_button);
        await(() -> RatingFragment.find(activity) == null);

        // The second string is shown as the message body. After No is tapped, the popup is looked
        // up by its class-name tag until it is gone.
        GenericDialogFragment2.show(activity, android.R.id.content, "Missing permission", "Allow it", "Settings", "Cancel");
        GenericDialogFragment2 dialog = screen(activity, GenericDialogFragment2.class);
        assertEquals("Allow it", ((TextView) dialog.getView().findViewById(R.id.message_body_view)).getText().toString());
        click(dialog.getView(), R.id.no_button);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(GenericDialogFragment2.class.getName()) == null);
    }

    @Test
    public void webViewShowsTheLinkedPageUntilClosed() throws Exception {
        IDnowActivity activity = ident(true);
        WebViewFragment.show(activity, "https://terms.example/");
        WebViewFragment page = screen(activity, WebViewFragment.class);
        // The URL given to show is the one the web view loads. The close button removes the
        // fragment, after which getInstance returns null.
        assertEquals("https://terms.example/", shadowOf((WebView) page.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        click(page.getView(), R.id.idnow_close_button);
        await(() -> WebViewFragment.getInstance(activity) == null);
        assertNull(WebViewFragment.getInstance(activity));
    }
}
