/*
 * Drives the three user-feedback screens under Robolectric. A scripted segmentation reply opens
 * the rejection guidance, which pauses frame sending until try again. A message shown directly
 * opens a banner that removes itself. A confirmation result shown on the activity opens the
 * retry-or-cancel screen, whose cancel sends the confirmation key as the cancel reason.
 */
package de.valvidex.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.dto.UserFeedbackRequest;
import de.valvidex.core.ui.main.IdentAbortedFragment;
import de.valvidex.core.ui.main.UserFeedbackFragment;
import de.valvidex.core.ui.main.UserFeedbackFragment2;
import de.valvidex.core.ui.main.UserFeedbackFragment3;
import de.valvidex.render.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The three user-feedback screens the server's messages open. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreensTest extends ScreenHarness {

    @Test
    public void rejectedCaptureShowsGuidanceUntilTryAgainThenABannerGoesAwayByItself() throws Exception {
        // The segmentation reply loops back to FRONT_SEGMENTATION with corners=none and a feedback
        // key, which opens the rejection screen instead of moving on.
        IDnowActivity activity = ident(false,
                "START START -> FRONT_SEGMENTATION",
                "FRONT_SEGMENTATION SEGMENTATION -> FRONT_SEGMENTATION corners=none feedback=idnow.platform.userfeedback.no.corners");

        UserFeedbackFragment2 rejected = screen(activity, UserFeedbackFragment2.class);
        assertFalse(activity.isRunning());  // no frames go out while the guidance is up
        click(rejected.getView(), R.id.user_feedback_try_again);
        // Try again removes the guidance fragment, and frame sending resumes only after that.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(UserFeedbackFragment2.class.getName()) == null);
        assertTrue(activity.isRunning());

        // A message can be shown directly on the activity, without a server reply; the null and 0
        // arguments leave its other details empty.
        activity.showMessage("idnow.platform.userfeedback.hold.still", null, 0);
        UserFeedbackFragment banner = screen(activity, UserFeedbackFragment.class);
        // The title is the text looked up for the message key, here "still".
        assertEquals("still", ((TextView) banner.getView().findViewById(R.id.user_feedback_title)).getText().toString());
        // No tap is needed, because the banner removes itself.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(UserFeedbackFragment.class.getName()) == null);
    }

    @Test
    public void confirmationOffersRetryOrCancelWithItsReason() throws Exception {
        // No script is given, so the test drives the activity itself.
        IDnowActivity activity = ident(true);
        // The state is set by hand before the result is shown, as a message would arrive during
        // the front OCR step.
        activity.currentState = SessionState.FRONT_OCR;
        activity.showResult(new UserFeedbackRequest(UserFeedbackRequest.FeedbackType.USER_CONFIRMATION,
                null, "idnow.platform.confirmation.expiredDocument", null, null, 0, null, 0));

        // Cancel on the confirmation screen leads straight to the aborted screen.
        click(screen(activity, UserFeedbackFragment3.class).getView(), R.id.user_feedback_cancel);
        screen(activity, IdentAbortedFragment.class);
        await(() -> !rest.cancelReasons.isEmpty());
        // The cancel reason sent is the confirmation's own key, and it is the only reason
        // recorded.
        assertEquals("[idnow.platform.confirmation.expiredDocument]", rest.cancelReasons.toString());
    }
}
