/*
 * Shows a feedback screen after a capture problem, with a title, a message, up to two guidance
 * lines and an illustration, plus buttons to retry or cancel. showFeedback packs the session state
 * and two string keys into the fragment arguments, and onActivityCreated reads them back and picks
 * texts by matching substrings of the message key. The illustration is either a fixed animation
 * or, for other messages, the captured camera frame for the current side, decoded, cropped to the
 * detected document box and scaled before it is loaded into the view. Analytics mark when the
 * screen is shown, and a timed event runs from onActivityCreated until onDestroyView.
 */
package de.valvidex.core.ui.main;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.capture.CameraCapture;
import de.valvidex.core.data.DocumentInfo;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.ImageProcessor;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.Quadrilateral;
import de.valvidex.render.R;

public class UserFeedbackFragment2 extends Fragment {

    public static String TAG = "UserFeedbackFragment2";

    private LinearLayout guidanceOneRoot;
    private LinearLayout guidanceTwoRoot;
    private LottieAnimationView illustrationView;
    private LottieAnimationView wrongIconView;
    private IDnowPrimaryButton tryAgainButton;
    private TextView titleView;
    private TextView messageView;
    private TextView guidanceOneText;
    private TextView guidanceTwoText;

    private String messageKey;
    private String titleKey;
    private SessionState sessionState;

    /**
     * The bundle keys written here must match the ones read in onActivityCreated. messageKey must
     * be non-null, because it is searched with contains there.
     */
    public static void showFeedback(BaseActivity activity, SessionState sessionState, String messageKey, String titleKey) {
        Bundle data = new Bundle();
        data.putSerializable("session_state", sessionState);
        data.putString("message_key", messageKey);
        data.putString("title_key", titleKey);
        FragmentNavigator.showFragmentWithAnimations(activity, UserFeedbackFragment2.class, data, R.anim.idnow_slide_up, R.anim.idnow_slide_down);
    }

