/*
 * Exercises the Emirates ID card screens under Robolectric. The NFC activity is opened with NFC
 * switched off and shows the prompt that sends the user to the settings. Once NFC is on it starts
 * reading and shows an error popup for a failed read, and closing it runs the abort, reason and
 * aborted screens until the cancel reason reaches the harness's rest recorder. Other tests check
 * that an abort popup rebuilt after a rotation still answers, and that the card input activity
 * shows the stored card data and writes edited data back into the IDnowSessionStore singleton.
 */
package de.valvidex.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.ui.emirates.EmiratesReadingFragment;
import de.valvidex.core.ui.emirates.IDnowEmiratesCardInputActivity;
import de.valvidex.core.ui.emirates.IDnowEmiratesNfcActivity;
import de.valvidex.core.ui.main.AbortPopupFragment;
import de.valvidex.core.ui.main.CancelFeedbackFragment;
import de.valvidex.core.ui.main.IdentAbortedFragment;
import de.valvidex.core.ui.main.NfcPromptFragment;
import de.valvidex.render.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The Emirates ID card screens: NFC reading (instruction, NFC prompt, reading, error, quit) and the card data input. */
@RunWith(RobolectricTestRunner.class)
public class EmiratesScreensTest extends ScreenHarness {

    @Test
    public void nfcScreenAsksForNfcThenReadsAndReportsAFailedReadAndQuitCancels() throws Exception {
        // Both the NFC hardware and the package feature are declared, so the activity treats the
        // device as NFC-capable and offers reading.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        IDnowEmiratesNfcActivity nfc = open(IDnowEmiratesNfcActivity.class);
        assertEquals("Place your phone against your identity document",
                ((TextView) nfc.findViewById(R.id.instruction_title)).getText().toString());

        // NFC is off: the prompt sends the user to the settings
        nfc.findViewById(R.id.button_start_reading).performClick();
        click(screen(nfc, NfcPromptFragment.class).getView(), R.id.yes_button);
        // The adapter starts disabled. Enabling it and then pausing and resuming the activity
        // stands for returning from the settings with NFC on.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(nfc);
        shadowOf(adapter).setEnabled(true);
        controller.pause().resume();

        // back with NFC on, reading starts by itself; without the Emirates toolkit it fails
        await(() -> nfc.getSupportFragmentManager().findFragmentByTag("a") instanceof EmiratesReadingFragment);
        // Reading only starts once the adapter is in reader mode, so a tag dispatched earlier
        // would not reach the activity.
        await(() -> shadowOf(adapter).isInReaderMode());
        shadowOf(adapter).dispatchTagDiscovered(ShadowNfcAdapter.createMockTag());
        // The error popup is found by its "ad" tag; its view is awaited separately because the
        // fragment can be attached before its view is created.
        Fragment error = await(() -> nfc.getSupportFragmentManager().findFragmentByTag("ad"));
        View popup = await(error::getView);
        assertEquals("NFC library is missing", ((TextView) popup.findViewById(R.id.message_body_view)).getText().toString());
        click(popup, R.id.ok_button);
        // The OK button dismisses the popup, which then disappears from the fragment manager.
        await(() -> nfc.getSupportFragmentManager().findFragmentByTag("ad") == null);

        nfc.findViewById(R.id.idnow_close_button).performClick();
        click(screen(nfc, AbortPopupFragment.class).getView(), R.id.cancel_ident_button);
        CancelFeedbackFragment reasons = screen(nfc, CancelFeedbackFragment.class);
        // The reason is chosen by calling onReasonSelected directly, with an empty second
        // argument, instead of tapping the reason list.
        reasons.onReasonSelected("USER_CANCELLATION_DOCUMENT_NOT_AVAILABLE", "");
        click(reasons.getView(), R.id.cancel_button);
        screen(nfc, IdentAbortedFragment.class);
        await(() -> !rest.cancelReasons.isEmpty());
        // The chosen reason is the first one recorded by the harness's rest recorder.
        assertEquals("USER_CANCELLATION_DOCUMENT_NOT_AVAILABLE", rest.cancelReasons.get(0));
    }

    @Test
    public void anAbortPopupRestoredAfterARotationStillAnswers() throws Exception {
        IDnowEmiratesNfcActivity nfc = open(IDnowEmiratesNfcActivity.class);
        nfc.findViewById(R.id.idnow_close_button).performClick();
        screen(nfc, AbortPopupFragment.class);
        // recreate rebuilds the activity and restores the popup. The test then makes sure that the
        // restored popup still works with the new activity instance.
        controller.recreate();
        IDnowEmiratesNfcActivity restored = (IDnowEmiratesNfcActivity) controller.get();
        click(screen(restored, AbortPopupFragment.class).getView(), R.id.continue_ident_button);
        // Continuing the ident removes the popup, so findFragment returns null.
        await(() -> AbortPopupFragment.findFragment(restored) == null);
    }

    @Test
    public void cardInputShowsAndStoresTheCardData() throws Exception {
        IDnowSessionStore store = IDnowSessionStore.getInstance();
        store.setEmiratesCardNumber("784-1982-1234567-1");
        // Birth date is stored as yymmdd: "820607" means 1982-06-07 and is shown below as
        // 07/06/1982.
        store.setEmiratesBirthDate("820607");
        IDnowEmiratesCardInputActivity input = Robolectric.buildActivity(IDnowEmiratesCardInputActivity.class).setup().get();
        // The activity reads the stored card data when it is created.
        assertEquals("07/06/1982", ((EditText) input.findViewById(R.id.input_date_of_birth)).getText().toString());

        ((EditText) input.findViewById(R.id.input_card_no)).setText("784-1990-7654321-2");
        ((EditText) input.findViewById(R.id.input_expiration_date)).setText("03/08/2030");
        // Save converts the entered dates back: "03/08/2030" is stored as expiry "300803", in the
        // same yymmdd form as the birth date.
        input.findViewById(R.id.btn_save).performClick();
        assertEquals("784-1990-7654321-2", store.emiratesCardNumber);
        assertEquals("300803", store.emiratesExpiryDate);
        // Saving also finishes the input activity.
        assertTrue(input.isFinishing());
    }
}
