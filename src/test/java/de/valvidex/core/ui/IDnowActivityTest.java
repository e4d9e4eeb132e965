/*
 * Runs the ident's main activity under Robolectric. One test walks a full scripted session read
 * from ident-session.txt, from the intro through the ID picker, OCR results and selfie to the
 * finish, and checks the FINISHED result. Others check that a failed process state shows the
 * aborted screen and yields an ERROR result, that back plus a reason cancels the ident, that an
 * intro without items still lays out, and that the network callback turns the screen's start
 * button on and off. The small row helper finds a laid-out list child by its text so the tests can
 * tap it.
 */
package de.valvidex.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.ui.main.AbortPopupFragment;
import de.valvidex.core.ui.main.CancelFeedbackFragment;
import de.valvidex.core.ui.main.DocumentCaptureFragment;
import de.valvidex.core.ui.main.FaceInstructionFragment;
import de.valvidex.core.ui.main.FinishFragment;
import de.valvidex.core.ui.main.IdSelectionFragment;
import de.valvidex.core.ui.main.IdentAbortedFragment;
import de.valvidex.core.ui.main.IntroFragment;
import de.valvidex.core.ui.main.ManualSelfieFragment;
import de.valvidex.core.ui.main.OcrResultFragment;
import de.valvidex.render.R;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

/** The ident's main screen: a session's states switch its screens, and the user's actions reach the session. */
@RunWith(RobolectricTestRunner.class)
public class IDnowActivityTest extends ScreenHarness {

    /** The shown row of the list whose text view says text. */
    private static View row(ViewGroup list, int textId, String text) {
        // Only the children currently laid out are scanned, so a row scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && text.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        // Returning null when nothing matches lets callers pass this to await, which keeps polling
        // until the row appears.
        return null;
    }

