/*
 * Shows and hides two overlays made of views the caller passes in: a loading container with its
 * animation, and a message container with an animation, title and subtitle. The class only changes
 * visibility, texts, colors and animations of those views and never creates any. resetScreens is
 * static and uses no field: it shows the intro and registers the document capture fragment on the
 * given activity.
 */
package de.valvidex.core.ui.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.main.DocumentCaptureFragment;
import de.valvidex.core.ui.main.IntroFragment;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

public final class LoadingOverlay {
    private ConstraintLayout loadingContainer;
    private LottieAnimationView loadingAnimation;
    private TextView titleView;
    private TextView subtitleView;
    private ConstraintLayout messageContainer;
    private LottieAnimationView messageAnimation;

    public LoadingOverlay(ConstraintLayout loadingContainer, LottieAnimationView loadingAnimation, ConstraintLayout messageContainer, LottieAnimationView messageAnimation, TextView titleView, TextView subtitleView) {
        this.loadingContainer = loadingContainer;
        this.loadingAnimation = loadingAnimation;
        this.messageAnimation = messageAnimation;
        this.messageContainer = messageContainer;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    private void showLoadingAnimation() {
        loadingContainer.setVisibility(View.VISIBLE);
        loadingAnimation.setVisibility(View.VISIBLE);
        // The animation is loaded again on every show, with the same asset name and raw resource
        // the message animation uses.
        LottieHelper.loadAnimation(loadingAnimation, "animation_loading.json", R.raw.idnow_animation_loading);
    }

    /**
     * Only the loading views are hidden; a background color set by showLoadingWithBackground stays
     * on the container.
     */
    public final void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
        loadingAnimation.setVisibility(View.GONE);
    }

    public final void showLoadingWithBackground(Context context) {
        loadingContainer.setBackgroundColor(context.getResources().getColor(R.color.idnow_loading_background));
        showLoadingAnimation();
    }

    public final void showMessage(String titleKey, String titleFallback, String subtitleKey, String subtitleFallback) {
        // While the message is visible this returns at once, so a second call cannot replace the
        // shown texts; hideMessage must run first.
        if (messageContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        messageContainer.setVisibility(View.VISIBLE);
        messageAnimation.setVisibility(View.VISIBLE);
        // Each key is looked up with its fallback passed alongside, and both texts take
        // ThemeColors' WHITE color.
        titleView.setText(LocalizedStrings.getLocalizedStringOrDefault(titleKey, titleFallback));
        titleView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
        subtitleView.setText(LocalizedStrings.getLocalizedStringOrDefault(subtitleKey, subtitleFallback));
        subtitleView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
        LottieHelper.loadAnimation(messageAnimation, "animation_loading.json", R.raw.idnow_animation_loading);
    }

    public final void hideMessage() {
        messageContainer.setVisibility(View.GONE);
        messageAnimation.setVisibility(View.GONE);
    }

    public static void resetScreens(IDnowActivity activityToReset) {
        IntroFragment.show(activityToReset);
        DocumentCaptureFragment.register(activityToReset);
    }
}
