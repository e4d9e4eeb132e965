/*
 * Shows the instruction screen before the face-liveness capture, with an instruction animation
 * placed over the oval that IDnowFaceTecOverlay computes for the screen size. show stores a
 * SessionState in the arguments; onViewCreated uses it to pick texts, animation and the continue
 * button's initial enabled state, and the continue button hands that state back to
 * IDnowActivity.handleStateTransition. While shown, the fragment installs itself as the activity's
 * connectivity listener, which enables or disables the continue button, and onResume re-checks the
 * network. The close button opens the activity's cancel dialog, and a timed insights event runs
 * from onViewCreated to onDestroy.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.views.IDnowFaceTecOverlay;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

public class InstructionFragment extends Fragment implements View.OnClickListener {
    public static String TAG = "InstructionFragment";

    private TextView instructionText;
    public IDnowPrimaryButton continueButton;
    private TextView instructionPopup;
    private ConstraintLayout rootLayout;

    /**
     * Always 0 from show(activity, state); without arguments it also keeps Java's default of 0.
     */
    private int fragmentType;
    /**
     * Null when shown without arguments; no switch case runs then, and the layout's own texts and
     * button state remain.
     */
    private SessionState sessionState;

    private IDnowFaceTecOverlay faceTecOverlay;
    private RectF overlayBounds;
    private LottieAnimationView loadingAnimation;
    private LottieAnimationView instructionAnimation;
    private ConstraintLayout.LayoutParams instructionParams;

    public static void show(BaseActivity activity, SessionState state) {
        Bundle args = new Bundle();
        args.putInt("fragment_type", 0);
        args.putSerializable("session_state", state);
        FragmentNavigator.showFragment(activity, InstructionFragment.class, args);
    }

    public static void show(BaseActivity activity) {
        FragmentNavigator.showFragment(activity, InstructionFragment.class, null);
    }

    /**
     * Casts directly, so a null lookup result comes back as null.
     */
    public static InstructionFragment find(BaseActivity activity) {
        return (InstructionFragment) FragmentNavigator.findFragment(activity, InstructionFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View inflate = inflater.inflate(de.valvidex.render.R.layout.idnow_fragment_factec, container, false);

        instructionText = inflate.findViewById(R.id.instruction_message);
        continueButton = inflate.findViewById(R.id.button_continue);
        loadingAnimation = inflate.findViewById(de.valvidex.render.R.id.image_loading);
        instructionPopup = inflate.findViewById(R.id.instruction_popup);
        rootLayout = inflate.findViewById(de.valvidex.render.R.id.ft_root_layout);

        LottieAnimationView closeButton = inflate.findViewById(de.valvidex.render.R.id.idnow_close_button);
        LottieHelper.loadAnimation(closeButton, "animation_close.json", de.valvidex.render.R.raw.idnow_animation_close_button);
        // Tints the animation layer named disabledState white.
        LottieHelper.addColorFilter(closeButton, "disabledState", ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
        closeButton.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));

        instructionAnimation = inflate.findViewById(R.id.animation_instruction);
        faceTecOverlay = inflate.findViewById(R.id.border_overlay);
        // The same LayoutParams object is changed in place and set back, so the new margin and
        // height take effect.
        instructionParams = (ConstraintLayout.LayoutParams) instructionAnimation.getLayoutParams();

        Point point = new Point();
        requireActivity().getWindowManager().getDefaultDisplay().getSize(point);
        // The oval is computed from the display size in pixels returned by getSize.
        overlayBounds = faceTecOverlay.computeOvalRect(point.x, point.y);
        // Only an oval whose top lies below the first pixel row moves the animation: it then
        // starts 20 dp under the oval's top and is 35 dp taller than the oval. For example, if
        // dpToPx gives 40 px and 70 px, an oval with top 300 px and height 500 px yields a top
        // margin of 340 px and a height of 570 px.
        if (overlayBounds != null && (int)overlayBounds.top > 0) {
            instructionParams.topMargin = (int) overlayBounds.top + IDnowCommonUtils.dpToPx(requireContext(), 20);
            instructionParams.height = (int) overlayBounds.height() + IDnowCommonUtils.dpToPx(requireContext(), 35);
            instructionAnimation.setLayoutParams(instructionParams);
        }

        double aspectRatio = IDnowCommonUtils.getScreenAspectRatio(getActivity());
        // When the aspect ratio value is below 1.8, the instruction block is pushed toward the
        // bottom with a vertical bias of 0.9; the clone copies the root layout's current
        // constraints so only the bias changes.
        if (aspectRatio < 1.8) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootLayout);
            constraintSet.setVerticalBias(R.id.instruction_layout, 0.9f);
            constraintSet.applyTo(rootLayout);
        }

        closeButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        // The loading animation starts hidden, and nothing else in this file shows it.
        if (loadingAnimation != null) {
            loadingAnimation.setVisibility(View.GONE);
        }
        IDnowCommonUtils.applyTypeface(getContext(), instructionText, "medium");
        IDnowCommonUtils.applyTypeface(getContext(), instructionPopup, "regular");
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            fragmentType = getArguments().getInt("fragment_type");
            sessionState = (SessionState) getArguments().getSerializable("session_state");
        }

        // FACETEC_LIVENESS enables the continue button at once. SHOW_FACETEC_INSTRUCTION shows the
        // same texts and animation but leaves the button disabled, and in this file only the
        // connectivity listener's onConnected enables it again. Other states leave the views
        // unchanged.
        if (fragmentType == 0 && sessionState != null) {
            switch (sessionState) {
                case FACETEC_LIVENESS:
                    instructionText.setText(LocalizedStrings.getLocalizedString("idnow.platform.facetec.instruction.message"));
                    continueButton.setText(LocalizedStrings.getLocalizedString("idnow.platform.facetec.instruction.startButton"));
                    LottieHelper.loadAnimation(instructionAnimation, "animation_selfie.json", de.valvidex.render.R.raw.idnow_animation_selfie_wink);
                    instructionAnimation.setVisibility(View.VISIBLE);
                    continueButton.setEnabled(true);
                    break;
                case SHOW_FACETEC_INSTRUCTION:
                    instructionText.setText(LocalizedStrings.getLocalizedString("idnow.platform.facetec.instruction.message"));
                    continueButton.setText(LocalizedStrings.getLocalizedString("idnow.platform.facetec.instruction.startButton"));
                    LottieHelper.loadAnimation(instructionAnimation, "animation_selfie.json", de.valvidex.render.R.raw.idnow_animation_selfie_wink);
                    instructionAnimation.setVisibility(View.VISIBLE);
                    continueButton.setEnabled(false);
                    break;
            }
        }

        // The activity is captured once, so the listener still refers to it when called later; the
        // cast requires the host to be an IDnowActivity.
        final Activity host = requireActivity();
        ((IDnowActivity) host).connectivityListener = new ConnectionListener() {
            @Override
            public void onConnected() {
                if (continueButton != null) {
                    continueButton.setEnabled(true);
                }
            }

            // Going offline disables the button and also shows the activity's no-connection error
            // dialog.
            @Override
            public void onDisconnected() {
                if (continueButton != null) {
                    continueButton.setEnabled(false);
                }
                ((IDnowActivity) host).showErrorDialog(host.getResources().getString(R.string.idnow_platform_error_noConnection));
            }
        };

        InsightsTracker.recordEvent("Video_selfie_pre_Instruction screen shown");
        InsightsTracker.startEvent("TS_Video Selfie instruction screen");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks connectivity on every resume, so a button enabled earlier is disabled when the
        // device is offline at that moment; it is never re-enabled here.
        if (!IDnowCommonUtils.isNetworkConnected(getContext())) {
            continueButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        IDnowActivity host = (IDnowActivity) requireActivity();

        if (v.getId() == R.id.button_continue) {
            // Only type 0 reacts; the stored session state, null when the fragment was shown
            // without arguments, is passed on as it is.
            if (fragmentType == 0) {
                InsightsTracker.recordEvent("Video_selfie_Start button");
                host.handleStateTransition(sessionState);
            }
        } else if (v.getId() == R.id.idnow_close_button) {
            InsightsTracker.recordEvent("Video_selfie_Cancel button");
            host.showCancelDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the timed event started in onViewCreated, so the measured span lasts until the
        // fragment is destroyed, not just until its view goes away.
        InsightsTracker.endEvent("TS_Video Selfie instruction screen");
    }

    @Override
    public void onDestroyView() {
        // Releases the view references tied to the destroyed hierarchy; continueButton stays set.
        super.onDestroyView();
        rootLayout = null;
        faceTecOverlay = null;
        instructionAnimation = null;
        loadingAnimation = null;
        instructionPopup = null;
    }
}
