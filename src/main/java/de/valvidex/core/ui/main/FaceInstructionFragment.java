/*
 * Shows the face-capture instructions for the liveness steps: arrows and a scanning bar for
 * look-left and look-right, plain text for the frontal step, and a checkmark on success. The step
 * arrives as a session-state argument. After the configured read timeout, the look-left or
 * look-right step sends a state-start event through the hosting activity. showSuccess is called
 * from outside with the next state, shows a checkmark, and after 3 seconds hands that state to the
 * activity.
 */
package de.valvidex.core.ui.main;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.views.IDnowScanningProgressView;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

public class FaceInstructionFragment extends Fragment {

  public static String TAG = "FaceInstructionFragment";
  private LottieAnimationView selfieAnimation;
  private LottieAnimationView checkmark;
  private LottieAnimationView arrowLeft;
  private LottieAnimationView arrowRight;
  private IDnowScanningProgressView scanningBar;
  private ImageView loadingImage;
  private TextView instructionText;
  private LinearLayout textLayout;
  private View container;

  /**
   * Stores the state in the arguments so that onActivityCreated can read it back.
   */
  public static void show(BaseActivity activity, SessionState sessionState) {
    Bundle args = new Bundle();
    args.putSerializable("session_state", sessionState);
    FragmentNavigator.showFragmentWithAnimations(activity, FaceInstructionFragment.class, args, R.anim.idnow_slide_up, R.anim.idnow_no_change);
  }

  public static void hide(BaseActivity activity) {
    FragmentNavigator.removeFragment(activity, FaceInstructionFragment.class);
  }

