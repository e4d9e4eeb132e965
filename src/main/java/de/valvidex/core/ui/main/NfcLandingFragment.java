/*
 * Shows the NFC chip-reading screen in one of four modes held in fragmentType: 0 for start
 * instructions with a Start button, 1 for processing with a loading animation, 2 for success with
 * a checkmark and 3 for a blank finishing state. start() opens it in mode 0 with the session state
 * in its arguments, and onActivityCreated reads them and calls updateUi, which picks the visible
 * views for the mode. showProcessing switches a shown instance to mode 1. Modes 2 and 3 remove the
 * fragment after three seconds and hand the stored session state to the activity, and a
 * connectivity listener on the activity follows the network for the Start button.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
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

public class NfcLandingFragment extends Fragment implements View.OnClickListener {
    public static String TAG = "NfcLandingFragment";
    private LottieAnimationView checkmarkAnimation;
    private IDnowPrimaryButton continueButton;
    /**
     * Screen mode: 0 start, 1 processing, 2 success, 3 finishing; any other value makes updateUi
     * change nothing.
     */
    public int fragmentType;
    private LottieAnimationView instructionAnimation;
    private LottieAnimationView loadingAnimation;
    /**
     * Passed to the activity on Start or after the finish delay; it also decides whether the
     * Emirates texts are used.
     */
    public SessionState sessionState;
    private TextView titleView;

    /**
     * Always opens in mode 0. The bundle keys must match the ones read in onActivityCreated.
     */
    public static void start(BaseActivity baseActivity, SessionState sessionState2) {
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", 0);
        bundle.putSerializable("session_state", sessionState2);
        FragmentNavigator.showFragment(baseActivity, NfcLandingFragment.class, bundle);
    }

    /**
     * Returns the shown instance cast from the navigator lookup, so a caller can drive it, for
     * example with showProcessing.
     */
    public static NfcLandingFragment find(BaseActivity baseActivity) {
        return (NfcLandingFragment) FragmentNavigator.findFragment(baseActivity, NfcLandingFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.idnow_fragment_nfc, viewGroup, false);
        this.titleView = view.findViewById(R.id.instruction_title);
        this.continueButton = view.findViewById(R.id.button_continue);
        this.loadingAnimation = view.findViewById(R.id.image_loading);
        this.checkmarkAnimation = view.findViewById(R.id.idnow_checkmark);
        this.checkmarkAnimation.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.tick.success"));
        // The close button is a Lottie animation whose "disabledState" layer is tinted white; it
        // shares onClick with the continue button, which tells them apart by view id.
        LottieAnimationView lottieAnimationView = view.findViewById(R.id.idnow_close_button);
        LottieHelper.loadAnimation(lottieAnimationView, "animation_close.json", R.raw.idnow_animation_close_button);
        LottieHelper.addColorFilter(lottieAnimationView, "disabledState", ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
        lottieAnimationView.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));
        this.instructionAnimation = view.findViewById(R.id.animation_instruction);
        lottieAnimationView.setOnClickListener(this);
        this.continueButton.setOnClickListener(this);
        // The loading animation starts GONE (8); only showLoading makes it visible.
        this.loadingAnimation.setVisibility(8);
        IDnowCommonUtils.applyTypeface(getContext(), this.titleView, "regular");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Requires the arguments set by start(). updateUi needs the views bound in onCreateView,
        // which runs before this callback.
        this.fragmentType = getArguments().getInt("fragment_type");
        this.sessionState = (SessionState) getArguments().getSerializable("session_state");
        updateUi();
        Activity activity = getActivity();
        ((IDnowActivity) activity).connectivityListener = new ConnectionListener() {
            @Override // de.valvidex.core.network.ConnectionListener
            public final void onConnected() {
                if (NfcLandingFragment.this.continueButton != null) {
                    NfcLandingFragment.this.continueButton.setEnabled(true);
                }
            }

            @Override // de.valvidex.core.network.ConnectionListener
            public final void onDisconnected() {
                if (NfcLandingFragment.this.continueButton != null) {
                    NfcLandingFragment.this.continueButton.setEnabled(false);
                }
                ((IDnowActivity) activity).showErrorDialog(activity.getResources().getString(R.string.idnow_platform_error_noConnection));
            }
        };
        // The timed event started here is ended under the same name in onDestroy.
        InsightsTracker.recordEvent("ReadID NFC landing screen shown");
        InsightsTracker.startEvent("TS_ReadID NFC landing screen");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Disables Start if the device is offline at resume time; the listener enables it again on
        // connect.
        if (!IDnowCommonUtils.isNetworkConnected(getContext())) {
            this.continueButton.setEnabled(false);
        }
    }

    /**
     * Mode 1 hides Start as INVISIBLE (4), which keeps its space, and shows the loading animation.
     * Mode 2 shows the checkmark and starts the finish delay. Mode 3 clears the title and finishes
     * after the same delay without a checkmark.
     */
    public final void updateUi() {
        int i = this.fragmentType;
        if (i != 0) {
            if (i == 1) {
                this.continueButton.setVisibility(4);
                this.loadingAnimation.setVisibility(8);
                this.checkmarkAnimation.setVisibility(8);
                // Emirates sessions use their own text keys, each with an English default text.
                if (isEmirates(this.sessionState)) {
                    this.titleView.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.uae.processing.title", "Transferring data securely"));
                } else {
                    this.titleView.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.processing.title", "Transferring data securely"));
                }
                showLoading();
            } else if (i == 2) {
                this.continueButton.setVisibility(4);
                this.loadingAnimation.setVisibility(8);
                this.checkmarkAnimation.setVisibility(0);
                if (isEmirates(this.sessionState)) {
                    this.titleView.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.uae.success.title", "Success"));
                } else {
                    this.titleView.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.success.title", "Success"));
                }
                showSuccess(this.sessionState);
            } else if (i == 3) {
                this.continueButton.setVisibility(4);
                this.checkmarkAnimation.setVisibility(8);
                this.titleView.setText("");
                finishAfterDelay(this.sessionState);
            }
        } else {
            showStart(this.sessionState);
        }
    }

    /**
     * Switches a shown screen to processing; the given session state replaces the stored one.
     */
    public final void showProcessing(SessionState sessionState2) {
        this.fragmentType = 1;
        this.sessionState = sessionState2;
        updateUi();
    }

    private void showSuccess(SessionState sessionState2) {
        // Plays the checkmark animation while the three-second finish delay runs.
        LottieHelper.loadAnimation(this.checkmarkAnimation, "animation_checkmark.json", R.raw.idnow_animation_checkmark);
        finishAfterDelay(sessionState2);
    }

    /**
     * Posts the finish on the checkmark view with a 3000 ms delay. The getView check skips the
     * work if the view was destroyed in the meantime.
     */
    private void finishAfterDelay(SessionState sessionState2) {
        this.checkmarkAnimation.postDelayed(new Runnable(){
            @Override
            public final void run() {
                if (NfcLandingFragment.this.getView() == null) {
                    return;
                }
                IDnowActivity iDnowActivity = (IDnowActivity) NfcLandingFragment.this.requireActivity();
                // The fragment is removed before the activity handles the session state.
                FragmentNavigator.removeFragment(iDnowActivity, NfcLandingFragment.class);
                iDnowActivity.handleStateChange(sessionState2);
            }
        }, 3000L);
    }

    /**
     * Resets the screen to the instruction state: title and Start visible, loading and checkmark
     * GONE.
     */
    private void showStart(SessionState sessionState2) {
        this.titleView.setVisibility(0);
        this.continueButton.setVisibility(0);
        this.loadingAnimation.setVisibility(8);
        this.checkmarkAnimation.setVisibility(8);
        if (isEmirates(sessionState2)) {
            this.titleView.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.uae.instruction.message", "Document chip reading"));
            this.continueButton.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.uae.instruction.startButton", "Start"));
        } else {
            this.titleView.setText(LocalizedStrings.getLocalizedString("idnow.platform.nfc.instruction.message"));
            this.continueButton.setText(LocalizedStrings.getLocalizedString("idnow.platform.nfc.instruction.startButton"));
        }
        LottieHelper.loadAnimation(this.instructionAnimation, "will be defined later", R.raw.idnow_animation_nfc);
        this.instructionAnimation.setVisibility(0);
        // Start is enabled only for the two Emirates states and for NFC_MRZ_SCANNING,
        // GENERATE_OAUTH_TOKEN and NFC_DATA_VERIFICATION; every other state leaves it disabled.
        // The state must not be null here, because a switch on a null enum throws.
        switch (sessionState2) {
            case START_EMIRATES_NFC_COMPONENT:
            case EMIRATES_NFC_DATA_PROCESS:
                this.continueButton.setEnabled(true);
                return;
            case NFC_MRZ_SCANNING:
            case GENERATE_OAUTH_TOKEN:
            case NFC_DATA_VERIFICATION:
                this.continueButton.setEnabled(true);
                return;
            default:
                this.continueButton.setEnabled(false);
                return;
        }
    }

    /**
     * Start acts only in mode 0, so a tap in any other mode does nothing. Close always logs and
     * opens the cancel dialog.
     */
    @Override
    public void onClick(View view) {
        IDnowActivity iDnowActivity = (IDnowActivity) getActivity();
        if (view.getId() == R.id.button_continue) {
            if (this.fragmentType == 0) {
                InsightsTracker.recordEvent("ReadID NFC Start button");
                iDnowActivity.handleStateTransition(this.sessionState);
            }
        } else if (view.getId() == R.id.idnow_close_button) {
            InsightsTracker.recordEvent("ReadID NFC Cancel button");
            iDnowActivity.showCancelDialog();
        }
    }

    /**
     * Makes the loading animation visible and loads it; mode 1 is the only caller.
     */
    private void showLoading() {
        this.loadingAnimation.setVisibility(0);
        LottieHelper.loadAnimation(this.loadingAnimation, "animation_loading.json", R.raw.idnow_animation_loading);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InsightsTracker.endEvent("TS_ReadID NFC landing screen");
    }

    /**
     * True only for START_EMIRATES_NFC_COMPONENT and EMIRATES_NFC_DATA_PROCESS; null gives false.
     */
    private static boolean isEmirates(SessionState sessionState2) {
        return sessionState2 != null && (sessionState2 == SessionState.START_EMIRATES_NFC_COMPONENT || sessionState2 == SessionState.EMIRATES_NFC_DATA_PROCESS);
    }
}
