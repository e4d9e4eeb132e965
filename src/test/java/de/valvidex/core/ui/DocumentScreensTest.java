/*
 * Drives the document screens of the ident activity under Robolectric against a scripted session.
 * Each test hands the harness script lines of the form "state step -> next state". It then taps
 * the buttons of the fragment shown for each state and waits with awaitRequest for the key of the
 * request it expects. It reads the last request of a given type back with sent. The tests cover an
 * additional document photographed, confirmed and completed; a file picked instead of a photo; a
 * choice field filled from its options; the security-feature instruction; rejected OCR results;
 * and a manual capture sent for segmentation. Session data goes through the IDnowSessionStore and
 * CustomerConfig singletons, so some tests set them before the activity is built.
 */
package de.valvidex.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.ai.websocket.OcrConfirmationRequest;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.additionalDocument.AddDocumentImageCaptureRequest;
import de.valvidex.ai.websocket.additionalDocument.SaveDocumentDataRequest;
import de.valvidex.ai.websocket.additionalDocument.UserInputField;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.ui.main.CountryListFragment2;
import de.valvidex.core.ui.main.DocumentCaptureFragment;
import de.valvidex.core.ui.main.DocumentCaptureFragment2;
import de.valvidex.core.ui.main.OcrResultFragment;
import de.valvidex.core.ui.main.UserInputFragment;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.render.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The document screens around the capture: additional document, manual capture, OCR results, user input (text and choice fields). */
@RunWith(RobolectricTestRunner.class)
public class DocumentScreensTest extends ScreenHarness {

    @Test
    public void additionalDocumentIsPhotographedConfirmedAndCompletedByTheUser() throws Exception {
        // The doctype and fields parameters on the second line set what the later screens show:
        // the chooser title, the input header and a single street row. After confirmation the
        // script offers two next states, and this test goes on to the data input.
        IDnowActivity activity = ident(false,
                "START START -> START_DOCUMENT_COMPONENT",
                "START_DOCUMENT_COMPONENT START_DOCUMENT_COMPONENT -> SHOW_DOCUMENT_INSTRUCTION doctype=utilityBill fields=street:idnow.platform.street",
                "SHOW_DOCUMENT_INSTRUCTION SHOW_DOCUMENT_INSTRUCTION -> ADDITIONAL_DOCUMENT_IMAGE_CAPTURE",
                "ADDITIONAL_DOCUMENT_IMAGE_CAPTURE ADDITIONAL_DOCUMENT_IMAGE_CAPTURE -> DOCUMENT_IMAGE_CONFIRMATION",
                "DOCUMENT_IMAGE_CONFIRMATION DOCUMENT_IMAGE_CONFIRMATION -> SUBMIT_DOCUMENT_DATA_INPUT | ADDITIONAL_DOCUMENT_IMAGE_CAPTURE",
                "SUBMIT_DOCUMENT_DATA_INPUT SUBMIT_DOCUMENT_DATA_INPUT -> FINISH_DOCUMENT_COMPONENT");

        // the chooser: take a photo rather than upload a file
        DocumentCaptureFragment2 chooser = screen(activity, DocumentCaptureFragment2.class);
        // The title comes from the utilityBill document type in the script, not from a fixed
        // layout text.
        assertEquals("Proof of address", ((TextView) chooser.getView().findViewById(R.id.chooser_title)).getText().toString());
        // Choosing the photo path sends the instruction step, after which the session moves on to
        // the capture state.
        click(chooser.getView(), R.id.chooser_btn_take_photo);
        awaitRequest("SHOW_DOCUMENT_INSTRUCTION SHOW_DOCUMENT_INSTRUCTION");

        // The capture, chooser and confirmation steps all use DocumentCaptureFragment2, so a
        // fragment lookup alone cannot tell whether the capture state has been reached; the
        // session state is awaited instead.
        await(() -> activity.currentState == SessionState.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE);
        // The fragment is looked up again at each step rather than reusing the chooser reference,
        // because the shown instance may have been replaced.
        click(screen(activity, DocumentCaptureFragment2.class).getView(), R.id.manual_capture);
        awaitRequest("ADDITIONAL_DOCUMENT_IMAGE_CAPTURE ADDITIONAL_DOCUMENT_IMAGE_CAPTURE");
        // The manual capture leaves the photo in the store's defaultImage.
        assertNotNull(IDnowSessionStore.getInstance().defaultImage);

        // Continue exists only on the confirmation step, so the test waits for that state before
        // clicking it.
        await(() -> activity.currentState == SessionState.DOCUMENT_IMAGE_CONFIRMATION);
        click(screen(activity, DocumentCaptureFragment2.class).getView(), R.id.button_continue);
        awaitRequest("DOCUMENT_IMAGE_CONFIRMATION DOCUMENT_IMAGE_CONFIRMATION");

        UserInputFragment input = screen(activity, UserInputFragment.class);
        // the header is the text of the document type's key
        assertEquals("Your address on the bill", ((TextView) input.getView().findViewById(R.id.address_title)).getText().toString());
        // The rows come from the fields parameter of the script, which names one street field.
        RecyclerView rows = input.getView().findViewById(R.id.address_list_info);
        // RecyclerView lays out its rows after the fragment appears, so the lambda yields null
        // until the first row exists and await keeps polling until then.
        EditText street = await(() -> rows.getChildCount() > 0 ? (EditText) rows.getChildAt(0).findViewById(R.id.address_item_input) : null);
        street.setText("Heidestr. 17");
        click(input.getView(), R.id.btn_continue);
        // Continue submits the user's input as a SaveDocumentDataRequest.
        awaitRequest("SUBMIT_DOCUMENT_DATA_INPUT SUBMIT_DOCUMENT_DATA_INPUT");
        SaveDocumentDataRequest sent = sent(SaveDocumentDataRequest.class);
        // The typed text must arrive unchanged as the first input of the request.
        assertEquals("Heidestr. 17", sent.getData().getInputs().get(0).getValue());
    }

