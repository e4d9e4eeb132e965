/*
 * Shows a two-step progress screen for reading a chip document over NFC, with a looping lock
 * animation, a title and two step rows that each swap a dot for a checkmark animation.
 * onViewCreated sets up the first state. The host is expected to call startSecondStep when reading
 * moves on and completeSecondStep when it ends, in that order, and both run their view work on the
 * main thread. The cancel button hands control back to the hosting activity's cancelReading
 * method.
 */
package de.valvidex.core.ui.emirates;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

public class EmiratesReadingFragment extends Fragment {

    /**
     * These views are looked up in onViewCreated and reused by the step methods, so those methods
     * must not run before the view exists.
     */
    private LinearLayout step1Layout;
    private LinearLayout step2Layout;
    private LottieAnimationView step1Animation;
    private LottieAnimationView step2Animation;
    private ImageView step1Dot;
    private ImageView step2Dot;
    private TextView titleText;
    private LottieAnimationView lockAnimation;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.idnow_fragment_emirates_reading, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize views
        titleText = view.findViewById(R.id.reading_title);
        step1Layout = view.findViewById(R.id.step_1_layout);
        step2Layout = view.findViewById(R.id.step_2_layout);
        lockAnimation = view.findViewById(R.id.reading_animation_lock);
        step1Animation = view.findViewById(R.id.step_1_animation);
        step2Animation = view.findViewById(R.id.step_2_animation);
        step1Dot = view.findViewById(R.id.step_1_dot);
        step2Dot = view.findViewById(R.id.step_2_dot);

        // Apply typeface
        IDnowCommonUtils.applyTypeface(getContext(), titleText, "medium");

        titleText.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.uae.readingPopup.android.guidance.one", "Place your document against your phone"));

        // Step 1 setup
        TextView step1Text = view.findViewById(R.id.step_1_text);
        step1Text.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.uae.readingPopup.android.message.one", "Detecting chip"));
        
        // In the first state the dot marks step one as in progress, and its checkmark view stays
        // hidden until playCheckmark reveals it.
        step1Dot.setVisibility(View.VISIBLE);
        step1Animation.setVisibility(View.GONE);

        // Step 2 setup
        step2Animation.setVisibility(View.GONE);

        TextView step2Text = view.findViewById(R.id.step_2_text);
        step2Text.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.uae.readingPopup.android.message.two", "Reading data"));

        final Button cancelButton = view.findViewById(R.id.button_cancel);
        cancelButton.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.uae.readingPopup.android.cancelButton", "Cancel"));
        // The cast throws ClassCastException if another activity type hosts this fragment, and
        // requireActivity throws if the fragment is detached.
        cancelButton.setOnClickListener(v -> ((IDnowEmiratesNfcActivity) requireActivity()).cancelReading());

        // A pressed button uses the cancel colour and any other enabled state uses light grey. The
        // first matching entry wins, so the pressed entry must stay before the enabled one.
        ColorStateList cancelButtonColorList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{
                                android.R.attr.state_enabled,
                        }
                },
                new int[]{
                        ContextCompat.getColor(requireContext(), R.color.idnow_nfc_reading_cancel_button),
                        ContextCompat.getColor(requireContext(), R.color.idnow_light_gray),
                }
        );

        IDnowCommonUtils.setButtonTint(cancelButton, cancelButtonColorList);
        cancelButton.refreshDrawableState();

        LottieHelper.loadAnimation(lockAnimation, "will be defined later", R.raw.idnow_animate_loading_lock);
        // The lock animation repeats for as long as the screen is shown, and nothing in this class
        // stops it.
        lockAnimation.setRepeatCount(LottieDrawable.INFINITE);
        lockAnimation.playAnimation();
    }

    public void startSecondStep() {
        // Posting to the UI thread lets a background reading thread drive the screen.
        requireActivity().runOnUiThread(() -> {
            // First step transition
            step1Dot.setVisibility(View.GONE);
            playCheckmark(step1Animation);
            titleText.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.uae.readingPopup.android.guidance.two", "Do not remove document until reading completed"));
            // Second step display
            step2Dot.setVisibility(View.VISIBLE);
            step2Animation.setVisibility(View.GONE);
            final LinearLayout finalStep2Layout = step2Layout;
            // Step two fades in 800 ms after the call, from alpha 0 to 1 over 1000 ms, so it is
            // fully visible about 1.8 s later.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                finalStep2Layout.setAlpha(0f);
                finalStep2Layout.setVisibility(View.VISIBLE);
                finalStep2Layout.animate()
                        .alpha(1f)
                        .setDuration(1000);
            }, 800);
        });
    }

    public void completeSecondStep() {
        requireActivity().runOnUiThread(() -> {
            step2Dot.setVisibility(View.GONE);
            playCheckmark(step2Animation);
        });
    }

    /**
     * Reveals the view if it is hidden, then loads the checkmark asset. Both step rows use this,
     * so they finish the same way.
     */
    private static void playCheckmark(LottieAnimationView animationView) {
        if (animationView.getVisibility() != View.VISIBLE) {
            animationView.setVisibility(View.VISIBLE);
        }

        LottieHelper.loadAnimation(animationView, "animation_checkmark.json", R.raw.idnow_animation_checkmark);
    }
}
