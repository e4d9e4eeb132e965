package de.valvidex.core.ui;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.ui.main.ConsentFragment;
import de.valvidex.core.ui.main.EnterOtpFragment;
import de.valvidex.core.ui.main.PhoneConfirmFragment;
import de.valvidex.core.ui.main.SignCodeFragment;
import de.valvidex.render.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The e-signing screens (phone number, consent, sign code) and the OTP entry, each answering the session. */
@RunWith(RobolectricTestRunner.class)
public class SigningScreensTest extends ScreenHarness {

    @Test
    public void phoneConsentSignCodeAndOtpEachReachTheSession() throws Exception {
        IDnowActivity activity = ident(false,
                "START START -> ESIGNING_INPUT_MOBILE_NUMBER",
                "ESIGNING_INPUT_MOBILE_NUMBER ESIGNING_INPUT_MOBILE_NUMBER -> ESIGNING_GET_APPROVAL_PHRASES",
                "ESIGNING_GET_APPROVAL_PHRASES ESIGNING_GET_APPROVAL_PHRASES -> ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS",
                "ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS -> ESIGNING_ENTER_OTP",
                "ESIGNING_ENTER_OTP ESIGNING_ENTER_OTP -> ENTER_OTP otp=123456",
                "ENTER_OTP ENTER_OTP -> PROCESSING_DATA otp=654321");
        IDnowSessionStore.getInstance().signingFlow = "CONTRACT";
        IDnowSessionStore.getInstance().firstApprovalPhrase = null;

        // the number comes from the ident's data: +49 and the rest
        PhoneConfirmFragment phone = screen(activity, PhoneConfirmFragment.class);
        assertEquals("+49", ((TextView) phone.getView().findViewById(R.id.phone_prefix)).getText().toString());
        assertEquals("15100000001", ((EditText) phone.getView().findViewById(R.id.phone_number)).getText().toString());
        click(phone.getView(), R.id.button_confirm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitRequest("ESIGNING_INPUT_MOBILE_NUMBER ESIGNING_INPUT_MOBILE_NUMBER");
        awaitRequest("ESIGNING_GET_APPROVAL_PHRASES ESIGNING_GET_APPROVAL_PHRASES");

        ConsentFragment consent = screen(activity, ConsentFragment.class);
        // the consent comes once the contract is saved and its link stands in the first phrase
        assertEquals("gtu privacy signatureContract", ((TextView) consent.getView().findViewById(R.id.first_text)).getText().toString());
        consent.getView().findViewById(R.id.first_checkbox).performClick();
        consent.getView().findViewById(R.id.second_checkbox).performClick();
        click(consent.getView(), R.id.button_continue);
        awaitRequest("ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS");

        SignCodeFragment sign = screen(activity, SignCodeFragment.class);
        ((EditText) sign.getView().findViewById(R.id.code)).setText("123456");
        click(sign.getView(), R.id.button_sign);
        awaitRequest("ESIGNING_ENTER_OTP ESIGNING_ENTER_OTP");

        EnterOtpFragment otp = screen(activity, EnterOtpFragment.class);
        ((EditText) otp.getView().findViewById(R.id.code)).setText("654321");
        click(otp.getView(), R.id.button_submit);
        awaitRequest("ENTER_OTP ENTER_OTP");
        // the right code moves on to the finish step after the success mark
        awaitRequest("FINISH null");
    }
}
