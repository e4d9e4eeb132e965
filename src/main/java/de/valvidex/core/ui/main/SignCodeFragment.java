/*
 * Collects a six-character signing code, stores it in the session store and moves the hosting
 * activity to the OTP signing state. onCreateView wires the inputs and starts a 30-second
 * countdown that locks the resend link. onActivityCreated fills in the localized texts and
 * installs a connectivity listener that enables or disables the sign button, and onResume disables
 * the button again when there is no network. A text watcher enables signing only while the trimmed
 * input is exactly six characters, and onClick routes sign, resend and close taps. The timer is
 * cancelled in onDestroyView, and the timed screen event started in onActivityCreated ends in
 * onDestroy.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

/**
 * Fragment which shows an input text box for the sign code. This code is needed to sign the
 * documents.
 */
public class SignCodeFragment extends Fragment implements View.OnClickListener {
    /**
     * The text watcher, the connectivity listener and onResume all change this button's enabled
     * state.
     */
    IDnowPrimaryButton signButton;
    private TextView headerText;
    private TextView mainText;
    private EditText codeInput;
    private TextView resendText;
    private TextView counterText;

    /**
     * Set by startCountdown and cleared in onFinish. While it is true, onClick ignores taps on the
     * resend text.
     */
    private boolean countdownActive = false;

    private CountDownTimer countDownTimer;

