/*
 * Runs the SMS code screen: the user types a six-digit code, which is sent as a confirm event
 * through the hosting activity, and the result comes back through handleOtpResponse to show
 * success, an error or the outcome of a resend. Resend requests take the same event path, and
 * after a confirmed resend a 26-second countdown blocks further resend taps. The flags otpDone,
 * otpFailed, resendDone and resendFailed stop a repeated result from replaying its animation or
 * popup. cancelPendingWork stops the timer, the handler, the dialog and the popups before the
 * screen leaves. Views exist only between onViewCreated and onDestroyView, and the handlers rely
 * on that window.
 */
package de.valvidex.core.ui.main;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.otpauth.EnterOtpResponse;
import de.valvidex.ai.websocket.otpauth.OtpAuthOperation;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.OtpAuthStartData;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.views.PopupToast;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

/**
 * Implements the dialog listener so that the wrong-number dialog, added as a child under tag "o",
 * calls back onConfirm or onCancel.
 */
public class EnterOtpFragment extends Fragment implements View.OnClickListener, GenericDialogFragment.GenericDialogListener {

    // UI Elements
    IDnowPrimaryButton submitButton;              // Button to submit the OTP code
    /**
     * Kept so that onDestroyView can pass the same instance to clearConnectivityListener.
     */
    private ConnectionListener connectivityListener;
    private EditText codeInput;                   // Input field for 6-digit OTP
    private LottieAnimationView loadingAnimation, successAnimation;  // Loading and success animations
    private LinearLayoutCompat resendHolder;      // Row with the Resend OTP button
    private TextView headerText, mainText;        // Main title and message
    private TextView counterText, resendText;     // Resend countdown and button text
    private TextView notCorrectButton;            // "Phone number is not correct" button
    private TextView resendDoneText;              // Displays messages like "OTP was resent"

    // Resend behavior: track timer state and control visibility
    private CountDownTimer resendTimer;
    /**
     * Main-looper handler used only for the 5-second delay between a confirmed resend and the
     * countdown; removing callbacks with null drops that pending start.
     */
    private final Handler resendHandler = new Handler(Looper.getMainLooper());
    /**
     * True while the countdown runs; onClick ignores resend taps while it is set, because
     * resendText itself stays enabled during the countdown.
     */
    private boolean resendCountingDown = false;
    /**
     * resendDone and resendFailed are cleared on each resend tap, so the result of that request is
     * shown once even if it arrives several times.
     */
    private boolean resendDone = false;
    private boolean resendFailed = false;

    // Static pop-up messages for errors/alerts
    private final PopupToast resendErrorPopup = new PopupToast();
    private final PopupToast errorPopup = new PopupToast();

    /**
     * Once-only guards for confirm results, cleared in submitOtp each time a code is sent.
     */
    private boolean otpFailed = false;
    private boolean otpDone = false;

    /**
     * Passes no arguments; the phone number is read from the session store in onViewCreated
     * instead.
     */
    public static void show(BaseActivity activity) {
        FragmentNavigator.showFragment(activity, EnterOtpFragment.class, null);
    }

