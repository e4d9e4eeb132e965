/*
 * Drives the document capture screens, picked by a numeric fragment type together with a
 * SessionState: instruction pages, live OCR and segmentation, security-feature capture, an
 * analyzing screen and a checkmark result. newInstance packs the arguments, onViewCreated reads
 * them back and renders through showStep, and the public methods updateSession and showRetry
 * re-render the fragment later. During front security-feature capture, a background thread polls
 * the orchestrator's security service to fill a progress bar, then switches to the analyzing
 * screen and pauses the service. An optional countdown, started by the instruction animation,
 * calls proceed on its own; it is cancelled in onPause and recreated in onResume. onDestroyView
 * nulls the views, and the delayed runnables, the polling thread and the connectivity callbacks
 * treat those nulls as their signal to stop.
 */
package de.valvidex.core.ui.main;

import android.animation.Animator;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.RotateDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.services.SecurityFeatureService;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowLottieFlashLight;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.views.IDnowIDCardBorder;
import de.valvidex.core.ui.views.IDnowLNIDcardOverlay;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.DefaultTimerFactory;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.TimerFactory;
import de.valvidex.core.util.TimerHandle;
import de.valvidex.render.R;

/**
 * DocumentCaptureFragment displays instructions, capture progress and results for the document capture steps.
 */