    @Test
    public void additionalDocumentFileIsPickedAndSentInsteadOfAPhoto() throws Exception {
        IDnowActivity activity = ident(false,
                "START START -> SHOW_DOCUMENT_INSTRUCTION",
                "SHOW_DOCUMENT_INSTRUCTION SHOW_DOCUMENT_INSTRUCTION -> ADDITIONAL_DOCUMENT_IMAGE_CAPTURE",
                "ADDITIONAL_DOCUMENT_IMAGE_CAPTURE ADDITIONAL_DOCUMENT_IMAGE_CAPTURE -> DOCUMENT_IMAGE_CONFIRMATION");
        // The read permission and the registered stream let the app open the picked content URI.
        // The stream holds a real 60 by 40 PNG, so the data it reads decodes as an image.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri file = Uri.parse("content://files.example/bill.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(file, new ByteArrayInputStream(png.toByteArray()));

        // Upload starts a picker for a result instead of the camera capture.
        click(screen(activity, DocumentCaptureFragment2.class).getView(), R.id.chooser_btn_upload);
        // The test takes the picker intent and answers it itself with RESULT_OK and the file URI
        // as data, as a user choosing the file would.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        awaitRequest("SHOW_DOCUMENT_INSTRUCTION SHOW_DOCUMENT_INSTRUCTION");
        // A single pick drives both the instruction request and the capture request, with no photo
        // taken.
        awaitRequest("ADDITIONAL_DOCUMENT_IMAGE_CAPTURE ADDITIONAL_DOCUMENT_IMAGE_CAPTURE");
        AddDocumentImageCaptureRequest sent = sent(AddDocumentImageCaptureRequest.class);
        // The check is only that the sent bytes decode to a bitmap, so it passes whether the app
        // sends the file's bytes or re-encodes them.
        assertNotNull(BitmapFactory.decodeByteArray(sent.getData().getImage(), 0, sent.getData().getImage().length));
    }

