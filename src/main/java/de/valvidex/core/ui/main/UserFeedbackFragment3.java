/*
 * Shows a feedback screen with a title, a message, an instruction animation and three actions:
 * retry, cancel identification and close. show packs the session state, texts, cancel reason and a
 * user-confirmation flag into a Bundle and slides the fragment in through FragmentNavigator.
 * onActivityCreated reads these values back and fills the views built in onCreateView. Retry
 * either removes the screen and resets the host activity's tracking state, or hands over to the
 * activity's pauseTrackingAndContinue. Every action goes through the hosting IDnowActivity.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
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

public class UserFeedbackFragment3 extends Fragment {

    public static String TAG = "UserFeedbackFragment3";
    private LottieAnimationView instructionImage;
    private IDnowPrimaryButton cancelButton;
    private TextView titleView;
    private TextView messageView;
    private TextView retryButton;

    private String message;
    private String title;
    private SessionState sessionState;
    private String cancelReason;
    /**
     * Filled from the arguments in onActivityCreated; the retry handler reads it when tapped.
     */
    private Boolean isUserConfirmation;

    /**
     * isUserConfirmation must not be null: putBoolean takes a primitive, so a null argument throws
     * when it is unboxed.
     */
    public static void show(BaseActivity activity, SessionState sessionState, String message, String title, String cancelReason, Boolean isUserConfirmation) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("session_state", sessionState);
        bundle.putString("message", message);
        bundle.putString("title", title);
        bundle.putString("cancel_reason", cancelReason);
        bundle.putBoolean("is_user_confirmation", isUserConfirmation);
        // The screen slides up on entry and down on exit.
        FragmentNavigator.showFragmentWithAnimations(activity, UserFeedbackFragment3.class, bundle, R.anim.idnow_slide_up, R.anim.idnow_slide_down);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.idnow_user_feedback_with_instruction_image, container, false);
        instructionImage = rootLayout.findViewById(R.id.instruction_photo);
        cancelButton = rootLayout.findViewById(R.id.user_feedback_cancel);
        titleView = rootLayout.findViewById(R.id.user_feedback_with_instruction_title);
        messageView = rootLayout.findViewById(R.id.user_feedback_with_instruction_message);
        retryButton = rootLayout.findViewById(R.id.user_feedback_retry);

        retryButton.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY));
        IDnowCommonUtils.applyTypeface(getContext(), retryButton, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), titleView, "medium");
        IDnowCommonUtils.applyTypeface(getContext(), messageView, "regular");

        LottieAnimationView closeButton = rootLayout.findViewById(R.id.idnow_close_button);
        // Load close button animation and change color
        LottieHelper.loadAnimation(closeButton,
                "animation_close.json",
                R.raw.idnow_animation_close_button);
        LottieHelper.addColorFilter(closeButton,
                "disabledState",
                ThemeColors.getColor(ThemeColors.ColorKey.BUTTON_GREY));
        closeButton.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));

        // In confirmation mode, retry closes this screen and restarts capture. Tracking resumes,
        // the ID card border is raised, previously tracked items are dropped, and the capture
        // event and overlay are both reset with false.
        retryButton.setOnClickListener(v -> {
            IDnowActivity activity = (IDnowActivity) this.requireActivity();
            if (isUserConfirmation) {
                FragmentNavigator.removeFragment(activity, UserFeedbackFragment3.class);
                activity.trackingPaused = false;
                activity.idCardBorder.setElevation(1f);
                activity.trackingPresenter.trackedItems.clear();
                activity.sendCaptureEvent(false);
                activity.updateTrackingOverlay(false);
                InsightsTracker.recordEvent("User_Confirmation_Retry button");
            } else {
                // In all other cases the activity decides how to resume.
                activity.pauseTrackingAndContinue();
            }
        });
        // Close asks for confirmation through the cancel dialog, while the cancel button ends the
        // identification at once with the reason given to show.
        closeButton.setOnClickListener(v -> onActionChosen(true));
        cancelButton.setOnClickListener(v -> onActionChosen(false));
        return rootLayout;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments are read here, after onCreateView, so the texts are set on views that
        // already exist.
        if (getArguments() != null) {
            message = getArguments().getString("message");
            title = getArguments().getString("title");
            sessionState = (SessionState) getArguments().getSerializable("session_state");
            cancelReason = getArguments().getString("cancel_reason");
            isUserConfirmation = getArguments().getBoolean("is_user_confirmation");
        }
        titleView.setText(title);
        messageView.setText(message);

        String cancelText = LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.cancel.identification", "Cancel Identification");
        String retryText = LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.retry", "Retry");
        cancelButton.setText(cancelText);
        retryButton.setText(retryText);
        instructionImage.setAnimation(R.raw.idnow_static_front_back_id_alert);
        // The message is recorded with the event, so the tracked data shows which feedback was
        // displayed.
        InsightsTracker.recordEventWithMessage("UserFeedback*", message);
        InsightsTracker.recordEvent("User_Feedback screen shown");
        // Pairs with endEvent in onDestroyView.
        InsightsTracker.startEvent("TS_User feedback");
    }

    /**
     * true means the close button, which shows the cancel dialog; false means the cancel button,
     * which cancels directly with cancelReason.
     */
    private void onActionChosen(boolean isClosePressed) {
        IDnowActivity activity = (IDnowActivity) this.requireActivity();
        if (isClosePressed) {
            activity.showCancelDialog();
        } else {
            activity.cancelIdentification(cancelReason);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        InsightsTracker.endEvent("TS_User feedback");
        // View references are dropped once the view is gone, so the fragment no longer holds the
        // destroyed hierarchy. They are assigned again in the next onCreateView.
        instructionImage = null;
        cancelButton = null;
        titleView = null;
        messageView = null;
        retryButton = null;
    }
}
