/*
 * Shows the landing screen of the bank-transfer step: an intro animation, a title, a message, a
 * continue button and a close button. Views are looked up in onCreateView and filled with
 * localized texts in onActivityCreated. Each text is requested with an English default. A
 * ConnectionListener created in onActivityCreated is stored in the host IDnowActivity and in this
 * fragment, so the continue button follows connectivity and onDestroy can clear the listener
 * again. Continue asks the host to move to SessionState.BANKTRANSFER_START, and close asks the
 * host for its cancel dialog. The listener setup and the click handling cast the host to
 * IDnowActivity, so the fragment needs that host.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

public class BankTransferStartFragment extends Fragment implements View.OnClickListener {

    public static String TAG = "BankTransferStartFragment";

    private TextView titleView;
    private TextView messageView;
    private LottieAnimationView introAnimation;
    private IDnowPrimaryButton continueButton;
    /**
     * Kept so that onDestroy can hand the same instance to
     * IDnowActivity.clearConnectivityListener.
     */
    private ConnectionListener connectivityListener;

    public static void remove(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, BankTransferStartFragment.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.idnow_fragment_qes_bank_start, container, false);
        introAnimation = layout.findViewById(R.id.animation_instruction);
        titleView = layout.findViewById(R.id.instruction_title);
        IDnowCommonUtils.applyTypeface(getContext(), titleView, "medium");
        messageView = layout.findViewById(R.id.instruction_message);
        IDnowCommonUtils.applyTypeface(getContext(), messageView, "regular");
        continueButton = layout.findViewById(R.id.button_continue);
        // This fragment handles clicks for both buttons, and onClick tells them apart by view id.
        continueButton.setOnClickListener(this);
        LottieAnimationView closeButton = layout.findViewById(R.id.idnow_close_button);
        LottieHelper.loadAnimation(closeButton, "animation_close.json", R.raw.idnow_animation_close_button);
        // Tints the animation layer named "disabledState" with the theme's grey button color.
        LottieHelper.addColorFilter(closeButton, "disabledState", ThemeColors.getColor(ThemeColors.ColorKey.BUTTON_GREY));
        closeButton.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));
        closeButton.setOnClickListener(this);
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onCreateView, so the view fields assigned there are set by
        // now.
        LottieHelper.loadAnimation(introAnimation, "animation_intro_bank_transfer.json", R.raw.idnow_animation_intro_bank_transfer);
        introAnimation.setVisibility(View.VISIBLE);

        // Each key comes with an English default that is shown in place of a localized text.
        titleView.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.banktransfer.landing.header", "Bank Transfer"));
        messageView.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.banktransfer.landing.message", "Login to your bank account and transfer 1 cent"));
        continueButton.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.banktransfer.landing.continueButton", "Start Bank Transfer"));

        Activity hostActivity = getActivity();

        ((IDnowActivity) hostActivity).connectivityListener = connectivityListener = new ConnectionListener() {
            @Override
            public void onConnected() {
                // The null check protects against a callback that arrives when no view has been
                // created.
                if (continueButton != null) {
                    continueButton.setEnabled(true);
                }
            }

            @Override
            public void onDisconnected() {
                // Going offline disables continue and also shows the no-connection dialog. Coming
                // back online only enables the button again.
                if (continueButton != null) {
                    continueButton.setEnabled(false);
                }
                ((IDnowActivity) hostActivity).showErrorDialog(getResources().getString(R.string.idnow_platform_error_noConnection));
            }
        };

        InsightsTracker.recordEvent("Bank transfer landing screen shown");
        InsightsTracker.startEvent("TS_Bank transfer landing screen");
    }

    @Override
    public void onResume() {
        super.onResume();
        // This only ever disables the button. When the network is up, the button keeps its current
        // state, and only onConnected enables it again.
        if (!IDnowCommonUtils.isNetworkConnected(getContext())) {
            continueButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        IDnowActivity activity = (IDnowActivity) getActivity();

        if (v.getId() == R.id.button_continue) {
            // Disabled before the transition so a second tap cannot request it again. Within this
            // class, only onConnected enables it again.
            continueButton.setEnabled(false);
            InsightsTracker.recordEvent("Bank transfer landing button");
            activity.handleStateTransition(SessionState.BANKTRANSFER_START);
        } else if (v.getId() == R.id.idnow_close_button) {
            activity.showCancelDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener stored in onActivityCreated, so it stops acting on this fragment's
        // button after the fragment is destroyed.
        IDnowActivity.clearConnectivityListener(getActivity(), connectivityListener);

        // Ends the timed event that was started in onActivityCreated under the same name.
        InsightsTracker.endEvent("TS_Bank transfer landing screen");
    }

    public static void showWithNullArgs(BaseActivity activity) {
        FragmentNavigator.showFragment(activity, BankTransferStartFragment.class, null);
    }
}
