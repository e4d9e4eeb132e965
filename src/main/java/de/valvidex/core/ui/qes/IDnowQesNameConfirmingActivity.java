/*
 * Shows a screen where the user confirms a name before signing, then moves on to the next ident
 * activity or cancels. The confirm button starts disabled. A network callback enables or disables
 * it; that callback is registered in onResume and unregistered in onStop. Closing the screen or
 * pressing back opens a quit or abort popup, chosen by IDnowSDK.isUnifiedIdent, and the listeners
 * set in onAttachFragment turn the user's choice into cancelIdent. The incorrect-details link
 * opens a dialog under tag "o"; its onConfirm cancels with a fixed reason and its onCancel only
 * removes the dialog.
 */
package de.valvidex.core.ui.qes;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.IDnowSDK;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.consent.IDnowPrivacyActivity;
import de.valvidex.core.ui.main.AbortPopupFragment;
import de.valvidex.core.ui.main.CancelFeedbackFragment;
import de.valvidex.core.ui.main.GenericDialogFragment;
import de.valvidex.core.ui.main.IdentAbortedFragment;
import de.valvidex.core.ui.main.QuitFragment;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

/**
 * Implements GenericDialogListener so the dialog added under tag "o" reports back through
 * onConfirm and onCancel.
 */
public class IDnowQesNameConfirmingActivity extends BaseActivity implements GenericDialogFragment.GenericDialogListener {