    public static void hide(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, EnterOtpFragment.class);
    }

    public static EnterOtpFragment get(BaseActivity activity) {
        return (EnterOtpFragment) FragmentNavigator.findFragment(activity, EnterOtpFragment.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.idnow_fragment_enter_otp, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerText = view.findViewById(R.id.header_text);
        IDnowCommonUtils.applyTypeface(getContext(), headerText, "medium");
        mainText = view.findViewById(R.id.main_text);
        IDnowCommonUtils.applyTypeface(getContext(), mainText, "regular");
        mainText.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));

        // --- OTP Input Field Setup ---
        codeInput = view.findViewById(R.id.code);
        IDnowCommonUtils.styleSearchField(requireContext(), codeInput);
        IDnowCommonUtils.applyTypeface(getContext(), codeInput, "regular");
        codeInput.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.GRAY_1));

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only for exactly six characters after trimming, so input
                // of 5 or 7 characters keeps it disabled.
                String code = s.toString().trim();
                submitButton.setEnabled(code.length() == 6);
            }
        });

        // Done submits only when the raw text has six characters; returning false in both branches
        // lets the widget's default Done handling run as well.
        codeInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (codeInput.getText().length() == 6) {
                    submitOtp();
                }
                return false;
            }
            return false;
        });

        resendText = view.findViewById(R.id.resend_text);
        IDnowCommonUtils.applyTypeface(getContext(), resendText, "medium");
        resendText.setOnClickListener(this);

        counterText = view.findViewById(R.id.counter_text);
        IDnowCommonUtils.applyTypeface(getContext(), counterText, "regular");

        submitButton = view.findViewById(R.id.button_submit);
        submitButton.setEnabled(codeInput.getText().length() == 6);  // initial state based on field
        submitButton.setOnClickListener(this);

        resendHolder = view.findViewById(R.id.resend_holder);
        resendDoneText = view.findViewById(R.id.resend_done_text);
        resendDoneText.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));
        IDnowCommonUtils.applyTypeface(getContext(), resendDoneText, "regular");

        notCorrectButton = view.findViewById(R.id.btn_number_not_correct);
        IDnowCommonUtils.applyTypeface(getContext(), notCorrectButton, "medium");
        // Pressed shows gray and every other state shows the primary button colour; the empty
        // state set must come last because the first matching set wins.
        notCorrectButton.setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},  // On press
                        new int[]{},                              // Default
                },
                new int[]{
                        ThemeColors.getColor(ThemeColors.ColorKey.GRAY_2),
                        ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY_BUTTON)
                }
        ));
        notCorrectButton.setOnClickListener(this);

        // Close button
        LottieAnimationView closeButton = view.findViewById(R.id.idnow_close_button);
        LottieHelper.loadAnimation(closeButton, "animation_close.json", R.raw.idnow_animation_close_button);
        LottieHelper.addColorFilter(closeButton, "disabledState", ThemeColors.getColor(ThemeColors.ColorKey.BUTTON_GREY));
        closeButton.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));

        closeButton.setOnClickListener(this);

        loadingAnimation = view.findViewById(R.id.image_loading);
        successAnimation = view.findViewById(R.id.image_success);

        // Starts with no countdown, so the counter is hidden, the link has its normal colours and
        // resend is allowed at once.
        resetResendTimer();
        // Keep the layout unchanged when the keyboard opens
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        headerText.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.numberVerification.title", "Let’s start by verifying your number"));
        String mainTextString = LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.numberVerification.subtitle", "Please enter the verification code you received via SMS to the number {phoneNumber}.");
        // Fills the {phoneNumber} placeholder with the number held by the session store.
        mainText.setText(mainTextString.replace("{phoneNumber}", IDnowSessionStore.getInstance().userPhone));
        resendText.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.numberVerification.resend", "Resend code"));
        submitButton.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.numberVerification.submit", "Submit"));
        notCorrectButton.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.numberVerification.abort", "My phone number is not correct"));

        // React to connectivity changes
        ((IDnowActivity) requireActivity()).connectivityListener = connectivityListener = new ConnectionListener() {
            @Override
            public void onConnected() {
                if (submitButton != null && codeInput != null && loadingAnimation != null && resendText != null) {
                    // Submit comes back only if a full code is typed and no request is loading, so
                    // reconnecting during a request does not allow a second submit.
                    submitButton.setEnabled(codeInput.getText().length() == 6 && loadingAnimation.getVisibility() != View.VISIBLE);
                    resendText.setEnabled(true);
                }
            }

            @Override
            public void onDisconnected() {
                // Losing the connection does more than disable the controls: it ends the
                // identification with the no-connection message.
                if (submitButton != null && resendText != null) {
                    submitButton.setEnabled(false);
                    resendText.setEnabled(false);
                    ((IDnowActivity) requireActivity()).cancelIdentification(getResources().getString(R.string.idnow_platform_error_noConnection));
                }
            }
        };
    }

    @Override
    public void onDestroyView() {
        // Stops the timer and the handler just as cancelPendingWork does, so no tick or delayed
        // countdown start touches the released views.
        IDnowActivity.clearConnectivityListener(getActivity(), connectivityListener);
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        resendHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // immediately reflect current connectivity.
        if (!IDnowCommonUtils.isNetworkConnected(getContext())) {
            // Only disables; re-enabling is left to the listener's onConnected.
            submitButton.setEnabled(false);
            resendText.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        IDnowActivity activity = (IDnowActivity) requireActivity();
        if (v.getId() == R.id.button_submit) {
            submitOtp();
        } else if (v.getId() == R.id.resend_text) {
            if (!resendCountingDown) { // ignore taps while countdown
                IDnowCommonUtils.hideSoftKeyboard(requireActivity(), codeInput);
                // The row stays hidden until a result arrives: RESEND_DONE brings it back through
                // the countdown, RESEND_FAILED shows it again, and RESEND_MAX_TRIES leaves it
                // hidden.
                resendHolder.setVisibility(View.GONE);
                setLoading(true);
                resendDone = false;
                resendFailed = false;

                // A resend carries an empty code; its result arrives later through
                // handleOtpResponse.
                IDnowActivity.sendOtpEvent(
                        new OtpAuthStartData(SessionState.ENTER_OTP,
                                OtpAuthOperation.OTP_RESEND,
                                ""));
            }
        } else if (v.getId() == R.id.idnow_close_button) {
            // Close button handler
            IDnowCommonUtils.hideSoftKeyboard(requireActivity(), codeInput);
            activity.showCancelDialog();
        } else if (v.getId() == R.id.btn_number_not_correct) {
            // "Wrong phone number" dialog
            GenericDialogFragment dialog = GenericDialogFragment.newInstance("",
                    LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.numberVerification.modalWrongPhoneNumber.content", "If the details are incorrect you will not be able to complete the process. So please cancel the process and contact your provider to update your details."),
                    LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.numberVerification.modalWrongPhoneNumber.abort", "Cancel Ident"),
                    LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.numberVerification.modalWrongPhoneNumber.return", "Dismiss"));
            // The dialog is added only if no visible one has tag "o", so a double tap does not
            // stack two dialogs; commitAllowingStateLoss avoids the exception a plain commit
            // throws after state has been saved.
            Fragment existing = getChildFragmentManager().findFragmentByTag("o");
            if (existing != null && existing.isVisible()) return;
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.otp_root, dialog, "o")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Shared by the button and the keyboard Done action. Clears the confirm guards, disables the
     * button and shows loading before sending, so the button cannot send again until an OTP_FAILED
     * result re-enables it.
     */
    private void submitOtp() {
        if (codeInput.getText().length() != 6) {
            return;
        }
        otpFailed = false;
        otpDone = false;
        submitButton.setEnabled(false);
        setLoading(true);
        requireActivity();
        IDnowCommonUtils.hideSoftKeyboard(requireActivity(), codeInput);

        IDnowActivity.sendOtpEvent(
                new OtpAuthStartData(SessionState.ENTER_OTP,
                        OtpAuthOperation.OTP_CONFIRM,
                        codeInput.getText().toString()));
    }

    /**
     * Updates the UI for the OTP auth result.
     */
    public void handleOtpResponse(EnterOtpResponse.Data d, SessionState state) {
        IDnowActivity activity = (IDnowActivity) requireActivity();
        d.getOtpAuthResult().name();

        // The state argument is used only by OTP_DONE, as the next flow state.
        switch (d.getOtpAuthResult()) {

            case OTP_DONE:
                // A repeated OTP_DONE is ignored, so the checkmark and the delayed finish are
                // scheduled only once.
                if(otpDone){
                    break;
                }
                otpDone = true;
                resendText.setEnabled(false);
                resendText.setEnabled(false);
                resendText.setTextColor(
                        ThemeColors.getColor(ThemeColors.ColorKey.GRAY_2));
                if ((loadingAnimation != null) && (loadingAnimation.getVisibility() == View.VISIBLE)) {
                    loadingAnimation.setVisibility(View.GONE);
                }
                if (successAnimation != null) {
                    if (successAnimation.getVisibility() != View.VISIBLE) {
                        successAnimation.setVisibility(View.VISIBLE);
                    }
                    LottieHelper.loadAnimation(successAnimation, "animation_checkmark.json", R.raw.idnow_animation_checkmark);
                    // Moves on after the 3-second checkmark; the view check skips the finish if
                    // the screen has already been torn down, for example by a cancel.
                    successAnimation.postDelayed(() -> {
                        if (getView() == null) {
                            return;
                        }
                        finishOtp(state);
                    }, 3000L);
                } else {
                    finishOtp(state);
                }
                break;

            // Too many wrong codes ends the identification with the match-limit reason, after
            // timers, popups and the dialog are stopped.
            case OTP_MAX_TRIES:
                cancelPendingWork();
                activity.cancelIdentification("APP_CANCELLATION_OTP_MATCH_LIMIT_REACHED");
                break;

            case OTP_FAILED:
                // Every failure stops loading and re-enables the button for a six-character code,
                // but only the first failure since the last submit shows the popup.
                setLoading(false);
                submitButton.setEnabled(codeInput.getText().length() == 6);
                if(otpFailed){
                    break;
                }
                otpFailed = true;
                errorPopup.showPopup(requireActivity(), requireView(),
                        LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.numberVerification.wrongOTP", "Verification code does not match."),
                        "static_exclamation_error.json");
                break;

            case RESEND_DONE:
                // The confirmation text shows first; 5 seconds later startResendTimer hides it and
                // shows the row with the counter.
                setLoading(false);
                if(resendDone){
                    break;
                }
                resendDone = true;
                resendDoneText.setVisibility(View.VISIBLE);
                resendDoneText.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.numberVerification.OTPwasResent", "A new verification code was sent to your number."));
                resendHandler.postDelayed(this::startResendTimer, 5000L);
                break;

            // There is no guard flag here, and the resend row stays hidden from the tap, so only
            // the limit message remains.
            case RESEND_MAX_TRIES:
                setLoading(false);
                resendDoneText.setVisibility(View.VISIBLE);
                resendDoneText.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.ERROR));
                resendDoneText.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.numberVerification.maximumOTPRequestsReached", "You have exceeded the maximum number of verification code requests."));
                break;

            case RESEND_FAILED:
                setLoading(false);
                if (!resendFailed) {
                    // Only show the error popup the first time
                    resendFailed = true;
                    resendHolder.setVisibility(View.VISIBLE);
                    resendErrorPopup.showPopup(requireActivity(), requireView(),
                            LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.numberVerification.failureSendOTP", "We were not able to send a code. Please try again."), "static_exclamation_error.json");
                }
                // After a failure, resend is allowed again at once with no countdown.
                resetResendTimer();
                break;
        }
    }

    /**
     * Cancelling any running timer first keeps a single countdown, even if this method is posted
     * twice.
     */
    private void startResendTimer() {
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        resendDoneText.setVisibility(View.GONE);
        resendHolder.setVisibility(View.VISIBLE);
        counterText.setVisibility(View.VISIBLE);

        resendCountingDown = true;
        resendText.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.GRAY_2));

        // Countdown until resending is allowed again
        resendTimer = new CountDownTimer(26000, 1000) {
            @Override
            public void onTick(long ms) {
                // The link is re-enabled from the tick whose remaining time rounds down to 0 s,
                // or from onFinish if no such tick arrives.
                int s = (int) (ms / 1000);
                if (counterText != null) {
                    // requireContext needs an attached fragment, and onDestroyView and
                    // cancelPendingWork cancel the timer before the views are released.
                    counterText.setText(requireContext()
                            .getString(R.string.idnow_timer_display, s));
                }
                if (s == 0) {
                    resetResendTimer();
                }
            }

            @Override
            public void onFinish() {
                resetResendTimer();
            }
        }.start();
    }

    /**
     * Ends the countdown state: hides the counter, clears the flag so taps resend again, and
     * restores the pressed and default colours. It returns early if the views are not bound yet.
     */
    private void resetResendTimer() {
        if (counterText == null || resendText == null) return;
        counterText.setVisibility(View.GONE);
        resendCountingDown = false;
        resendText.setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},  // On press
                        new int[]{},                              // Default
                },
                new int[]{
                        ThemeColors.getColor(ThemeColors.ColorKey.GRAY_2),
                        ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY_BUTTON)
                }
        ));
    }

    /**
     * "Phone Number Not Correct" dialog
     */
    @Override
    public void onConfirm() {
        // Confirming the wrong-number dialog stops pending work, removes the dialog and ends the
        // identification with the user-cancellation reason.
        cancelPendingWork();
        removeChildFragment("o");
        ((IDnowActivity) requireActivity()).cancelIdentification("USER_CANCELLATION_INCORRECT_PHONE_NUMBER");
    }

    @Override
    public void onCancel() {
        // Dismissing only removes the dialog; the screen keeps its current state.
        removeChildFragment("o");
    }

    /**
     * Showing reloads the loading animation only when it was hidden, so repeated calls do not
     * restart it; hiding has no such check.
     */
    private void setLoading(boolean enabled) {
        if (enabled) {
            // Only change visibility when needed;
            if (loadingAnimation == null || loadingAnimation.getVisibility() == View.VISIBLE) return;
            loadingAnimation.setVisibility(View.VISIBLE);
            LottieHelper.loadAnimation(loadingAnimation, "animation_loading.json", R.raw.idnow_animation_loading);
        } else if (loadingAnimation != null) {
            loadingAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes OTP flow and moves to the next UI state.
     *
     * @param nextState Next {@link SessionState}.
     */
    private void finishOtp(SessionState nextState) {
        // Stops pending work and removes this fragment before handing the next state to the
        // activity, so no timer or popup outlives the screen.
        IDnowActivity activity = (IDnowActivity) requireActivity();
        cancelPendingWork();
        FragmentNavigator.removeFragment(activity, EnterOtpFragment.class);
        activity.handleStateChange(nextState);
    }

    /**
     * Removes a child fragment by tag, if present.
     */
    private void removeChildFragment(String tag) {
        Fragment f = getChildFragmentManager().findFragmentByTag(tag);
        if (f != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(f)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Cancel timers, pop-ups and child dialogs.
     */
    private void cancelPendingWork() {
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        resendHandler.removeCallbacksAndMessages(null);
        removeChildFragment("o");
        errorPopup.dismissPopup();
        resendErrorPopup.dismissPopup();
    }
}