    @Test
    public void choiceFieldIsFilledFromItsOptionList() throws Exception {
        // One required field with two options is put in the store before the activity is built, so
        // the input screen builds its single row from it. Each option pairs a shown label with a
        // value: Austria with AT and Germany with DE.
        IDnowSessionStore.getInstance().userInputFields = Collections.singletonList(new UserInputField("country",
                "idnow.platform.country", true, Arrays.asList(new UserInputField.Option("Austria", "AT"),
                new UserInputField.Option("Germany", "DE"))));
        IDnowActivity activity = ident(false,
                "START START -> SUBMIT_DOCUMENT_DATA_INPUT",
                "SUBMIT_DOCUMENT_DATA_INPUT SUBMIT_DOCUMENT_DATA_INPUT -> FINISH_DOCUMENT_COMPONENT");

        UserInputFragment input = screen(activity, UserInputFragment.class);
        RecyclerView rows = input.getView().findViewById(R.id.address_list_info);
        // Tapping the row opens the option list screen instead of a text input.
        await(() -> rows.getChildAt(0)).performClick();
        CountryListFragment2 options = screen(activity, CountryListFragment2.class);
        RecyclerView list = options.getView().findViewById(R.id.list_country);
        // The list must hold exactly the two options before index 1 is tapped.
        await(() -> list.getChildCount() == 2 ? list.getChildAt(1) : null).performClick();  // Germany

        // The row shows the label ("Germany"), while the request carries the value ("DE").
        await(() -> "Germany".contentEquals(((TextView) rows.getChildAt(0).findViewById(R.id.address_item_field)).getText()));
        click(input.getView(), R.id.btn_continue);
        awaitRequest("SUBMIT_DOCUMENT_DATA_INPUT SUBMIT_DOCUMENT_DATA_INPUT");
        assertEquals("DE", sent(SaveDocumentDataRequest.class).getData().getInputs().get(0).getValue());
    }

    @Test
    public void securityFeatureInstructionLeadsToItsCapture() throws Exception {
        IDnowActivity activity = ident(false, "START START -> SHOW_FRONT_SECURITY_INSTRUCTION",
                "SHOW_FRONT_SECURITY_INSTRUCTION SHOW_SECURITY_FEATURE_INSTRUCTION -> FRONT_SECURITY_FEATURE");
        // The same DocumentCaptureFragment first shows the instruction with a continue button.
        click(screen(activity, DocumentCaptureFragment.class).getView(), R.id.button_continue);
        awaitRequest("SHOW_INSTRUCTION SHOW_FRONT_SECURITY_INSTRUCTION");
        await(() -> activity.currentState == SessionState.FRONT_SECURITY_FEATURE);
        // the capture step of the same screen: its progress runs, the continue button is gone
        View capture = screen(activity, DocumentCaptureFragment.class).getView();
        // The capture step may show either the progress bar or the loading image, so either one
        // counts.
        await(() -> capture.findViewById(R.id.progressbar).isShown() || capture.findViewById(R.id.image_loading).isShown());
        assertFalse(capture.findViewById(R.id.button_continue).isShown());
    }

    @Test
    public void rejectedOcrResultsGoBackToTheCapture() throws Exception {
        // The confirmation step lists two next states. Rejecting leads to FRONT_OCR, the second
        // one.
        IDnowActivity activity = ident(false, "START START -> OCR_CONFIRMATION",
                "OCR_CONFIRMATION OCR_CONFIRMATION -> SHOW_LIVENESS_INSTRUCTION | FRONT_OCR");
        click(screen(activity, OcrResultFragment.class).getView(), R.id.ocr_id_cancel);
        awaitRequest("OCR_CONFIRMATION OCR_CONFIRMATION");
        // Cancelling the OCR results sends a confirmation request with confirmed set to false,
        // rather than ending the ident.
        assertFalse(sent(OcrConfirmationRequest.class).getData().isConfirmed());
        await(() -> activity.currentState == SessionState.FRONT_OCR);
        // This only checks that the capture screen shows again.
        screen(activity, DocumentCaptureFragment.class);
    }

    @Test
    public void manualCaptureShowsThePictureAndSendsItForSegmentation() throws Exception {
        // Calling bootstrap and then building the activity by hand leaves room to set the
        // CustomerConfig flags before the activity starts.
        bootstrap("START START -> FRONT_SEGMENTATION",
                "FRONT_SEGMENTATION SEGMENTATION -> FRONT_CLASSIFICATION corners=auto");
        CustomerConfig.getInstance().skipIntro = true;
        CustomerConfig.getInstance().nfcEnabled = false;
        // The controller is stored in the harness field so that the harness works on this
        // activity.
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
        // The manual capture stores the picture in frontImage before the user confirms it.
        assertNotNull(IDnowSessionStore.getInstance().frontImage);
        click(preview, R.id.button_continue);
        // Continue on the preview sends the segmentation request.
        awaitRequest("SEGMENTATION FRONT_SEGMENTATION");
    }
}
