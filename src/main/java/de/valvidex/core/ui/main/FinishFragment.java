/*
 * Shows the success screen after verification data has been submitted, then either hands over to a
 * rating screen or closes the flow with a redirect. onCreateView reads the customer config to
 * decide whether the close button appears (test mode only) and which URL to open. onViewCreated
 * styles the views, fills their texts when the Lottie animation starts, and picks the next step.
 * When the app's package name matches the configured name, RatingFragment is shown after a delay;
 * otherwise, outside test mode, a countdown ends in finishAndRedirect, which opens the URL and
 * reports success to IDnowOrchestrator, and onDestroy cancels that countdown.
 */
package de.valvidex.core.ui.main;

import android.animation.Animator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

public class FinishFragment extends Fragment {


    /**
     * True only when config.testMode is non-null and true; it both shows the close button and
     * stops the automatic countdown redirect in scheduleRedirect.
     */
    private boolean closeEnabled;
    private LottieAnimationView imageView;
    private IDnowPrimaryButton closeButton;
    TextView identIdView;
    TextView identLabelView;
    TextView titleView;
    TextView messageView;
    /**
     * Taken from the config's apiBaseUrl in onCreateView; an empty value skips the browser intent,
     * but the flow still finishes.
     */
    private String redirectUrl;
    /**
     * Held so onDestroy can cancel a pending countdown; null when no delayed redirect was started.
     */
    private CountDownTimer redirectTimer;

    public static void show(BaseActivity activity) {
        FragmentNavigator.showFragment(activity, FinishFragment.class, null);
    }

    /**
     * Returns null when no FinishFragment is registered with the activity.
     */
    public static FinishFragment find(BaseActivity activity) {
        Fragment fragment = FragmentNavigator.findFragment(activity, FinishFragment.class);
        return fragment != null ? (FinishFragment) fragment : null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(de.valvidex.render.R.layout.idnow_fragment_finish, container, false);

        CustomerConfig config = CustomerConfig.getInstance();
        // A null testMode counts as false, so the Boolean is not unboxed when it is absent.
        closeEnabled = config.testMode != null && config.testMode;
        redirectUrl = CustomerConfig.getInstance().apiBaseUrl;
        titleView = inflate.findViewById(R.id.finish_title);
        messageView = inflate.findViewById(R.id.finish_message);

        closeButton = inflate.findViewById(R.id.finish_btn_close);
        imageView = inflate.findViewById(R.id.finish_imageView);
        identIdView = inflate.findViewById(R.id.ident_id);
        identLabelView = inflate.findViewById(de.valvidex.render.R.id.ident_label);

        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        InsightsTracker.recordEvent("Finish screen shown");

        closeButton.setText(LocalizedStrings.getLocalizedStringOrDefault(
                "idnow.platform.finished.v3.finishButton", "Finish"
        ));

        titleView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));
        messageView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));
        identLabelView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));
        identIdView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));

        IDnowCommonUtils.applyTypeface(getContext(), titleView, "bold");
        IDnowCommonUtils.applyTypeface(getContext(), messageView, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), identLabelView, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), identIdView, "bold");

        // Outside test mode the button is GONE, and the screen is left only through the rating
        // screen or the timed redirect.
        closeButton.setVisibility(closeEnabled ? View.VISIBLE : View.GONE);
        // Redirects at once, skipping the countdown.
        closeButton.setOnClickListener(v -> {
            redirect(false);
            InsightsTracker.recordEvent("Finish Button Click");
        });

        LottieHelper.loadAnimation(
                imageView,
                "animation_finished.json",
                de.valvidex.render.R.raw.idnow_passport_id
        );

        // Title, message, label and ident id are filled only when the animation starts, so the
        // text views keep their layout contents until then.
        imageView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The callback can run after the view was destroyed; returning early avoids
                // writing into views of a discarded hierarchy.
                if (getView() == null) return;
                messageView.setText(
                        LocalizedStrings.getLocalizedStringOrDefault(
                                "idnow.platform.finished.v3.message",
                                "Thank you for using our online identity verification service!"
                        )
                );
                titleView.setText(
                        LocalizedStrings.getLocalizedStringOrDefault(
                                "idnow.platform.finished.v3.title",
                                "Verification data submitted successfully"
                        )
                );
                identLabelView.setText(
                        LocalizedStrings.getLocalizedStringOrDefault(
                                "idnow.platform.finished.v3.identID",
                                "Ident-ID"
                        )
                );
                identIdView.setText(
                        IDnowOrchestrator.getInstance().getIdentId()
                );
            }

            @Override public void onAnimationEnd(Animator animation) { }
            @Override public void onAnimationCancel(Animator animation) { }
            @Override public void onAnimationRepeat(Animator animation) { }
        });

        IDnowCommonUtils.hideSoftKeyboard(requireActivity(), closeButton);
        // The rating step is taken only when the host app's package name equals
        // CustomerConfig.getConfigName(); every other app goes straight to scheduleRedirect.
        if (requireActivity().getApplicationContext().getPackageName().equals(CustomerConfig.getConfigName())) {
            Runnable action = () -> {
                IDnowActivity activity = (IDnowActivity) getActivity();
                // The delayed action re-checks activity, view and visibility because the screen
                // may have been left during the wait.
                if (activity != null && getView() != null && isVisible()) {
                    RatingFragment.show(activity);
                }
            };

            CustomerConfig config = CustomerConfig.getInstance();
            // The delay in milliseconds is config.maxRetries, or 1000 when that is null.
            view.postDelayed(action, config.maxRetries == null ? 1000 : config.maxRetries);

        } else {
            scheduleRedirect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from calling finishAndRedirect, whose requireActivity throws
        // once the fragment is no longer attached.
        if (redirectTimer != null) {
            redirectTimer.cancel();
        }
        InsightsTracker.recordEvent("Finish screen dismissed");
    }

    /**
     * Does nothing in test mode, where the close button is the exit; otherwise it starts the timed
     * redirect.
     */
    public final void scheduleRedirect() {
        if (!closeEnabled) {
            redirect(true);
        }
    }

    /**
     * With delayed true, a CountDownTimer runs for getUploadTimeout() milliseconds with one-second
     * ticks that do nothing, and calls finishAndRedirect when it finishes; a 5000 ms timeout, for
     * example, closes the screen about five seconds later. With false it finishes at once.
     */
    private void redirect(boolean delayed) {
        if (delayed) {
            redirectTimer = new CountDownTimer(CustomerConfig.getInstance().getUploadTimeout(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    finishAndRedirect();
                }
            }.start();
        } else {
            finishAndRedirect();
        }
    }

    /**
     * Launches an ACTION_VIEW intent for the redirect URL when one is set; a failing parse or
     * launch, such as no app handling the URL, is printed and recorded as an event.
     * finishWithSuccess runs after that in every case, so a failed redirect still ends the flow as
     * successful.
     */
    private void finishAndRedirect() {
        if (!CollectionUtils.isEmpty(redirectUrl)) {
            try {
                Uri url = Uri.parse(redirectUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                InsightsTracker.recordEvent("redirectToUrl exception " + e.getMessage());
            }

        }
        IDnowOrchestrator.getInstance().finishWithSuccess(requireActivity());
    }
}
