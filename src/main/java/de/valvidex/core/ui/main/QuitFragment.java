/*
 * Shows a quit-confirmation popup with a close button, "Try another method" and "Quit". Results go
 * to the public QuitListener the caller assigns: close reports onQuitChosen(false) and try reports
 * onTryAnotherMethod. Quit depends on CustomerConfig: with the front camera enabled it removes
 * itself and shows CancelFeedbackFragment in a container picked by the host activity's type.
 * Otherwise it reports onQuitChosen(true).
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.consent.IDnowPrivacyActivity;
import de.valvidex.core.ui.emirates.IDnowEmiratesNfcActivity;
import de.valvidex.core.ui.qes.IDnowQesNameConfirmingActivity;
import de.valvidex.core.ui.qes.IDnowQesTermsActivity;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

public class QuitFragment extends Fragment {

    private final static String TAG = "QuitFragment";
    /**
     * Assigned by the caller after creation and not stored in the arguments. While it is null,
     * close, try and the non-front-camera quit clicks do nothing.
     */
    public QuitListener listener;

    /**
     * onQuitChosen receives false from the close button and true from the quit button.
     */
    public interface QuitListener {
        void onQuitChosen(Boolean quit);

        void onTryAnotherMethod();
    }

    /**
     * Adds the popup into the given container view id.
     */
    public static void showWithId(BaseActivity baseActivity, int id) {
        FragmentNavigator.showFragmentInContainer(baseActivity, id, QuitFragment.class, null, true, 0, 0);
    }

    /**
     * Calls removeFragment for this class.
     */
    public static void show(BaseActivity baseActivity) {
        FragmentNavigator.removeFragment(baseActivity, QuitFragment.class);
    }

    public static QuitFragment find(BaseActivity baseActivity) {
        return (QuitFragment) FragmentNavigator.findFragment(baseActivity, QuitFragment.class);
    }

    public QuitFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.idnow_fragment_unified_quit_popup, container, false);

        LottieAnimationView animationView = view.findViewById(R.id.idnow_close_button);
        LottieHelper.loadAnimation(animationView, "animation_close.json", R.raw.idnow_animation_close_button);
        LottieHelper.addColorFilter(animationView, "disabledState", ThemeColors.getColor(ThemeColors.ColorKey.BUTTON_GREY));
        animationView.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));
        animationView.setOnClickListener(v -> {
            if (listener != null)
                listener.onQuitChosen(false);

        });

        TextView title = view.findViewById(R.id.title);
        IDnowCommonUtils.applyTypeface(getContext(), title, "medium");
        title.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.unified.quit.alert.title", "Quit identification?"));

        TextView description = view.findViewById(R.id.description);
        IDnowCommonUtils.applyTypeface(getContext(), description, "regular");
        description.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.unified.quit.alert.desc", "You may also try a different verification method."));

        TextView tryButton = view.findViewById(R.id.try_button);
        IDnowCommonUtils.applyTypeface(getContext(), tryButton, "medium");
        tryButton.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.unified.quit.alert.try.other", "Try another method"));

        TextView quitButton = view.findViewById(R.id.quit_button);
        IDnowCommonUtils.applyTypeface(getContext(), quitButton, "medium");
        quitButton.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.unified.quit.alert.quit", "Quit"));

        tryButton.setOnClickListener(v -> {
            if (listener != null)
                listener.onTryAnotherMethod();
        });

        // In the front-camera case the listener is bypassed. The popup is removed first, then
        // feedback is shown in the root container of whichever known activity hosts it. The
        // instanceof checks run in order, and any other host uses CancelFeedbackFragment.show.
        quitButton.setOnClickListener(v -> {
            if (CustomerConfig.getInstance().isFrontCamera()) {
                FragmentNavigator.removeFragment((BaseActivity) getActivity(), QuitFragment.class);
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
                if (listener != null)
                    listener.onQuitChosen(true);
            }

        });

        // 5 dp left and right and 4 dp top and bottom, converted by dpToPx for the current
        // context.
        tryButton.setPadding(IDnowCommonUtils.dpToPx(requireContext(), 5), IDnowCommonUtils.dpToPx(requireContext(), 4),
                IDnowCommonUtils.dpToPx(requireContext(), 5), IDnowCommonUtils.dpToPx(requireContext(), 4));

        quitButton.setPadding(IDnowCommonUtils.dpToPx(requireContext(), 5), IDnowCommonUtils.dpToPx(requireContext(), 4),
                IDnowCommonUtils.dpToPx(requireContext(), 5), IDnowCommonUtils.dpToPx(requireContext(), 4));
        return view;
    }

    /**
     * Adds the popup through FragmentNavigator with no arguments.
     */
    public static void showBasic(BaseActivity baseActivity) {
        FragmentNavigator.showFragment(baseActivity, QuitFragment.class, null);
    }
}
