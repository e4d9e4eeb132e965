/*
 * Shows a cancellation feedback screen with a single-choice list of reason codes, a free-text
 * field for the "other" reason and a cancel button, then reports the outcome to a
 * CancelFeedbackListener. The list adapter calls back into onReasonSelected, which records the
 * choice and shows or hides the text field. Both selections and text edits end in
 * updateButtonState, which decides whether cancel is enabled. When CustomerConfig has flash
 * enabled, cancel waits for a valid choice and then swaps the form for a thank-you view whose
 * finish button ends the flow; otherwise cancel ends it at once. Each exit removes the fragment
 * before notifying the listener.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

import java.util.ArrayList;

public class CancelFeedbackFragment extends Fragment implements CancelReasonAdapter.ReasonSelectionListener {

  private static final String TAG = "CancelFeedbackFragment";
  /**
   * Set by the host and may stay null, so each callback below is null-checked.
   */
  public CancelFeedbackListener listener;
  IDnowPrimaryButton cancelButton;
  /**
   * Raw reason code handed to onFinish; it stays empty when the user cancels without picking a
   * reason.
   */
  String selectedReason = "";
  boolean reasonSelected;
  private EditText otherReasonInput;
  private boolean otherReasonSelected;
  /**
   * Message sent with the tracking event: the typed text for the "other" reason, or the localized
   * label for any other choice, because the adapter passes the label as the second argument of
   * onReasonSelected.
   */
  String otherReasonText = "";

  public static void showInContainer(BaseActivity activity, int containerId) {
    FragmentNavigator.showFragmentInContainer(activity, containerId, CancelFeedbackFragment.class, null, true, 0, 0);
  }

  public static void remove(BaseActivity activity) {
    FragmentNavigator.removeFragment(activity, CancelFeedbackFragment.class);
  }

  public static CancelFeedbackFragment find(BaseActivity activity) {
    return (CancelFeedbackFragment) FragmentNavigator.findFragment(activity, CancelFeedbackFragment.class);
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState) {
    final View root = inflater.inflate(R.layout.idnow_fragment_cancel_feedback, container, false);

    // Holds the list and the input field, so hiding it hides the whole form at once when the
    // thank-you view appears.
    final ConstraintLayout layout = root.findViewById(R.id.main_layout);

    /**CLOSE BUTTON**/
    final LottieAnimationView closeButton = root.findViewById(R.id.idnow_close_button);
    closeButton.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));
    LottieHelper.loadAnimation(closeButton, "animation_close.json",
      R.raw.idnow_animation_close_button);
    LottieHelper.addColorFilter(closeButton, "disabledState", ThemeColors.getColor(ThemeColors.ColorKey.BUTTON_GREY));

    // Closing means backing out: it calls onCancel rather than onFinish, so no reason is reported.
    closeButton.setOnClickListener(v -> {
      InsightsTracker.recordEvent("Abort_Reason_Cancel button");
      BaseActivity ac = (BaseActivity) getActivity();
      remove(ac);
      if (listener != null) {
        listener.onCancel();
      }
    });

    /**TITLE & DESCRIPTION**/
    final TextView title = root.findViewById(R.id.feedback_title);
    title.setText(LocalizedStrings.getLocalizedString("idnow.platform.abort.ident.header.title"));
    IDnowCommonUtils.applyTypeface(getContext(), title, "regular");

    final TextView why = root.findViewById(R.id.feedback_why);
    why.setText(LocalizedStrings.getLocalizedString("idnow.platform.abort.ident.header.subtitle"));
    IDnowCommonUtils.applyTypeface(getContext(), why, "bold");

    /**CANCELLATION REASON LIST**/
    final RecyclerView reasonsRecyclerList = root.findViewById(R.id.list_reasons);
    reasonsRecyclerList.setLayoutManager(new LinearLayoutManager(getActivity()));
    reasonsRecyclerList.setItemAnimator(new DefaultItemAnimator());

    // Add Divider
    final DividerItemDecoration divider = new DividerItemDecoration(reasonsRecyclerList.getContext(),
      DividerItemDecoration.VERTICAL);
    reasonsRecyclerList.addItemDecoration(divider);

    // Set Adapter
    final CancelReasonAdapter reasonsAdapter = new CancelReasonAdapter(getContext());

    // Set before the adapter is attached so that the first row click already reaches
    // onReasonSelected.
    reasonsAdapter.listener = this;
    // These are codes, not display text; the adapter maps each one to a localized label, and the
    // clicked code is what onFinish finally receives.
    ArrayList<String> reasons = new ArrayList<>();
    reasons.add("USER_CANCELLATION_DOCUMENT_NOT_AVAILABLE");
    reasons.add("USER_CANCELLATION_SELFIE_NOT_READY");
    reasons.add("USER_CANCELLATION_PRIVACY_CONCERNS");
    reasons.add("USER_CANCELLATION_USER_NOT_INTERESTED");
    reasons.add("USER_CANCELLATION_APP_NOT_RESPONDING");
    reasons.add("USER_CANCELLATION_IDENTIFY_LATER");
    reasons.add("USER_CANCELLATION_APP_NOT_SCANNING");
    reasons.add("USER_CANCELLATION_OTHER");
    reasonsAdapter.reasons = reasons;

    reasonsAdapter.notifyDataSetChanged();
    reasonsRecyclerList.setAdapter(reasonsAdapter);

    // Reset on every view creation so that a recreated view starts with no selection and a
    // hidden-state text field.
    reasonSelected = false;
    selectedReason = "";
    otherReasonSelected = false;
    otherReasonInput = root.findViewById(R.id.other_reason);
    otherReasonInput.setHint(LocalizedStrings.getLocalizedString("idnow.platform.abort.ident.other.reason.hint"));
    IDnowCommonUtils.applyTypeface(getContext(), otherReasonInput, "regular");

    otherReasonInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Runs on every edit, even while the field is hidden, so typing in the "other" field can
        // enable or disable cancel immediately.
        otherReasonText = String.valueOf(editable);
        updateButtonState();
      }
    });

    // Finish Close Button / Thank you
    final TextView finishTitle = root.findViewById(R.id.finish_title);
    finishTitle.setText(LocalizedStrings.getLocalizedString("idnow.platform.abort.ident.message.thank.you"));
    IDnowCommonUtils.applyTypeface(getContext(), finishTitle, "regular");

    final IDnowPrimaryButton finishButton = root.findViewById(R.id.finish_button);
    finishButton.setText(LocalizedStrings.getLocalizedString("idnow.platform.abort.ident.finish.button.text"));
    // Visible only in flash mode, after the cancel button has replaced the form with the thank-you
    // view.
    finishButton.setOnClickListener(v -> {
      InsightsTracker.recordEvent("Abort_Reason_Finish button");

      BaseActivity ac = (BaseActivity) getActivity();
      remove(ac);
      if (listener != null) {
        listener.onFinish(selectedReason);
      }
    });

    /**CANCEL BUTTON**/
    cancelButton = root.findViewById(R.id.cancel_button);
    cancelButton.setText(LocalizedStrings.getLocalizedString("idnow.platform.abort.ident.submit.abort.button.text"));
    cancelButton.setOnClickListener(v -> {
      // In flash mode cancel can only be pressed after a valid choice, so the screen stays open
      // and switches to the farewell message instead of closing.
      if (CustomerConfig.getInstance().isFlashEnabled()) {
        InsightsTracker.recordEventWithMessage("Abort_Reason Cancel identification button",
          otherReasonText);

        // close list items and input field
        layout.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        why.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        // show farewell message
        finishTitle.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.VISIBLE);
      } else {
        // Without flash mode cancel is enabled from the start, so the user may leave with no
        // choice; onFinish then receives an empty string.
        if (reasonSelected) {
          InsightsTracker.recordEventWithMessage("Abort_Reason Cancel identification button",
            otherReasonText);
        } else {
          InsightsTracker.recordEvent("Abort_Reason: Cancel without reason");
        }

        final BaseActivity ac = (BaseActivity) getActivity();
        remove(ac);
        if (listener != null) {
          listener.onFinish(selectedReason);
        }
      }
    });
    // Flash mode starts disabled until updateButtonState sees a valid selection; otherwise cancel
    // is usable right away.
    if (CustomerConfig.getInstance().isFlashEnabled()) {
      cancelButton.setEnabled(false);
    } else {
      cancelButton.setEnabled(true);
    }
    return root;
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Starts a timed event that onDestroy ends, so its duration covers the fragment's whole
    // lifetime.
    InsightsTracker.recordEvent("Abort_Reason screen shown");
    InsightsTracker.startEvent("TS_Abort_Reason Screen");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    InsightsTracker.endEvent("TS_Abort_Reason Screen");
  }

  @Override
  public void onReasonSelected(String reason, String otherReasonText) {
    selectedReason = reason;
    reasonSelected = true;

    if (reason.equals("USER_CANCELLATION_OTHER")) {
      otherReasonSelected = true;
      // Picks up text typed earlier, so returning to the "other" row keeps the previous input as
      // the message.
      this.otherReasonText = otherReasonInput.getText().toString();
      otherReasonInput.setVisibility(View.VISIBLE);
      otherReasonInput.requestFocus();
      IDnowCommonUtils.showSoftKeyboard(getContext(), otherReasonInput);
    } else {
      otherReasonSelected = false;
      otherReasonInput.setVisibility(View.INVISIBLE);
      IDnowCommonUtils.hideSoftKeyboard(getContext(), otherReasonInput);
      this.otherReasonText = otherReasonText;
    }

    updateButtonState();
  }

  /**
   * Outside flash mode cancel is always enabled. In flash mode it needs a selected reason, and for
   * the "other" reason a non-blank input: selecting "other" with an empty field or only spaces
   * keeps it disabled, while typing "x" enables it.
   */
  final void updateButtonState() {
    if (!CustomerConfig.getInstance().isFlashEnabled()) {
      cancelButton.setEnabled(true);
    } else {
      if (reasonSelected && (!otherReasonSelected || !TextUtils.isEmpty(otherReasonInput.getText().toString().trim()))) {
        cancelButton.setEnabled(true);
      } else {
        cancelButton.setEnabled(false);
      }
    }
  }

  public static void show(final BaseActivity activity) {
    FragmentNavigator.showFragment(activity, CancelFeedbackFragment.class, null);
  }

  public interface CancelFeedbackListener {
    void onCancel();

    void onFinish(String reason);
  }
}
