/*
 * Checks the screens shown before the ident. The privacy screen and the QES terms screen start
 * IDnowActivity only after their checkbox is ticked. The QES name screen shows the stored name and
 * sends a cancel reason when the name is rejected. The privacy screen's cancel path goes through
 * the abort popup and the reason list to the aborted screen, and sends the chosen reason. Started
 * activities are read from a shadow, and sent cancel reasons from rest.cancelReasons.
 */
package de.valvidex.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.ui.consent.IDnowPrivacyActivity;
import de.valvidex.core.ui.main.AbortPopupFragment;
import de.valvidex.core.ui.main.CancelFeedbackFragment;
import de.valvidex.core.ui.main.IdentAbortedFragment;
import de.valvidex.core.ui.qes.IDnowQesNameConfirmingActivity;
import de.valvidex.core.ui.qes.IDnowQesTermsActivity;
import de.valvidex.render.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screens before the ident: privacy consent, QES name confirmation and QES terms. */
@RunWith(RobolectricTestRunner.class)
public class ConsentScreensTest extends ScreenHarness {

    /**
     * Reads the text of a view by id; the cast fails if that view is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void privacyConsentOpensTheIdentOnceAccepted() throws Exception {
        IDnowPrivacyActivity privacy = open(IDnowPrivacyActivity.class);
        View root = privacy.getWindow().getDecorView();
        assertEquals("Before we start", text(root, R.id.consentScreenHeader));
        assertEquals("I accept the privacy policy", text(root, R.id.textViewPrivacyPolicy));
        // the acme client's primary colour
        assertEquals(0xFF1E5AA8, ((TextView) root.findViewById(R.id.textViewPrivacyPolicy)).getCurrentTextColor());
        // Pressed with performClick while the box is still unticked, so no activity may be started
        // yet.
        root.findViewById(R.id.buttonStartIdent).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());  // not before the consent

        root.findViewById(R.id.privacy_item_body_checkbox).performClick();
        click(root, R.id.buttonStartIdent);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(IDnowActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void privacyConsentOutlivesARotation() throws Exception {
        IDnowPrivacyActivity privacy = open(IDnowPrivacyActivity.class);
        privacy.findViewById(R.id.privacy_item_body_checkbox).performClick();
        // recreate destroys and rebuilds the activity. The button is therefore looked up on
        // controller.get(), the new instance, and the ticked state must have been carried over to
        // it.
        controller.recreate();
        click(controller.get().getWindow().getDecorView(), R.id.buttonStartIdent);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(IDnowActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void privacyCancelAsksToAbortThenForAReason() throws Exception {
        IDnowPrivacyActivity privacy = open(IDnowPrivacyActivity.class);
        privacy.findViewById(R.id.idnow_close_button).performClick();
        click(screen(privacy, AbortPopupFragment.class).getView(), R.id.cancel_ident_button);
        CancelFeedbackFragment reasons = screen(privacy, CancelFeedbackFragment.class);
        // The reason is chosen through the fragment's own method rather than by tapping the list.
        reasons.onReasonSelected("USER_CANCELLATION_PRIVACY_CONCERNS", "");
        click(reasons.getView(), R.id.cancel_button);

        screen(privacy, IdentAbortedFragment.class);
        // The reason may only show up after the click has returned, so the test waits for the list
        // to fill before checking it.
        await(() -> !rest.cancelReasons.isEmpty());
        assertEquals("[USER_CANCELLATION_PRIVACY_CONCERNS]", rest.cancelReasons.toString());
    }

    @Test
    public void qesNameIsConfirmedOrRejectedAsIncorrect() throws Exception {
        // The name screen is built directly with Robolectric rather than through open, so
        // bootstrap is called first.
        bootstrap();
        IDnowSessionStore.getInstance().userEmail = "Erika Mustermann";
        // The name shown in full_name comes from the store's userEmail field, set just above.
        IDnowQesNameConfirmingActivity names = org.robolectric.Robolectric.buildActivity(IDnowQesNameConfirmingActivity.class).setup().get();
        assertEquals("Is this your name?", text(names.getWindow().getDecorView(), R.id.header));
        assertEquals("Erika Mustermann", text(names.getWindow().getDecorView(), R.id.full_name));

        // the confirm button waits for the network
        shadowOf(names.getSystemService(android.net.ConnectivityManager.class)).getNetworkCallbacks()
                .forEach(c -> c.onAvailable(null));
        // Here the started activity is taken from the name screen's own shadow rather than the
        // host's.
        click(names.getWindow().getDecorView(), R.id.confirm_button);
        // the acme client has the consent screen on, so it comes next
        assertEquals(IDnowPrivacyActivity.class.getName(), shadowOf(names).getNextStartedActivity().getComponent().getClassName());

        // The rejection path: the incorrect link opens a dialog tagged "o", and its yes button
        // sends the rejection as the cancel reason. The dialog and then its view are each awaited,
        // since they appear only after the click.
        names.findViewById(R.id.incorrect).performClick();
        Fragment dialog = await(() -> names.getSupportFragmentManager().findFragmentByTag("o"));
        click(await(dialog::getView), R.id.yes_button);
        await(() -> !rest.cancelReasons.isEmpty());
        assertEquals("[USER_CANCELLATION_ESIGNING_NAME_CONFIRMATION_REJECTED]", rest.cancelReasons.toString());
    }

    @Test
    public void qesTermsOpenTheIdentOnceAccepted() throws Exception {
        // Same rule as the privacy screen: tick the box, then start, and IDnowActivity is the next
        // activity the host starts.
        IDnowQesTermsActivity terms = open(IDnowQesTermsActivity.class);
        View root = terms.getWindow().getDecorView();
        root.findViewById(R.id.privacy_item_body_checkbox).performClick();
        click(root, R.id.buttonStartIdent);
        assertEquals(IDnowActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
