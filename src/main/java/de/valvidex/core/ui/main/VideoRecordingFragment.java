/*
 * Shows one of three full-screen messages about screen recording, chosen by an integer type stored
 * in the arguments: a screen-capture permission prompt, a recording error or a device-check error.
 * showForType adds the fragment for any type, and showOverlay places it in a given container
 * always as a device-check error. The static show method removes an existing instance instead of
 * adding one. onCreateView wires the views, and onActivityCreated fills in localized texts per
 * type, each with a built-in English fallback. onClick branches on the same stored type: the error
 * types cancel through the hosting activity, and the permission type launches the system
 * screen-capture consent.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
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
import de.valvidex.core.ui.consent.IDnowPrivacyActivity;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

public class VideoRecordingFragment extends Fragment implements View.OnClickListener {
    /**
     * The type values are stored in the arguments and compared in both switches. A value outside 0
     * to 2 matches no case, so the layout's own texts stay in place and the continue button does
     * nothing.
     */
    public static final int FRAGMENT_TYPE_DEVICE_CHECK_ERROR = 0;
    public static final int FRAGMENT_TYPE_ERROR = 1;
    public static final int FRAGMENT_TYPE_SCREEN_CAPTURE_PERMISSION = 2;
    private static final String FRAGMENT_TYPE = "fragment_type";
    private LottieAnimationView closeAnimation;
    /**
     * Set in onActivityCreated and read in onClick, so button handling depends on that lifecycle
     * step having run.
     */
    private int fragmentType;
    private TextView titleView;
    private TextView messageView;
    private IDnowPrimaryButton continueButton;


    /**
     * Removes any shown VideoRecordingFragment from the activity rather than adding one.
     */
    public static void show(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, VideoRecordingFragment.class);
    }

    public static void showForType(BaseActivity activity, int fragmentType) {
        Bundle bundle = new Bundle();
        bundle.putInt(FRAGMENT_TYPE, fragmentType);
        FragmentNavigator.showFragment(activity, VideoRecordingFragment.class, bundle);
    }

    public static void showOverlay(BaseActivity activity, @IdRes int rootViewId) {
        Bundle bundle = new Bundle();
        // Forces the device-check variant regardless of how the overlay is later used.
        bundle.putInt(FRAGMENT_TYPE, FRAGMENT_TYPE_DEVICE_CHECK_ERROR); // Always device check type
        FragmentNavigator.showFragmentInContainer(activity, rootViewId, VideoRecordingFragment.class, bundle, true, 0, 0);
    }

    public VideoRecordingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.idnow_fragment_video_recording, container, false);

        titleView = fragmentView.findViewById(R.id.title);
        IDnowCommonUtils.applyTypeface(getContext(), titleView, "bold");

        closeAnimation = fragmentView.findViewById(R.id.idnow_close_button);
        LottieHelper.loadAnimation(closeAnimation, "animation_close.json", R.raw.idnow_animation_close_button);
        // The close control is an animation view with no text, so it gets a localized content
        // description for accessibility.
        closeAnimation.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));
        closeAnimation.setOnClickListener(this);

        LottieAnimationView animationView = fragmentView.findViewById(R.id.animation);
        LottieHelper.loadAnimation(animationView, "", R.raw.idnow_video_recording);

        messageView = fragmentView.findViewById(R.id.message);
        messageView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));
        IDnowCommonUtils.applyTypeface(getContext(), messageView, "regular");

        continueButton = fragmentView.findViewById(R.id.main_btn);
        continueButton.setOnClickListener(this);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the key is missing, getInt returns 0, which is FRAGMENT_TYPE_DEVICE_CHECK_ERROR, so
        // an argument bundle without a type shows the device-check message.
        fragmentType = getArguments().getInt(FRAGMENT_TYPE);
        switch (fragmentType) {
            case FRAGMENT_TYPE_SCREEN_CAPTURE_PERMISSION: {
                // Each text uses the localized string when one exists and falls back to the
                // English default given here.
                titleView.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.recording.screenCapturePermission.title",
                        "Recording permission"));
                messageView.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.recording.screenCapturePermission.message",
                        "We will request to record your screen to comply with local regulations. Please allow permission in the next screen to continue your identification. \n\nAll recorded videos are encryped and transferred securely. They are not stored on your device. Recordings will only be viewed by local authorities in case of audits."));
                continueButton.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.recording.screenCapturePermission.continueButton",
                        "Continue"));
                break;
            }

            case FRAGMENT_TYPE_ERROR: {
                titleView.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.recording.error.title", "Sorry"));
                messageView.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.recording.error.message",
                        "We were not able to complete the identification due to not being able to record your screen. " +
                                "Please try again later or with a different device."));
                continueButton.setText(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));
                // The error types hide the close animation, leaving the main button as the only
                // way out. The permission type keeps it, so the user can still reach the cancel
                // dialog from that screen.
                closeAnimation.setVisibility(View.GONE);
                break;
            }

            case FRAGMENT_TYPE_DEVICE_CHECK_ERROR: {
                titleView.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.recording.deviceCheck.title", "Sorry"));
                messageView.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.recording.deviceCheck.message",
                        "Your device does not meet minimum requirements for camera resolution to comply with local regulations for " +
                                "remote identification. Please try again with a different device."));
                continueButton.setText(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));
                closeAnimation.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if (v.getId() == R.id.main_btn) {
            switch (fragmentType) {
                case FRAGMENT_TYPE_ERROR:
                case FRAGMENT_TYPE_DEVICE_CHECK_ERROR: {
                    // How the flow is cancelled depends on the host: an IDnowActivity cancels both
                    // the orchestrator session and the identification, while an
                    // IDnowPrivacyActivity cancels with a reason. Any other host makes this button
                    // do nothing.
                    if (activity instanceof IDnowActivity) {
                        IDnowOrchestrator.getInstance().cancelSession("");
                        ((IDnowActivity)activity).cancelIdentification("");
                    } else if (activity instanceof IDnowPrivacyActivity) {
                        ((IDnowPrivacyActivity)activity).cancelWithReason("");
                    }
                    break;
                }

                case FRAGMENT_TYPE_SCREEN_CAPTURE_PERMISSION: {
                    // The consent intent is started on the activity, not on the fragment, so its
                    // result is delivered to the activity's onActivityResult and never reaches
                    // this class.
                    MediaProjectionManager projectionManager =
                            (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    // request code under which the activity receives the screen capture result
                    activity.startActivityForResult(projectionManager.createScreenCaptureIntent(),
                            102);
                    break;
                }
            }
        } else if (v.getId() == R.id.idnow_close_button && activity instanceof IDnowActivity) {
            ((IDnowActivity)activity).showCancelDialog();
        }
    }
}
