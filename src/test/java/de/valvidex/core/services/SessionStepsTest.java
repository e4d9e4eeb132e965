/*
 * Runs every server command step of an ident session against a scripted session server and checks
 * both directions: the request the app sends for each state, and the answer it takes back. The
 * first test lists the steps and turns them into a chain of script lines. It seeds the session
 * store, then sends each state through the orchestrator in order, waiting for that state's event
 * before sending the next. The script only answers in that order. The second test shortens the OCR
 * tracking timeout and checks that an OCR step fed only the harness's grey frames reports tracking
 * as not confirmed.
 */
package de.valvidex.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.TrackingConfirmationRequest;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.Message;
import de.valvidex.ai.websocket.otpauth.OtpAuthOperation;
import de.valvidex.core.dto.DocumentStartData;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.IndexedFlagStartData;
import de.valvidex.core.dto.OtpAuthStartData;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.dto.StateChangeStartData;
import de.valvidex.core.dto.TextStartData;
import de.valvidex.core.dto.ToggleStartData;
import de.valvidex.core.dto.UserInputStartData;
import de.valvidex.core.dto.ValidationStartData;
import de.valvidex.core.processing.IDnowFakeTracker;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each server command's step: what it sends for its state, and that it takes the answer. */
@RunWith(RobolectricTestRunner.class)
public class SessionStepsTest extends SessionHarness {

    /**
     * Each entry is {start data, command the server answers with, command the app is expected to
     * send, script keys for that answer}. The loops below read it back by index, so the order of
     * the four fields matters.
     */
    private final List<Object[]> steps = new ArrayList<>();

    /** data's state is answered with a `answer` response; request is the command sent, if other. */
    private void step(StartStateData<?> data, Command answer, Command request, String keys) {
        // A null request means the app sends the same command it is answered with. Only the two
        // instruction steps that are answered with their own command but sent as SHOW_INSTRUCTION
        // pass one.
        steps.add(new Object[] {data, answer, request != null ? request : answer, keys});
    }

    /**
     * Start data for a state that carries no payload.
     */
    private static StartStateData<?> state(SessionState state) {
        return new StartStateData<>(state, null);
    }

