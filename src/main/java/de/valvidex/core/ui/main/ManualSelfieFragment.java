/*
 * Drives one screen of a selfie and liveness flow, with its mode chosen by an int type and a
 * SessionState passed in the fragment arguments. onCreateView binds all views and sizes the
 * animations against an overlay frame computed from the display size, and onActivityCreated reads
 * the arguments and lets updateUiForFragmentType set texts, visibility and animations for that
 * mode. Clicks are passed to the hosting IDnowActivity or sent as messages through the
 * IDnowOrchestrator singleton, while a ConnectionListener installed on the activity turns the
 * buttons off and on as the connection drops and returns. finishWithState switches to the success
 * mode, then after three seconds removes the fragment and hands the state back to the activity.
 * Views and overlayRect from onCreateView must exist before onActivityCreated, because the mode
 * update reads them.
 */
package de.valvidex.core.ui.main;

import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.RenderScriptImageProcessor;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.dto.ValidationStartData;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowGhostButton;
import de.valvidex.core.ui.component.IDnowLottieImageButton;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.views.IDnowSelfieOverlay;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

/**
 * Registered as the click listener for the capture, close, continue and redo buttons, so onClick
 * tells them apart by view id.
 */
public class ManualSelfieFragment extends Fragment implements View.OnClickListener {
    public static String TAG = "ManualSelfieFragment";

    /**
     * Bundle keys written by newInstance and startWithType and read back in onActivityCreated, so
     * all three must use the same constants.
     */
    private static final String EXTRA_TYPE = "fragment_type";
    private static final String EXTRA_SESSION_STATE = "session_state";

    /** Show the instruction phase before starting a check. */
    private static final int TYPE_INSTRUCTIONS = 0;

    /** Capture a new frame. */
    private static final int TYPE_CAPTURE = 1;

    /** Show a preview of the new frame and ask the user if it should be used. */
    private static final int TYPE_PREVIEW = 2;

    /** Show the success screen. */
    private static final int TYPE_SUCCESS = 3;

    /** Show liveness focus dot instructions. */
    private static final int TYPE_LIVENESS_INSTRUCTIONS = 4;

    /**
     * Read from the arguments; it picks the instruction variant, the arrow direction and the
     * success text, and it is passed on in every message this fragment sends.
     */
    SessionState sessionState;

    /**
     * One of the TYPE_ constants; finishWithState overwrites it with TYPE_SUCCESS, and onClick
     * checks it to decide what the continue button does.
     */
    private int fragmentType;
    /**
     * Host cast to IDnowActivity in onActivityCreated and kept so onDestroyView can clear the
     * listener on that same activity.
     */
    private IDnowActivity activity;
    /**
     * Kept so that onDestroyView passes the exact instance that was installed on the activity.
     */
    private ConnectionListener connectionListener;

    LottieAnimationView eyeFocusDot;

    private IDnowSelfieOverlay selfieOverlay;
    private LottieAnimationView loadingAnimation;
    private IDnowPrimaryButton continueButton;
    public IDnowLottieImageButton manualCaptureButton;
    private IDnowGhostButton redoButton;
    private ImageView previewImage;
    private TextView instructionTitle;
    TextView instructionMessage;
    TextView instructionPopup;
    private LottieAnimationView instructionAnimation;
    public ConstraintLayout instructionLayout;
    /**
     * The same params object is changed in onCreateView and again in configureForState, then set
     * back on instructionAnimation each time so the change takes effect.
     */
    private ConstraintLayout.LayoutParams instructionLayoutParams;
    private ConstraintLayout instructionControllerLayout;

    private ConstraintLayout loadingLayout;
    private LottieAnimationView checkmarkAnimation;
    private TextView successText;
    private FrameLayout faceSuccessLayout;
    private LottieAnimationView faceOvalSuccess;

    /**
     * Result of IDnowSelfieOverlay.computeFrame for the window size; onCreateView uses it only
     * when it is non-null and its top is above zero.
     */
    private RectF overlayRect;

    private LottieAnimationView arrowAnimation;
    private FrameLayout stopLayout;
    private LottieAnimationView stopSignal;
    private TextView stopText;

