/*
 * Shows a consent screen where the user must tick a privacy-and-terms checkbox, and a
 * video-recording checkbox when session recording is enabled, before the proceed button can launch
 * IDnowActivity. The start button's enabled state is recomputed from the two accepted flags plus
 * network connectivity, both from the checkbox listeners and from a network callback registered in
 * onResume and unregistered in onStop. If recording is enabled but VideoConfig yields no camcorder
 * profile, onCreate replaces the layout with an overlay and returns early, leaving the view fields
 * null. Each cancel path ends in cancelWithReason, which cancels the orchestrator session and
 * passes a CANCELLED result to it.
 */
package de.valvidex.core.ui.consent;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.IDnowSDK;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.capture.video.VideoConfig;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowLottieCheckBox;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.AbortPopupFragment;
import de.valvidex.core.ui.main.CancelFeedbackFragment;
import de.valvidex.core.ui.main.IdentAbortedFragment;
import de.valvidex.core.ui.main.QuitFragment;
import de.valvidex.core.ui.main.VideoRecordingFragment;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

/**
 * Activity to show privacy to user and start identification process.
 */
public class IDnowPrivacyActivity extends BaseActivity {

    /**
     * These view fields stay null when onCreate returns early for the video-recording overlay,
     * which is why onSaveInstanceState and the listeners null-check them.
     */
    IDnowLottieCheckBox privacyCheckbox;
    IDnowLottieCheckBox videoRecordingCheckbox;
    IDnowPrimaryButton startButton;
    private TextView documentHeader;
    private TextView videoRecordingHeader;

