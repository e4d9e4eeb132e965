/*
 * Shows a short feedback overlay built from localized keys. show() packs the session state,
 * message key, title key and duration into arguments and sets the static isShown flag; hide()
 * removes the fragment and clears that flag. onActivityCreated reads the arguments, lays out
 * either a title-only or a title-plus-message card, logs insight events and posts
 * FeedbackDismissTask after duration milliseconds. The timing event started there is ended in
 * onDestroyView.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.R;

public class UserFeedbackFragment extends Fragment {
    public static String TAG = "UserFeedbackFragment";
    /**
     * Static, so it is shared by all instances and outlives any one fragment; FeedbackDismissTask
     * reads it to skip resuming tracking once hide() has run.
     */
    static boolean isShown;
    private TextView titleView;
    private TextView messageView;
    private ConstraintLayout rootLayout;
    private ConstraintLayout contentLayout;
    private String messageKey;
    private int duration;
    private String titleText;
    private SessionState sessionState;

    public static void show(BaseActivity baseActivity, SessionState sessionState, String messageKey, String titleKey, int duration) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("session_state", sessionState);
        bundle.putString("message_key", messageKey);
        bundle.putString("title_key", titleKey);
        bundle.putInt("duration", duration);
        FragmentNavigator.showFragmentWithAnimations(baseActivity, UserFeedbackFragment.class, bundle, R.anim.idnow_slide_up, R.anim.idnow_slide_down);
        // Set after the navigation call returns, so the flag is already true before the fragment's
        // views exist.
        isShown = true;
    }

    public static void hide(BaseActivity baseActivity) {
        FragmentNavigator.removeFragment(baseActivity, UserFeedbackFragment.class);
        isShown = false;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.idnow_fragment_user_feedback, viewGroup, false);
        this.titleView = inflate.findViewById(R.id.user_feedback_title);
        this.messageView = inflate.findViewById(R.id.user_feedback_message);
        this.titleView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
        this.messageView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
        IDnowCommonUtils.applyTypeface(getContext(), this.titleView, "bold");
        IDnowCommonUtils.applyTypeface(getContext(), this.messageView, "regular");
        this.rootLayout = inflate.findViewById(R.id.user_feedback_root_layout);
        this.contentLayout = inflate.findViewById(R.id.user_feedback_content_layout);
        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // getArguments() holds these keys only when the fragment was created through show(); the
        // key names must match the ones written there.
        this.messageKey = getArguments().getString("message_key");
        this.duration = getArguments().getInt("duration");
        this.titleText = getArguments().getString("title_key");
        this.sessionState = (SessionState) getArguments().getSerializable("session_state");
        ConstraintSet constraintSet = new ConstraintSet();
        SessionState sessionState = this.sessionState;
        // For the look-left and look-right face checks the card is moved below center with a
        // vertical bias of 0.6 instead of the default 0.5.
        if (sessionState != null && (sessionState == SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION || this.sessionState == SessionState.FACE_LOOKRIGHT_IMAGE_VERIFICATION)) {
            constraintSet.clone(this.rootLayout);
            constraintSet.setVerticalBias(R.id.user_feedback_content_layout, 0.6f);
            constraintSet.applyTo(this.rootLayout);
        }
        String localizedString = LocalizedStrings.getLocalizedString(this.messageKey);
        // Without a title the message text goes into the title view, the message view is hidden
        // (GONE), and the title is pinned to the card's top and bottom so it sits in the middle.
        if (TextUtils.isEmpty(this.titleText)) {
            this.titleView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
            IDnowCommonUtils.applyTypeface(getContext(), this.titleView, "regular");
            this.titleView.setText(localizedString);
            this.messageView.setVisibility(8);
            // Center the title vertically (3 = TOP, 4 = BOTTOM) when there is no separate message
            ConstraintSet constraintSet2 = new ConstraintSet();
            constraintSet2.clone(this.contentLayout);
            constraintSet2.connect(R.id.user_feedback_title, 3, R.id.user_feedback_content_layout, 3);
            constraintSet2.connect(R.id.user_feedback_title, 4, R.id.user_feedback_content_layout, 4);
            constraintSet2.applyTo(this.contentLayout);
        } else {
            this.titleView.setText(LocalizedStrings.getLocalizedString(this.titleText));
            this.messageView.setText(localizedString);
            // Cloning after the face-check bias was applied keeps that bias in this second set of
            // constraints.
            constraintSet.clone(this.rootLayout);
            double aspectRatio = IDnowCommonUtils.getScreenAspectRatio(getActivity());
            // The card height is a share of the root: 25% when the aspect ratio is at least 1.6
            // and below 1.8, otherwise 20%. Example: a 16:9 screen gives about 1.78 and so 25%; a
            // ratio of 2.0 gives 20%.
            constraintSet.constrainPercentHeight(R.id.user_feedback_content_layout, (aspectRatio >= 1.6d && aspectRatio < 1.8d) ? 0.25f : 0.2f);
            constraintSet.applyTo(this.rootLayout);
        }
        InsightsTracker.recordEventWithMessage("UserFeedback*", localizedString);
        // Posting on messageView works even when it is hidden; the delay is the duration argument
        // in milliseconds, and 0 if it was never put, since getInt defaults to 0.
        this.messageView.postDelayed(new FeedbackDismissTask(this), (long) this.duration);
        InsightsTracker.recordEvent("User_Feedback screen shown");
        InsightsTracker.startEvent("TS_User feedback");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        InsightsTracker.endEvent("TS_User feedback");
    }
}
