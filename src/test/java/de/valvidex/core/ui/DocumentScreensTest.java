package de.valvidex.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.additionalDocument.SaveDocumentDataRequest;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.ui.main.DocumentCaptureFragment2;
import de.valvidex.core.ui.main.UserInputFragment;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.render.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manual capture screens (additional document, manual document sides) and the user input. */
@RunWith(RobolectricTestRunner.class)
public class DocumentScreensTest extends ScreenHarness {

    @Test
    public void additionalDocumentIsPhotographedConfirmedAndCompletedByTheUser() throws Exception {
        IDnowActivity activity = ident(false,
                "START START -> START_DOCUMENT_COMPONENT",
                "START_DOCUMENT_COMPONENT START_DOCUMENT_COMPONENT -> SHOW_DOCUMENT_INSTRUCTION doctype=utilityBill fields=street:idnow.platform.street",
                "SHOW_DOCUMENT_INSTRUCTION SHOW_DOCUMENT_INSTRUCTION -> ADDITIONAL_DOCUMENT_IMAGE_CAPTURE",
                "ADDITIONAL_DOCUMENT_IMAGE_CAPTURE ADDITIONAL_DOCUMENT_IMAGE_CAPTURE -> DOCUMENT_IMAGE_CONFIRMATION",
                "DOCUMENT_IMAGE_CONFIRMATION DOCUMENT_IMAGE_CONFIRMATION -> SUBMIT_DOCUMENT_DATA_INPUT | ADDITIONAL_DOCUMENT_IMAGE_CAPTURE",
                "SUBMIT_DOCUMENT_DATA_INPUT SUBMIT_DOCUMENT_DATA_INPUT -> FINISH_DOCUMENT_COMPONENT");

        // the chooser: take a photo rather than upload a file
        DocumentCaptureFragment2 chooser = screen(activity, DocumentCaptureFragment2.class);
        assertEquals("Proof of address", ((TextView) chooser.getView().findViewById(R.id.chooser_title)).getText().toString());
        click(chooser.getView(), R.id.chooser_btn_take_photo);
        awaitRequest("SHOW_DOCUMENT_INSTRUCTION SHOW_DOCUMENT_INSTRUCTION");

        await(() -> activity.currentState == SessionState.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE);
        click(screen(activity, DocumentCaptureFragment2.class).getView(), R.id.manual_capture);
        awaitRequest("ADDITIONAL_DOCUMENT_IMAGE_CAPTURE ADDITIONAL_DOCUMENT_IMAGE_CAPTURE");
        assertNotNull(IDnowSessionStore.getInstance().defaultImage);

        await(() -> activity.currentState == SessionState.DOCUMENT_IMAGE_CONFIRMATION);
        click(screen(activity, DocumentCaptureFragment2.class).getView(), R.id.button_continue);
        awaitRequest("DOCUMENT_IMAGE_CONFIRMATION DOCUMENT_IMAGE_CONFIRMATION");

        UserInputFragment input = screen(activity, UserInputFragment.class);
        RecyclerView rows = input.getView().findViewById(R.id.address_list_info);
        EditText street = await(() -> rows.getChildCount() > 0 ? (EditText) rows.getChildAt(0).findViewById(R.id.address_item_input) : null);
        street.setText("Heidestr. 17");
        click(input.getView(), R.id.btn_continue);
        awaitRequest("SUBMIT_DOCUMENT_DATA_INPUT SUBMIT_DOCUMENT_DATA_INPUT");
        SaveDocumentDataRequest sent = sent(SaveDocumentDataRequest.class);
        assertEquals("Heidestr. 17", sent.getData().getInputs().get(0).getValue());
    }

    @Test
    public void manualCaptureShowsThePictureAndSendsItForSegmentation() throws Exception {
        bootstrap("START START -> FRONT_SEGMENTATION",
                "FRONT_SEGMENTATION SEGMENTATION -> FRONT_CLASSIFICATION corners=auto");
        CustomerConfig.getInstance().skipIntro = true;
        CustomerConfig.getInstance().nfcEnabled = false;
        controller = org.robolectric.Robolectric.buildActivity(IDnowActivity.class).setup();
        IDnowActivity activity = (IDnowActivity) controller.get();

        click(screen(activity, DocumentCaptureFragment2.class).getView(), R.id.manual_capture);
        // the preview of the picture, then continue sends it
        View preview = await(() -> {
            DocumentCaptureFragment2 f = (DocumentCaptureFragment2) activity.getSupportFragmentManager()
                    .findFragmentByTag(DocumentCaptureFragment2.class.getName());
            View v = f != null && f.getView() != null ? f.getView().findViewById(R.id.preview_image) : null;
            return v != null && v.isShown() ? f.getView() : null;
        });
        assertNotNull(IDnowSessionStore.getInstance().frontImage);
        click(preview, R.id.button_continue);
        awaitRequest("SEGMENTATION FRONT_SEGMENTATION");
    }
}