    @Test
    public void anIdentGoesFromTheIntroThroughEachScreenToTheFinish() throws Exception {
        // The whole session script comes from one file, one line per scripted step.
        IDnowActivity activity = open(IDnowActivity.class,
                Files.readAllLines(de.valvidex.core.standin.IdentSessionServer.DIR.resolve("ident-session.txt")).toArray(new String[0]));

        IntroFragment intro = screen(activity, IntroFragment.class);
        assertEquals("Have your ID document at hand",
                ((TextView) await(() -> intro.getView().findViewById(R.id.intro_item_instruction))).getText().toString());
        click(intro.getView(), R.id.intro_instruction_start);
        awaitRequest("START START");

        screen(activity, DocumentCaptureFragment.class);
        // the ID picker: the country from the server's options, then its ID card group
        IdSelectionFragment picker = screen(activity, IdSelectionFragment.class);
        RecyclerView countries = picker.getView().findViewById(R.id.list_country);
        // The country comes from the server's options, so the row is awaited until the list shows
        // it.
        await(() -> row(countries, R.id.country_item, "Germany")).performClick();
        ExpandableListView types = picker.getView().findViewById(R.id.expandable_list);
        View idCards = await(() -> row(types, R.id.group_title, "ID card"));
        // An expandable list handles taps through performItemClick, given the group's view and its
        // index among the shown children.
        types.performItemClick(idCards, types.indexOfChild(idCards), 0);
        awaitRequest("MANUAL_CLASSIFICATION FRONT_MANUAL_CLASSIFICATION");

        await(() -> activity.currentState == SessionState.SHOW_FRONT_OCR_INSTRUCTION);
        click(screen(activity, DocumentCaptureFragment.class).getView(), R.id.button_continue);
        awaitRequest("SHOW_INSTRUCTION SHOW_FRONT_OCR_INSTRUCTION");

        OcrResultFragment ocr = screen(activity, OcrResultFragment.class);
        RecyclerView fields = ocr.getView().findViewById(R.id.list_result);
        // The script's OCR result has four fields.
        assertEquals(4, fields.getAdapter().getItemCount());
        fields.smoothScrollToPosition(3);  // the buttons come once the user has seen every field
        click(ocr.getView(), R.id.ocr_id_ok);
        awaitRequest("OCR_CONFIRMATION OCR_CONFIRMATION");

        // The selfie screen's continue sends the liveness instruction step, and the look-right
        // verification request follows without a tap.
        click(screen(activity, ManualSelfieFragment.class).getView(), R.id.button_continue);
        awaitRequest("SHOW_INSTRUCTION SHOW_LIVENESS_INSTRUCTION");
        screen(activity, FaceInstructionFragment.class);
        awaitRequest("LOOKRIGHT_IMAGE_VERIFICATION FACE_LOOKRIGHT_IMAGE_VERIFICATION");

        // the acme client finishes on the button
        click(screen(activity, FinishFragment.class).getView(), R.id.finish_btn_close);
        // Results are reported to the harness's results list, filled once the finish button is
        // pressed.
        await(() -> !results.isEmpty());
        assertEquals(IDnowResult.ResultType.FINISHED, results.get(0).getResultType());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aServerErrorShowsTheFailureScreenAndAnAbortEndsTheSession() throws Exception {
        IDnowActivity activity = open(IDnowActivity.class, "START START -> FRONT_SEGMENTATION");
        // The failed state is pushed directly, not through the script.
        activity.onSessionState(SessionState.PROCESS_FAILED);
        screen(activity, IdentAbortedFragment.class);
        // Showing the failure screen alone reports no result; only its close button does.
        assertTrue(results.isEmpty());

        orchestrator.abort();
        // Aborting clears the orchestrator's service controller.
        assertNull(orchestrator.serviceController);
        click(screen(activity, IdentAbortedFragment.class).getView(), R.id.finish_btn_close);
        await(() -> !results.isEmpty());
        // A session that failed reports ERROR, not FINISHED.
        assertEquals(IDnowResult.ResultType.ERROR, results.get(0).getResultType());
    }

    @Test
    public void backOpensTheAbortPopupAndAReasonCancelsTheIdent() throws Exception {
        IDnowActivity activity = open(IDnowActivity.class, "START START -> FRONT_SEGMENTATION");
        // Back during a capture opens the abort popup instead of leaving.
        activity.onBackPressed();
        click(screen(activity, AbortPopupFragment.class).getView(), R.id.cancel_ident_button);
        // the acme client asks for a reason
        CancelFeedbackFragment reasons = screen(activity, CancelFeedbackFragment.class);
        reasons.onReasonSelected("USER_CANCELLATION_SELFIE_NOT_READY", "");
        click(reasons.getView(), R.id.cancel_button);
        screen(activity, IdentAbortedFragment.class);
        await(() -> !rest.cancelReasons.isEmpty());
        assertEquals("[USER_CANCELLATION_SELFIE_NOT_READY]", rest.cancelReasons.toString());
    }

    @Test
    public void anIntroWithoutItemsStillShows() throws Exception {
        bootstrap();
        // With introItems null the intro must still render instead of failing.
        IDnowSessionStore.getInstance().introItems = null;
        controller = Robolectric.buildActivity(IDnowActivity.class).setup();
        IntroFragment intro = screen((IDnowActivity) controller.get(), IntroFragment.class);
        // the items are filled in on the list's first layout
        await(() -> intro.getView().findViewById(R.id.intro_list_linear).getHeight() > 0);
        assertEquals("How it works", ((TextView) intro.getView().findViewById(R.id.intro_title)).getText().toString());
    }

    @Test
    public void losingTheNetworkReachesTheScreenOnTop() throws Exception {
        IDnowActivity activity = open(IDnowActivity.class);
        IntroFragment intro = screen(activity, IntroFragment.class);
        View next = intro.getView().findViewById(R.id.intro_instruction_start);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The first network callback the activity registered receives the connectivity events.
        ConnectivityManager.NetworkCallback callback = connectivity.getNetworkCallbacks().iterator().next();

        // Losing the network makes the intro's start button unclickable.
        callback.onLost(null);
        await(() -> !next.isClickable());
        // When the network comes back, the button becomes clickable again.
        callback.onAvailable(null);
        await(next::isClickable);
    }
}
