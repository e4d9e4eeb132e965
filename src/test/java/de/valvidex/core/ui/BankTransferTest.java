/*
 * Drives the bank-transfer step from the intro, through the start screen, into the bank-login
 * wizard. It then presses one of the wizard's outcome buttons by its label and checks what reaches
 * the server and the screen. A login or an abort ends the step with a BANKTRANSFER_END request,
 * and both its success flag and the store's recording flag follow the outcome. An error keeps the
 * web screen open, while a lost network closes it without sending BANKTRANSFER_END.
 */
package de.valvidex.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import de.valvidex.ai.websocket.banktransfer.BankTransferEndRequest;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.ui.main.BankTransferStartFragment;
import de.valvidex.core.ui.main.BankTransferWebFragment;
import de.valvidex.core.ui.main.IntroFragment;
import de.valvidex.render.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bank-transfer step: the bank-login wizard (its stand-in offers the outcomes as buttons)
 * reports through the web screen, which ends the step with BANKTRANSFER_END or leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class BankTransferTest extends ScreenHarness {

    /**
     * Set by bankLogin; the tests read the web screen's views through these and look up the web
     * fragment on the activity.
     */
    private IDnowActivity activity;
    private BankTransferWebFragment web;

    /** Through the intro and the bank-transfer start to the wizard's login. */
    private View bankLogin() throws Exception {
        // The script chains START, BANKTRANSFER_START and BANKTRANSFER_END, so the wizard is
        // reached only after the first two requests have been answered.
        activity = open(IDnowActivity.class,
                "START START -> BANKTRANSFER_START",
                "BANKTRANSFER_START BANKTRANSFER_START -> BANKTRANSFER_END",
                "BANKTRANSFER_END BANKTRANSFER_END -> PROCESSING_DATA | PROCESS_FAILED");
        click(screen(activity, IntroFragment.class).getView(), R.id.intro_instruction_start);
        click(screen(activity, BankTransferStartFragment.class).getView(), R.id.button_continue);
        web = screen(activity, BankTransferWebFragment.class);
        // The wizard is a child fragment of the web screen that appears later. The loop waits
        // until the fragment with that tag exists and has a view, then returns that view.
        return await(() -> {
            Fragment wizard = web.getChildFragmentManager().findFragmentByTag("XS2AWizardFragment");
            return wizard != null ? wizard.getView() : null;
        });
    }

    /**
     * Walks the view tree depth first and clicks each Button whose text equals word. It does not
     * stop at the first match, so two buttons with the same label would both be clicked.
     */
    private static void press(View view, String word) {
        if (view instanceof Button && word.contentEquals(((Button) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                press(((ViewGroup) view).getChildAt(i), word);
            }
        }
    }

    /** The success flag of the BANKTRANSFER_END request, once it arrives. */
    private boolean endRequestSuccess() throws Exception {
        // Waits until the server has logged the end request, then returns the success flag of the
        // first BankTransferEndRequest in the request list. The AssertionError covers a logged
        // line without a matching request object.
        awaitRequest("BANKTRANSFER_END BANKTRANSFER_END");
        for (WebSocketRequest<?> request : session.requests) {
            if (request instanceof BankTransferEndRequest) {
                return ((BankTransferEndRequest) request).getData().getSuccess();
            }
        }
        throw new AssertionError("no BANKTRANSFER_END request");
    }

    @Test
    public void aLoginEndsTheStepWithSuccessAndRecording() throws Exception {
        press(bankLogin(), "Log in");
        assertTrue(endRequestSuccess());
        assertTrue(IDnowSessionStore.getInstance().recordingEnabled);
        // After a login the close button is hidden and the loading image is shown while the step
        // ends.
        assertEquals(View.GONE, web.getView().findViewById(R.id.idnow_close_button).getVisibility());
        assertEquals(View.VISIBLE, web.getView().findViewById(R.id.image_loading).getVisibility());
    }

    @Test
    public void anAbortEndsTheStepWithoutSuccess() throws Exception {
        press(bankLogin(), "Abort");
        assertFalse(endRequestSuccess());
        assertFalse(IDnowSessionStore.getInstance().recordingEnabled);
    }

    @Test
    public void anErrorKeepsTheLoginAndALostConnectionClosesIt() throws Exception {
        View login = bankLogin();
        press(login, "Error");
        // Idling runs the work that the Error click posted to the main looper before the screen is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(BankTransferWebFragment.findFragment(activity));
        assertEquals(View.VISIBLE, web.getView().findViewById(R.id.idnow_close_button).getVisibility());

        press(login, "No network");
        // The web screen goes away only after the looper runs, so the test waits for that, then
        // checks that no end request was sent.
        await(() -> BankTransferWebFragment.findFragment(activity) == null);
        assertFalse(session.received.contains("BANKTRANSFER_END BANKTRANSFER_END"));
    }
}