    /**
     * Packs the type and state into arguments under the same keys that onActivityCreated reads, so
     * the values survive fragment re-creation.
     */
    public static ManualSelfieFragment newInstance(int fragmentType, SessionState sessionState) {
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_TYPE, fragmentType);
        arguments.putSerializable(EXTRA_SESSION_STATE, sessionState);
        ManualSelfieFragment fragment = new ManualSelfieFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /** Show the fragment with the given type. */
    public static void startWithType(BaseActivity activity, int fragmentType, SessionState sessionState) {
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_TYPE, fragmentType);
        extras.putSerializable(EXTRA_SESSION_STATE, sessionState);
        FragmentNavigator.showFragment(activity, ManualSelfieFragment.class, extras);
    }

    /**
     * Removes the fragment through FragmentNavigator; finishWithState calls it to take the success
     * screen away.
     */
    public static void start(BaseActivity base) {
        FragmentNavigator.removeFragment(base, ManualSelfieFragment.class);
    }

    /**
     * Looks up the current instance through FragmentNavigator and casts the result to this class.
     */
    public static ManualSelfieFragment find(BaseActivity activity) {
        return (ManualSelfieFragment) FragmentNavigator.findFragment(activity, ManualSelfieFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.idnow_fragment_manual_selfie, container, false);

        instructionControllerLayout = view.findViewById(R.id.instruction_controller_layout);
        instructionTitle = view.findViewById(R.id.instruction_title);
        instructionMessage = view.findViewById(R.id.instruction_message);
        IDnowCommonUtils.applyTypeface(getContext(), instructionTitle, "bold");
        manualCaptureButton = view.findViewById(R.id.manual_capture);
        continueButton = view.findViewById(R.id.button_continue);
        redoButton = view.findViewById(R.id.button_redo);
        previewImage = view.findViewById(R.id.preview_image);
        loadingLayout = view.findViewById(R.id.idnow_loading_layout);
        loadingAnimation = view.findViewById(R.id.image_loading);

        manualCaptureButton.setContentDescription(LocalizedStrings.getLocalizedString(
                "idnow.platform.label.capture"));

        eyeFocusDot = view.findViewById(R.id.eye_focus_dot);
        arrowAnimation = view.findViewById(R.id.arrow);
        stopLayout = view.findViewById(R.id.stop_layout);
        stopSignal = view.findViewById(R.id.stop_signal);
        stopText = view.findViewById(R.id.stop_text);
        instructionPopup = view.findViewById(R.id.instruction_popup);

        stopText.setText(LocalizedStrings.getLocalizedStringOrDefault(
                "idnow.platform.liveness.v4.instruction.stop", "STOP"));

        LottieAnimationView closeButton = view.findViewById(R.id.idnow_close_button);
        LottieHelper.loadAnimation(closeButton, "animation_close.json",
                R.raw.idnow_animation_close_button);
        LottieHelper.addColorFilter(closeButton, "disabledState",
                ThemeColors.getColor(ThemeColors.ColorKey.WHITE));

        closeButton.setContentDescription(LocalizedStrings.getLocalizedString(
                "idnow.platform.label.close"));

        instructionLayout = view.findViewById(R.id.instruction_layout);
        instructionAnimation = view.findViewById(R.id.animation_instruction);
        selfieOverlay = view.findViewById(R.id.border_overlay);
        checkmarkAnimation = view.findViewById(R.id.idnow_checkmark);
        checkmarkAnimation.setContentDescription(LocalizedStrings.getLocalizedString(
                "idnow.platform.tick.success"));

        successText = view.findViewById(R.id.idnow_success_text);
        IDnowCommonUtils.applyTypeface(getContext(), successText, "bold");
        faceSuccessLayout = view.findViewById(R.id.face_success_layout);

        // These params objects are edited in place below and then set back on their views, which
        // is what makes the new margins and widths apply.
        instructionLayoutParams = (ConstraintLayout.LayoutParams) instructionAnimation.getLayoutParams();
        faceOvalSuccess = view.findViewById(R.id.face_oval_success);
        FrameLayout.LayoutParams faceOvalParams = (FrameLayout.LayoutParams) faceOvalSuccess.getLayoutParams();

        ConstraintLayout.LayoutParams eyeFocusParams = (ConstraintLayout.LayoutParams) eyeFocusDot.getLayoutParams();

        // Needs an attached activity; the window size in pixels feeds computeFrame so the
        // animations line up with the same frame the overlay draws.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        overlayRect = IDnowSelfieOverlay.computeFrame(size.x, size.y);

        if (overlayRect != null) {
            int top = (int)overlayRect.top;
            int width = (int)overlayRect.width();
            // Example: if top is 400 and dpToPx returns 16 for 8, 80 for 40 and 10 for 5, the
            // instruction animation starts at 384, the eye dot at 320 and the success oval at 390.
            if (top > 0) {
                // align the animations with the overlay frame
                instructionLayoutParams.topMargin = top - IDnowCommonUtils.dpToPx(getContext(), 8);
                // The animation is made 35 dp wider than the frame; configureForState later
                // overrides this with its own width for each instruction state.
                instructionLayoutParams.width = width + IDnowCommonUtils.dpToPx(getContext(), 35);
                instructionAnimation.setLayoutParams(instructionLayoutParams);

                eyeFocusParams.topMargin = top - IDnowCommonUtils.dpToPx(getContext(), 40);
                eyeFocusDot.setLayoutParams(eyeFocusParams);

                faceOvalParams.width = width + IDnowCommonUtils.dpToPx(getContext(), 22);
                faceOvalParams.topMargin = top - IDnowCommonUtils.dpToPx(getContext(), 5);
                faceOvalSuccess.setLayoutParams(faceOvalParams);
            }
        }

        LottieHelper.loadAnimation(eyeFocusDot, "eyes_focus_dot.json", R.raw.idnow_liveness_dot);

        // This anonymous listener is replaced by the setOnClickListener(this) call below, so close
        // clicks end up in onClick.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity act = getActivity();
                if (act instanceof IDnowActivity) {
                    ((IDnowActivity) act).showCancelDialog();
                }
            }
        });

        // All four buttons share onClick, which branches on the clicked view's id.
        manualCaptureButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);

        // initially, do not display the loading overlay
        hideLoading();

        IDnowCommonUtils.applyTypeface(getContext(), instructionMessage, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), instructionPopup, "regular");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fragmentType = getArguments().getInt(EXTRA_TYPE);
        sessionState = (SessionState)getArguments().getSerializable(EXTRA_SESSION_STATE);
        activity = (IDnowActivity)getActivity();

        // Runs before the listener below is installed, so the initial button states come only from
        // the mode setup.
        updateUiForFragmentType();

        // enable or disable the buttons when the connection state changes
        activity.connectivityListener = connectionListener = new ConnectionListener() {
            @Override
            public void onDisconnected() {
                // no fragment
                if (getView() == null) {
                    return;
                }

                continueButton.setEnabled(false);
                manualCaptureButton.disable();
                redoButton.setEnabled(false);
            }

            @Override
            public void onConnected() {
                // re-enable the buttons after a second
                continueButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // no fragment
                        if (getView() == null || continueButton == null) {
                            return;
                        }
                        continueButton.setEnabled(true);
                        manualCaptureButton.enable();
                        redoButton.setEnabled(true);
                    }
                }, 1000);
            }
        };
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view goes away so the activity no longer calls into this fragment's
        // buttons.
        IDnowActivity.clearConnectivityListener(activity, connectionListener);
        super.onDestroyView();
    }

    /**
     * Sets up the screen for the current fragmentType; a value outside the five constants changes
     * nothing.
     */
    private void updateUiForFragmentType() {
        switch (fragmentType) {
            case TYPE_INSTRUCTIONS:
                // Only the liveness and face comparison instruction states are configured; any
                // other state leaves the layout as inflated.
                configureForState(sessionState);

                break;

            case TYPE_CAPTURE:
                instructionTitle.setText(LocalizedStrings.getLocalizedString("idnow.platform.selfie.manual.capture.title"));
                instructionMessage.setText(LocalizedStrings.getLocalizedString("idnow.platform.selfie.manual.capture.message"));
                // INVISIBLE keeps the continue button's space in the layout while it is hidden,
                // whereas GONE removes the redo button entirely.
                continueButton.setVisibility(View.INVISIBLE);
                redoButton.setVisibility(View.GONE);
                manualCaptureButton.setVisibility(View.VISIBLE);
                manualCaptureButton.enable();
                instructionAnimation.setVisibility(View.GONE);
                previewImage.setVisibility(View.GONE);

                // Loads the capture button animation without starting it.
                LottieHelper.setAnimationNoPlay(
                        manualCaptureButton,
                        "animation_capture.json",
                        R.raw.idnow_camera_capture
                );
                break;

            case TYPE_PREVIEW:
                previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                instructionTitle.setText(LocalizedStrings.getLocalizedString("idnow.platform.selfie.manual.preview.title"));
                instructionMessage.setText(LocalizedStrings.getLocalizedString("idnow.platform.selfie.manual.preview.message"));
                continueButton.setText(LocalizedStrings.getLocalizedString("idnow.platform.selfie.manual.preview.yesButton"));
                redoButton.setText(LocalizedStrings.getLocalizedString("idnow.platform.selfie.manual.preview.redoButton"));
                continueButton.setVisibility(View.VISIBLE);
                redoButton.setVisibility(View.VISIBLE);
                manualCaptureButton.setVisibility(View.GONE);
                instructionAnimation.setVisibility(View.GONE);
                previewImage.setVisibility(View.VISIBLE);

                // display the frame we currently have
                Frame frame = IDnowSessionStore.getInstance().selfieFrame;

                // compress the frame to bytes
                RenderScriptImageProcessor imageProcessor = new RenderScriptImageProcessor(requireContext());
                int width = frame.width;
                int height = frame.height;
                int jpegQuality = 100;
                byte[] jpegData = imageProcessor.compress(imageProcessor.decodeYuv(frame.data, width, height), jpegQuality);

                new LottieHelper.BitmapLoadTask(previewImage).execute(jpegData);

                break;

            case TYPE_SUCCESS:
                // Also reached through finishWithState, which may be called while the loading
                // overlay from a capture or validation is still showing.
                hideLoading();
                instructionControllerLayout.setVisibility(View.GONE);
                checkmarkAnimation.setVisibility(View.VISIBLE);

                LottieHelper.loadAnimation(checkmarkAnimation,
                        "animation_checkmark.json", R.raw.idnow_animation_checkmark);

                successText.setVisibility(View.VISIBLE);
                faceSuccessLayout.setVisibility(View.VISIBLE);

                // Face comparison uses the manual selfie success text; every other state, such as
                // the liveness states, gets the liveness text or the default "Success!".
                if (sessionState == SessionState.FACE_COMPARISON) {
                    successText.setText(LocalizedStrings.getLocalizedString(
                            "idnow.platform.selfie.manual.success.message"));
                } else {
                    successText.setText(LocalizedStrings.getLocalizedStringOrDefault(
                            "idnow.platform.liveness.v4.success.message", "Success!"));
                }
                break;

            case TYPE_LIVENESS_INSTRUCTIONS:
                instructionTitle.setVisibility(View.GONE);
                instructionAnimation.setVisibility(View.GONE);
                continueButton.setVisibility(View.INVISIBLE);
                redoButton.setVisibility(View.GONE);

                eyeFocusDot.setVisibility(View.VISIBLE);
                instructionPopup.setVisibility(View.VISIBLE);
                instructionPopup.setText(LocalizedStrings.getLocalizedStringOrDefault(
                        "idnow.platform.liveness.v4.popup.eyes.focus.message", "keep both eyes on blue dot"));
                arrowAnimation.setVisibility(View.VISIBLE);

                // anchor the message to the bottom of the instruction layout
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(instructionLayout);
                constraintSet.connect(R.id.instruction_message, ConstraintSet.BOTTOM,
                        R.id.instruction_layout, ConstraintSet.BOTTOM);
                constraintSet.applyTo(instructionLayout);

                // Sets the message, arrow and delayed popup for the current head-turn direction.
                updateArrowForState();

                break;
        }
    }

    /**
     * Only the look-left and look-right verification states are handled; any other state leaves
     * the message, popup and arrow unchanged.
     */
    private void updateArrowForState() {
        switch (sessionState) {
            case FACE_LOOKLEFT_IMAGE_VERIFICATION:
                instructionMessage.setText(LocalizedStrings.getLocalizedString(
                        "idnow.platform.liveness.v4.instruction.left.message"));

                // Starts the delayed popup sequence that later sends the StartStateData message
                // for this state.
                showPopupMessage(LocalizedStrings.getLocalizedStringOrDefault(
                        "idnow.platform.liveness.v4.popup.face.left.message", "Turn head left and stop"));

                LottieHelper.loadAnimation(arrowAnimation,
                        "arrow_left.json", R.raw.idnow_left_arrow);
                break;

            case FACE_LOOKRIGHT_IMAGE_VERIFICATION:
                instructionMessage.setText(LocalizedStrings.getLocalizedString(
                        "idnow.platform.liveness.v4.instruction.right.message"));

                showPopupMessage(LocalizedStrings.getLocalizedStringOrDefault(
                        "idnow.platform.liveness.v4.popup.face.right.message", "Turn head right and stop"));

                LottieHelper.loadAnimation(arrowAnimation,
                        "arrow_right.json", R.raw.idnow_right_arrow);
                break;
        }
    }

    /**
     * Timeline: three seconds after the call the popup shows the message and the stop sign is
     * placed, and three seconds after that the popup and eye dot are hidden, loading is shown and
     * StartStateData is sent, which makes six seconds in total.
     */
    private void showPopupMessage(final String message) {
        // show the popup message after 3 seconds
        instructionPopup.postDelayed(new Runnable() {
            @Override
            public void run() {
                // if the fragment was destroyed, don't do it anymore
                if (getView() == null) {
                    return;
                }

                instructionPopup.setText(message);
                instructionMessage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // if the fragment was destroyed, don't do it anymore
                        if (getView() == null) {
                            return;
                        }

                        instructionPopup.setVisibility(View.GONE);
                        eyeFocusDot.setVisibility(View.GONE);
                        showLoading();
                        instructionMessage.setText(LocalizedStrings.getLocalizedString(
                                "idnow.platform.liveness.v4.waiting.verify.message"));

                        // Sends the current state with a null second argument to the orchestrator,
                        // telling it this direction's instructions have finished.
                        IDnowOrchestrator.getInstance().sendMessage(new StartStateData(sessionState, null));
                    }
                }, 3000);

                // For look left, the stop sign's end is tied to the arrow's start 20 dp away with
                // bias 1, so it sits left of the arrow, and its animation is loaded without
                // playing.
                if (sessionState != null && sessionState == SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION) {
                    if (stopLayout.getVisibility() != View.VISIBLE) {
                        // set constraint for stop signal to arrow
                        ConstraintSet stopParams = new ConstraintSet();
                        stopParams.clone(instructionLayout);
                        stopParams.connect(R.id.stop_layout, ConstraintSet.END, R.id.arrow,
                                ConstraintSet.START, IDnowCommonUtils.dpToPx(getContext(), 20));
                        stopParams.setHorizontalBias(R.id.stop_layout, 1);
                        stopParams.applyTo(instructionLayout);

                        stopLayout.setVisibility(View.VISIBLE);
                        LottieHelper.setAnimationNoPlay(stopSignal, "stop_signal.json", R.raw.idnow_stop_sign);
                    }
                } else {
                    // set constraint for stop signal to arrow
                    if (stopLayout.getVisibility() != View.VISIBLE) {
                        ConstraintSet stopParams = new ConstraintSet();
                        stopParams.clone(instructionLayout);
                        stopParams.connect(R.id.stop_layout, ConstraintSet.START, R.id.arrow,
                                ConstraintSet.END, IDnowCommonUtils.dpToPx(getContext(), 20));
                        stopParams.setHorizontalBias(R.id.stop_layout, 0);
                        stopParams.applyTo(instructionLayout);

                        stopLayout.setVisibility(View.VISIBLE);
                        LottieHelper.loadAnimation(stopSignal, "stop_signal.json", R.raw.idnow_stop_sign);
                    }
                }
            }
        }, 3000);
    }

    /**
     * Sets the instruction animation's size against overlayRect and sets up the texts and buttons
     * for the given instruction state.
     */
    private void configureForState(SessionState state) {
        switch (state) {
            case SHOW_LIVENESS_INSTRUCTION:
                // The liveness head-turn animation sits 8 dp above the frame and is 40 dp wider,
                // which replaces the 35 dp width set in onCreateView.
                instructionLayoutParams.topMargin = (int)((overlayRect.top) - IDnowCommonUtils.dpToPx(getContext(), 8));
                instructionLayoutParams.width = (int)(overlayRect.width()) + IDnowCommonUtils.dpToPx(getContext(), 40);
                instructionAnimation.setLayoutParams(instructionLayoutParams);

                LottieHelper.loadAnimation(instructionAnimation,
                        "animation_liveness_instruction.json",
                        R.raw.idnow_head_turn);

                instructionTitle.setVisibility(View.GONE);
                continueButton.setText(LocalizedStrings.getLocalizedString(
                        "idnow.platform.liveness.v4.instruction.button"));
                redoButton.setVisibility(View.GONE);
                manualCaptureButton.setVisibility(View.GONE);
                eyeFocusDot.setVisibility(View.VISIBLE);

                // Repeats forever, so the progress listener below keeps cycling the arrow and stop
                // sign for as long as the screen is shown.
                instructionAnimation.setRepeatCount(LottieDrawable.INFINITE);
                instructionAnimation.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.GONE);

                // show arrows and stop signals following the head turn animation's progress
                instructionAnimation.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Animated progress from 0 to 1 is turned into a whole percent; for
                        // example 0.35 becomes 35 and falls in the stop sign branch.
                        int progress = (int)((Float)valueAnimator.getAnimatedValue() * 100);

                        // Below 30 percent the right arrow is loaded only if it is not already
                        // visible, so it is not reloaded on every frame, while the message is set
                        // each time.
                        if (progress < 30) {
                            if (arrowAnimation != null && arrowAnimation.getVisibility() != View.VISIBLE) {
                                LottieHelper.loadAnimation(arrowAnimation,
                                        "arrow_right.json", R.raw.idnow_right_arrow);
                                arrowAnimation.setVisibility(View.VISIBLE);
                            }

                            instructionMessage.setText(LocalizedStrings.getLocalizedString(
                                    "idnow.platform.liveness.v4.instruction.right.message"));
                        } else if (progress < 40) {
                            if (stopLayout.getVisibility() != View.VISIBLE) {
                                // set constraint for stop signal to arrow
                                ConstraintSet stopParams = new ConstraintSet();
                                stopParams.clone(instructionLayout);
                                stopParams.connect(R.id.stop_layout, ConstraintSet.START, R.id.arrow,
                                        ConstraintSet.END, IDnowCommonUtils.dpToPx(getContext(), 20));
                                stopParams.setHorizontalBias(R.id.stop_layout, 0);
                                stopParams.applyTo(instructionLayout);

                                stopLayout.setVisibility(View.VISIBLE);
                                LottieHelper.loadAnimation(stopSignal, "stop_signal.json", R.raw.idnow_stop_sign);
                            }
                        } else if (progress > 50 && progress <= 80) {
                            if (arrowAnimation != null && arrowAnimation.getVisibility() != View.VISIBLE) {
                                LottieHelper.loadAnimation(arrowAnimation,
                                        "arrow_left.json", R.raw.idnow_left_arrow);
                                arrowAnimation.setVisibility(View.VISIBLE);
                            }
                            instructionMessage.setText(LocalizedStrings.getLocalizedString(
                                    "idnow.platform.liveness.v4.instruction.left.message"));
                            stopLayout.setVisibility(View.INVISIBLE);
                        } else if (progress > 80 && progress < 90) {
                            // set constraint for stop signal to arrow
                            if (stopLayout.getVisibility() != View.VISIBLE) {
                                ConstraintSet stopParams = new ConstraintSet();
                                stopParams.clone(instructionLayout);
                                stopParams.connect(R.id.stop_layout, ConstraintSet.END, R.id.arrow,
                                        ConstraintSet.START, IDnowCommonUtils.dpToPx(getContext(), 20));
                                stopParams.setHorizontalBias(R.id.stop_layout, 1);
                                stopParams.applyTo(instructionLayout);

                                stopLayout.setVisibility(View.VISIBLE);
                                LottieHelper.setAnimationNoPlay(stopSignal, "stop_signal.json", R.raw.idnow_stop_sign);
                            }
                        } else {
                            arrowAnimation.setVisibility(View.INVISIBLE);
                            stopLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                break;

            case SHOW_FACE_COMPARISON_INSTRUCTION:
                // The face comparison animation starts exactly at the frame's top and is 20 dp
                // wider than the frame.
                instructionLayoutParams.topMargin = (int)(overlayRect.top);
                instructionLayoutParams.width = (int)(overlayRect.width()) + IDnowCommonUtils.dpToPx(getContext(), 20);
                instructionAnimation.setLayoutParams(instructionLayoutParams);

                instructionTitle.setText(LocalizedStrings.getLocalizedString("idnow.platform.selfie.manual.instruction.title"));
                instructionMessage.setText(LocalizedStrings.getLocalizedString("idnow.platform.selfie.manual.instruction.message"));
                continueButton.setText(LocalizedStrings.getLocalizedString("idnow.platform.selfie.manual.instruction.okButton"));
                redoButton.setVisibility(View.GONE);
                manualCaptureButton.setVisibility(View.GONE);

                LottieHelper.loadAnimation(instructionAnimation,
                        "animation_selfie.json",
                        R.raw.idnow_animation_selfie_wink);

                instructionAnimation.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * Branches on the clicked view's id; for continue, the action also depends on fragmentType,
     * and it does nothing in capture, success or liveness instruction modes.
     */
    @Override
    public void onClick(View v) {
        /* Let the activity handle this event. */
        IDnowActivity activity = (IDnowActivity)getActivity();

        if (v.getId() == R.id.button_continue) {
            // The fragment is removed first, then the activity moves on with the stored state.
            if (fragmentType == TYPE_INSTRUCTIONS) {
                /* Hide the instruction page. */
                FragmentNavigator.removeFragment(activity, ManualSelfieFragment.class);

                /* Let the activity continue with the session state. */
                activity.handleStateTransition(sessionState);
            } else if (fragmentType == TYPE_PREVIEW) {
                /* Send on the message to use the selfie image. */
                showLoading();

                // The second argument is true when the user accepts the previewed selfie.
                IDnowOrchestrator.getInstance().sendMessage(new ValidationStartData(sessionState, true));
            }
        } else if (v.getId() == R.id.manual_capture) {
            /* Let the activity capture the picture. */
            showLoading();

            // Disabling the button while loading keeps a second tap from starting another capture
            // before this one finishes.
            manualCaptureButton.disable();

            activity.captureImage();
        } else if (v.getId() == R.id.button_redo) {
            /* Show the fragment in capture mode. */
            startWithType((BaseActivity)getActivity(), TYPE_CAPTURE, sessionState);
        } else if (v.getId() == R.id.idnow_close_button) {
            activity.showCancelDialog();
        }
    }

    /**
     * Shows the overlay and reloads the loading animation on each call.
     */
    final void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        LottieHelper.loadAnimation(
                loadingAnimation,
                "animation_loading.json",
                R.raw.idnow_animation_loading
        );
    }

    /**
     * Only hides the overlay; the loading animation view is left as it is.
     */
    public final void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * The parameter shadows the field. The success text is still chosen from the field, while the
     * activity receives the parameter after three seconds, and only if the fragment is still
     * attached and has a view.
     */
    public final void finishWithState(final SessionState sessionState) {
        this.fragmentType = TYPE_SUCCESS;
        updateUiForFragmentType();

        faceSuccessLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentActivity a = getActivity();
                if (a != null && getView() != null) {
                    /* Remove this fragment. */
                    ManualSelfieFragment.start((BaseActivity)getActivity());

                    if (a instanceof IDnowActivity) {
                        ((IDnowActivity)a).handleStateChange(sessionState);
                    }
                }
            }
        }, 3000);
    }
}