public class DocumentCaptureFragment
        extends Fragment
        implements View.OnClickListener, TimerFactory.TimerListener {
    public static final String FRAGMENT_TAG = "r";

    /**
     * Stored on the activity's connectivityListener field in onViewCreated and passed to
     * IDnowActivity.clearConnectivityListener in onDestroyView.
     */
    private ConnectionListener connectivityListener;
    private SessionState sessionState;
    private SessionState currentState;
    private TextView titleView;
    private FrameLayout animationFrame;
    private Guideline loadingGuideline;
    private Guideline titleGuideline;
    private TextView messageView;
    private IDnowPrimaryButton continueButton;
    private LottieAnimationView instructionAnimation;
    private LottieAnimationView loadingAnimation;
    private IDnowIDCardBorder cardBorder;
    private ProgressBar progressBar;
    private LinearLayout titleInstructionLayout;
    private RectF cardRect;
    /**
     * Package-private so that FlashLightListener can read its flashLightOn state when the torch
     * icon is tapped.
     */
    IDnowLottieFlashLight flashLight;
    private ConstraintLayout rootLayout;
    private ConstraintLayout holdStillPopup;
    private IDnowLNIDcardOverlay cardOverlay;
    private TextView holdStillMessage;
    private TextView popupView;
    /**
     * Created in showCaptureStep for the security-feature states before the popup cycle starts,
     * because the first delayed step of showPopupText plays it.
     */
    private Animation fadeAnimation;
    /**
     * Text shown on every repeat of the popup cycle after the first; showCaptureStep sets the
     * centering hint, and setSecurityPhase swaps between that hint and the step-two header.
     */
    private String popupMessage;
    /**
     * Card corners built by updateCardBorder in top-left, top-right, bottom-left, bottom-right
     * order; null until a frame with a positive top has been measured, and proceed passes whatever
     * value it holds to the activity.
     */
    private Corners corners;
    private TextView verifyingText;
    private LottieAnimationView checkmarkAnimation;
    /**
     * Filled from the config's maxAttempts; the value 1 selects the ocr2 string keys and, on
     * instruction pages, the _2 animation assets.
     */
    private int ocrVersion;
    /**
     * Screen selector for showStep: 10 instruction, 11 capture, 12 success, 3 analyzing. The value
     * 3 also halts the popup cycle, and onFinish proceeds only while the value is 10.
     */
    private int fragmentType;
    /**
     * True only when the config's webRtcEnabled is non-null and true; gates the countdown that the
     * instruction animation starts.
     */
    private boolean autoCaptureEnabled;
    private DocumentType documentType;
    /**
     * Milliseconds added to the instruction animation's duration to form the countdown length.
     */
    private int autoCaptureDelay;
    /**
     * Mirrors the config's skip-intro flag. It selects the manual instruction texts, keeps OCR
     * instruction states from auto-advancing, and makes showSuccess schedule the next state
     * itself.
     */
    private boolean manualMode;
    private final DefaultTimerFactory timerFactory = new DefaultTimerFactory();
    /**
     * Non-null while a countdown exists, including after onPause has cancelled it. The
     * animation-start listener checks it, so a second animation start does not create another
     * countdown while one is held.
     */
    private TimerHandle autoCaptureTimer;
    /**
     * Last value reported by onTick, which onResume uses as the length of the recreated countdown;
     * -1 means nothing is stored, as after onFinish or a tap on continue.
     */
    private int pendingDelay = -1;

    /**
     * Packs the four values under the keys that onViewCreated reads back, so they are rendered
     * once the fragment's view exists.
     */
    public static DocumentCaptureFragment newInstance(int fragmentType, SessionState currentState, SessionState
            sessionState, DocumentType documentType) {
        Bundle args = new Bundle();
        args.putInt("fragment_type", fragmentType);
        args.putSerializable("session_state", sessionState);
        args.putSerializable("current_state", currentState);
        args.putSerializable("document_type", documentType);
        DocumentCaptureFragment fragment = new DocumentCaptureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes the fragment of this class from the activity through FragmentNavigator; nothing is
     * added here.
     */
    public static void register(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, DocumentCaptureFragment.class);
    }

    /**
     * Returns the fragment of this class that FragmentNavigator finds in the activity, cast to
     * this type.
     */
    public static DocumentCaptureFragment find(BaseActivity activity) {
        return (DocumentCaptureFragment) FragmentNavigator.findFragment(activity, DocumentCaptureFragment.class);
    }

    /**
     * Inflates the layout, caches the views the other methods touch, localizes the fixed labels,
     * wires the close, continue and torch listeners, and reads the countdown settings from
     * CustomerConfig. No step is rendered here; that waits for onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.idnow_fragment_ln, container, false);
        titleInstructionLayout = view.findViewById(R.id.title_instruction_layout);
        animationFrame = view.findViewById(R.id.animation_frame);
        titleView = view.findViewById(R.id.instruction_title);
        messageView = view.findViewById(R.id.instruction_message);
        continueButton = view.findViewById(R.id.button_continue);
        loadingAnimation = view.findViewById(R.id.image_loading);
        flashLight = view.findViewById(R.id.flashlight);
        verifyingText = view.findViewById(R.id.verifying_text);
        popupView = view.findViewById(R.id.instruction_popup);
        progressBar = view.findViewById(R.id.progressbar);
        holdStillPopup = view.findViewById(R.id.hold_still_popup);
        holdStillMessage = view.findViewById(R.id.hold_still_message);
        holdStillMessage.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.hint.hold.phone.still",
                "Hold the phone still"));
        loadingGuideline = view.findViewById(R.id.guide_loading);
        titleGuideline = view.findViewById(R.id.guide_title_message);
        rootLayout = view.findViewById(R.id.ln_layout_root);
        // The torch animation is loaded without starting, unlike the close button below, which
        // goes through loadAnimation.
        LottieHelper.setAnimationNoPlay(flashLight, "animation_flashlight.json", R.raw.idnow_animation_flashlight);
        LottieAnimationView closeButton = view.findViewById(R.id.idnow_close_button);
        LottieHelper.loadAnimation(closeButton, "animation_close.json", R.raw.idnow_animation_close_button);
        LottieHelper.addColorFilter(closeButton, "disabledState", ThemeColors.getColor
                (ThemeColors.ColorKey.WHITE));
        closeButton.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));
        instructionAnimation = view.findViewById(R.id.animation_instruction);
        cardOverlay = view.findViewById(R.id.border_overlay);
        checkmarkAnimation = view.findViewById(R.id.idnow_checkmark);
        checkmarkAnimation.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.tick.success"));
        cardBorder = view.findViewById(R.id.idcard_border);
        closeButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        // Torch taps go through FlashLightListener, which reads flashLight.flashLightOn and
        // forwards it to the activity.
        flashLight.setFlashLightOnClick(new FlashLightListener(this));
        IDnowCommonUtils.applyTypeface(getContext(), titleView, "medium");
        IDnowCommonUtils.applyTypeface(getContext(), messageView, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), verifyingText, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), popupView, "regular");
        // A null webRtcEnabled counts as false, so the countdown stays off.
        autoCaptureEnabled =
                CustomerConfig.getInstance().webRtcEnabled != null && CustomerConfig.getInstance().webRtcEnabled;
        // Falls back to 2000 when sessionDurationSec is null; otherwise its int value is taken
        // unchanged and treated as milliseconds by the countdown.
        autoCaptureDelay = CustomerConfig.getInstance().sessionDurationSec == null ? 2000 :
                CustomerConfig.getInstance().sessionDurationSec.intValue();
        return view;
    }

    /**
     * Re-renders the fragment for new values and opens a new insights event for the resulting
     * screen name. For a null or security-feature session state, it only hides the analyzing text,
     * instruction animation, spinner and continue button, then returns without calling showStep;
     * showPositionPopup calls showStep for those states once its popup times out. Expects the
     * views from onCreateView to exist.
     */
    public final void updateSession(int fragmentType, SessionState currentState, SessionState sessionState,
                                         DocumentType documentType) {
        this.fragmentType = fragmentType;
        this.currentState = currentState;
        this.sessionState = sessionState;
        this.documentType = documentType;
        InsightsTracker.startEvent(InsightsTracker.getScreenName(sessionState, fragmentType));
        if (this.sessionState == null || this.sessionState == SessionState.FRONT_SECURITY_FEATURE ||
                this.sessionState == SessionState.BACK_SECURITY_FEATURE) {
            verifyingText.setVisibility(View.GONE);
            instructionAnimation.setVisibility(View.GONE);
            loadingAnimation.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
            loadingAnimation.setVisibility(View.GONE);
            return;
        }
        showStep(this.sessionState, this.fragmentType);
    }

    /**
     * Reads the arguments and takes ocrVersion, documentType and manualMode before the first
     * showStep, so the instruction branches see them. Then it installs a connectivity listener on
     * the host activity, which must be an IDnowActivity for the cast to succeed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentType = getArguments().getInt("fragment_type");
        sessionState = (SessionState) getArguments().getSerializable("session_state");
        currentState = (SessionState) getArguments().getSerializable("current_state");
        ocrVersion = CustomerConfig.getInstance().maxAttempts;
        documentType = (DocumentType) getArguments().getSerializable("document_type");
        manualMode = CustomerConfig.getInstance().isSkipIntro();
        showStep(sessionState, fragmentType);
        IDnowActivity activity = (IDnowActivity) requireActivity();
        activity.connectivityListener = connectivityListener = new ConnectionListener() {
            @Override
            public void onDisconnected() {
                // Both callbacks can arrive after onDestroyView has nulled continueButton, so they
                // return early in that case.
                if (null == continueButton) {
                    return;
                }

                if (getView() == null || !isVisible()) {
                    return;
                }

                // While offline, the continue button and the torch are disabled; torch taps are
                // blocked through both clickEnabled and the view's clickable flag.
                continueButton.setEnabled(false);
                IDnowLottieFlashLight light = flashLight;
                light.clickEnabled = false;
                light.setClickable(false);
            }

            @Override
            public void onConnected() {
                if (null == continueButton) {
                    return;
                }

                // Re-enabling waits one second and checks again that the view and the button still
                // exist, since the fragment may be destroyed in between.
                continueButton.postDelayed(() -> {
                    if ((null == getView()) || (null == continueButton)) {
                        return;
                    }
                    continueButton.setEnabled(true);
                    IDnowLottieFlashLight light = flashLight;
                    light.clickEnabled = true;
                    light.setClickable(true);
                }, 1000);
            }
        };
        InsightsTracker.startEvent(InsightsTracker.getScreenName(sessionState, fragmentType));
    }

    /**
     * Asks the overlay for the card frame, rebuilds corners from it, shares them with the
     * activity, and redraws the border in the normal color on all four sides. Nothing changes when
     * the overlay is gone or the frame's top is zero or negative.
     */
    public final void updateCardBorder() {
        cardRect = getCardRect();
        if (cardRect == null) {
            return;
        }
        int top = (int) cardRect.top;
        int left = (int) cardRect.left;
        // Example: a frame with left 40.7, top 300.2, width 1000.9 and height 630.5 truncates to
        // left 40 and top 300, giving right 40 + 1000 = 1040 and bottom 300 + 630 = 930.
        int right = ((int) cardRect.width()) + left;
        int bottom = ((int) cardRect.height()) + top;
        if (top <= 0) {
            return;
        }
        // The example yields the points (40,300), (1040,300), (40,930) and (1040,930);
        // cardBorder.updateCorners below receives the same order.
        corners = new Corners((double)left,(double)top,(double)right,(double)top,(double)left,(double)bottom,(double)right,(double)bottom);

        FragmentActivity activity = getActivity();
        if (null != activity) {
            ((IDnowActivity) activity).setCorners(corners);
        }

        cardBorder.updateCorners(left,top,right,top,left,bottom,right,bottom,ThemeColors.getColor
                        (ThemeColors.ColorKey.IDCARD_BORDER_NORMAL),ThemeColors.getColor(ThemeColors.ColorKey.IDCARD_BORDER_NORMAL)
                ,ThemeColors.getColor(ThemeColors.ColorKey.IDCARD_BORDER_NORMAL),ThemeColors.getColor(ThemeColors.ColorKey
                        .IDCARD_BORDER_NORMAL));
    }

    /**
     * Skips everything once the view is gone, refreshes the paper-document layout and the card
     * border, then routes on fragmentType. A fragmentType other than 10, 11, 12 or 3 gets only the
     * overlay and border refresh.
     */
    public final void showStep(SessionState sessionState, int fragmentType) {
        if (getView() == null) {
            return;
        }
        updateOverlayForDocument(documentType);
        updateCardBorder();
        switch (fragmentType) {
            case 10:
                showInstruction(sessionState);
                return;
            case 11:
                showCaptureStep(sessionState);
                return;
            case 12:
                showSuccess(sessionState);
                return;
            // Analyzing screen, reached from the progress thread, which sets fragmentType to 3
            // first: success-colored border, popup hidden and the analyzing text shown.
            case 3:
                setFlashLightVisible(true);
                InsightsTracker.recordEvent("SF_Verifying results screen shown");
                InsightsTracker.startEvent("TS_Security feature verifying results screen");
                cardBorder.setColor(ThemeColors.getColor(ThemeColors.ColorKey.SUCCESS_COLOR));
                popupView.setVisibility(View.GONE);
                verifyingText.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.securityfeature.v5.header.analyzing", "Analyzing document"));
                verifyingText.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    /**
     * Shows the positioning hint, ignores calls while it is already visible, and hides it after
     * the config's socket timeout. If the stored state is a security-feature state at that point,
     * showStep renders it; this is the path updateSession leaves for those states.
     */
    public final void showPositionPopup() {
        if (null == popupView || popupView.getVisibility() == View.VISIBLE) {
            return;
        }
        popupView.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.waitingMessageBeforeAutoCapture",
                "Position document here"));
        popupView.setVisibility(View.VISIBLE);
        popupView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // The popup may have been hidden meanwhile or the view destroyed; either way
                // nothing is re-rendered.
                if (null == popupView || popupView.getVisibility() != View.VISIBLE) {
                    return;
                }
                popupView.setVisibility(View.GONE);
                if (sessionState == null) {
                    return;
                }
                if (sessionState == SessionState.FRONT_SECURITY_FEATURE || sessionState == SessionState
                        .BACK_SECURITY_FEATURE) {
                    showStep(sessionState, fragmentType);
                }
            }
        }, CustomerConfig.getInstance().getSocketTimeout());
    }

    /**
     * Fills the instruction page for the three SHOW_* states; other states leave the screen as it
     * is. For the OCR sides, manual mode wins over ocrVersion, ocrVersion 1 picks the ocr2 texts
     * and _2 assets, and any other value picks the v4 texts.
     */
    private void showInstruction(SessionState sessionState) {
        switch (sessionState) {
            case SHOW_FRONT_OCR_INSTRUCTION:
                setFlashLightVisible(false);
                InsightsTracker.recordEvent("Front_Ocr_Instruction screen shown");
                if (manualMode) {
                    showInstructionScreen(LocalizedStrings.getLocalizedString(
                                    "idnow.platform.ocr.manual.instruction.frontside.title"),
                            LocalizedStrings.getLocalizedString(
                                    "idnow.platform.ocr.manual.instruction.frontside.message"),
                            LocalizedStrings.getLocalizedString(
                                    "idnow.platform.ocr.manual.instruction.frontside.startButton"), "animation_id_front.json", R.raw
                                    .idnow_front_id);
                    return;
                } else if (1 == ocrVersion) {
                    showInstructionScreen(LocalizedStrings.getLocalizedString("idnow.platform.ocr2.v4.instruction.frontside.title"),
                            LocalizedStrings.getLocalizedString("idnow.platform.ocr2.v4.instruction.frontside.message"),
                            LocalizedStrings.getLocalizedString("idnow.platform.ocr2.v4.instruction.frontside.okButton"),
                            "animation_id_front_2.json", R.raw.idnow_front_id);
                } else {
                    showInstructionScreen(LocalizedStrings.getLocalizedString("idnow.platform.ocr.v4.instruction.frontside.title"),
                            LocalizedStrings.getLocalizedString("idnow.platform.ocr.v4.instruction.frontside.message"),
                            LocalizedStrings.getLocalizedString("idnow.platform.ocr.v4.instruction.frontside.okButton"),
                            "animation_id_front.json", R.raw.idnow_front_id);
                }
                return;
            case SHOW_FRONT_SECURITY_INSTRUCTION:
                setFlashLightVisible(true);
                InsightsTracker.recordEvent("SF_Instruction screen shown");
                animationFrame.setPadding(0, 0, 0, 0);
                showInstructionScreen(LocalizedStrings.getLocalizedString("idnow.platform.securityfeature.v4.instruction.title"),
                        LocalizedStrings.getLocalizedString("idnow.platform.securityfeature.v4.instruction.message"),
                        LocalizedStrings.getLocalizedString("idnow.platform.securityfeature.v4.instruction.startButton"), "animation_security_features" +
                                ".json", R.raw.idnow_security_redcircle);
                // A repeat count of -1 makes the security-feature instruction animation loop
                // indefinitely.
                instructionAnimation.setRepeatCount(-1);
                return;
            case SHOW_BACK_OCR_INSTRUCTION:
                setFlashLightVisible(false);
                InsightsTracker.recordEvent("Back_Ocr_Instruction screen shown");
                if (manualMode) {
                    showInstructionScreen(LocalizedStrings.getLocalizedString(
                                    "idnow.platform.ocr.manual.instruction.backside.title"),
                            LocalizedStrings.getLocalizedString(
                                    "idnow.platform.ocr.manual.instruction.backside.message"),
                            LocalizedStrings.getLocalizedString(
                                    "idnow.platform.ocr.manual.instruction.backside.startButton"), "animation_id_back.json", R.raw
                                    .idnow_back_id);
                    return;
                } else if (1 == ocrVersion) {
                    showInstructionScreen(LocalizedStrings.getLocalizedString("idnow.platform.ocr2.v4.instruction.backside.title"),
                            LocalizedStrings.getLocalizedString("idnow.platform.ocr2.v4.instruction.backside.message"),
                            LocalizedStrings.getLocalizedString("idnow.platform.ocr2.v4.instruction.backside.okButton"),
                            "animation_id_back_2.json", R.raw.idnow_back_id);
                } else {
                    // Only this v4 back-side branch swaps the fallback animation for the paper
                    // variant.
                    showInstructionScreen(LocalizedStrings.getLocalizedString("idnow.platform.ocr.v4.instruction.backside.title"),
                            LocalizedStrings.getLocalizedString("idnow.platform.ocr.v4.instruction.backside.message"),
                            LocalizedStrings.getLocalizedString("idnow.platform.ocr.v4.instruction.backside.okButton"),
                            "animation_id_back.json", getBackIdResource());
                }
                return;
            default:
                return;
        }
    }

    /**
     * Returns the paper back-side animation when IDnowCommonUtils classifies documentType as
     * paper, otherwise the card back-side animation.
     */
    private int getBackIdResource() {
        if (IDnowCommonUtils.isPaperDocument(documentType)) {
            return R.raw.idnow_paper_id_back;
        }
        return R.raw.idnow_back_id;
    }

    /**
     * Security-feature states show the torch, start the popup cycle with the step-one header, and
     * switch the torch on unless offline mode is set. OCR states show the spinner and segmentation
     * states hide it, both with the side's title and message.
     */
    private void showCaptureStep(SessionState sessionState) {
        switch (sessionState) {
            case FRONT_SECURITY_FEATURE:
            case BACK_SECURITY_FEATURE:
                setFlashLightVisible(true);
                // With the selfie flag set, the timed progress bar replaces the spinner; otherwise
                // the spinner stays and no polling thread starts.
                if (CustomerConfig.getInstance().isSelfieRequired()) {
                    startSecurityProgress();
                    setLoadingVisible(false);
                } else {
                    setLoadingVisible(true);
                }
                // Must be assigned before showPopupText, whose delayed step plays this two-second
                // fade.
                fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
                fadeAnimation.setDuration(2000L);
                showPopupText(LocalizedStrings.getLocalizedString("idnow.platform.securityfeature.v5.header.step1"));
                // Set after showPopupText has shown the step-one header, so this hint appears only
                // from the second popup cycle on.
                popupMessage = LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.securityfeature.v5.popup.message",
                        "Center card in frame");
                showTitleAndMessage(LocalizedStrings.getLocalizedString("idnow.platform.securityfeature.v4.instruction.title"),
                        LocalizedStrings.getLocalizedString("idnow.platform.securityfeature.v4.instruction.message"));
                setFlashLightActive(!CustomerConfig.getInstance().isOfflineMode());
                return;
            case FRONT_OCR:
                showFrontInstruction();
                setLoadingVisible(true);
                return;
            case FRONT_SEGMENTATION:
                showFrontInstruction();
                setLoadingVisible(false);
                return;
            case BACK_OCR:
                showBackInstruction();
                setLoadingVisible(true);
                return;
            case BACK_SEGMENTATION:
                showBackInstruction();
                setLoadingVisible(false);
                return;
            default:
                return;
        }
    }

    /**
     * Tints the bar, sizes it at twice the session timeout in milliseconds, starts the polling
     * thread, shows the bar, and has the activity resume video recording. Example: a 15 s timeout
     * gives max 30000; polling caps progress at 15000, and the fill phase then adds 500 every 500
     * ms for about 15 s more. The cast requires the progress drawable to be a RotateDrawable.
     */
    public final void startSecurityProgress() {
        IDnowCommonUtils.setTintColor(((RotateDrawable) progressBar.getProgressDrawable()).getDrawable(),
                ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY));
        int sessionTimeoutSec = IDnowSessionStore.getInstance().getTimeout();
        progressBar.setMax(sessionTimeoutSec * 1000 * 2);
        progressBar.setProgress(0);
        runProgressLoop();
        progressBar.setVisibility(View.VISIBLE);
        ((IDnowActivity) requireActivity()).resumeVideoRecording();
    }

    /**
     * Polls every 500 ms and posts the elapsed time to the bar, capped at the timeout. Polling
     * ends when the service disappears, the elapsed time reaches
     * SecurityFeatureService.timeoutMillis, or the state is no longer FRONT_SECURITY_FEATURE; a
     * null state keeps it polling. It then switches to the analyzing screen, fills the rest of the
     * bar, restores the phase-one popup and pauses the service. Nulling progressBar in
     * onDestroyView ends both loops.
     */
    private void runProgressLoop() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                while (progressBar != null) {
                    IDnowOrchestrator instance = IDnowOrchestrator.getInstance();
                    if (instance.serviceController == null || instance.serviceController.securityService == null) {
                        break;
                    }
                    SecurityFeatureService security = instance.serviceController.securityService;
                    long elapsedTime = security.elapsedMillis();
                    // An elapsed value of -1 never counts as timed out.
                    if (elapsedTime != -1 && elapsedTime >= SecurityFeatureService.timeoutMillis) {
                        security.frameCount.get();
                        break;
                    }
                    if (sessionState != null && SessionState.FRONT_SECURITY_FEATURE != sessionState) {
                        break;
                    }
                    // A detached fragment ends the whole thread here, skipping the analyzing
                    // screen and the pause.
                    if (getActivity() == null) {
                        return;
                    }
                    IDnowOrchestrator instance1 = IDnowOrchestrator.getInstance();
                    // Re-reads the elapsed time for the UI update, falling back to -1 if the
                    // service has gone in between.
                    final int elapsed;
                    if (instance1.serviceController == null || instance1.serviceController.securityService == null) {
                        elapsed = -1;
                    } else {
                        elapsed = instance1.serviceController.securityService.elapsedMillis();
                    }
                    // Views are touched only on the UI thread; the posted runnable rechecks
                    // progressBar because the view may be destroyed before it runs.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (progressBar == null) {
                                return;
                            }
                            progressBar.setProgress(Math.min(elapsed, IDnowSessionStore.getInstance().getTimeout()
                                    * 1000));
                        }
                    });
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (getActivity() == null) {
                    return;
                }
                // Setting fragmentType to 3 before showStep selects the analyzing screen and stops
                // showPopupText's pending cycles.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        ((IDnowActivity) getActivity()).showSecurityFeatureOverlay();
                        fragmentType = 3;
                        showStep(sessionState, fragmentType);
                    }
                });
                ProgressBar bar;
                // Example: with max 30000 and progress at 15000, this takes 30 increments, about
                // 15 s, before the final UI step runs.
                while ((bar = progressBar) != null && bar.getProgress() < bar.getMax()) {
                    bar.incrementProgressBy(500);
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (progressBar == null) {
                            return;
                        }
                        // Phase one again: progress hidden, spinner shown and the centering hint.
                        // After that the security-feature step is paused, its frames being done.
                        setSecurityPhase(false);
                        if (null != IDnowOrchestrator.getInstance().networkClient) {
                            IDnowOrchestrator.getInstance().pauseService();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Switches the security capture between its two phases on the UI thread. Phase two hides the
     * spinner, shows the bar and uses the step-two header; phase one does the reverse with the
     * centering hint. The text is applied at once and also becomes popupMessage for later cycles.
     */
    public final void setSecurityPhase(final boolean isPhase2) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                setLoadingVisible(!isPhase2);
                if (isPhase2) {
                    progressBar.setVisibility(View.VISIBLE);
                    popupMessage = LocalizedStrings.getLocalizedString("idnow.platform.securityfeature.v5.header.step2");
                } else {
                    progressBar.setVisibility(View.GONE);
                    popupMessage = LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.securityfeature.v5.popup.message",
                            "Center card in frame");
                }
                popupView.setText(popupMessage);
            }
        });
    }

    /**
     * Shows the message for 3 s, hides it, waits 3 s more and shows popupMessage, so the hint
     * repeats every 6 s. The cycle stops once fragmentType is 3 or onDestroyView has nulled
     * popupView, since the recursive call checks both.
     */
    private void showPopupText(String message) {
        if (null == popupView || fragmentType == 3) {
            return;
        }
        popupView.setText(message);
        popupView.setVisibility(View.VISIBLE);
        popupView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (popupView == null) {
                    return;
                }
                // In the analyzing state the popup is hidden without the fade.
                if (fragmentType != 3) {
                    popupView.startAnimation(fadeAnimation);
                }
                popupView.setVisibility(View.GONE);
                popupView.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (fragmentType == 3) {
                            return;
                        }
                        showPopupText(popupMessage);
                    }
                }, 3000L);
            }
        }, 3000L);
    }

    /**
     * Sets the capture title and message for the front side, using the ocr2 keys when ocrVersion
     * is 1 and the v4 keys otherwise; showBackInstruction does the same for the back side.
     */
    private void showFrontInstruction() {
        if (1 == ocrVersion) {
            showTitleAndMessage(LocalizedStrings.getLocalizedString("idnow.platform.ocr2.v4.instruction.frontside.title"),
                    LocalizedStrings.getLocalizedString("idnow.platform.ocr2.v4.instruction.frontside.message"));
        } else {
            showTitleAndMessage(LocalizedStrings.getLocalizedString("idnow.platform.ocr.v4.instruction.frontside.title"),
                    LocalizedStrings.getLocalizedString("idnow.platform.ocr.v4.instruction.frontside.message"));
        }
    }

    private void showBackInstruction() {
        if (1 == ocrVersion) {
            showTitleAndMessage(LocalizedStrings.getLocalizedString("idnow.platform.ocr2.v4.instruction.backside.title"),
                    LocalizedStrings.getLocalizedString("idnow.platform.ocr2.v4.instruction.backside.message"));
        } else {
            showTitleAndMessage(LocalizedStrings.getLocalizedString("idnow.platform.ocr.v4.instruction.backside.title"),
                    LocalizedStrings.getLocalizedString("idnow.platform.ocr.v4.instruction.backside.message"));
        }
    }

    /**
     * Does nothing once the view is destroyed, and message must be non-null. An empty message
     * hides the message line. The continue button is GONE during front security-feature capture,
     * freeing its space, and INVISIBLE otherwise, keeping it.
     */
    private void showTitleAndMessage(String title, String message) {
        if (null != titleView) {
            titleView.setText(title);
            if (message.isEmpty()) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }
            instructionAnimation.setVisibility(View.GONE);
            if (sessionState != null && sessionState == SessionState.FRONT_SECURITY_FEATURE) {
                continueButton.setVisibility(View.GONE);
            } else {
                continueButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fills an instruction page and plays its animation; the animation's start also starts the
     * auto-capture countdown when that is enabled.
     */
    private void showInstructionScreen(String title, String message, String continueButtonText,
                                       String assetRelativePath, int assetIdFallback) {
        titleView.setText(title);
        messageView.setText(message);
        continueButton.setText(continueButtonText);

        LottieHelper.loadAnimation(instructionAnimation, assetRelativePath, assetIdFallback);
        instructionAnimation.setVisibility(View.VISIBLE);
        instructionAnimation.playAnimation();
        instructionAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Creates a countdown only when auto-capture is on and none is held, so repeats or
                // restarts of the animation do not stack timers.
                if (!autoCaptureEnabled || autoCaptureTimer != null) {
                    return;
                }
                // Example: a delay of 2000 and a 3000 ms animation give a 5000 ms countdown with
                // 500 ms ticks, after which onFinish calls proceed if the instruction screen is
                // still shown.
                int countDown = autoCaptureDelay + (int) instructionAnimation.getDuration();
                autoCaptureTimer =
                        timerFactory.createTimer(countDown, 500, DocumentCaptureFragment.this).start();
            }
        });
    }

    /**
     * Shows the checkmark and clears the instruction elements; the button becomes INVISIBLE, so
     * the layout keeps its space.
     */
    private void showCheckmark() {
        checkmarkAnimation.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.INVISIBLE);
        instructionAnimation.setVisibility(View.GONE);
        continueButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Success screen: title layout shown, side-specific cleanup, success border, centered title
     * and checkmark animation; states other than the four listed get only the shared steps. In
     * manual mode it also sets the manual title, clears the message and schedules the next state
     * itself after 3 s.
     */
    private void showSuccess(SessionState sessionState) {
        setTitleLayoutVisible(true);
        switch (sessionState) {
            case BACK_OCR:
            case FRONT_OCR:
                setFlashLightVisible(false);
                showCheckmark();
                break;
            case BACK_SECURITY_FEATURE:
            case FRONT_SECURITY_FEATURE:
                setFlashLightVisible(true);
                progressBar.setVisibility(View.GONE);
                popupView.setVisibility(View.GONE);
                verifyingText.setVisibility(View.GONE);
                showCheckmark();
                break;
        }
        cardBorder.setColor(ThemeColors.getColor(ThemeColors.ColorKey.SUCCESS_COLOR));
        titleView.setGravity(Gravity.CENTER);
        LottieHelper.loadAnimation(checkmarkAnimation, "animation_checkmark.json", R.raw.idnow_animation_checkmark);
        if (manualMode) {
            // The test compares the parameter: SHOW_BACK_OCR_INSTRUCTION shows the manual
            // front-side title, and any other state shows the back-side title.
            if (this.sessionState != null && sessionState == SessionState.SHOW_BACK_OCR_INSTRUCTION) {
                titleView.setText(LocalizedStrings.getLocalizedString("idnow.platform.ocr.manual.instruction.frontside.title"));
            } else {
                titleView.setText(LocalizedStrings.getLocalizedString("idnow.platform.ocr.manual.instruction.backside.title"));
            }
            messageView.setText("");
            showCheckmark();
            scheduleNext(sessionState);
        }
    }

    /**
     * Measures the card frame from the default display's size via the overlay; returns null after
     * onDestroyView has cleared the overlay.
     */
    private RectF getCardRect() {
        if (cardOverlay != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point dimension = new Point();
            display.getSize(dimension);
            return cardOverlay.computeFrame(dimension.x, dimension.y);
        }
        return null;
    }

    /**
     * Continue cancels any countdown and resets pendingDelay, so neither onFinish nor onResume
     * proceeds again. Close opens the activity's cancel dialog and logs the cancel label.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_continue) {
            TimerHandle timer = autoCaptureTimer;
            if (timer != null) {
                timer.cancel();
                autoCaptureTimer = null;
                pendingDelay = -1;
            }
            proceed();
        } else if (v.getId() == R.id.idnow_close_button) {
            ((IDnowActivity) requireActivity()).showCancelDialog();
            InsightsTracker.recordEvent(InsightsTracker.getCancelButtonLabel(sessionState));
        }
    }

    /**
     * Shared by the continue button and the finished countdown. It pushes the current corners to
     * the activity, logs the ready label, shows the delayed loader for auto-advance states, and
     * hands the stored state to handleStateTransition.
     */
    private void proceed() {
        IDnowActivity activity = (IDnowActivity) requireActivity();
        activity.setCorners(corners);
        InsightsTracker.recordEvent(InsightsTracker.getReadyButtonLabel(sessionState));
        if (isAutoAdvanceState()) {
            activity.showLoaderDelayed();
        }
        activity.handleStateTransition(sessionState);
    }

    /**
     * True for SHOW_FRONT_SECURITY_INSTRUCTION in any mode, and for the two OCR instruction states
     * only when manualMode is off; false for everything else, including null.
     */
    private boolean isAutoAdvanceState() {
        if (sessionState != null && sessionState == SessionState.SHOW_FRONT_SECURITY_INSTRUCTION) {
            return true;
        }
        if (!manualMode) {
            return sessionState != null && (sessionState == SessionState.SHOW_FRONT_OCR_INSTRUCTION
                    || sessionState == SessionState.SHOW_BACK_OCR_INSTRUCTION);
        }
        return false;
    }

    /**
     * Showing reloads the loading animation only on a change from hidden to visible, so repeated
     * calls do not restart it; hiding uses GONE.
     */
    public final void setLoadingVisible(boolean visible) {
        if (visible) {
            if (null != loadingAnimation && loadingAnimation.getVisibility() != View.VISIBLE) {
                loadingAnimation.setVisibility(View.VISIBLE);
                LottieHelper.loadAnimation(loadingAnimation, "animation_loading.json", R.raw
                        .idnow_animation_loading);
            }
        } else if (null != loadingAnimation) {
            loadingAnimation.setVisibility(View.GONE);
        }
    }

    @Override
    public void unregisterForContextMenu(View view) {
        super.unregisterForContextMenu(view);
    }

    /**
     * Hiding uses INVISIBLE, keeping the border's layout space; no effect once the view is
     * destroyed.
     */
    public final void setCardBorderVisible(boolean bVisible) {
        if (null != cardBorder) {
            if (bVisible) {
                if (cardBorder.getVisibility() != View.VISIBLE) {
                    cardBorder.setVisibility(View.VISIBLE);
                }
            } else {
                cardBorder.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Expects the layout to exist; hiding uses INVISIBLE, so its space is kept.
     */
    public final void setTitleLayoutVisible(boolean bVisible) {
        if (bVisible) {
            if (titleInstructionLayout.getVisibility() != View.VISIBLE) {
                titleInstructionLayout.setVisibility(View.VISIBLE);
            }
        } else {
            titleInstructionLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turns the torch animation on or off; no effect after onDestroyView.
     */
    public final void setFlashLightActive(boolean active) {
        if (null != flashLight) {
            if (active) {
                flashLight.turnOn();
            } else {
                flashLight.turnOff();
            }
        }
    }

    /**
     * Hiding uses INVISIBLE, so the torch keeps its place in the layout.
     */
    private void setFlashLightVisible(boolean visible) {
        if (null != flashLight) {
            if (visible) {
                flashLight.setVisibility(View.VISIBLE);
            } else {
                flashLight.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Forces the success screen for the stored session state, then after 3 s has the activity
     * handle the state passed in.
     */
    public final void showRetry(SessionState sessionState) {
        fragmentType = 12;
        showStep(this.sessionState, 12);
        scheduleNext(sessionState);
    }

    /**
     * Waits 3 s on the checkmark view; if the view still exists, it stops orchestrator tracking
     * and hands the state to handleStateChange, otherwise the handoff is dropped.
     */
    private void scheduleNext(SessionState sessionState) {
        checkmarkAnimation.postDelayed(() -> {
            if (getView() == null) {
                return;
            }
            IDnowActivity activity = (IDnowActivity) requireActivity();
            IDnowOrchestrator.getInstance().stopTracking();
            activity.handleStateChange(sessionState);
        }, 3000L);
    }

    /**
     * Only paper documents change the layout: the guidelines move and the overlay height ratio
     * takes the scale factor; other types leave both unchanged.
     */
    public final void updateOverlayForDocument(DocumentType documentType) {
        if (IDnowCommonUtils.isPaperDocument(documentType)) {
            setGuidelines();
            cardOverlay.setHeightRatio(IDnowCommonUtils.getScaleFactor(getActivity()));
        }
    }

    /**
     * Places the title guide at 20% and the loading guide at 75% of the parent.
     */
    private void setGuidelines() {
        titleGuideline.setGuidelinePercent(0.2f);
        loadingGuideline.setGuidelinePercent(0.75f);
    }

    /**
     * Removes the connectivity listener, ends the insights event for this screen, and nulls the
     * views that the delayed runnables, the polling thread and the connectivity callbacks check
     * before touching them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        IDnowActivity.clearConnectivityListener(getActivity(), connectivityListener);
        instructionAnimation.clearAnimation();
        InsightsTracker.endEvent(InsightsTracker.getScreenName(sessionState, fragmentType));
        cardBorder = null;
        rootLayout.setOnTouchListener(null);
        rootLayout.removeCallbacks(null);
        rootLayout = null;
        titleInstructionLayout = null;
        flashLight = null;
        holdStillPopup = null;
        cardOverlay = null;
        popupView = null;
        verifyingText = null;
        instructionAnimation = null;
        checkmarkAnimation = null;
        holdStillMessage = null;
        loadingAnimation = null;
        continueButton = null;
        messageView = null;
        titleView = null;
        progressBar = null;
    }

    /**
     * Cancels a running countdown but keeps the handle and pendingDelay, so onResume can recreate
     * it.
     */
    @Override
    public void onPause() {
        super.onPause();
        TimerHandle timer = autoCaptureTimer;
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Recreates the countdown from the last tick's value. Example: a countdown paused after a tick
     * reporting 3500 restarts at 3500. If no tick arrived before the pause, pendingDelay is still
     * -1 and nothing is recreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (autoCaptureTimer != null && pendingDelay > 0) {
            autoCaptureTimer = timerFactory.createTimer(pendingDelay, 500, this).start();
        }
    }

    /**
     * Only records the tick value for onResume; the UI is not touched.
     */
    @Override
    public final void onTick(long millis) {
        pendingDelay = (int) millis;
    }

    /**
     * Clears the countdown state, then proceeds only if this is still an instruction screen (type
     * 10) that is attached and visible.
     */
    @Override
    public final void onFinish() {
        autoCaptureTimer = null;
        pendingDelay = -1;
        if (fragmentType != 10) {
            return;
        }
        if (getView() == null || !isVisible()) {
            return;
        }
        proceed();
    }
}
