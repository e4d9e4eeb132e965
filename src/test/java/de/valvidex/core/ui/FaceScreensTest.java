/*
 * Drives the selfie screens under Robolectric. The manual selfie and manual liveness tests start
 * the activity themselves after bootstrap so they can set CustomerConfig first. They check that
 * the captured frame goes through the IDnowSessionStore singleton into the sent request and that
 * the script then moves on to face comparison without further taps. The last test fills the store
 * with the data of a finished liveness scan and checks that the instruction's continue button
 * sends it.
 */
package de.valvidex.core.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import de.valvidex.ai.websocket.FaceTecLivenessRequest;
import de.valvidex.ai.websocket.FrontalFaceImageVerificationRequest;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.ui.main.InstructionFragment;
import de.valvidex.core.ui.main.ManualSelfieFragment;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.render.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The selfie screens the user drives: the manual selfie and the FaceTec instruction. */
@RunWith(RobolectricTestRunner.class)
public class FaceScreensTest extends ScreenHarness {

    @Test
    public void manualSelfieIsTakenShownAndSentThenTheSuccessMovesOn() throws Exception {
        // After frontal verification the script moves on to comparison, whose request the test
        // awaits with no further taps.
        bootstrap("START START -> FACE_FRONTAL_IMAGE_VERIFICATION",
                "FACE_FRONTAL_IMAGE_VERIFICATION FRONTAL_IMAGE_VERIFICATION -> FACE_COMPARISON",
                "FACE_COMPARISON COMPARISON -> PROCESSING_DATA");
        CustomerConfig.getInstance().autoCapture = true;  // the user takes the selfie
        CustomerConfig.getInstance().nfcEnabled = false;
        controller = Robolectric.buildActivity(IDnowActivity.class).setup();
        IDnowActivity activity = (IDnowActivity) controller.get();

        click(screen(activity, ManualSelfieFragment.class).getView(), R.id.manual_capture);
        View preview = await(() -> {
            // The fragment is looked up by its class-name tag on every poll, and its view is
            // returned only once the preview image is shown.
            View v = activity.getSupportFragmentManager().findFragmentByTag(ManualSelfieFragment.class.getName()).getView();
            return v != null && v.findViewById(R.id.preview_image).isShown() ? v : null;
        });
        // The capture leaves the frame in selfieFrame before the user confirms it.
        assertNotNull(IDnowSessionStore.getInstance().selfieFrame);
        click(preview, R.id.button_continue);
        awaitRequest("FRONTAL_IMAGE_VERIFICATION FACE_FRONTAL_IMAGE_VERIFICATION");
        FrontalFaceImageVerificationRequest sent = sent(FrontalFaceImageVerificationRequest.class);
        // The sent image must be exactly the store's faceImage, compared byte for byte.
        assertArrayEquals(IDnowSessionStore.getInstance().faceImage, sent.getData().getImage());
        awaitRequest("COMPARISON FACE_COMPARISON");
    }

    @Test
    public void manualLivenessAsksToTurnTheHeadThenSendsTheFrame() throws Exception {
        bootstrap("START START -> FACE_LOOKLEFT_IMAGE_VERIFICATION",
                "FACE_LOOKLEFT_IMAGE_VERIFICATION LOOKLEFT_IMAGE_VERIFICATION -> FACE_COMPARISON");
        CustomerConfig.getInstance().autoCapture = true;
        CustomerConfig.getInstance().nfcEnabled = false;
        controller = Robolectric.buildActivity(IDnowActivity.class).setup();
        IDnowActivity activity = (IDnowActivity) controller.get();

        View turn = screen(activity, ManualSelfieFragment.class).getView();
        // The head-turn step shows its stop layout on its own, and the request follows without any
        // tap.
        await(() -> turn.findViewById(R.id.stop_layout).isShown());  // the stop sign beside the arrow
        awaitRequest("LOOKLEFT_IMAGE_VERIFICATION FACE_LOOKLEFT_IMAGE_VERIFICATION");
        awaitRequest("COMPARISON FACE_COMPARISON");
    }

    @Test
    public void faceTecInstructionStartsTheLivenessStep() throws Exception {
        IDnowActivity activity = ident(false, "START START -> FACETEC_LIVENESS");
        // what a FaceTec scan leaves in the store (its SDK can't be had here): session id and images
        IDnowSessionStore store = IDnowSessionStore.getInstance();
        // The store fields must be filled before the click, because the liveness request is built
        // when continue is pressed.
        store.documentType = "facetec-session";
        store.missingFields = new String[] {"AQID", "BAUG"};
        store.requiredFields = new String[] {"BwgJ"};
        click(screen(activity, InstructionFragment.class).getView(), R.id.button_continue);
        awaitRequest("FACETEC_LIVENESS FACETEC_LIVENESS");
        // The audit trail image in the request is the array the test expects from the values put
        // into the store above.
        assertArrayEquals(new byte[] {7, 8, 9}, sent(FaceTecLivenessRequest.class).getData().getLowQualityAuditTrailImage());
    }
}