    /**
     * Removes any UserFeedbackFragment2 that FragmentNavigator is showing for this activity.
     */
    public static void show(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, UserFeedbackFragment2.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootv = inflater.inflate(R.layout.idnow_user_feedback_with_image_preview, container, false);
        guidanceOneRoot = rootv.findViewById(R.id.guidance_one_root);
        guidanceTwoRoot = rootv.findViewById(R.id.guidance_two_root);
        illustrationView = rootv.findViewById(R.id.your_id_photo);
        wrongIconView = rootv.findViewById(R.id.image_wrong_icon);
        tryAgainButton = rootv.findViewById(R.id.user_feedback_try_again);
        titleView = rootv.findViewById(R.id.user_feedback_with_image_title);
        messageView = rootv.findViewById(R.id.user_feedback_with_image_message);
        guidanceOneText = rootv.findViewById(R.id.guidance_one_text);
        guidanceTwoText = rootv.findViewById(R.id.guidance_two_text);

        IDnowCommonUtils.applyTypeface(getContext(), titleView, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), messageView, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), guidanceOneText, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), guidanceTwoText, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), rootv.findViewById(R.id.guidance_one_bullet), "regular");
        IDnowCommonUtils.applyTypeface(getContext(), rootv.findViewById(R.id.guidance_two_bullet), "regular");

        LottieAnimationView closeButton = rootv.findViewById(R.id.idnow_close_button);
        LottieHelper.loadAnimation(closeButton, "animation_close.json", R.raw.idnow_animation_close_button);
        LottieHelper.addColorFilter(closeButton, "disabledState", ThemeColors.getColor(ThemeColors.ColorKey.BUTTON_GREY));
        closeButton.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));
        // The host must be the activity type cast to here, or the click throws. The recorded event
        // label depends on the current sessionState.
        closeButton.setOnClickListener(v -> {
            final IDnowActivity activity = ((IDnowActivity) requireActivity());
            activity.showCancelDialog();
            InsightsTracker.recordEvent(InsightsTracker.getCancelButtonLabel(sessionState));
        });
        // Retry hands control back to the host activity, which resumes tracking and continues the
        // flow.
        tryAgainButton.setOnClickListener(v -> ((IDnowActivity) requireActivity()).pauseTrackingAndContinue());
        return rootv;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments no view text is set, and only the two analytics events at the end are
        // recorded.
        if (getArguments() != null) {
            messageKey = getArguments().getString("message_key");
            titleKey = getArguments().getString("title_key");
            sessionState = (SessionState) getArguments().getSerializable("session_state");
            // Process the title and message
            tryAgainButton.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.try.again", "Try Again"));

            // Side feedback is tested first because its key also contains the generic
            // wrong-document text; in the other order, a side error would get the generic
            // guidance.
            String title, message, guidanceOne, guidanceTwo;
            DocumentInfo imageToDisplay = null;
            // Specific case handling for wrong document side
            if (messageKey.contains("idnow.platform.userfeedback.wrong.document.side")) {
                // Set title, message & guidance text depending on the current session state
                if (sessionState != null && sessionState.name().toLowerCase().contains("front")) {
                    // The side comes from the state name: a state whose lowercased name contains
                    // "front", such as FRONT_SEGMENTATION, gets the front texts, and a null or any
                    // other state gets the back texts. Each text falls back to the English default
                    // given here.
                    title = LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.userfeedback.wrong.document.side.front.title", "Wrong side");
                    message = LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.userfeedback.wrong.document.side.front.description", "We have detected the back of your ID");
                    guidanceOne = LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.userfeedback.wrong.document.side.front.guidance.one", "Scan the front of your ID");
                    guidanceTwo = null;
                } else {
                    title = LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.userfeedback.wrong.document.side.back.title", "Wrong side");
                    message = LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.userfeedback.wrong.document.side.back.description", "We have detected the front of your ID");
                    guidanceOne = LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.userfeedback.wrong.document.side.back.guidance.one", "Scan the back of your ID");
                    guidanceTwo = null;
                }
            } else {
                // Broad scope based on the message key
                title = LocalizedStrings.getLocalizedString(titleKey);
                // Other keys are translated directly. Guidance depends on which substring the
                // message key contains, checked in this order, and a key that matches none of them
                // hides both guidance rows.
                message = LocalizedStrings.getLocalizedString(messageKey);
                if (messageKey.contains("idnow.platform.userfeedback.documentFaceImage.notVisible")) {
                    guidanceOne = LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.userfeedback.documentFaceImage.notVisible.guidance.one", "Make sure there is no glare or finger covering the face");
                    guidanceTwo = null;
                } else if (messageKey.contains("idnow.platform.userfeedback.ocr.unclear")) {
                    guidanceOne = LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.userfeedback.ocr.unclear.guidance.one", "Move away from direct light in case of glare or reflection");
                    guidanceTwo = LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.userfeedback.ocr.unclear.guidance.two", "Move fingers so nothing is covered, all 4 corners visible");
                } else if (messageKey.contains("idnow.platform.userfeedback.no.corners")) {
                    guidanceOne = LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.userfeedback.no.corners.found.guidance.one", "Make sure all four corners are visible and in zone on the photo");
                    guidanceTwo = null;
                } else if (messageKey.contains("idnow.platform.userfeedback.wrong.document")) {
                    guidanceOne = LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.userfeedback.wrong.document.guidance.one", "Use the same document scanned for the front photo");
                    guidanceTwo = null;
                } else {
                    guidanceOne = null;
                    guidanceTwo = null;
                }
            }
            //Assign values and bind animation
            titleView.setText(title);
            messageView.setText(message);


            // Null guidance hides the whole row, bullet included, and GONE also frees its space in
            // the layout.
            if (guidanceOne != null) {
                guidanceOneRoot.setVisibility(View.VISIBLE);
                guidanceOneText.setText(guidanceOne);
            } else {
                guidanceOneRoot.setVisibility(View.GONE);
            }

            if (guidanceTwo != null) {
                guidanceTwoRoot.setVisibility(View.VISIBLE);
                guidanceTwoText.setText(guidanceTwo);
            } else {
                guidanceTwoRoot.setVisibility(View.GONE);
            }

            // The wrong-document icon stays hidden unless a captured image ends up being shown
            // below.
            wrongIconView.setVisibility(View.GONE);
            // This uses the same side test as the text above, so the illustration matches the side
            // named in the message.
            if (messageKey.contains("idnow.platform.userfeedback.wrong.document.side")) {
                if (sessionState != null && sessionState.name().toLowerCase().contains("front")) {
                    illustrationView.setAnimation(R.raw.idnow_static_id_front);
                } else {
                    illustrationView.setAnimation(R.raw.idnow_static_id_back);
                }
            } else if (messageKey.contains("idnow.platform.userfeedback.no.corners") ||
                    messageKey.contains("idnow.platform.userfeedback.wrong.document")) {
                illustrationView.setAnimation(R.raw.idnow_static_front_back_id_alert);
            } else {
                // Process the image load the animationView and then apply image
                ImageProcessor localStorage = IDnowOrchestrator.getInstance().localStorage;
                IDnowSessionStore dataStore = IDnowSessionStore.getInstance();
                boolean skipLang = CustomerConfig.getInstance().isSkipIntro();
                // For segmentation states, skipLang decides the frame source: the per-state frame
                // from the session store, or otherwise the orchestrator's primary frame. The
                // detection box is the front or back one, chosen by the state name.
                if (sessionState != null && (sessionState == SessionState.FRONT_SEGMENTATION || sessionState == SessionState.BACK_SEGMENTATION)) {
                    Frame frame = skipLang ? dataStore.getFrame(sessionState) : IDnowOrchestrator.getInstance().dataStore.getPrimaryFrame(false);
                    Quadrilateral box = (sessionState.name().toLowerCase().contains("front")) ? dataStore.frontDetection : dataStore.backDetection;
                    if (frame != null) {
                        // Frames hold YUV data, which is decoded to a bitmap before cropping. The
                        // crop starts at the box's minimum X and Y and spans its width and height.
                        imageToDisplay = localStorage.decodeYuv(frame.data, frame.width, frame.height);
                        if (box != null) {
                            // Only a cropped image is rescaled; with no detection box, the full
                            // decoded frame is used as it is.
                            imageToDisplay = fitBitmapToScreen(localStorage.crop(imageToDisplay, box.getMinX(), box.getMinY(),
                                    box.getWidth(), box.getHeight()));
                        }
                    }
                } else if (sessionState != null && sessionState.name().toLowerCase().contains("front")) {
                    // Any remaining state is split by name: front states use the front frame and
                    // box, and everything else, including a null state, uses the back ones.
                    Frame frame = skipLang ? dataStore.getFrame(sessionState) : dataStore.getFrontFrame();
                    Quadrilateral box = dataStore.frontDetection;
                    if (frame != null) {
                        imageToDisplay = localStorage.decodeYuv(frame.data, frame.width, frame.height);
                        if (box != null) {
                            imageToDisplay = fitBitmapToScreen(localStorage.crop(imageToDisplay, box.getMinX(), box.getMinY(),
                                    box.getWidth(), box.getHeight()));
                        }
                    }
                } else {
                    Frame frame = skipLang ? dataStore.getFrame(sessionState) : dataStore.getBackFrame();
                    Quadrilateral box = dataStore.backDetection;
                    if (frame != null) {
                        imageToDisplay = localStorage.decodeYuv(frame.data, frame.width, frame.height);
                        if (box != null) {
                            imageToDisplay = fitBitmapToScreen(localStorage.crop(imageToDisplay, box.getMinX(), box.getMinY(),
                                    box.getWidth(), box.getHeight()));
                        }
                    }
                }
                // A decoded image is compressed at quality 100 and handed to
                // LottieHelper.BitmapLoadTask to fill the view, with the wrong icon shown. If no
                // frame was available, the generic alert illustration is used instead.
                if (imageToDisplay != null) {
                    wrongIconView.setVisibility(View.VISIBLE);
                    new LottieHelper.BitmapLoadTask(illustrationView).execute(localStorage.compress(imageToDisplay, 100));
                } else {
                    illustrationView.setAnimation(R.raw.idnow_static_front_back_id_alert);
                }

            }

            // The event carries the translated message, so its text follows the current language.
            InsightsTracker.recordEventWithMessage("UserFeedback*", LocalizedStrings.getLocalizedString(messageKey));
        }
        // This is recorded even without arguments. The timed event started here is ended in
        // onDestroyView.
        InsightsTracker.recordEvent("User_Feedback screen shown");
        InsightsTracker.startEvent("TS_User feedback");
    }

    /**
     * Scales the bitmap uniformly so it fits inside the camera's default resolution while keeping
     * its aspect ratio; the factor is the smaller of the width and height ratios. For example, a
     * 400 by 250 crop against a 1280 by 720 target uses min(3.2, 2.88) = 2.88 and becomes about
     * 1152 by 720. The DocumentInfo is changed in place and returned. A null input gives null, and
     * a null bitmap is left unchanged.
     */
    private static DocumentInfo fitBitmapToScreen(DocumentInfo info) {
        if (info == null) {
            return null;
        } else {
            Bitmap src = info.bitmap;
            if (src != null) {
                Matrix matrix = new Matrix();
                matrix.setRectToRect(
                        new RectF(0, 0, src.getWidth(), src.getHeight()),
                        new RectF(
                                0,
                                0,
                                CameraCapture.DEFAULT_RESOLUTION.getWidth(),
                                CameraCapture.DEFAULT_RESOLUTION.getHeight()
                        ),
                        Matrix.ScaleToFit.CENTER
                );
                // Passing true filters the scaled pixels; createBitmap sizes the output to the
                // mapped bounds, so the centering offset from CENTER does not add empty margins.
                Bitmap cropped = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                info.bitmap = cropped;
            }

            return info;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        InsightsTracker.endEvent("TS_User feedback");
        // View references are dropped because the fragment can outlive its view; the next
        // onCreateView sets them again.
        guidanceOneRoot = null;
        guidanceTwoRoot = null;
        illustrationView = null;
        wrongIconView = null;
        tryAgainButton = null;
        titleView = null;
        messageView = null;
        guidanceOneText = null;
        guidanceTwoText = null;
    }
}