    public static void attachTo(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, SignCodeFragment.class);
    }

    public static SignCodeFragment findIn(BaseActivity activity) {
        return (SignCodeFragment) FragmentNavigator.findFragment(activity, SignCodeFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.idnow_fragment_qes_sign, container, false);

        headerText = view.findViewById(R.id.header_text);
        IDnowCommonUtils.applyTypeface(getContext(), headerText, "regular");

        mainText = view.findViewById(R.id.main_text);
        IDnowCommonUtils.applyTypeface(getContext(), mainText, "regular");

        codeInput = view.findViewById(R.id.code);
        IDnowCommonUtils.applyTypeface(getContext(), codeInput, "regular");
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // not used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // not used
            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString().trim();

                // Length is counted after trimming, so " 123456 " enables the button while "12345"
                // or "1234567" disables it. Only six-character values are written to the session
                // store here.
                if(code.length() == 6) {
                    // keep the code somewhere where things might be able to find it
                    IDnowSessionStore.getInstance().signCode = code;
                    InsightsTracker.recordEvent("Code entered");
                    signButton.setEnabled(true);
                }
                else {
                    signButton.setEnabled(false);
                }
            }
        });

        resendText = view.findViewById(R.id.resend_text);
        IDnowCommonUtils.applyTypeface(getContext(), resendText, "regular");
        resendText.setOnClickListener(this);

        counterText = view.findViewById(R.id.counter_text);
        IDnowCommonUtils.applyTypeface(getContext(), counterText, "regular");

        // The countdown starts while the view is built, so resend stays locked for the first 30
        // seconds on screen.
        startCountdown();

        signButton = view.findViewById(R.id.button_sign);
        // The button stays disabled until the watcher sees a six-character code.
        signButton.setEnabled(false);
        signButton.setOnClickListener(this);

        final LottieAnimationView closeButtonAnimation = view.findViewById(R.id.idnow_close_button);
        LottieHelper.loadAnimation(closeButtonAnimation,"animation_close.json", R.raw.idnow_animation_close_button);
        LottieHelper.addColorFilter(closeButtonAnimation, "disabledState", ThemeColors.getColor(ThemeColors.ColorKey.BUTTON_GREY));
        closeButtonAnimation.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));
        closeButtonAnimation.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        headerText.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.sign.header", "Sign"));
        String mainString = LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.sign.message", "We have sent a 6-digit code to this mobile number $(number)");
        // The $(number) placeholder is replaced by the session store's country and clientId,
        // joined by a space.
        mainText.setText(mainString.replace(
                "$(number)",
                IDnowSessionStore.getInstance().country + " " + IDnowSessionStore.getInstance().clientId)
        );
        codeInput.setHint(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.sign.codeHint", "Enter code here"));
        resendText.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.sign.resendCodeButton", "Resend code"));
        signButton.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.sign.signButton", "Sign documents"));

        final Activity activity = getActivity();
        ((IDnowActivity) activity).connectivityListener = new ConnectionListener() {
            @Override
            public final void onConnected() {
                if (signButton != null) {
                    signButton.setEnabled(true);
                }
            }

            @Override
            public final void onDisconnected() {
                if (signButton != null) {
                    // On disconnect the button is disabled and an error dialog shows the
                    // no-connection text.
                    signButton.setEnabled(false);
                    ((IDnowActivity) activity).showErrorDialog(activity.getResources().getString(R.string.idnow_platform_error_noConnection));
                }
            }
        };

        InsightsTracker.recordEvent("Verification code Screen shown");
        InsightsTracker.startEvent("TS_Verification code screen");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The check runs on every resume, so returning to the screen while offline leaves the sign
        // button disabled.
        if(!IDnowCommonUtils.isNetworkConnected(getContext())) {
            signButton.setEnabled(false);
        }
    }

    /**
     * This is the lock period before a code can be resent. The timer below ticks every 1000 ms.
     */
    private static final long RESEND_CODE_TIME_MS = 30000; // 30 * 1000

    private void startCountdown() {
        counterText.setVisibility(View.VISIBLE);
        countdownActive = true;
        // The resend text is greyed during the countdown, and onFinish restores a pressed and
        // primary colour state.
        resendText.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.GRAY_2));
        // Shows 0:30 at once instead of leaving the text empty until the timer's first tick.
        updateCountdownText(RESEND_CODE_TIME_MS);

        countDownTimer = new CountDownTimer(RESEND_CODE_TIME_MS, 1000) {

            public void onTick(long millisRemaining) {
                updateCountdownText(millisRemaining);
            }

            public void onFinish() {
                // If the views are gone, the method returns early and countdownActive stays true.
                if (counterText == null || resendText == null) {
                    return;
                }

                counterText.setVisibility(View.GONE);
                countdownActive = false;

                // The empty state spec matches every state, so it must come last: a pressed link
                // shows grey and every other state shows the primary colour.
                final int[][] states = new int[][]{
                        new int[]{android.R.attr.state_pressed}, // pressed
                        new int[]{}                              // default
                };
                final int[] colors = new int[]{
                        ThemeColors.getColor(ThemeColors.ColorKey.GRAY_2),
                        ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY)
                };
                resendText.setTextColor(new ColorStateList(states, colors));
            }

        }.start();
    }

    private void updateCountdownText(long millisRemaining) {
        if (counterText != null) {
            // Integer division truncates, so 29990 ms becomes 29 and shows as 0:29, and 5400 ms
            // shows as 0:05. The fixed "0:" prefix only fits values below 60 seconds, which the
            // 30-second limit keeps.
            final int secondsRemaining = (int) (millisRemaining / 1000);
            counterText.setText("0:" + String.format("%02d", secondsRemaining));
        }
    }

    @Override
    public void onClick(View v) {
        // The cast requires a host that declares handleStateTransition and showCancelDialog.
        IDnowActivity activity = (IDnowActivity) requireActivity();

        // Signing needs six characters in the field after trimming. The trimmed code is stored
        // again here, since a resend may have replaced the value in the session store.
        if(v.getId() == R.id.button_sign && codeInput != null && codeInput.getText().toString().trim().length() == 6) {
            IDnowSessionStore.getInstance().signCode = codeInput.getText().toString().trim();
            InsightsTracker.recordEvent("Verification code_Continue Button");
            activity.handleStateTransition(SessionState.ESIGNING_ENTER_OTP);
        } else if (v.getId() == R.id.resend_text && !countdownActive) {
            InsightsTracker.recordEvent("Resend code clicked");
            // Sign and resend trigger the same state transition. They differ only in the value
            // left in the session store's signCode field.
            IDnowSessionStore.getInstance().signCode = "RESEND";
            activity.handleStateTransition(SessionState.ESIGNING_ENTER_OTP);
            // Restarting the countdown sets countdownActive again, so a second resend is blocked
            // for another 30 seconds.
            startCountdown();
        } else if (v.getId() == R.id.idnow_close_button) {
            activity.showCancelDialog();
        }
    }

    static public void showIn(BaseActivity activity) {
        // The fragment is shown without arguments, and findIn looks the same instance up by its
        // class.
        FragmentNavigator.showFragment(activity, SignCodeFragment.class, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops further onTick and onFinish calls once the view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This ends the timed event begun in onActivityCreated, and the event names must match
        // exactly for it to close.
        InsightsTracker.endEvent("TS_Verification code screen");
    }
}