    @Test
    public void everyStepSendsItsCommandAndTakesTheAnswer() throws Exception {
        // The order of these calls is the session's order: each script line links a step to the
        // next one, and the run sends the steps in this same order.
        step(state(SessionState.FRONT_SEGMENTATION), Command.SEGMENTATION, null, "");
        step(state(SessionState.FRONT_CLASSIFICATION), Command.CLASSIFICATION, null, "class=DE,IDCARD,2010,true,true:0.4 options=Germany:DE:IDCARD");
        step(new DocumentStartData(SessionState.FRONT_MANUAL_CLASSIFICATION, "DE", DocumentType.IDCARD), Command.MANUAL_CLASSIFICATION, null, "");
        step(new StateChangeStartData(SessionState.FRONT_TRACKING_CONFIRMATION, SessionState.FRONT_SEGMENTATION), Command.TRACKING_CONFIRMATION, null, "");
        step(state(SessionState.FRONT_DOCUMENT_IMAGE_CAPTURE), Command.DOCUMENT_IMAGE_CAPTURE, null, "");
        step(state(SessionState.SHOW_FRONT_OCR_INSTRUCTION), Command.SHOW_INSTRUCTION, null, "");
        step(state(SessionState.FRONT_OCR), Command.OCR, null, "ocr=lastname:MUSTERMANN");
        step(new ToggleStartData(SessionState.OCR_CONFIRMATION, true), Command.OCR_CONFIRMATION, null, "");
        step(state(SessionState.SHOW_FRONT_SECURITY_INSTRUCTION), Command.SHOW_SECURITY_FEATURE_INSTRUCTION, Command.SHOW_INSTRUCTION, "");
        step(state(SessionState.FRONT_SECURITY_FEATURE), Command.SECURITY_FEATURE, null, "");
        step(state(SessionState.SHOW_LIVENESS_INSTRUCTION), Command.SHOW_INSTRUCTION, null, "");
        step(new ValidationStartData(SessionState.FACE_FRONTAL_IMAGE_VERIFICATION, false), Command.FRONTAL_IMAGE_VERIFICATION, null, "");
        step(state(SessionState.FACE_LIVENESS), Command.LIVE_DETECTION, null, "");
        step(state(SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION), Command.LOOKLEFT_IMAGE_VERIFICATION, null, "");
        step(state(SessionState.FACE_LOOKRIGHT_IMAGE_VERIFICATION), Command.LOOKRIGHT_IMAGE_VERIFICATION, null, "");
        step(state(SessionState.SHOW_FACE_COMPARISON_INSTRUCTION), Command.SHOW_INSTRUCTION, null, "");
        step(state(SessionState.FACE_COMPARISON), Command.COMPARISON, null, "");
        step(state(SessionState.SHOW_FACETEC_INSTRUCTION), Command.SHOW_FACETEC_INSTRUCTION, Command.SHOW_INSTRUCTION, "");
        step(state(SessionState.FACETEC_LIVENESS), Command.FACETEC_LIVENESS, null, "");
        step(state(SessionState.START_DOCUMENT_COMPONENT), Command.START_DOCUMENT_COMPONENT, null, "doctype=driversLicense fields=street:idnow.street");
        step(state(SessionState.SHOW_DOCUMENT_INSTRUCTION), Command.SHOW_DOCUMENT_INSTRUCTION, null, "");
        step(state(SessionState.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE), Command.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE, null, "");
        step(new IndexedFlagStartData(SessionState.DOCUMENT_IMAGE_CONFIRMATION, 0, true), Command.DOCUMENT_IMAGE_CONFIRMATION, null, "");
        step(new UserInputStartData(SessionState.SUBMIT_DOCUMENT_DATA_INPUT,
                Collections.singletonList(new UserInputResult("street", "Heidestr. 17"))), Command.SUBMIT_DOCUMENT_DATA_INPUT, null, "");
        step(state(SessionState.FINISH_DOCUMENT_COMPONENT), Command.FINISH_DOCUMENT_COMPONENT, null, "");
        step(state(SessionState.START_NFC_COMPONENT), Command.START_NFC_COMPONENT, null, "");
        step(state(SessionState.NFC_MRZ_SCANNING), Command.NFC_MRZ_SCANNING, null, "");
        step(state(SessionState.DOCUMENT_SUPPORTS_NFC), Command.DOCUMENT_SUPPORTS_NFC, null, "");
        step(state(SessionState.GENERATE_OAUTH_TOKEN), Command.GENERATE_OAUTH_TOKEN, null, "");
        step(state(SessionState.NFC_DATA_VERIFICATION), Command.NFC_DATA_VERIFICATION, null, "");
        step(state(SessionState.START_EMIRATES_NFC_COMPONENT), Command.START_EMIRATES_NFC_COMPONENT, null, "");
        step(new TextStartData(SessionState.EMIRATES_NFC_DATA_PROCESS, "<card/>"), Command.EMIRATES_NFC_DATA_PROCESS, null, "");
        step(state(SessionState.BANKTRANSFER_START), Command.BANKTRANSFER_START, null, "");
        step(state(SessionState.BANKTRANSFER_END), Command.BANKTRANSFER_END, null, "");
        step(state(SessionState.ESIGNING_INPUT_MOBILE_NUMBER), Command.ESIGNING_INPUT_MOBILE_NUMBER, null, "");
        step(state(SessionState.ESIGNING_GET_APPROVAL_PHRASES), Command.ESIGNING_GET_APPROVAL_PHRASES, null, "");
        step(state(SessionState.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS), Command.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS, null, "");
        step(state(SessionState.ESIGNING_ENTER_OTP), Command.ESIGNING_ENTER_OTP, null, "otp=123456");
        step(state(SessionState.ESIGNING_SIGNING_SUBMITTED), Command.ESIGNING_SIGNING_SUBMITTED, null, "");
        step(new OtpAuthStartData(SessionState.ENTER_OTP, OtpAuthOperation.OTP_CONFIRM, "123456"), Command.ENTER_OTP, null, "otp=123456");
        step(state(SessionState.PROCESSING_DATA), Command.FINISH, null, "feedback=idnow.platform.feedback:1");

        // Each line has the form "<state> <answer> -> <next state> <keys>", and a step's keys go
        // on the line that answers it. Traced: the first pass adds "START START ->
        // FRONT_SEGMENTATION " and the third adds "FRONT_CLASSIFICATION CLASSIFICATION ->
        // FRONT_MANUAL_CLASSIFICATION class=DE,IDCARD,...".
        List<String> script = new ArrayList<>();
        String step = "START START";
        String keys = "";
        for (Object[] s : steps) {
            SessionState state = ((StartStateData<?>) s[0]).state;
            script.add(step + " -> " + state + " " + keys);
            step = state + " " + s[1];
            keys = (String) s[3];
        }
        // Closes the chain: the last step, PROCESSING_DATA answered with FINISH, leads to NONE and
        // carries the feedback key.
        script.add(step + " -> NONE " + keys);
        // The store is filled before the session opens, so the steps that read it find values
        // there; the sign code equals the otp=123456 keys of the two OTP lines.
        IDnowSessionStore store = IDnowSessionStore.getInstance();
        store.missingFields = new String[] {Base64.getEncoder().encodeToString(new byte[] {1, 2, 3})};
        store.defaultImage = new byte[] {(byte) 0xff, (byte) 0xd8, 0, 0};
        store.signCode = "123456";
        store.recordingEnabled = true;
        open(script.toArray(new String[0]));
        // START's answer is taken off the queue first. awaitEvent matches by state, so each pass
        // of the loop below then picks up only its own step's event.
        awaitEvent(SessionState.START);
        for (Object[] s : steps) {
            StartStateData<?> data = (StartStateData<?>) s[0];
            // The document type is changed just before the FACETEC_LIVENESS step and stays set for
            // all later steps.
            if (data.state == SessionState.FACETEC_LIVENESS) {
                store.documentType = "facetec-session";
            } else if (data.state == SessionState.PROCESSING_DATA) {
                // the feedback step sends nothing; the server pushes its messages
                orchestrator.sendMessage(state(SessionState.NONE));
            }
            // sendMessage returns without waiting. awaitEvent then idles the main looper and feeds
            // grey frames until this state's event is queued, failing after 600 passes of about 10
            // ms each.
            orchestrator.sendMessage(data);
            ResponseEvent<?> event = awaitEvent(data.state);
            // The answer command must be the script's one for this step, and the server must have
            // logged "<sent command> <state>", e.g. "OCR FRONT_OCR". For FINISH the state part is
            // the string null, giving "FINISH null".
            assertEquals(data.state + " answered", s[1], event.response.getCommand());
            assertTrue(data.state + " sent " + s[2] + ", server got " + server.received,
                    received(s[2] + " " + (s[2] == Command.FINISH ? null : data.state)));
        }
        // The feedback pushed after FINISH arrives as an event for NONE, and its first message key
        // is the one from the last script line's feedback key.
        ResponseEvent<?> feedback = awaitEvent(SessionState.NONE);
        assertEquals("idnow.platform.feedback", ((Message) feedback.response.getFeedbackMessages().get(0)).getKey());
        // open set RenderFlags.useFakeTracker, so the orchestrator's tracker must be the fake one.
        assertTrue(orchestrator.tracker instanceof IDnowFakeTracker);
        assertNotNull(store.userInputFields);
    }

