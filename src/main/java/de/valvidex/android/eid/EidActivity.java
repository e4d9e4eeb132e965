package de.valvidex.android.eid;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import de.zalvenex.library.api.Can;
import de.zalvenex.library.api.CheckFailedReason;
import de.zalvenex.library.api.RequiredData;
import de.zalvenex.library.api.SecretWrong;
import de.zalvenex.library.api.ZalvenexAuthenticationLibrary;
import de.zalvenex.library.api.ZalvenexAuthenticationLibraryConfig;
import de.zalvenex.library.api.authentication.Authentication;
import de.zalvenex.library.api.authentication.AuthenticationCallback;
import de.zalvenex.library.api.authentication.Pin;
import de.zalvenex.library.api.authentication.PinTerminationReason;
import de.zalvenex.library.api.authentication.StartCallback;
import de.zalvenex.library.api.authentication.StartTerminationReason;
import de.zalvenex.library.api.authentication.document.DocumentBuilder;

/**
 * The eID ident of eIDSdk on the eID library: starts the session with the product's token, asks
 * for the six-digit PIN (with the CAN when the card wants it) and reads the card. Ends with 2 on
 * success, 1 when the library ends the process or wants what this SDK does not ask for (additional
 * data, document images), 3 when the user cancels.
 */
public class EidActivity extends Activity implements StartCallback, AuthenticationCallback {

    private static final String LOGTAG = "EID_SDK";
    private Authentication authentication;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        status.setId(R.id.eid_status);
        status.setPadding(48, 48, 48, 48);
        setContentView(status);
        status.setText(R.string.eid_status_connecting);
        try {
            authentication = ZalvenexAuthenticationLibrary.INSTANCE.authenticate(ZalvenexAuthenticationLibraryConfig.Companion
                    .newInstance(new URL(eIDSdk.libraryEndpoint()), eIDSdk.certificateHashes(), this));
        } catch (MalformedURLException e) {
            de.valvidex.android.eid.util.Util_Log.e(LOGTAG, "eID endpoint", e);
            end(1);
            return;
        }
        authentication.start(eIDSdk.transactionToken(), this);
    }

    private void askPin(final String message, final boolean withCan) {
        LinearLayout fields = new LinearLayout(this);
        fields.setOrientation(LinearLayout.VERTICAL);
        final EditText can = secretField(R.id.eid_can, R.string.eid_can_hint);
        final EditText pin = secretField(R.id.eid_pin, R.string.eid_pin_hint);
        if (withCan) {
            fields.addView(can);
        }
        fields.addView(pin);
        new AlertDialog.Builder(this)
                .setTitle(R.string.eid_pin_title)
                .setMessage(message)
                .setView(fields)
                .setCancelable(false)
                .setPositiveButton(R.string.eid_pin_ok, (dialog, which) -> {
                    try {
                        Pin enteredPin = new Pin(digits(pin));
                        if (withCan) {
                            authentication.setCan(new Can(digits(can)));
                        }
                        status.setText(R.string.eid_status_hold_card);
                        authentication.pinAuthentication(enteredPin, this);
                    } catch (RuntimeException e) {
                        askPin(getString(R.string.eid_pin_format), withCan);
                    }
                })
                .setNegativeButton(R.string.eid_pin_cancel, (dialog, which) -> cancel())
                .show();
    }

    private EditText secretField(int id, int hint) {
        EditText field = new EditText(this);
        field.setId(id);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        return field;
    }

    private static int[] digits(EditText field) {
        String text = field.getText().toString();
        int[] digits = new int[text.length()];
        for (int i = 0; i < digits.length; i++) {
            digits[i] = Character.digit(text.charAt(i), 10);
        }
        return digits;
    }

    private void cancel() {
        authentication.stop();
        end(3);
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    private void end(final int resultCode) {
        runOnUiThread(() -> {
            if (!isFinishing()) {
                setResult(resultCode);
                finish();
            }
        });
    }

    private void show(final String text) {
        runOnUiThread(() -> status.setText(text));
    }

    @Override
    public void onSuccess(final String businessUseCase, HashMap<String, String> certificateInfo, String[] dataToBeRead) {
        runOnUiThread(() -> askPin(getString(R.string.eid_pin_message, businessUseCase), false));
    }

    @Override
    public void onProcessTerminated(StartTerminationReason terminationReason) {
        de.valvidex.android.eid.util.Util_Log.e(LOGTAG, "start: " + terminationReason);
        end(1);
    }

    @Override
    public void onConnectionTimeout() {
        end(1);
    }

    @Override
    public void onSuccess(String resultToken) {
        end(2);
    }

    @Override
    public void onProcessTerminated(PinTerminationReason terminationReason) {
        de.valvidex.android.eid.util.Util_Log.e(LOGTAG, "authentication: " + terminationReason);
        end(1);
    }

    @Override
    public void onSecretWrong(final SecretWrong triesLeft) {
        runOnUiThread(() -> {
            if (triesLeft == SecretWrong.PIN_WRONG_TWO_PIN_TRIES_LEFT_PIN_REQUIRED) {
                askPin(getString(R.string.eid_pin_wrong_two), false);
            } else if (triesLeft == SecretWrong.PIN_WRONG_ONE_PIN_TRY_LEFT_CAN_PIN_REQUIRED) {
                askPin(getString(R.string.eid_pin_wrong_one), true);
            } else {
                askPin(getString(R.string.eid_can_wrong), true);
            }
        });
    }

    @Override
    public void onEidCardCheckFailed(CheckFailedReason failedReason) {
        if (failedReason == CheckFailedReason.ONE_PIN_TRY_LEFT_CAN_PIN_REQUIRED) {
            runOnUiThread(() -> askPin(getString(R.string.eid_pin_wrong_one), true));
        } else {
            show(getString(R.string.eid_status_no_eid_card));
        }
    }

    @Override
    public void onEidCardFound() {
        show(getString(R.string.eid_status_card_found));
    }

    @Override
    public void onEidCardLost() {
        show(getString(R.string.eid_status_hold_card));
    }

    @Override
    public void onAuthenticationProgress(int percentage) {
        show(getString(R.string.eid_status_progress, percentage));
    }

    @Override
    public void onAdditionalDataRequired(RequiredData requiredData) {
        de.valvidex.android.eid.util.Util_Log.e(LOGTAG, "additional data required: " + requiredData);
        end(1);
    }

    @Override
    public void onImagesRequired(DocumentBuilder documentBuilder) {
        de.valvidex.android.eid.util.Util_Log.e(LOGTAG, "document images required");
        end(1);
    }
}
