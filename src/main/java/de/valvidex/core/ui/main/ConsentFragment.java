/*
 * Shows the signing-consent screen, where the user must tick two approval checkboxes before
 * continuing to signing. onCreateView wires the views and starts the continue button disabled.
 * onActivityCreated fills the texts from IDnowSessionStore according to signingFlow and installs a
 * ConnectionListener on the host activity. The checkbox listeners, that listener and onResume all
 * recompute whether the button is enabled from firstApproved, secondApproved and network state.
 * HTML texts are parsed so their links open in WebViewFragment inside the app, and onDestroyView
 * and onDestroy undo the listener and the timed insights event.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowLottieCheckBox;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

public class ConsentFragment extends Fragment implements View.OnClickListener {

    public static String TAG = "ConsentFragment";

    private TextView headerText;
    private TextView mainText;
    private TextView firstText;
    private TextView secondText;
    private IDnowLottieCheckBox firstCheckbox;
    private IDnowLottieCheckBox secondCheckbox;
    /**
     * Package-visible and assigned only near the end of onCreateView, after both checkbox
     * listeners are registered, which is why every update path tests it for null.
     */
    IDnowPrimaryButton continueButton;

    /**
     * Each flag mirrors its checkbox's last reported state; continue needs both true.
     */
    boolean firstApproved = false;
    boolean secondApproved = false;

    /**
     * Kept so onDestroyView can pass the same instance to clearConnectivityListener.
     */
    private ConnectionListener connectivityListener;

    public ConsentFragment() {
    }

    /**
     * Calls FragmentNavigator.removeFragment for this class on the given activity; showDefault is
     * the method that adds it.
     */
    public static void show(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, ConsentFragment.class);
    }

    /**
     * Casts whatever findFragment returns, so a null result passes straight through.
     */
    public static ConsentFragment find(BaseActivity activity) {
        return (ConsentFragment) FragmentNavigator.findFragment(activity, ConsentFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.idnow_fragment_qes_start_sign, container, false);
        this.headerText = view.findViewById(R.id.header_text);
        IDnowCommonUtils.applyTypeface(this.getContext(), this.headerText, "regular");
        this.mainText = view.findViewById(R.id.main_text);
        IDnowCommonUtils.applyTypeface(this.getContext(), this.mainText, "regular");
        this.mainText.setLinkTextColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY));
        Linkify.addLinks(this.mainText, Linkify.WEB_URLS);
        this.firstCheckbox = ((IDnowLottieCheckBox) view.findViewById(R.id.first_checkbox));
        // Every checkbox starts with the localized "unchecked" label as its accessibility
        // description.
        this.firstCheckbox.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.checkbox.unchecked"));
        LottieHelper.setAnimationNoPlay(this.firstCheckbox, "animation_checkbox.json", R.raw.idnow_animation_checkbox);
        // On each change: store the flag, record an event only on checking, then post an enable
        // update. For example, first checked and second unchecked gives false && ... = disabled.
        this.firstCheckbox.setOnCheckedChangeListener(new IDnowLottieCheckBox.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(boolean isChecked) {
                ConsentFragment.this.firstApproved = isChecked;
                if (ConsentFragment.this.firstApproved)
                    InsightsTracker.recordEvent("First approval checkbox clicked");
                final ConsentFragment fragment = ConsentFragment.this;
                // Connectivity is sampled at the moment of the tap, so the button reflects the
                // network state then.
                final boolean isConnected = IDnowCommonUtils.isNetworkConnected(fragment.getContext());
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (fragment.continueButton != null) {
                            fragment.continueButton.setEnabled(fragment.firstApproved && fragment.secondApproved && isConnected);
                        }
                    }
                });
            }
        });
        this.firstText = view.findViewById(R.id.first_text);
        IDnowCommonUtils.applyTypeface(this.getContext(), this.firstText, "regular");
        this.firstText.setLinkTextColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY));
        Linkify.addLinks(this.firstText, Linkify.WEB_URLS);
        this.secondCheckbox = ((IDnowLottieCheckBox) view.findViewById(R.id.second_checkbox));
        this.secondCheckbox.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.checkbox.unchecked"));
        LottieHelper.setAnimationNoPlay(this.secondCheckbox, "animation_checkbox.json", R.raw.idnow_animation_checkbox);
        this.secondCheckbox.setOnCheckedChangeListener(new IDnowLottieCheckBox.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(boolean isChecked) {
                ConsentFragment.this.secondApproved = isChecked;
                if (ConsentFragment.this.secondApproved)
                    InsightsTracker.recordEvent("Second approval checkbox clicked");
                final ConsentFragment fragment = ConsentFragment.this;
                final boolean isConnected2 = IDnowCommonUtils.isNetworkConnected(fragment.getContext());
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (fragment.continueButton != null) {
                            fragment.continueButton.setEnabled(fragment.firstApproved && fragment.secondApproved && isConnected2);
                        }
                    }
                });
            }
        });
        this.secondText = view.findViewById(R.id.second_text);
        IDnowCommonUtils.applyTypeface(this.getContext(), this.secondText, "regular");
        this.secondText.setLinkTextColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY));
        Linkify.addLinks(this.secondText, Linkify.WEB_URLS);

        // Starts disabled because both approval flags start false.
        this.continueButton = view.findViewById(R.id.button_continue);
        this.continueButton.setEnabled(false);
        this.continueButton.setOnClickListener(this);
        LottieAnimationView animationView = view.findViewById(R.id.idnow_close_button);
        LottieHelper.loadAnimation(animationView, "animation_close.json", R.raw.idnow_animation_close_button);
        // Tints the "disabledState" layer of the close animation with the theme's grey.
        LottieHelper.addColorFilter(animationView, "disabledState", ThemeColors.getColor(ThemeColors.ColorKey.BUTTON_GREY));
        animationView.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));
        animationView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the QES_ONLY and CONTRACT flows fill the texts here
        byte byte0 = -1;
        // A String switch throws NullPointerException on null, so signingFlow must be set before
        // this fragment's activity is created.
        switch (IDnowSessionStore.getInstance().signingFlow) {
            case "QES_ONLY":
                byte0 = 0;
                break;
            case "CONTRACT":
                byte0 = 1;
                break;
            case "QES_AND_BANKTRANSFER":
                byte0 = 2;
                break;
            case "CONTRACT_AND_BANKTRANSFER":
                byte0 = 3;
                break;
            default:
                break;
        }
        // The byte only selects the branch; the two BANKTRANSFER values (2, 3) and the default -1
        // match no case and skip all text setup.
        switch (byte0) {
            case 0:
                this.mainText.setText((CharSequence) LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.only.approval.message", "To complete identification, please review the documents and sign digitally by entering the verification code that you will receive via SMS in the next step."));
                // setHtmlText leaves the layout's text untouched when the phrase is null or empty.
                this.setHtmlText(this.firstText, IDnowSessionStore.getInstance().firstApprovalPhrase);
                this.setHtmlText(this.secondText, IDnowSessionStore.getInstance().secondApprovalPhrase);
                break;
            case 1:
                // Builds "<userEmail>, You are signing <link>." with the default strings. The link
                // text is "1 document" and its target is the signDocumentPath value. The HTML is parsed,
                // so the link opens through bindUrlSpan.
                this.setHtmlText(this.mainText, new StringBuilder().append(IDnowSessionStore.getInstance().userEmail).append(", ").append(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.approval.message", "You are signing")).append(" ").append(IDnowCommonUtils.buildLink(new StringBuilder().append("1 ").append(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.approval.document.text", "document")).toString(), IDnowSessionStore.getInstance().signDocumentPath)).append(".").toString());
                this.setHtmlText(this.firstText, IDnowSessionStore.getInstance().firstApprovalPhrase);
                // Set as plain text, so any markup in secondApprovalPhrase shows literally and no link
                // handling is added.
                this.secondText.setText(IDnowSessionStore.getInstance().secondApprovalPhrase);
                break;
        }
        // Header and button labels are set for every flow, including ones that matched no case.
        this.headerText.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.approval.header", "Start Signing"));
        this.continueButton.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.approval.continueButton", "Continue to signing"));
        final Activity activity = this.getActivity();
        // Enables or disables the continue button as connectivity changes
        ((IDnowActivity) activity).connectivityListener = this.connectivityListener = new ConnectionListener() {
            @Override
            public final void onConnected() {
                ConsentFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (ConsentFragment.this.continueButton != null) {
                            ConsentFragment.this.continueButton.setEnabled(ConsentFragment.this.firstApproved && ConsentFragment.this.secondApproved && true);
                        }
                    }
                });
            }

            @Override
            public final void onDisconnected() {
                ConsentFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (ConsentFragment.this.continueButton != null) {
                            ConsentFragment.this.continueButton.setEnabled(ConsentFragment.this.firstApproved && ConsentFragment.this.secondApproved && false);
                        }
                    }
                });
                ((IDnowActivity) activity).showErrorDialog(ConsentFragment.this.getResources().getString(R.string.idnow_platform_error_noConnection));
            }
        };
        // Starts a timed event that onDestroy ends with the same name.
        InsightsTracker.recordEvent("Signing data screen shown");
        InsightsTracker.startEvent("TS_Signing data Screen");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only disables; re-enabling happens through a checkbox change or onConnected.
        if (!IDnowCommonUtils.isNetworkConnected(this.getContext())) {
            this.continueButton.setEnabled(false);
        }
    }


    /**
     * Replaces a URLSpan with a ClickableSpan over the same range and with the same flags, so a
     * tap opens the URL in WebViewFragment inside the host activity. Start, end and flags are read
     * before removeSpan, because a removed span no longer has a position in the builder.
     */
    private void bindUrlSpan(final SpannableStringBuilder ssb, final URLSpan urlSpan) {
        int start = ssb.getSpanStart(urlSpan);
        int end = ssb.getSpanEnd(urlSpan);
        int flags = ssb.getSpanFlags(urlSpan);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public final void onClick(View widget) {
                String url = urlSpan.getURL();
                WebViewFragment.show(((IDnowActivity) ConsentFragment.this.getActivity()), url);
            }
        }, start, end, flags);
        ssb.removeSpan(urlSpan);
    }

    /**
     * Parses the HTML, copies it into a mutable builder so spans can be swapped, rebinds every
     * link, then sets LinkMovementMethod so the spans receive taps. For example, "<a
     * href='u'>terms</a>" shows "terms", and tapping it opens u. A null or empty input changes
     * nothing.
     */
    private void setHtmlText(TextView text, String text3) {
        if (!CollectionUtils.isNullOrEmpty(text3)) {
            Spanned sp = Html.fromHtml(text3);
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sp);
            // sp.length() equals the builder's length, since the builder is a copy of sp.
            URLSpan[] spans = strBuilder.getSpans(0, sp.length(), URLSpan.class);
            for (URLSpan span : spans) {
                this.bindUrlSpan(strBuilder, span);
            }
            text.setText(strBuilder);
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onClick(View view) {
        // requireActivity throws if the fragment is detached. The host must be an IDnowActivity.
        IDnowActivity activity = (IDnowActivity) this.requireActivity();
        if (view.getId() == R.id.button_continue) {
            // Checked again here as well as through the enabled state; a click with either box
            // unticked does nothing.
            if (this.firstApproved && this.secondApproved) {
                InsightsTracker.recordEvent("Signing data_Continue Button");
                activity.handleStateTransition(SessionState.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS);
            }
        } else {
            if (view.getId() == R.id.idnow_close_button) {
                activity.showCancelDialog();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener installed in onActivityCreated, matched by instance.
        IDnowActivity.clearConnectivityListener(this.getActivity(), this.connectivityListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the timed event started in onActivityCreated.
        InsightsTracker.endEvent("TS_Signing data Screen");
    }

    /**
     * Adds this fragment through FragmentNavigator with no arguments.
     */
    public static void showDefault(BaseActivity activity) {
        FragmentNavigator.showFragment(activity, ConsentFragment.class, null);
    }
}