    @Test
    public void ocrWithoutTrackedDocumentReportsTrackingLost() throws Exception {
        // timeoutMs is static and shared with other tests. The old value is kept here and restored
        // in finally, even when an assertion fails. At 100 ms the tracking gives up well within
        // await's window.
        int timeout = OcrTracker.timeoutMs;
        OcrTracker.timeoutMs = 100;
        try {
            // Script: START leads to FRONT_OCR, and a TRACKING_CONFIRMATION sent from FRONT_OCR is
            // answered by going back to FRONT_SEGMENTATION.
            open("START START -> FRONT_OCR", "FRONT_OCR TRACKING_CONFIRMATION -> FRONT_SEGMENTATION");
            awaitEvent(SessionState.START);
            orchestrator.sendMessage(state(SessionState.FRONT_OCR));
            // The grey frames fed by await show no document, so the OCR step is expected to send
            // TRACKING_CONFIRMATION for FRONT_OCR once the timeout runs out.
            await(() -> received("TRACKING_CONFIRMATION FRONT_OCR"));
            // Index 1 is the second request the server recorded, and its confirmed flag must be
            // false.
            assertFalse(((TrackingConfirmationRequest) server.requests.get(1)).getData().isConfirmed());
        } finally {
            OcrTracker.timeoutMs = timeout;
        }
    }
}
