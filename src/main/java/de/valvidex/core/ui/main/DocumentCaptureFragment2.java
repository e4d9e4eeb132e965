/*
 * Shows one of three screens chosen by the fragment_type argument: 0 is live capture with a
 * shutter button over a card frame, 1 is a preview of the stored image with continue and retake,
 * and 2 is a chooser to upload a file or take a photo. onViewCreated reads the arguments, sizes
 * the frame overlay, computes its corners, sets visibility and localized text for the chosen mode,
 * and installs a connectivity listener on the host activity that toggles the controls. Clicks go
 * to the host activity (capture, confirm preview, cancel) or into the picker flow, which turns an
 * image or the first PDF page into a bitmap stored in the session store. The pickingFile flag
 * makes the loading and success methods act on the chooser views instead of the capture views.
 */
package de.valvidex.core.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.DocumentInfo;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowLottieImageButton;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.views.IDnowIDCardBorder;
import de.valvidex.core.ui.views.IDnowLNIDcardOverlay;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

/**
 * Also receives the OK click of the alert shown when a picked file cannot be turned into a bitmap.
 */
public class DocumentCaptureFragment2 extends Fragment
    implements View.OnClickListener, SimpleAlertFragment.AlertListener {

  public static final String TAG = "DocumentCaptureFragment2";

  /**
   * Set by launchPicker and cleared by the take-photo button. While true, setLoading and
   * showSuccess use the chooser loader and checkmark, and onContinue keeps this fragment instead
   * of removing it.
   */
  public boolean pickingFile = false;

  private ConnectionListener connectivityListener;
  /**
   * Card frame in screen pixels as returned by computeCardRect; null until updateCornerOverlay
   * runs or when the overlay view is absent.
   */
  private RectF cardRect = null;

  public IDnowLottieImageButton manualCaptureButton;

  private IDnowIDCardBorder idCardBorder;

  private TextView instructionTitle;
  private TextView instructionMessage;
  private LottieAnimationView instructionAnimation;

  private LottieAnimationView loadingAnimation;

  private IDnowPrimaryButton continueButton;

  private ImageView previewImage;
  private LinearLayout retakeLayout;
  private TextView retakeText;
  private LottieAnimationView retakeAnimation;

  private TextView instructionPopup;

  private LinearLayout titleInstructionLayout;

  private LottieAnimationView checkmarkAnimation;

  /**
   * Card corners in the order top-left, top-right, bottom-left, bottom-right; assigned only when
   * the frame top is positive.
   */
  private Corners corners;

  private IDnowLNIDcardOverlay borderOverlay;
  /**
   * FRONT_SEGMENTATION and BACK_SEGMENTATION select the ID-card titles, texts and start-state
   * path; every other state uses the additional-document texts and confirmPreview.
   */
  private SessionState sessionState;
  private DocumentType idDocumentType;

  private Guideline guideAnimationTop, guideAnimationBottom, guideLoading;

  /**
   * 0 capture, 1 preview, 2 chooser; any other value leaves the inflated layout's default
   * visibilities untouched.
   */
  private  int fragmentType;
  private String documentType;

  /**
   * Views of the mode-2 chooser; chooserRoot is hidden in modes 0 and 1 so these stay out of the
   * capture and preview screens.
   */
  private ConstraintLayout chooserRoot;
  private TextView chooserTitle;
  private LottieAnimationView chooserAnimation;
  private TextView chooserMessage;
  private IDnowPrimaryButton chooserUploadButton;
  private TextView chooserTakePhotoButton;
  private LottieAnimationView chooserLoadingAnimation;
  private LottieAnimationView chooserCheckmark;

  /**
   * Registered at construction because the Activity Result API requires registration before the
   * fragment is started; a cancelled pick delivers a null Uri, which handlePickedUri ignores.
   */
  private final ActivityResultLauncher<String[]> pickDocumentLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), this::handlePickedUri);
  /**
   * A denied permission shows up as a FALSE value in the result map, so a dialog with settings and
   * cancel actions replaces the picker; only when every requested permission was granted does the
   * picker open.
   */
  private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {
    if (map.containsValue(Boolean.FALSE)) {
      GenericDialogFragment2.show((BaseActivity) requireActivity(), R.id.ln_layout_root, LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.additionalDocument.permission.title", "Missing permission"), LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.additionalDocument.permission.message", "IDnow requires read storage access in order to pick photo or document"), LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.additionalDocument.permission.okAction", "Settings"), LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.additionalDocument.permission.cancelAction", "Cancel"));
      return;
    }
    launchPicker();
  });

  /**
   * Stores the four values under the keys onViewCreated reads; the retake branch in onClick builds
   * the same bundle by hand, so the key names must stay identical in both places.
   */
  public static DocumentCaptureFragment2 newInstance(int fragmentType, SessionState sessionState, String documentType, DocumentType idDocumentType) {
    Bundle args = new Bundle();
    args.putString("document_type", documentType);
    args.putInt("fragment_type",fragmentType);
    args.putSerializable("session_state", sessionState);
    args.putSerializable("id_document_type", idDocumentType);

    DocumentCaptureFragment2 fragment = new DocumentCaptureFragment2();
    fragment.setArguments(args);
    return fragment;
  }

  /** Removes this fragment type from the given activity. */
  public static void removeFrom(BaseActivity baseActivity) {
    FragmentNavigator.removeFragment(baseActivity, DocumentCaptureFragment2.class);
  }

  /** @return the fragment of this type in the given activity. */
  public static DocumentCaptureFragment2 getFrom(BaseActivity baseActivity) {
    return (DocumentCaptureFragment2) FragmentNavigator.findFragment(baseActivity, DocumentCaptureFragment2.class);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // One layout holds the capture, preview and chooser views together; onViewCreated later
    // decides which of them are visible.
    View rootView = inflater.inflate(R.layout.idnow_fragment_manualcapture_doc, container, false);
    chooserRoot = rootView.findViewById(R.id.chooser_root);

    titleInstructionLayout = rootView.findViewById(R.id.title_instruction_layout);

    instructionMessage = rootView.findViewById(R.id.instruction_message);
    instructionTitle = rootView.findViewById(R.id.instruction_title);

    continueButton = rootView.findViewById(R.id.button_continue);
    loadingAnimation = rootView.findViewById(R.id.image_loading);
    manualCaptureButton = rootView.findViewById(R.id.manual_capture);
    manualCaptureButton.setContentDescription(
        LocalizedStrings.getLocalizedString("idnow.platform.label.capture"));

    retakeLayout = rootView.findViewById(R.id.retake_layout);
    previewImage = rootView.findViewById(R.id.preview_image);
    retakeText = rootView.findViewById(R.id.retake_text);
    retakeAnimation = rootView.findViewById(R.id.retake_animation);
    instructionPopup = rootView.findViewById(R.id.instruction_popup);

    guideAnimationTop = rootView.findViewById(R.id.guide_animation_top);
    guideAnimationBottom = rootView.findViewById(R.id.guide_animation_bottom);
    guideLoading = rootView.findViewById(R.id.guide_loading);

    chooserTitle = rootView.findViewById(R.id.chooser_title);
    chooserAnimation = rootView.findViewById(R.id.chooser_animation);
    chooserMessage = rootView.findViewById(R.id.chooser_message);
    chooserUploadButton = rootView.findViewById(R.id.chooser_btn_upload);
    chooserTakePhotoButton = rootView.findViewById(R.id.chooser_btn_take_photo);
    chooserLoadingAnimation = rootView.findViewById(R.id.chooser_loading);
    chooserCheckmark = rootView.findViewById(R.id.chooser_checkmark);

    chooserTitle.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));
    chooserMessage.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));

    // A ColorStateList uses the first matching state set, so the pressed entry must come before
    // the empty set, which matches every state.
    chooserTakePhotoButton.setTextColor(new ColorStateList(
            new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{/*default*/}},
            new int[] {ThemeColors.getColor(ThemeColors.ColorKey.GRAY_2), /* pressed color */
                    ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY_BUTTON)} /* default */
    ));

    IDnowCommonUtils.setStateCornerRadius(getContext(), retakeLayout);

    LottieAnimationView closeButton = rootView.findViewById(R.id.idnow_close_button);
    LottieHelper.loadAnimation(
        closeButton, "animation_close.json", R.raw.idnow_animation_close_button);
    // Tints the animation layer named disabledState white so the close icon keeps its color in
    // that state.
    LottieHelper.addColorFilter(
        closeButton, "disabledState", ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
    closeButton.setContentDescription(
        LocalizedStrings.getLocalizedString("idnow.platform.label.close"));
    instructionAnimation = rootView.findViewById(R.id.animation_instruction);
    borderOverlay = rootView.findViewById(R.id.border_overlay);

    checkmarkAnimation = rootView.findViewById(R.id.idnow_checkmark);
    checkmarkAnimation.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.tick.success"));
    idCardBorder = rootView.findViewById(R.id.idcard_border);
    // Every clickable view shares this fragment as its listener; onClick tells them apart by view
    // id.
    manualCaptureButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);
    continueButton.setOnClickListener(this);
    retakeLayout.setOnClickListener(this);
    chooserUploadButton.setOnClickListener(this);
    chooserTakePhotoButton.setOnClickListener(this);

    IDnowCommonUtils.applyTypeface(getContext(), instructionTitle, "medium");
    IDnowCommonUtils.applyTypeface(getContext(), instructionMessage, "regular");
    IDnowCommonUtils.applyTypeface(getContext(), instructionPopup, "regular");

    IDnowCommonUtils.applyTypeface(getContext(), chooserTitle, "medium");
    IDnowCommonUtils.applyTypeface(getContext(), chooserMessage, "regular");
    IDnowCommonUtils.applyTypeface(getContext(), chooserTakePhotoButton, "regular");

    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Without arguments no mode is set up, but the listener and timed screen event below still
    // run, with sessionState null and fragmentType 0.
    if(getArguments() != null) {
      documentType = getArguments().getString("document_type");
      fragmentType = getArguments().getInt("fragment_type");
      sessionState = (SessionState)getArguments().getSerializable("session_state");
      idDocumentType = (DocumentType)getArguments().getSerializable("id_document_type");

      // Non-ID-card states get fixed guidelines and a border height ratio: 0.65 for a driving
      // licence, otherwise 1.1 when the screen aspect ratio exceeds 1.8 and 1.0 otherwise. For
      // example, an aspect ratio of 2.0 gives 1.1, and 1.78 gives 1.0.
      if (sessionState != SessionState.FRONT_SEGMENTATION
          && sessionState != SessionState.BACK_SEGMENTATION) {
          applyGuidelines();

          if ("driversLicense".equalsIgnoreCase(documentType)) {
                borderOverlay.setHeightRatio(0.65f);
            } else {
                float borderHeightScale = IDnowCommonUtils.getScreenAspectRatio(getActivity()) > 1.8 ? 1.1f : 1.0f;
                borderOverlay.setHeightRatio(borderHeightScale);
            }
      } else {
          // ID-card states change the overlay only for paper document types, via
          // applyDocumentType.
          applyDocumentType(idDocumentType);
      }

      // Computes the frame after the height ratio has been applied to the overlay above.
      updateCornerOverlay();

      switch (fragmentType) {
        // Capture mode: only the shutter and the instruction views are visible, and the shutter is
        // enabled for the first shot.
        case 0: {
          chooserRoot.setVisibility(View.GONE);

          InsightsTracker.recordEvent(InsightsTracker.getCaptureScreenShownEvent(sessionState));

          previewImage.setVisibility(View.GONE);
          manualCaptureButton.setVisibility(View.VISIBLE);
          continueButton.setVisibility(View.GONE);
          retakeLayout.setVisibility(View.GONE);
          LottieHelper.setAnimationNoPlay(
              manualCaptureButton, "animation_capture.json", R.raw.idnow_camera_capture);

          manualCaptureButton.enable();

          instructionMessage.setVisibility(View.VISIBLE);

          // Stays empty for any session state not listed, which leaves the message view blank.
          String message = "";
          switch (sessionState) {
            case FRONT_SEGMENTATION:
              message = LocalizedStrings.getLocalizedString("idnow.platform.ocr.manual.instruction.frontside.message");
              break;
            case BACK_SEGMENTATION:
              message = LocalizedStrings.getLocalizedString("idnow.platform.ocr.manual.instruction.backside.message");
              break;
            case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE:
              message = LocalizedStrings.getLocalizedString(LocalizedStrings.getMessageKey(documentType));
              break;
          }

          instructionMessage.setText(message);

          // ID-card states show a title. Other states hide it and show a hint popup for 3000 ms,
          // and the getView check keeps the delayed hide from touching the popup once the view is
          // destroyed.
          switch (sessionState) {
            case FRONT_SEGMENTATION:
            case BACK_SEGMENTATION:
              showTitle();
              break;
            default:
              instructionTitle.setVisibility(View.GONE);
              instructionPopup.setVisibility(View.VISIBLE);
              instructionPopup.setText(
                  LocalizedStrings.getLocalizedString(LocalizedStrings.getHintKey(documentType)));
              instructionPopup.postDelayed(() -> {
                if (getView() != null) instructionPopup.setVisibility(View.GONE);
              }, 3000);
          }

          break;
        }
        // Preview mode: shutter hidden but still occupying its space, with the image, continue
        // button and retake control shown.
        case 1: {
          chooserRoot.setVisibility(View.GONE);

          InsightsTracker.recordEvent(InsightsTracker.getImagePreviewShownEvent(sessionState));

          previewImage.setVisibility(View.VISIBLE);
          manualCaptureButton.setVisibility(View.INVISIBLE);
          continueButton.setVisibility(View.VISIBLE);

          retakeLayout.setVisibility(View.VISIBLE);

          if (sessionState == SessionState.FRONT_SEGMENTATION
              || sessionState == SessionState.BACK_SEGMENTATION) {
              showTitle();
              continueButton.setText(LocalizedStrings.getLocalizedString("idnow.platform.ocr.manual.continueButton"));
              retakeText.setText(LocalizedStrings.getLocalizedString("idnow.platform.ocr.manual.retakeButton"));
              instructionMessage.setText(LocalizedStrings.getLocalizedString("idnow.platform.ocr.manual.preview.message"));
          } else {
              instructionTitle.setVisibility(View.GONE);
              continueButton.setText(LocalizedStrings.getLocalizedString("idnow.platform.documentcapture.v2.preview.continueButton"));
              retakeText.setText(LocalizedStrings.getLocalizedString("idnow.platform.documentcapture.v2.preview.redoButton"));
              instructionMessage.setText(LocalizedStrings.getLocalizedString("idnow.platform.documentcapture.v2.preview.message"));
          }

          LottieHelper.setAnimationNoPlay(retakeAnimation, "retake_image.json", R.raw.idnow_retake_btn);

          // The preview bytes come from the session store keyed by session state. With no stored
          // image the preview stays empty; otherwise decoding is handed to a task bound to
          // previewImage.
          byte[] imageByte = IDnowSessionStore.getInstance().getImage(sessionState);
          if (imageByte != null) {
            new LottieHelper.BitmapLoadTask(previewImage).execute(imageByte);
          }
          break;
        }
        // Chooser mode: every capture and preview control is hidden and the chooser texts fall
        // back to English defaults when no localized string exists.
        case 2: {
          chooserRoot.setVisibility(View.VISIBLE);

          InsightsTracker.recordEvent("Additional_Document_Instruction screen shown");

          previewImage.setVisibility(View.GONE);
          manualCaptureButton.setVisibility(View.GONE);
          retakeLayout.setVisibility(View.GONE);
          continueButton.setVisibility(View.GONE);

          instructionTitle.setVisibility(View.GONE);
          instructionMessage.setVisibility(View.GONE);
          instructionAnimation.setVisibility(View.GONE);

          chooserTitle.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.additionalDocument.title", "Proof of address"));
          chooserMessage.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.additionalDocument.description", "Take a photo or upload file showing the front of document where your address is located"));
          chooserUploadButton.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.additionalDocument.Upload", "Upload file"));
          chooserTakePhotoButton.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.label.capture", "Take photo"));
          LottieHelper.loadAnimation(chooserAnimation, "static_hand_utility_bill.json", R.raw.idnow_hand_utility_bill);

          chooserTitle.setVisibility(View.VISIBLE);
          chooserMessage.setVisibility(View.VISIBLE);
          chooserAnimation.setVisibility(View.VISIBLE);
          chooserUploadButton.setVisibility(View.VISIBLE);
          chooserTakePhotoButton.setVisibility(View.VISIBLE);
          break;
        }
      }
    }

    // Assigns the same listener to the activity and to this fragment, so onDestroyView can pass it
    // back when clearing it.
    IDnowActivity activity = (IDnowActivity) requireActivity();
    activity.connectivityListener = connectivityListener = new ConnectionListener() {
      @Override
      public void onConnected() {
        if (continueButton == null) return;
        // Re-enable the controls shortly after the connection is back.
        continueButton.postDelayed(() -> {
          // Because of the 1000 ms delay the view may already be destroyed, hence the getView
          // check; the chooser buttons get their own null checks.
          if (getView() != null) {
            continueButton.setEnabled(true);
            retakeLayout.setEnabled(true);
            retakeLayout.setClickable(true);
            manualCaptureButton.enable();
            if (chooserUploadButton != null) chooserUploadButton.setEnabled(true);
            if (chooserTakePhotoButton != null) chooserTakePhotoButton.setEnabled(true);
          }
        }, 1000);
      }

      @Override
      public void onDisconnected() {
        // Disables every action that would need the connection, in all three modes, until
        // onConnected re-enables them.
        if (getView() != null) {
          continueButton.setEnabled(false);
          manualCaptureButton.disable();
          retakeLayout.setEnabled(false);
          retakeLayout.setClickable(false);
          if (chooserUploadButton != null) chooserUploadButton.setEnabled(false);
          if (chooserTakePhotoButton != null) chooserTakePhotoButton.setEnabled(false);
        }
      }
    };

    // The event name is derived from state and mode; onDestroyView ends it with the same
    // derivation, so both fields must be unchanged by then.
    InsightsTracker.startEvent(InsightsTracker.getScreenName(sessionState, fragmentType));
  }

  /**
   * Guideline positions as fractions of the parent: the animation area from 0.2 to 0.9 and the
   * loader at 0.75.
   */
  private void applyGuidelines() {
    guideAnimationTop.setGuidelinePercent(0.2f);
    guideAnimationBottom.setGuidelinePercent(0.9f);
    guideLoading.setGuidelinePercent(0.75f);
  }

  /**
   * Hands the full display size in pixels to the overlay, which returns the frame; for example, a
   * 1080x2340 display is passed as width 1080.0 and height 2340.0. Returns null when the overlay
   * view has not been bound.
   */
  private RectF computeCardRect() {
    if (borderOverlay != null) {
      Activity activity = requireActivity();

      Display display = activity.getWindowManager().getDefaultDisplay();
      Point outPoint = new Point();
      display.getSize(outPoint);
      float width = outPoint.x;
      float height = outPoint.y;

      return borderOverlay.computeFrame(width, height);
    }

    return null;
  }

  @Override
  public void onClick(View v) {
    IDnowActivity activity = (IDnowActivity) requireActivity();

    if (v.getId() == R.id.chooser_btn_upload) {
        InsightsTracker.recordEvent("Additional_Document_Upload button");
        // show permission pop-up or launch picker flow
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && requireActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            return;
        }
        launchPicker();
        return;
    }

    if (v.getId() == R.id.chooser_btn_take_photo) {
        InsightsTracker.recordEvent("Additional_Document_TakePicture button");
        // Clears any previously picked document and the picking flag, so onContinue removes the
        // chooser and the loader and checkmark target the capture views again.
        IDnowSessionStore.getInstance().documentData = null;
        pickingFile = false;
        onContinue();
        return;
    }

    if (v.getId() == R.id.button_continue) {
      onContinue();
      return;
    }

    if (v.getId() == R.id.manual_capture) {
      InsightsTracker.recordEvent(InsightsTracker.getCaptureButtonLabel(sessionState));

      // Shows the loader and disables the shutter before asking the activity to capture, so the
      // shutter cannot be pressed again until it is re-enabled.
      setLoading(true);
      manualCaptureButton.disable();

      activity.captureImage();
      return;
    }

    if (v.getId() == R.id.retake_layout) {
      InsightsTracker.recordEvent(InsightsTracker.getImagePreviewRetakeLabel(sessionState));

      // For ID-card states, retake replaces this fragment with a fresh mode-0 instance for the
      // same state and document type, with an empty document_type and no animations. Other states
      // reject the preview through continueCapture(false).
      if ((sessionState == SessionState.FRONT_SEGMENTATION
              || sessionState == SessionState.BACK_SEGMENTATION)) {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        SessionState sessionState = this.sessionState;
        DocumentType idDocumentType = this.idDocumentType;

        Bundle args = new Bundle();
        args.putString("document_type", "");
        args.putInt("fragment_type", 0);
        args.putSerializable("session_state", sessionState);
        args.putSerializable("id_document_type", idDocumentType);
        FragmentNavigator.showFragmentWithAnimations(baseActivity, DocumentCaptureFragment2.class, args, 0, 0);
        return;
      }

      continueCapture(false);
      return;
    }

    if (v.getId() == R.id.idnow_close_button) {
      // Only opens the cancel dialog; leaving the flow is up to the activity.
      activity.showCancelDialog();

      InsightsTracker.recordEvent(InsightsTracker.getCancelButtonLabel(sessionState));
    }
  }

  /**
   * In chooser mode the activity advances the flow for the current state. When a file was picked
   * the fragment stays, so setLoading and showSuccess can still use its chooser views; otherwise
   * it is removed first. Other modes record the event and accept the preview.
   */
  private void onContinue() {
    if (fragmentType == 2) {
      IDnowActivity activity = (IDnowActivity) requireActivity();
      InsightsTracker.recordEvent("Additional_Document_Instruction_Continue button");
      if (!pickingFile) FragmentNavigator.removeFragment(activity, DocumentCaptureFragment2.class);
      activity.handleStateTransition(sessionState);

      return;
    }

    InsightsTracker.recordEvent(InsightsTracker.getImagePreviewContinueLabel(sessionState));
    continueCapture(true);
  }

  /**
   * Uses the chooser loader while a file is being picked and the capture loader otherwise. The
   * animation is loaded only when the loader becomes visible, so repeated calls with true do not
   * restart it.
   */
  public void setLoading(boolean loading) {
      LottieAnimationView targetLoader = pickingFile ? chooserLoadingAnimation : loadingAnimation;
      if (loading) {
          if (targetLoader.getVisibility() != View.VISIBLE) {
              targetLoader.setVisibility(View.VISIBLE);
              LottieHelper.loadAnimation(
                      targetLoader, "animation_loading.json", R.raw.idnow_animation_loading);
          }
      } else {
          targetLoader.setVisibility(View.GONE);
      }
  }

  @Override
  public void unregisterForContextMenu(View view) {
    super.unregisterForContextMenu(view);
  }

  public void hideTitleLayout() {
    // The null check covers calls after onDestroyView, which clears this reference.
    if (titleInstructionLayout != null) titleInstructionLayout.setVisibility(View.GONE);
  }

  /**
   * For a picked file, only the chooser checkmark is shown and the loader hidden. For capture, the
   * border turns to the success color, the message reads as submitted, and continue and retake are
   * disabled so the result cannot be sent twice.
   */
  public void showSuccess() {
    if (pickingFile) {
        chooserCheckmark.setVisibility(View.VISIBLE);
        LottieHelper.loadAnimation(chooserCheckmark, "animation_checkmark.json", R.raw.idnow_animation_checkmark);
        setLoading(false);
        return;
    }
    idCardBorder.setColor(ThemeColors.getColor(ThemeColors.ColorKey.SUCCESS_COLOR));
    checkmarkAnimation.setVisibility(View.VISIBLE);
    LottieHelper.loadAnimation(checkmarkAnimation, "animation_checkmark.json", R.raw.idnow_animation_checkmark);
    instructionMessage.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.documentcapture.v2.success.message","Submitted"));
    setLoading(false);
    continueButton.setEnabled(false);
    retakeLayout.setEnabled(false);
  }

  /**
   * Shows the loader and then either sends a start state for the current ID-card state with a null
   * second value, or passes accept to confirmPreview. Nothing is sent when the host is not that
   * activity type, yet the loader stays visible.
   */
  private void continueCapture(boolean accept) {
    setLoading(true);
    FragmentActivity activity = getActivity();

    if (activity instanceof IDnowActivity) {
      if ((sessionState == SessionState.FRONT_SEGMENTATION
          || sessionState == SessionState.BACK_SEGMENTATION)) {

        IDnowActivity.sendStartState(
            new StartStateData(
                sessionState, null));
      } else {

        ((IDnowActivity) activity).confirmPreview(accept);
      }
    }
  }

  private void showTitle() {
    instructionTitle.setVisibility(View.VISIBLE);
    instructionTitle.setText(titleFor(sessionState));
  }

  /**
   * Returns the localized front or back title and an empty string for any other state, which
   * showTitle never requests.
   */
  private static String titleFor(SessionState state) {
    String instructionTitle;
    switch (state) {
      case FRONT_SEGMENTATION:
        instructionTitle =
            LocalizedStrings.getLocalizedString("idnow.platform.ocr.manual.instruction.frontside.title");
        break;
      case BACK_SEGMENTATION:
        instructionTitle =
            LocalizedStrings.getLocalizedString("idnow.platform.ocr.manual.instruction.backside.title");
        break;
      default:
        instructionTitle = "";
        break;
    }
    return instructionTitle;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    IDnowActivity.clearConnectivityListener(getActivity(), connectivityListener);

    instructionAnimation.clearAnimation();
    InsightsTracker.endEvent(InsightsTracker.getScreenName(sessionState, fragmentType));

    idCardBorder = null;
    titleInstructionLayout = null;
    instructionAnimation = null;
    loadingAnimation = null;
    checkmarkAnimation = null;
    manualCaptureButton = null;
  }

  /**
   * Truncates the frame to integers and builds the four corners only when the frame top is
   * positive; a frame touching the top edge leaves the corners and border unchanged. For example,
   * left 40.7, top 300.2, width 1000.9 and height 630.5 give (40,300), (1040,300), (40,930) and
   * (1040,930).
   */
  public void updateCornerOverlay() {
    cardRect = computeCardRect();
    if (cardRect == null) {
      return;
    }
    int cardTop = (int) cardRect.top;
    int cardLeft = (int) cardRect.left;
    int cardWidth = (int) cardRect.width();
    int cardHeight = (int) cardRect.height();

    if (cardTop > 0) {
      corners =
              new Corners(
                      cardLeft,
                      cardTop,
                      cardLeft + cardWidth,
                      cardTop,
                      cardLeft,
                      cardTop + cardHeight,
                      cardLeft + cardWidth,
                      cardTop + cardHeight);

      float left = cardLeft;
      float top = cardTop;
      float right = cardLeft + cardWidth;
      float bottom = cardTop + cardHeight;
      // All four corner colors and the overall border color are set to the normal border color,
      // undoing an earlier success color.
      idCardBorder.updateCorners(left, top,
              right, top,
              left, bottom,
              right, bottom,
              ThemeColors.getColor(ThemeColors.ColorKey.IDCARD_BORDER_NORMAL), ThemeColors.getColor(ThemeColors.ColorKey.IDCARD_BORDER_NORMAL),
              ThemeColors.getColor(ThemeColors.ColorKey.IDCARD_BORDER_NORMAL), ThemeColors.getColor(ThemeColors.ColorKey.IDCARD_BORDER_NORMAL));
        idCardBorder.setColor(ThemeColors.getColor(ThemeColors.ColorKey.IDCARD_BORDER_NORMAL));
    }
  }

  /**
   * Only paper document types change the overlay ratio, using a scale factor for the activity, and
   * move the guidelines; other types keep the layout as it is.
   */
  public void applyDocumentType(DocumentType type) {
      if (IDnowCommonUtils.isPaperDocument(type)) {
          borderOverlay.setHeightRatio(IDnowCommonUtils.getScaleFactor(getActivity()));
          applyGuidelines();
      }
  }

  private void launchPicker() {
      // The flag is set before launching so that the result handler, loader and checkmark all use
      // the chooser views; any image type and PDF files are accepted.
      pickingFile = true;
      pickDocumentLauncher.launch(new String[]{"image/*", "application/pdf"});
  }

  private void handlePickedUri(Uri uri) {
    // A null Uri means the pick was cancelled, so the chooser stays as it was.
    if (uri == null) return;

      Bitmap bitmap = loadBitmap(uri);
      if (bitmap == null) {
          SimpleAlertFragment f = SimpleAlertFragment.newInstance(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.additionalDocument.convertFail.title", "Whoops!"), LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.additionalDocument.convertFail.message", "Something went wrong retrieving the file from your storage"), LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.additionalDocument.convertFail.okAction", "OK"));
          // The "ad" tag keeps at most one visible alert. commitAllowingStateLoss lets the add run
          // even when the result arrives after the state has been saved.
          Fragment alertPresent = getChildFragmentManager().findFragmentByTag("ad");
          if (alertPresent == null || !alertPresent.isVisible()) {
              getChildFragmentManager().beginTransaction().add(R.id.ln_layout_root, f, "ad").commitAllowingStateLoss();
          }
          return;
      }

      setLoading(true);
      // INVISIBLE rather than GONE keeps the buttons' space, so the chooser layout does not shift
      // while the file is processed.
      if (chooserUploadButton != null) chooserUploadButton.setVisibility(View.INVISIBLE);
      if (chooserTakePhotoButton != null) chooserTakePhotoButton.setVisibility(View.INVISIBLE);
      // The decoded bitmap is handed over through the session store before onContinue lets the
      // activity move on.
      IDnowSessionStore.getInstance().documentData = new DocumentInfo(bitmap);
      onContinue();
  }

  /**
   * Tries the content as an image first and falls back to rendering page 0 as a PDF; any exception
   * or out-of-memory error yields null, which the caller reports with an alert.
   */
  private Bitmap loadBitmap(Uri uri) {
    try {
      Bitmap bitmap = MediaStore.Images.Media.getBitmap(requireActivity().getContentResolver(), uri);

      // Not a decodable image: render the first page as a PDF instead.
      if (bitmap == null) {
        try (ParcelFileDescriptor pfd = requireActivity().getContentResolver().openFileDescriptor(uri, "r");
             PdfRenderer renderer = new PdfRenderer(pfd);
             PdfRenderer.Page page = renderer.openPage(0)) {
          // PdfRenderer page sizes are in points, so this renders at one pixel per point; for
          // example, a 595x842 point page gives a 595x842 ARGB_8888 bitmap.
          bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
          // A null clip and transform render the page across the whole bitmap.
          page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        }
      }

      return bitmap;
    } catch (Exception | OutOfMemoryError ignored) {
    }

    return null;
  }

  @Override
  public void onOkClicked() {
    Fragment alertPresent = getChildFragmentManager().findFragmentByTag("ad");
    if (alertPresent != null) {
        getChildFragmentManager().beginTransaction().remove(alertPresent).commitAllowingStateLoss();
    }
  }
}
