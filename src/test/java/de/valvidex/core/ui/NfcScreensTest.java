/*
 * Drives the NFC landing screen under Robolectric through a scripted Emirates NFC component. The
 * landing's first continue starts the component. Its second continue launches the Emirates NFC
 * activity for a result. The returned result makes the landing send the XML read into the
 * EidToolkit singleton as the data-process request, after which the script finishes the session.
 */
package de.valvidex.core.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.emiratesnfc.EmiratesNfcDataProcessRequest;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.ui.emirates.IDnowEmiratesNfcActivity;
import de.valvidex.core.ui.main.NfcLandingFragment;
import de.valvidex.core.util.EidToolkit;
import de.valvidex.render.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The NFC landing, with the Emirates card read on its own screen. (The bank transfer screens: BankTransferTest.) */
@RunWith(RobolectricTestRunner.class)
public class NfcScreensTest extends ScreenHarness {

    @Test
    public void nfcLandingStartsTheComponentThenReadsTheCardAndSendsItsData() throws Exception {
        // The script runs start component, data process, then processing data, with one user tap
        // for each of the first two.
        IDnowActivity activity = ident(false,
                "START START -> START_EMIRATES_NFC_COMPONENT",
                "START_EMIRATES_NFC_COMPONENT START_EMIRATES_NFC_COMPONENT -> EMIRATES_NFC_DATA_PROCESS",
                "EMIRATES_NFC_DATA_PROCESS EMIRATES_NFC_DATA_PROCESS -> PROCESSING_DATA");

        click(screen(activity, NfcLandingFragment.class).getView(), R.id.button_continue);
        awaitRequest("START_EMIRATES_NFC_COMPONENT START_EMIRATES_NFC_COMPONENT");
        await(() -> activity.currentState == SessionState.EMIRATES_NFC_DATA_PROCESS);
        // The card number is the value the scripted server returns for the component.
        assertEquals("test", IDnowSessionStore.getInstance().emiratesCardNumber);  // the card number the server named
        click(screen(activity, NfcLandingFragment.class).getView(), R.id.button_continue);
        // The second continue launches the Emirates NFC activity for a result rather than reading
        // on this screen.
        ShadowActivity.IntentForResult reading = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IDnowEmiratesNfcActivity.class.getName(), reading.intent.getComponent().getClassName());

        // The XML result is set before the result arrives, because the landing reads it from
        // EidToolkit when handling the result.
        EidToolkit.getInstance().xmlResult = "<PublicData/>";
        // RESULT_OK with no data intent is enough, since the read data comes from EidToolkit, not
        // from the intent.
        shadowOf(activity).receiveResult(reading.intent, Activity.RESULT_OK, null);
        awaitRequest("EMIRATES_NFC_DATA_PROCESS EMIRATES_NFC_DATA_PROCESS");
        EmiratesNfcDataProcessRequest sent = sent(EmiratesNfcDataProcessRequest.class);
        // The sent NFC data is the toolkit's XML, unchanged.
        assertEquals("<PublicData/>", sent.getData().getNfcData());
        // After processing, the session ends with the FINISH request.
        awaitRequest("FINISH null");
    }
}