    private TextView privacyPolicyLink, termsLink;
    /**
     * Mirrors the privacy checkbox; together with videoRecordingAccepted and connectivity it
     * decides whether the start button is enabled.
     */
    boolean privacyAccepted;
    /**
     * Forced to true in onCreate when recording is not enabled, because its checkbox is hidden
     * then; otherwise it mirrors the video-recording checkbox.
     */
    boolean videoRecordingAccepted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idnow_activity_privacy);

        // This recording check only tests whether a camcorder profile exists; the same condition
        // is checked again further down to decide whether the recording consent row is shown.
        IDnowSessionStore store = IDnowSessionStore.getInstance();
        if (store.recording != null && store.recording.isEnabled()) {
            VideoConfig config = new VideoConfig(this);
            if (config.camcorderProfile == null) {
                // Recording is required but no video profile is available: replace the consent screen
                ((ViewGroup) findViewById(R.id.id_list_privacy_root)).removeAllViews();
                VideoRecordingFragment.showOverlay(this, R.id.id_list_privacy_root);
                // Returning here skips all listener and network-callback setup, so startButton and
                // both checkboxes remain null for this activity instance.
                return;
            }
        }

        // The event started here is ended under the same name in onDestroy.
        InsightsTracker.startEvent("TS_TnC Screen");
        InsightsTracker.recordEvent("TnC Screen shown");

        startButton = findViewById(R.id.buttonStartIdent);
        // Starts disabled; it becomes enabled only when privacyAccepted, videoRecordingAccepted
        // and connectivity all hold.
        startButton.setEnabled(false);

        TextView consentScreenHeader = findViewById(R.id.consentScreenHeader);
        consentScreenHeader.setText(LocalizedStrings.getLocalizedString("idnow.platform.consent.v2.header"));
        IDnowCommonUtils.applyTypeface(IDnowPrivacyActivity.this, consentScreenHeader, "regular");

        TextView cancelText = findViewById(R.id.cancel);
        cancelText.setText(LocalizedStrings.getLocalizedString("idnow.platform.consent.v2.cancel"));
        cancelText.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.GRAY_2));
        IDnowCommonUtils.applyTypeface(IDnowPrivacyActivity.this, cancelText, "regular");
        // Replaces the plain color set just above with a state list: pressed shows PRIMARY, and
        // the empty state array matches every other state and shows GRAY_2. The pressed entry must
        // come first because the first matching state set wins.
        cancelText.setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[0]
                },
                new int[]{
                        ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY),
                        ThemeColors.getColor(ThemeColors.ColorKey.GRAY_2)
                }
        ));

        LottieAnimationView closeButton = findViewById(R.id.idnow_close_button);
        LottieHelper.loadAnimation(closeButton, "animation_close.json", R.raw.idnow_animation_close_button);
        LottieHelper.addColorFilter(closeButton, "disabledState",
                ThemeColors.getColor(ThemeColors.ColorKey.BUTTON_GREY));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button only opens a confirmation popup; the session is cancelled later
                // through the popup's listener.
                showCancelFragment();
            }
        });
        closeButton.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));

        privacyPolicyLink = findViewById(R.id.textViewPrivacyPolicy);
        privacyPolicyLink.setPaintFlags(privacyPolicyLink.getPaintFlags());
        privacyPolicyLink.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY));

        termsLink = findViewById(R.id.textTermsOfService);
        termsLink.setPaintFlags(termsLink.getPaintFlags());
        termsLink.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY));

        privacyCheckbox = findViewById(R.id.privacy_item_body_checkbox);
        privacyCheckbox.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.checkbox.unchecked"));
        LottieHelper.setAnimationNoPlay(privacyCheckbox, "animation_checkbox.json", R.raw.idnow_animation_checkbox);
        // Each toggle stores the new flag and then recomputes the button state with a fresh
        // connectivity check rather than a cached one.
        privacyCheckbox.setOnCheckedChangeListener(new IDnowLottieCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                InsightsTracker.recordEvent("TnC approval checkbox clicked");
                privacyAccepted = checked;
                // For example, with recording disabled (videoRecordingAccepted already true) and a
                // network present, checking this box enables the button and unchecking it disables
                // it again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isConnected = IDnowCommonUtils.isNetworkConnected(IDnowPrivacyActivity.this);
                        if (startButton != null) {
                            startButton.setEnabled(isConnected && privacyAccepted && videoRecordingAccepted);
                        }
                    }
                });
            }
        });

        documentHeader = findViewById(R.id.checkScreenDocumentHeader);
        documentHeader.setText(LocalizedStrings.getLocalizedString("idnow.platform.consent.v2.message"));
        documentHeader.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));

        videoRecordingCheckbox = findViewById(R.id.video_recording_checkbox);
        videoRecordingCheckbox.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.checkbox.unchecked"));
        LottieHelper.setAnimationNoPlay(videoRecordingCheckbox, "animation_checkbox.json", R.raw.idnow_animation_checkbox);
        videoRecordingCheckbox.setOnCheckedChangeListener(new IDnowLottieCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                // Unlike the privacy checkbox, this toggle records no insights event, but it
                // recomputes the button state the same way.
                videoRecordingAccepted = checked;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isConnected = IDnowCommonUtils.isNetworkConnected(IDnowPrivacyActivity.this);
                        if (startButton != null) {
                            startButton.setEnabled(isConnected && privacyAccepted && videoRecordingAccepted);
                        }
                    }
                });
            }
        });

        videoRecordingHeader = findViewById(R.id.checkVideoRecordingHeader);
        videoRecordingHeader.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));

        IDnowSessionStore sessionStore = IDnowSessionStore.getInstance();
        if (sessionStore.recording != null && sessionStore.recording.isEnabled()) {
            videoRecordingHeader.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.recording.consent.message", "I give my consent to record video of steps in the identification process for the purpose of compliance with local regulations."));
        } else {
            // With recording off, both recording views are hidden and the flag is set true, so the
            // enable condition reduces to privacy acceptance plus connectivity.
            videoRecordingCheckbox.setVisibility(View.GONE);
            videoRecordingHeader.setVisibility(View.GONE);
            videoRecordingAccepted = true;
        }

        // Tapping the header text toggles the checkbox, which then runs the checkbox listener
        // exactly as a direct tap would.
        documentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                privacyCheckbox.toggle();
            }
        });

        videoRecordingHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoRecordingCheckbox.toggle();
            }
        });

        privacyPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read from the localized strings at click time and handed to openUrl,
                // which starts an ACTION_VIEW intent.
                String privacyPolicyUrl = LocalizedStrings.getLocalizedString("idnow.platform.consent.privacyPolicy.link");
                InsightsTracker.recordEvent("Privacy Policy link");
                openUrl(privacyPolicyUrl);
            }
        });

        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String termsAndConditionsUrl = LocalizedStrings.getLocalizedString("idnow.platform.consent.terms.link");
                InsightsTracker.recordEvent("Terms and Conditions Link");
                openUrl(termsAndConditionsUrl);
            }
        });

        startButton.setText(LocalizedStrings.getLocalizedString("idnow.platform.consent.v2.proceedButton"));
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsightsTracker.recordEvent("TnC_Continue Button");
                // The flags are checked again here, and connectivity is re-tested because the
                // network may have dropped since the button was enabled.
                if (privacyAccepted && videoRecordingAccepted) {
                    // check internet connection first
                    if (IDnowCommonUtils.isNetworkConnected(IDnowPrivacyActivity.this)) {
                        // When the orchestrator holds an activity, IDnowActivity is started from
                        // it, so the result goes there; otherwise it is started from here and
                        // onActivityResult finishes this screen.
                        Activity activity = IDnowOrchestrator.getInstance().activity;
                        Intent intent = new Intent(IDnowPrivacyActivity.this, IDnowActivity.class);
                        if (activity != null) {
                            activity.startActivityForResult(intent, 0);
                        } else {
                            startActivityForResult(intent, 0);
                        }
                    } else {
                        showErrorDialog(getResources().getString(R.string.idnow_platform_error_noConnection));
                    }
                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InsightsTracker.recordEvent("I do not agree Button");
                // Unlike the close button, this cancels immediately with no confirmation popup.
                cancelWithReason("USER_CANCELLATION_TERMS_DENIED");
            }
        });
        ThemeColors.applyStatusBarColor(this);

        String termsAndConditionsText = LocalizedStrings.getLocalizedString("idnow.platform.consent.v2.terms");
        String privacyPolicyText = LocalizedStrings.getLocalizedString("idnow.platform.consent.v2.privacyPolicy");

        privacyPolicyLink.setText(privacyPolicyText);
        termsLink.setText(termsAndConditionsText);

        IDnowCommonUtils.applyTypeface(IDnowPrivacyActivity.this, documentHeader, "regular");
        IDnowCommonUtils.applyTypeface(IDnowPrivacyActivity.this, videoRecordingHeader, "regular");
        IDnowCommonUtils.applyTypeface(IDnowPrivacyActivity.this, privacyPolicyLink, "regular");
        IDnowCommonUtils.applyTypeface(IDnowPrivacyActivity.this, termsLink, "regular");

        // onAvailable re-enables the button only if both flags are true; onLost always disables it
        // and shows the no-connection dialog.
        setNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (startButton != null) {
                            startButton.setEnabled(privacyAccepted && videoRecordingAccepted && true);
                        }
                    }
                });
            }

            @Override
            public void onLost(Network network) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (startButton != null) {
                            startButton.setEnabled(privacyAccepted && videoRecordingAccepted && false);
                        }
                    }
                });
                showErrorDialog(getResources().getString(R.string.idnow_platform_error_noConnection));
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The checkboxes are not set up when the consent screen was replaced in onCreate
        if (privacyCheckbox == null || videoRecordingCheckbox == null) {
            return;
        }
        // These keys must match the ones read in onRestoreInstanceState.
        outState.putBoolean("privacy_checkbox_data", privacyCheckbox.isChecked());
        outState.putBoolean("videorec_checkbox_data", videoRecordingCheckbox.isChecked());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // onRestoreInstanceState runs after onCreate, so this overwrites the false default
            // with the saved checkbox state.
            privacyAccepted = savedInstanceState.getBoolean("privacy_checkbox_data");
            if (privacyAccepted) {
                privacyCheckbox.setChecked(true);
            }
            // The OR keeps the true set in onCreate when recording is disabled, so a saved false
            // cannot lock the button in that case.
            videoRecordingAccepted = videoRecordingAccepted || savedInstanceState.getBoolean("videorec_checkbox_data");
            if (videoRecordingAccepted) {
                // When recording is disabled this checks the hidden checkbox, which keeps view and
                // flag consistent.
                videoRecordingCheckbox.setChecked(true);
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        InsightsTracker.onActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterNetwork in onStop.
        registerNetwork();
    }

    @Override
    protected void onStop() {
        InsightsTracker.onActivityStop();
        // The tracker is stopped and the network callback unregistered before super.onStop runs.
        unregisterNetwork();
        super.onStop();
    }

    final void openUrl(String url) {
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browser);
    }

    final void showCancelFragment() {
        // The unified flow uses QuitFragment, the other flow AbortPopupFragment; both go into the
        // privacy root container.
        if (IDnowSDK.isUnifiedIdent()) {
            QuitFragment currentFragment = QuitFragment.find(this);
            if (currentFragment != null && currentFragment.isVisible()) {
                // An already visible popup returns early, so repeated taps neither stack popups
                // nor record the cancel event twice.
                return;
            }
            QuitFragment.showWithId(this, R.id.id_list_privacy_root);
        } else {
            AbortPopupFragment currentFragment = AbortPopupFragment.findFragment(this);
            if (currentFragment != null && currentFragment.isVisible()) {
                return;
            }
            AbortPopupFragment.showInContainer(IDnowPrivacyActivity.this, R.id.id_list_privacy_root);
        }
        InsightsTracker.recordEvent("TnC_Cancel Button");
    }

    /**
     * The session is cancelled first, then the result carrying the same cause is handed to the
     * orchestrator together with this screen's root container id.
     */
    public final void cancelWithReason(String cause) {
        IDnowOrchestrator.getInstance().cancelSession(cause);
        IDnowResult result = new IDnowResult(IDnowResult.ResultType.CANCELLED, cause);
        IDnowOrchestrator.getInstance().handleResult(this, R.id.id_list_privacy_root, result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result from the launched activity finishes this screen, whatever the request and
        // result codes.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back handling has three cases: a visible cancel-feedback fragment is removed unless
        // flash is enabled, a visible aborted fragment swallows back, and otherwise the cancel
        // popup is shown.
        CancelFeedbackFragment cancelFragment = CancelFeedbackFragment.find(this);
        if (cancelFragment != null && cancelFragment.isVisible()) {
            if (!CustomerConfig.getInstance().isFlashEnabled()) {
                CancelFeedbackFragment.remove(this);
            }
        } else {
            IdentAbortedFragment abortedFragment = IdentAbortedFragment.find(this);
            if (abortedFragment != null && abortedFragment.isVisible()) {
                // back is ignored while this fragment is visible
            } else {
                showCancelFragment();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InsightsTracker.endEvent("TS_TnC Screen");
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Listeners are attached here as each fragment attaches, so fragments recreated by the
        // framework receive them too.
        if (fragment instanceof AbortPopupFragment) {
            AbortPopupFragment popupFragment = (AbortPopupFragment) fragment;
            // The popup is always removed first; only a true abort cancels the session, while
            // false just dismisses it.
            popupFragment.listener = abort -> {
                AbortPopupFragment.remove(IDnowPrivacyActivity.this);
                if (abort) {
                    cancelWithReason("USER_CANCELLATION_TERMS_DENIED");
                }
            };
        } else if (fragment instanceof QuitFragment) {
            QuitFragment quitFragment = (QuitFragment) fragment;
            quitFragment.listener = new QuitFragment.QuitListener() {
                @Override
                public void onTryAnotherMethod() {
                    // Cancels with a distinct cause so the result can tell an alternative-method
                    // request apart from a terms refusal.
                    cancelWithReason("USER_CANCELLATION_TRY_ALTERNATIVE_METHOD");
                }

                @Override
                public void onQuitChosen(Boolean fromAutoIdent) {
                    QuitFragment.show(IDnowPrivacyActivity.this);

                    // Only the auto-ident case cancels here; otherwise just QuitFragment.show
                    // runs.
                    if (fromAutoIdent) {
                        cancelWithReason("USER_CANCELLATION_TERMS_DENIED");
                    }
                }
            };
        } else if (fragment instanceof CancelFeedbackFragment) {
            ((CancelFeedbackFragment) fragment).listener = new CancelFeedbackFragment.CancelFeedbackListener() {
                // Left empty, so cancelling the feedback screen takes no action in this activity.
                @Override
                public void onCancel() {

                }

                @Override
                public void onFinish(String cancelReason) {
                    // The reason chosen in the feedback fragment is passed unchanged as the cancel
                    // cause.
                    cancelWithReason(cancelReason);
                }
            };
        }
    }
}