  public static FaceInstructionFragment get(BaseActivity activity) {
    return (FaceInstructionFragment) FragmentNavigator.findFragment(activity, FaceInstructionFragment.class);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.idnow_face_instruction_layout, parent, false);
    container = v.findViewById(R.id.selfie_instructions_layout_root);
    selfieAnimation = v.findViewById(R.id.selfie_instruction_image);
    checkmark = v.findViewById(R.id.selfie_instruction_checkmark);
    checkmark.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.tick.success"));
    instructionText = v.findViewById(R.id.selfie_instructions_text);
    arrowLeft = v.findViewById(R.id.instruction_arrow_left);
    arrowRight = v.findViewById(R.id.instruction_arrow_right);
    scanningBar = v.findViewById(R.id.scanningbar);
    scanningBar.setBackgroundColor(getResources().getColor(R.color.idnow_progress_end_color));
    scanningBar.setThumbBackgroundColor(ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
    textLayout = v.findViewById(R.id.selfie_instructions_text_layout);
    loadingImage = v.findViewById(R.id.image_loading);

    LottieHelper.loadAnimationTinted(arrowLeft, "animation_liveness_arrow_left.json", R.drawable.idnow_ic_arrow_face_left, ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY_ILLUSTRATIONS));
    LottieHelper.loadAnimationTinted(arrowRight, "animation_liveness_arrow_right.json", R.drawable.idnow_ic_arrow_face_right, ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY_ILLUSTRATIONS));
    IDnowCommonUtils.applyTypeface(getContext(), instructionText, "regular");

    return v;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Arguments are expected to come from show; the configured read timeout becomes the delay
    // before the step starts.
    Bundle arguments = getArguments();
    SessionState sessionState = (SessionState) arguments.getSerializable("session_state");
    int readTimeout = CustomerConfig.getInstance().getReadTimeout();
    showInstruction(sessionState, readTimeout);
  }

  /**
   * Called on creation and can be called again for a new step. resetAnimations runs first, so a
   * previous success oval and checkmark are cleared even when the state is null or not handled.
   */
  public void showInstruction(SessionState sessionState, int delay) {
    resetAnimations();

    if (sessionState == null) return;
    switch (sessionState) {
      case FACE_LOOKLEFT_IMAGE_VERIFICATION: {
        arrowLeft.setVisibility(View.VISIBLE);
        arrowRight.setVisibility(View.INVISIBLE);
        setScanningVisible(true);
        textLayout.getBackground().setColorFilter(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY), PorterDuff.Mode.SRC_IN);
        instructionText.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.WHITE));

        // With a positive delay the message appears at once; with zero it first appears when the
        // posted runnable runs.
        if (delay > 0) {
          showMessage(LocalizedStrings.getLocalizedString("idnow.platform.liveness.v3.left.message.initial"));
        }

        // After the delay the message is set again and the step's start event is sent, so a delay
        // of 2000 holds the event back by 2 seconds. The null checks skip both if the screen was
        // removed in the meantime.
        instructionText.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (getActivity() == null || getView() == null) return;
            showMessage(LocalizedStrings.getLocalizedString("idnow.platform.liveness.v3.left.message.initial"));
            IDnowActivity.sendStateEvent(new StartStateData(sessionState, null));
          }
        }, delay);
        break;
      }

      case FACE_LOOKRIGHT_IMAGE_VERIFICATION: {
        arrowRight.setVisibility(View.VISIBLE);
        arrowLeft.setVisibility(View.INVISIBLE);
        setScanningVisible(true);
        instructionText.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
        textLayout.getBackground().setColorFilter(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY), PorterDuff.Mode.SRC_IN);
        instructionText.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.WHITE));

        if (delay > 0) {
          showMessage(LocalizedStrings.getLocalizedString("idnow.platform.liveness.v3.right.message.initial"));
        }

        instructionText.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (getActivity() == null || getView() == null) return;
            showMessage(LocalizedStrings.getLocalizedString("idnow.platform.liveness.v3.right.message.initial"));
            IDnowActivity.sendStateEvent(new StartStateData(sessionState, null));
          }
        }, delay);
        break;
      }
      // The frontal step only sets the text and colours: it neither shows the scanning bar nor
      // sends a start event, and the text row keeps its current visibility.
      case FACE_FRONTAL_IMAGE_VERIFICATION: {
        arrowLeft.setVisibility(View.INVISIBLE);
        arrowRight.setVisibility(View.INVISIBLE);
        instructionText.setText(LocalizedStrings.getLocalizedString("idnow.platform.facecomparison.v2.initial"));
        textLayout.getBackground().setColorFilter(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY), PorterDuff.Mode.SRC_IN);
        instructionText.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
        break;
      }
    }
  }

  private void showMessage(String message) {
    setTextLayoutVisible(true);
    instructionText.setText(message);
  }

  /**
   * Restores the neutral oval and hides the checkmark between steps.
   */
  private void resetAnimations() {
    selfieAnimation.setAnimation(R.raw.idnow_static_ic_face_check_oval);
    checkmark.setVisibility(View.INVISIBLE);
  }

  private void setScanningVisible(boolean visible) {
    if (visible) {
      scanningBar.setVisibility(View.VISIBLE);
    } else {
      scanningBar.setVisibility(View.GONE);
    }
  }


  /**
   * Switches to the success look at once. After 3 seconds it hides the checkmark and, if the
   * activity is the expected type, optionally dismisses the liveness overlay and then moves to
   * nextState.
   */
  public void showSuccess(SessionState nextState, String text, boolean shouldDismissOverLay) {
    arrowRight.setVisibility(View.INVISIBLE);
    arrowLeft.setVisibility(View.INVISIBLE);
    setScanningVisible(false);
    instructionText.setText(text);
    instructionText.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.SUCCESS_COLOR));
    textLayout.getBackground().setColorFilter(ThemeColors.getColor(ThemeColors.ColorKey.WHITE), PorterDuff.Mode.SRC_IN);
    checkmark.setVisibility(View.VISIBLE);
    LottieHelper.loadAnimation(checkmark, "animation_checkmark.json", R.raw.idnow_animation_checkmark);
    selfieAnimation.setAnimation(R.raw.idnow_static_ic_liveness_check_oval_success);

    container.postDelayed(new Runnable() {
      @Override
      public void run() {
        FragmentActivity activity = getActivity();
        if (activity == null || getView() == null) return;
        checkmark.setVisibility(View.INVISIBLE);
        if (activity instanceof IDnowActivity) {
          if (shouldDismissOverLay) {
            ((IDnowActivity) activity).dismissLivenessOverlay();
          }
          ((IDnowActivity) activity).handleStateChange(nextState);
        }
      }
    }, 3000);
  }

  /**
   * INVISIBLE rather than GONE keeps the text row's space, so hiding it does not shift the layout.
   */
  public void setTextLayoutVisible(boolean shouldShow) {
    if (shouldShow) {
      textLayout.setVisibility(View.VISIBLE);
    } else {
      textLayout.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    FragmentActivity activity = getActivity();
    // Clears the activity's camera-preview busy flag when the view goes, and removes the listeners
    // from the scanning bar's animator.
    if (activity instanceof IDnowActivity) {
      ((IDnowActivity) activity).cameraPreviewBusy.set(false);
    }
    if (scanningBar.slideAnimator != null) {
      scanningBar.slideAnimator.removeAllListeners();
    }
  }
}
