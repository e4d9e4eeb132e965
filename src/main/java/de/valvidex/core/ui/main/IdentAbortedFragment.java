/*
 * Shows the failure screen after an identification was not submitted, with the ident id, an OK
 * button and a retry button. The static show method stores the caller's IdentAbortedListener and
 * places the fragment in the given container, and the buttons report to that listener through
 * onDismiss and onRetry. Retrying swaps the screen contents for a full loading layout with restart
 * texts. onDestroyView clears the listener and hides the loading layout.
 */
package de.valvidex.core.ui.main;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

public class IdentAbortedFragment extends Fragment {

    /**
     * Static so that show can hand it over before the fragment instance exists; it is shared by
     * all instances and reset to null in onDestroyView, so each show call must pass a listener
     * again.
     */
    private static IdentAbortedListener listener;

    private TextView titleView;
    private TextView messageView;
    private TextView identLabelView;
    private TextView identIdView;
    private IDnowPrimaryButton closeButton;
    private TextView retryButton;
    private ConstraintLayout loadingLayout;
    private TextView loadingTitle;
    private TextView loadingDescription;
    private LottieAnimationView loadingImage;

    /**
     * The listener is stored before the fragment is shown, so it is in place by the time the
     * buttons are wired in onViewCreated.
     */
    public static void show(BaseActivity activity, int containerType, IdentAbortedListener dismissListener) {
        listener = dismissListener;
        FragmentNavigator.showFragmentInContainer(activity, containerType, IdentAbortedFragment.class, null, false, 0, 0);
    }

    /**
     * Returns null when no IdentAbortedFragment is registered with the activity.
     */
    public static IdentAbortedFragment find(BaseActivity activity) {
        Fragment fragment = FragmentNavigator.findFragment(activity, IdentAbortedFragment.class);
        return fragment != null ? (IdentAbortedFragment) fragment : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.idnow_fragment_ident_aborted, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        InsightsTracker.recordEvent("Ident Aborted shown");

        titleView = view.findViewById(R.id.finish_title);
        messageView = view.findViewById(R.id.finish_message);
        closeButton = view.findViewById(R.id.finish_btn_close);
        retryButton = view.findViewById(R.id.btn_try_again);
        identIdView = view.findViewById(de.valvidex.render.R.id.ident_id);
        identLabelView = view.findViewById(de.valvidex.render.R.id.ident_label);

        // Kept local because the static error icon is set once and not changed afterwards.
        LottieAnimationView imageView = view.findViewById(de.valvidex.render.R.id.finish_imageView);
        LottieHelper.loadAnimation(imageView, "static_error.json", de.valvidex.render.R.raw.idnow_static_icon_cancel);

        loadingLayout = view.findViewById(R.id.idnow_complex_loading_layout);
        loadingTitle = view.findViewById(R.id.complex_loading_title);
        loadingDescription = view.findViewById(R.id.complex_loading_description);
        loadingImage = view.findViewById(R.id.complex_loading_image);

        // The loading texts get their typefaces now, although the loading layout is filled and
        // shown only after a retry tap.
        IDnowCommonUtils.applyTypeface(requireActivity(), loadingTitle, "bold");
        IDnowCommonUtils.applyTypeface(requireActivity(), loadingDescription, "regular");

        titleView.setText(LocalizedStrings.getLocalizedStringOrDefault(
                "idnow.platform.failureScreen.title",  "Identification Not Submitted Successfully"
        ));
        messageView.setText(LocalizedStrings.getLocalizedStringOrDefault(
                "idnow.platform.failureScreen.message",
                "Sorry, we were unable to verify your Identification."
        ));
        closeButton.setText(LocalizedStrings.getLocalizedStringOrDefault(
                "idnow.platform.failureScreen.buttonFinish", "OK"
        ));
        retryButton.setText(LocalizedStrings.getLocalizedStringOrDefault(
                "idnow.platform.failureScreen.buttonRetry", "Try again"
        ));
        identLabelView.setText(LocalizedStrings.getLocalizedStringOrDefault(
                "idnow.platform.failureScreen.identID", "Ident-ID"
        ));

        titleView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));
        messageView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));
        identLabelView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));
        identIdView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));

        IDnowCommonUtils.applyTypeface(getContext(), titleView, "bold");
        IDnowCommonUtils.applyTypeface(getContext(), messageView, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), identLabelView, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), identIdView, "bold");

        // ColorStateList picks the first state set that matches, so the pressed entry must come
        // before the empty set, which matches every state: pressed text is GRAY_2, otherwise
        // PRIMARY_BUTTON.
        ColorStateList textColor = new ColorStateList(
                new int[][]{
                        new int[]{ android.R.attr.state_pressed },
                        new int[]{}
                },
                new int[]{
                        ThemeColors.getColor(ThemeColors.ColorKey.GRAY_2),
                        ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY_BUTTON)
                }
        );
        retryButton.setTextColor(textColor);

        closeButton.setOnClickListener(v -> {
            InsightsTracker.recordEvent("Ident Aborted dismissed");
            listener.onDismiss();
        });

        // The first tap hides every result view and shows the loading layout; further taps while
        // it is visible skip the view changes but still call onRetry again.
        retryButton.setOnClickListener(v -> {
            InsightsTracker.recordEvent("Ident Aborted retry identification");
            if (loadingLayout != null && loadingLayout.getVisibility() != View.VISIBLE) {
                titleView.setVisibility(View.GONE);
                messageView.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                identLabelView.setVisibility(View.GONE);
                identIdView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.VISIBLE);
                loadingTitle.setText(LocalizedStrings.getLocalizedStringOrDefault(
                        "idnow.platform.restartScreen.title", "Restarting identification"
                ));
                loadingDescription.setText(LocalizedStrings.getLocalizedStringOrDefault(
                        "idnow.platform.restartScreen.message", "Please wait while we setup your identification process!"
                ));
                // Loading texts are drawn in white, unlike the TEXT color used for the result
                // views.
                loadingTitle.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
                loadingDescription.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
                LottieHelper.loadAnimation(loadingImage, "animation_loading.json", de.valvidex.render.R.raw.idnow_animation_loading);
            }
            listener.onRetry();
        });

        // The ident id is set directly here, not on an animation start as on the success screen.
        identIdView.setText(IDnowOrchestrator.getInstance().getIdentId());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static field drops the reference to the caller's listener once this view is
        // gone.
        listener = null;
        // Resets the loading views that a retry tap made visible.
        if (loadingLayout != null && loadingImage != null) {
            loadingLayout.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);
        }
    }

    public interface IdentAbortedListener {
        void onDismiss();
        void onRetry();
    }
}
