/*
 * Shows a popup that asks whether to abort the identification, with all its texts taken from
 * LocalizedStrings. Static helpers show, find or remove the popup through FragmentNavigator,
 * either as a plain fragment or inside a given container. When the customer config reports the
 * front camera, the abort button replaces the popup with CancelFeedbackFragment. Otherwise the
 * abort button reports true to the AbortListener, and the continue button always reports false to
 * it. The host sets the public listener field. A timed insights event runs from onActivityCreated
 * until onDestroy.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.consent.IDnowPrivacyActivity;
import de.valvidex.core.ui.emirates.IDnowEmiratesNfcActivity;
import de.valvidex.core.ui.qes.IDnowQesNameConfirmingActivity;
import de.valvidex.core.ui.qes.IDnowQesTermsActivity;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.R;

public class AbortPopupFragment extends Fragment {
    static final String TAG = "AbortPopupFragment";
    /**
     * Set by the host. Both buttons skip it when it is null, so on those paths a tap only records
     * an insights event.
     */
    public AbortListener listener;

    /**
     * Displays the fragment in a container with the given id.
     *
     * @param activity    The activity to which the fragment should be added
     * @param containerId The id of the container in which the fragment should be displayed
     */
    public static void showInContainer(final BaseActivity activity, final int containerId) {
        FragmentNavigator.showFragmentInContainer(activity, containerId, AbortPopupFragment.class, null, true, 0, 0);
    }

    public static void remove(final BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, AbortPopupFragment.class);
    }

    @Nullable
    public static AbortPopupFragment findFragment(final BaseActivity activity) {
        return (AbortPopupFragment) FragmentNavigator.findFragment(activity, AbortPopupFragment.class);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View popupLayout = inflater.inflate(R.layout.idnow_fragment_confirmation_popup, container, false);
        TextView titleTextView = popupLayout.findViewById(R.id.confirmation_title);
        titleTextView.setText(LocalizedStrings.getLocalizedString("idnow.platform.abort.message"));

        TextView cancelIdentButton = popupLayout.findViewById(R.id.cancel_ident_button);
        cancelIdentButton.setText(LocalizedStrings.getLocalizedString("idnow.platform.abort.abortButton"));
        TextView continueIdentButton = popupLayout.findViewById(R.id.continue_ident_button);
        continueIdentButton.setText(LocalizedStrings.getLocalizedString("idnow.platform.abort.cancelAbortButton"));

        FrameLayout rootLayout = popupLayout.findViewById(R.id.abort_layout_root);
        // Consumes clicks on the popup background
        rootLayout.setOnClickListener(v -> {
        });

        cancelIdentButton.setOnClickListener(v -> {
            InsightsTracker.recordEvent("Abort_popup yes cancel");
            // With the front camera configured, the abort choice goes to a feedback screen instead
            // of the listener. The popup is removed first, and the feedback fragment is shown
            // after that.
            if (CustomerConfig.getInstance().isFrontCamera()) {

                AbortPopupFragment.remove((BaseActivity) getActivity());

                // The checks run in this order. A host with its own root container gets the
                // feedback fragment inside that container, and any other host falls back to
                // CancelFeedbackFragment.show without a container.
                if (getActivity() instanceof IDnowPrivacyActivity) {
                    CancelFeedbackFragment.showInContainer((BaseActivity) getActivity(), R.id.id_list_privacy_root);
                } else if (getActivity() instanceof IDnowQesNameConfirmingActivity) {
                    CancelFeedbackFragment.showInContainer((BaseActivity) getActivity(), R.id.qes_confirm_root);
                } else if (getActivity() instanceof IDnowQesTermsActivity) {
                    CancelFeedbackFragment.showInContainer((BaseActivity) getActivity(), R.id.qes_terms_root);
                } else if (getActivity() instanceof IDnowEmiratesNfcActivity) {
                    CancelFeedbackFragment.showInContainer((IDnowEmiratesNfcActivity) getActivity(), R.id.emirates_nfc_root);
                } else {
                    CancelFeedbackFragment.show((BaseActivity) getActivity());
                }
            } else {
                if (this.listener != null) {
                    // true means the user confirmed the abort. This branch does not remove the
                    // popup itself, so removal is left to the listener.
                    this.listener.cancelAbortProcess(Boolean.valueOf(true));
                }
            }
        });

        continueIdentButton.setOnClickListener(view -> {
            InsightsTracker.recordEvent("Abort_popup no");
            if (this.listener != null) {
                // false tells the listener the user wants to go on. Here too the popup stays until
                // the listener removes it.
                this.listener.cancelAbortProcess(Boolean.valueOf(false));
            }
        });

        // Each button gets 5 dp left and right and 4 dp top and bottom, and each value is
        // converted to pixels for the screen density.
        cancelIdentButton.setPadding(IDnowCommonUtils.dpToPx(getContext(), 5), IDnowCommonUtils.dpToPx(getContext(), 4), IDnowCommonUtils.dpToPx(getContext(), 5), IDnowCommonUtils.dpToPx(getContext(), 4));
        continueIdentButton.setPadding(IDnowCommonUtils.dpToPx(getContext(), 5), IDnowCommonUtils.dpToPx(getContext(), 4), IDnowCommonUtils.dpToPx(getContext(), 5), IDnowCommonUtils.dpToPx(getContext(), 4));

        IDnowCommonUtils.applyTypeface(getContext(), titleTextView, "regular");

        return popupLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InsightsTracker.recordEvent("Abort_popup shown");
        // Paired with endEvent in onDestroy by the name "TS_Abort_popup", so the two strings must
        // stay equal.
        InsightsTracker.startEvent("TS_Abort_popup");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InsightsTracker.endEvent("TS_Abort_popup");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Unlike showInContainer, this passes no container id and no further flags to
     * FragmentNavigator.
     */
    public static void show(BaseActivity activity) {
        FragmentNavigator.showFragment(activity, AbortPopupFragment.class, null);
    }

    /**
     * Implemented by the host. The Boolean is true when the user chose to abort and false when the
     * user chose to continue.
     */
    public interface AbortListener {
        void cancelAbortProcess(Boolean confirmed);
    }
}