    /**
     * Kept as a field so the network callback, which fires after onCreate has returned, can toggle
     * it.
     */
    IDnowPrimaryButton confirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idnow_activity_qes_name_confirming);

        // Back button
        LottieAnimationView closeButton = findViewById(R.id.idnow_close_button);
        LottieHelper.loadAnimation(closeButton, "animation_close.json", R.raw.idnow_animation_close_button);
        // Tints the animation's disabledState layer with the theme grey.
        LottieHelper.addColorFilter(closeButton, "disabledState", ThemeColors.getColor(ThemeColors.ColorKey.BUTTON_GREY));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMainFragment();
            }
        });

        closeButton.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));

        // Header
        TextView header = findViewById(R.id.header);
        header.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.nameConfirmation.header", "Confirm to continue"));
        IDnowCommonUtils.applyTypeface(this, header, "regular");

        // Message
        TextView message = findViewById(R.id.message);
        message.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.nameConfirmation.message", "To begin the signing process, please ensure the name is correct."));
        message.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));
        IDnowCommonUtils.applyTypeface(this, message, "regular");

        // Name label
        TextView nameLabel = findViewById(R.id.name_label);
        nameLabel.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.nameConfirmation.nameLabel", "Name"));
        nameLabel.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.GRAY_2));
        IDnowCommonUtils.applyTypeface(this, nameLabel, "regular");

        // Name
        TextView fullName = findViewById(R.id.full_name);
        fullName.setText(IDnowSessionStore.getInstance().userEmail);
        fullName.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));
        IDnowCommonUtils.applyTypeface(this, fullName, "bold");

        // Confirm
        confirmButton = findViewById(R.id.confirm_button);
        // The button starts disabled, and only the callback's onAvailable enables it, so the user
        // cannot confirm before a network is reported.
        confirmButton.setEnabled(false);

        confirmButton.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.nameConfirmation.confirmButton", "Confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsightsTracker.recordEvent("Confirm name_Confirm Button");

                // Start the next ident step, through the orchestrator's activity when there is one
                Activity callbackActivity = IDnowOrchestrator.getInstance().currentActivity;

                Intent identIntent;
                // Live-check configurations go to the privacy activity first; all others go
                // straight to IDnowActivity.
                if (CustomerConfig.getInstance().isLiveCheck()) {
                    identIntent = new Intent(IDnowQesNameConfirmingActivity.this, IDnowPrivacyActivity.class);
                    identIntent.addFlags(0x40000000);
                } else {
                    identIntent = new Intent(IDnowQesNameConfirmingActivity.this, IDnowActivity.class);
                }

                // When this activity does the launch, the result comes back to onActivityResult
                // here, which finishes the screen.
                if (callbackActivity != null) {
                    callbackActivity.startActivityForResult(identIntent, 0);
                } else {
                    startActivityForResult(identIntent, 0);
                }
            }
        });

        // Incorrect/not my name click
        TextView incorrect = findViewById(R.id.incorrect);
        incorrect.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.nameConfirmation.incorrectDetailsButton", "Details incorrect?"));
        incorrect.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY));
        IDnowCommonUtils.applyTypeface(this, incorrect, "regular");

        // State lists match in order, and the empty fallback matches every state, so the pressed
        // entry must come first. Pressed text turns grey; otherwise it is the primary colour.
        int[][] states = new int[][]{
                {android.R.attr.state_pressed}, // pressed
                {}, // fallback
        };
        ColorStateList colorStateList = new ColorStateList(
                states,
                new int[]{
                        ThemeColors.getColor(ThemeColors.ColorKey.GRAY_2),
                        ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY),
                }
        );
        // Replaces the plain primary colour set just above with the pressed-aware list.
        incorrect.setTextColor(colorStateList);

        incorrect.setOnClickListener(v -> {
            InsightsTracker.recordEvent("Confirm name_Details incorrect Button");

            // The dialog is built before the visibility check, so an instance is created even when
            // the tap is then ignored.
            GenericDialogFragment fragment = GenericDialogFragment.newInstance("",
                LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.nameConfirmation.alert.message", "If the details are incorrect you will not be able to complete signing. Please contact your provider to send updated documents."),
                LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.numberVerification.modalWrongPhoneNumber.abort", "Cancel Ident"),
                LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.numberVerification.modalWrongPhoneNumber.return", "Dismiss"));

            // A visible fragment under tag "o" means the dialog is already open, so repeated taps
            // add no second copy. removeFragment later looks up the same tag.
            Fragment frag = getSupportFragmentManager().findFragmentByTag("o");
            if (frag != null && frag.isVisible()) {
                return;
            }

            // commitAllowingStateLoss lets the add go through even after the activity state has
            // been saved. The cost is that the add is not kept if that saved state is restored.
            getSupportFragmentManager().beginTransaction()
                .add(R.id.qes_confirm_root, fragment, "o")
                .commitAllowingStateLoss();
        });

        ThemeColors.applyStatusBarColor(this);

        // The callback may run off the main thread, which is why each branch goes through
        // runOnUiThread before touching the button.
        setNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (confirmButton != null) {
                            confirmButton.setEnabled(true);
                        }
                    }
                });
            }

            @Override
            public void onLost(Network network) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (confirmButton != null) {
                            confirmButton.setEnabled(false);
                        }
                    }
                });

                // Losing the connection also shows the no-connection error dialog, in addition to
                // disabling confirm.
                showErrorDialog(getResources().getString(R.string.idnow_platform_error_noConnection));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        InsightsTracker.onActivityStart(this);
        InsightsTracker.recordEvent("Confirm name screen shown");
        // This timed event is closed by endEvent in onStop, so it covers the time from start to
        // stop.
        InsightsTracker.startEvent("TS_Confirm name Screen");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume; onStop unregisters it.
        registerNetwork();
    }

    @Override
    protected void onStop() {
        InsightsTracker.endEvent("TS_Confirm name Screen");
        InsightsTracker.onActivityStop();
        unregisterNetwork();

        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result closes this screen, whatever its request or result code.
        super.onActivityResult(requestCode, resultCode, data);

        // Just finish self.
        finish();
    }

    @Override
    public void onBackPressed() {
        //Check if the cancel feedback window is open
        CancelFeedbackFragment feedbackFrag = CancelFeedbackFragment.find(this);
        // While the cancel feedback sheet is visible, back removes it only when flash is disabled;
        // otherwise the press is swallowed. In either case it does not reach the quit popup.
        if (feedbackFrag != null && feedbackFrag.isVisible()) {
            if (!CustomerConfig.getInstance().isFlashEnabled()) {
                CancelFeedbackFragment.remove(this);
            }
            return;
        }

        // Check if identAborted dialog is open
        IdentAbortedFragment dialog = IdentAbortedFragment.find(this);
        // Back is ignored while the ident-aborted dialog is visible.
        if (dialog != null && dialog.isVisible()) {
            return;
        }

        showMainFragment();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Listeners are set as each fragment attaches, including fragments the manager re-adds, so
        // every popup calls back into this activity instance.
        if (fragment instanceof AbortPopupFragment) {
            ((AbortPopupFragment) fragment).listener = new AbortPopupFragment.AbortListener() {
                @Override
                public void cancelAbortProcess(Boolean abort) {
                    AbortPopupFragment.remove(IDnowQesNameConfirmingActivity.this);

                    // Choosing not to abort only removes the popup; choosing abort cancels with an
                    // empty reason.
                    if (abort) {
                        cancelIdent("");
                    }
                }
            };
        } else if (fragment instanceof QuitFragment) {
            ((QuitFragment) fragment).listener = new QuitFragment.QuitListener() {
                @Override
                public void onTryAnotherMethod() {
                    // Trying another method cancels with a distinct reason string instead of an
                    // empty one.
                    cancelIdent("USER_CANCELLATION_TRY_ALTERNATIVE_METHOD");
                }

                @Override
                public void onQuitChosen(Boolean abort) {
                    QuitFragment.show(IDnowQesNameConfirmingActivity.this);

                    if (abort) {
                        cancelIdent("");
                    }
                }
            };
        } else if (fragment instanceof CancelFeedbackFragment) {
            ((CancelFeedbackFragment) fragment).listener = new CancelFeedbackFragment.CancelFeedbackListener() {
                @Override
                public void onFinish(String reason) {
                    //Finish session and add reason
                    cancelIdent(reason);
                }

                @Override
                public void onCancel() {
                    // do nothing
                }
            };
        }
    }

    /**
     * Opens the unified-ident quit sheet or the abort popup inside qes_confirm_root. If a visible
     * instance already exists, it is left as is, so repeated taps or back presses do not stack
     * copies.
     */
    final void showMainFragment() {
        if (IDnowSDK.isUnifiedIdent()) {
            QuitFragment fragment = QuitFragment.find(this);

            if (fragment == null || !fragment.isVisible()) {
                QuitFragment.showWithId(this, R.id.qes_confirm_root);
            }
        } else {
            AbortPopupFragment fragment = AbortPopupFragment.findFragment(this);
            if (fragment == null || !fragment.isVisible()) {
                AbortPopupFragment.showInContainer(this, R.id.qes_confirm_root);
            }
        }
    }

    /**
     * Does nothing when no fragment has the tag, so calling it for an already closed dialog has no
     * effect.
     */
    private void removeFragment(String tag) {
        FragmentManager fm = getSupportFragmentManager();

        Fragment frag = fm.findFragmentByTag(tag);
        if (frag != null) {
            fm.beginTransaction().remove(frag).commitAllowingStateLoss();
        }
    }

    private void cancelIdent(String message) {
        // The orchestrator cancels the session first; the same message is then carried in a
        // CANCELLED result, which it handles within qes_confirm_root.
        IDnowOrchestrator.getInstance().cancelSession(message);

        IDnowResult result = new IDnowResult(IDnowResult.ResultType.CANCELLED, message);
        IDnowOrchestrator.getInstance().handleResult(this, R.id.qes_confirm_root, result);
    }

    @Override
    public void onConfirm() {
        String tag = "o";
        // Closes the dialog, then cancels with a reason that marks the name confirmation as
        // rejected.
        removeFragment(tag);

        String cancelReason = "USER_CANCELLATION_ESIGNING_NAME_CONFIRMATION_REJECTED";
        cancelIdent(cancelReason);
    }

    @Override
    public void onCancel() {
        // Dismissing only closes the dialog; the session and the confirm button stay as they were.
        removeFragment("o");
    }
}
