/*
 * Shows a dialog that asks the user to turn on NFC and must be hosted by IDnowEmiratesNfcActivity.
 * Cancel calls the activity's onBackPressed. Settings removes this prompt, sets the activity's
 * shouldRestartReading flag, then opens the system NFC settings screen.
 */
package de.valvidex.core.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.emirates.IDnowEmiratesNfcActivity;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.R;

public class NfcPromptFragment extends Fragment {

    private final String TAG = "NfcPromptFragment";

    public NfcPromptFragment() {
    }

    /**
     * Adds the prompt into the given container view id of the activity.
     */
    public static void showWithCode(BaseActivity baseActivity, int containerId) {
        FragmentNavigator.showFragmentInContainer(baseActivity, containerId, NfcPromptFragment.class, null, true, 0, 0);
    }

    public static void show(BaseActivity baseActivity) {
        // Calls removeFragment for this class, despite the method's name.
        FragmentNavigator.removeFragment(baseActivity, NfcPromptFragment.class);
    }

    public static NfcPromptFragment find(BaseActivity baseActivity) {
        return (NfcPromptFragment) FragmentNavigator.findFragment(baseActivity, NfcPromptFragment.class);
    }

    /**
     * The cast throws ClassCastException if the host is any other activity. true removes the
     * prompt and flags reading for restart; false delegates to the activity's back handling.
     */
    private void handleResult(boolean activityMustBeFinished) {
        IDnowEmiratesNfcActivity idnowActivity = (IDnowEmiratesNfcActivity) requireActivity();
        if (activityMustBeFinished) {
            FragmentNavigator.removeFragment(idnowActivity, NfcPromptFragment.class);
            idnowActivity.shouldRestartReading = true;
        } else {
            idnowActivity.onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.idnow_fragment_dialog_generic, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = view.findViewById(R.id.title_view);
        title.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.uae.nfcPopup.title", "Turn ON NFC"));

        TextView msg = view.findViewById(R.id.message_body_view);
        msg.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.uae.nfcPopup.message", "In order to proceed the identification, we require that NFC to be enabled."));

        TextView cancelButton = view.findViewById(R.id.no_button);
        cancelButton.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.uae.nfcPopup.cancelButton", "Cancel"));
        // Cancel passes false, so the activity handles it as a back press.
        cancelButton.setOnClickListener(v -> handleResult(false));

        TextView settingButton = view.findViewById(R.id.yes_button);
        settingButton.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.uae.nfcPopup.OKbutton", "Settings"));
        settingButton.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY));
        // Runs handleResult(true) before launching the settings intent, so the flag is already set
        // when the activity gives way to settings.
        settingButton.setOnClickListener(v -> {
            handleResult(true);
            startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
        });

        // Fonts are applied after the texts and colours are set.
        IDnowCommonUtils.applyTypeface(getContext(), title, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), msg, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), cancelButton, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), settingButton, "regular");
    }
}
