/*
 * Hosts an embedded XS2AWizardFragment that runs the bank transfer for a session key passed in the
 * fragment arguments. onViewCreated sets up the close button and the logo, builds the wizard
 * callbacks, builds a theme from ThemeColors, picks a language and puts the wizard into a child
 * container. Without arguments, no wizard is created. The success and abort callbacks both go
 * through finishTransfer. finishTransfer sets the session's recordingEnabled flag, replaces the
 * controls with a loading animation and asks the host for SessionState.BANKTRANSFER_END. A network
 * error removes this fragment instead, other errors are only recorded, and the aborted flag keeps
 * errors that arrive after a user abort from being recorded.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.daltelor.xs2awizard.components.XS2AWizardConfig;
import com.daltelor.xs2awizard.components.XS2AWizardError;
import com.daltelor.xs2awizard.components.XS2AWizardLanguage;
import com.daltelor.xs2awizard.components.XS2AWizardStep;
import com.daltelor.xs2awizard.components.theme.styles.ButtonStyle;
import com.daltelor.xs2awizard.components.theme.styles.LogoVariation;
import com.daltelor.xs2awizard.components.theme.styles.PaddingMarginConfiguration;
import com.daltelor.xs2awizard.components.theme.styles.ParagraphStyle;
import com.daltelor.xs2awizard.components.theme.support.SupportColor;
import com.daltelor.xs2awizard.components.theme.support.SupportFontFamily;
import com.daltelor.xs2awizard.components.theme.support.SupportShape;
import com.daltelor.xs2awizard.components.theme.support.XS2ASupportTheme;
import com.daltelor.xs2awizard.wrappers.XS2AWizardFragment;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class BankTransferWebFragment extends Fragment {

    /**
     * Assigned in onViewCreated. finishTransfer uses them later, so it relies on this fragment's
     * view still existing when the wizard calls back.
     */
    private LottieAnimationView loadingAnimation;
    private LottieAnimationView closeButton;
    private ImageView logoView;

    /**
     * The abort callback sets this before calling finishTransfer, and the error callback returns
     * early once it is true. AtomicBoolean makes the write visible to whichever thread runs the
     * error callback.
     */
    private final AtomicBoolean aborted = new AtomicBoolean(false);

    public static void showWithSessionKey(BaseActivity activity, String sessionKey) {
        Bundle args = new Bundle();
        // The key must match the one read back in onViewCreated, character for character.
        args.putString("session_kkey", sessionKey);
        FragmentNavigator.showFragment(activity, BankTransferWebFragment.class, args);
    }

    public static void remove(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, BankTransferWebFragment.class);
    }

    @Nullable
    public static BankTransferWebFragment findFragment(BaseActivity activity) {
        return (BankTransferWebFragment) FragmentNavigator.findFragment(activity, BankTransferWebFragment.class);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Only inflates the layout here. All setup waits for onViewCreated, when the view exists.
        return inflater.inflate(R.layout.idnow_fragment_qes_bank_transfer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stops the window from resizing or panning when a keyboard opens inside the wizard. The
        // setting applies to the whole activity window and is not reset here.
        requireActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        loadingAnimation = view.findViewById(R.id.image_loading);
        logoView = view.findViewById(R.id.tuv_logo);

        closeButton = view.findViewById(R.id.idnow_close_button);
        closeButton.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));
        LottieHelper.loadAnimation(closeButton, "animation_close.json", R.raw.idnow_animation_close_button);
        // The host must be an IDnowActivity, or this cast fails when the button is tapped.
        closeButton.setOnClickListener(v -> ((IDnowActivity) requireActivity()).showCancelDialog());

        logoView.setOnClickListener(v -> {
            Uri uri = Uri.parse("https://www.tuev-saar.de/zertifikat/tk44310/");
            // Hands the fixed address to whichever app handles ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        });

        // Resets state for each new view. An abort from an earlier wizard must not hide the errors
        // of a new one, and recording stays off until a transfer succeeds.
        aborted.set(false);
        IDnowSessionStore.getInstance().recordingEnabled = false;

        // With no arguments, nothing below runs: no wizard is added and the timed event is not
        // started, although onDestroy still ends that event.
        if (getArguments() != null) {
            String sessionKey = getArguments().getString("session_kkey");
            // Uses the configured language when it is set and not empty, and otherwise the device
            // language, such as "de". fromString below is given English as its fallback.
            String language = IDnowOrchestrator.config.language;
            if (language == null || language.isEmpty()) {
                language = Locale.getDefault().getLanguage();
            }

            // The uuid the wizard passes in is not used. Success always goes through
            // finishTransfer with true.
            Function1<String, Unit> successHandler = uuid -> {
                InsightsTracker.recordEvent("Bank transfer success");

                finishTransfer(true);
                return Unit.INSTANCE;
            };

            Function0<Unit> abortHandler = () -> {
                InsightsTracker.recordEvent("Bank transfer abort");

                // Set before finishTransfer so that any error the wizard reports after this abort
                // is dropped by the error callback.
                aborted.set(true);
                finishTransfer(false);
                return Unit.INSTANCE;
            };

            Function1<XS2AWizardError, Unit> errorHandler = error -> {

                // Errors that arrive after a user abort return without recording an event.
                if (aborted.get()) return Unit.INSTANCE; // user canceled session
                else if (error instanceof XS2AWizardError.LoginFailed) {
                    InsightsTracker.recordEvent("Bank transfer login failed -- isErrorRecoverable = " + error.getRecoverable());
                } else if (error instanceof XS2AWizardError.Other) {
                    InsightsTracker.recordEvent("Bank transfer other error -- isErrorRecoverable = " + error.getRecoverable());
                } else if (error instanceof XS2AWizardError.SessionTimeout) {
                    InsightsTracker.recordEvent("Bank transfer session timeout -- isErrorRecoverable = " + error.getRecoverable());
                } else if (error instanceof XS2AWizardError.TanFailed) {
                    InsightsTracker.recordEvent("Bank transfer tan failed -- isErrorRecoverable = " + error.getRecoverable());
                } else if (error instanceof XS2AWizardError.TechError) {
                    InsightsTracker.recordEvent("Bank transfer tech error -- isErrorRecoverable = " + error.getRecoverable());
                } else if (error instanceof XS2AWizardError.TestmodeError) {
                    InsightsTracker.recordEvent("Bank transfer test mode error -- isErrorRecoverable = " + error.getRecoverable());
                } else if (error instanceof XS2AWizardError.TransNotPossible) {
                    InsightsTracker.recordEvent("Bank transfer transaction error -- isErrorRecoverable = " + error.getRecoverable());
                } else if (error instanceof XS2AWizardError.ValidationFailed) {
                    InsightsTracker.recordEvent("Bank transfer validation error -- isErrorRecoverable = " + error.getRecoverable());
                } else {
                    InsightsTracker.recordEvent("Bank transfer unknown error");
                }

                return Unit.INSTANCE;
            };

            // No finishTransfer call here, so recordingEnabled stays false.
            Function0<Unit> networkErrorHandler = () -> {
                InsightsTracker.recordEvent("Bank transfer network error");

                // Removes this fragment without a state transition. Its onDestroy then ends the
                // timed event and removes the wizard child.
                FragmentNavigator.removeFragment(((IDnowActivity) requireActivity()), BankTransferWebFragment.class);
                return Unit.INSTANCE;
            };

            // Wizard navigation steps and dismissal are accepted and ignored.
            Function1<XS2AWizardStep, Unit> navigationHandler = xs2AWizardStep -> Unit.INSTANCE;

            Function0<Unit> dismissHandler = () -> Unit.INSTANCE;

            //Theme for the Sdk
            Context context = requireContext();

            // Theme values come from ThemeColors and app color resources, and each one is wrapped
            // in a SupportColor or a style object for XS2ASupportTheme.
            SupportColor primaryColor = new SupportColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY));
            SupportColor backgroundColor = new SupportColor(ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
            SupportFontFamily supportFontFamily1 = new SupportFontFamily(
                    R.font.idnow_regular,
                    1,
                    SupportFontFamily.FontFamilyStyle.NORMAL
            );
            SupportColor fontColor = new SupportColor(ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
            SupportColor grayBackgroundColor = new SupportColor(ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
            SupportColor whiteColor = new SupportColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));
            SupportColor secondaryColor = new SupportColor(ContextCompat.getColor(context, R.color.idnow_seach_field_bg));
            LogoVariation logoVariation = LogoVariation.BLACK;
            SupportColor whiteColor2 = new SupportColor(ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
            SupportColor whiteColor3 = new SupportColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));
            SupportColor primaryColor2 = new SupportColor(ContextCompat.getColor(context, R.color.idnow_seach_field_bg));
            // Uses a rounded shape with a size value of 8. supportShape further down uses 0 with
            // the same shape type.
            SupportShape supportShape1 = new SupportShape(8, SupportShape.ShapeType.ROUNDED);

            ButtonStyle buttonStyle1 = new ButtonStyle(
                    ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY_BUTTON),
                    ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY_BUTTON_TEXT)
            );
            ButtonStyle buttonStyle2 = new ButtonStyle(
                    ThemeColors.getColor(ThemeColors.ColorKey.SECONDARY_BUTTON),
                    ThemeColors.getColor(ThemeColors.ColorKey.SECONDARY_BUTTON_TEXT)
            );
            ButtonStyle buttonStyle3 = new ButtonStyle(
                    ThemeColors.getColor(ThemeColors.ColorKey.SECONDARY_BUTTON),
                    ThemeColors.getColor(ThemeColors.ColorKey.SECONDARY_BUTTON_TEXT)
            );
            ButtonStyle buttonStyle4 = new ButtonStyle(
                    ThemeColors.getColor(ThemeColors.ColorKey.SECONDARY_BUTTON),
                    ThemeColors.getColor(ThemeColors.ColorKey.SECONDARY_BUTTON_TEXT)
            );
            ButtonStyle buttonStyle5 = new ButtonStyle(
                    ThemeColors.getColor(ThemeColors.ColorKey.SECONDARY_BUTTON),
                    ThemeColors.getColor(ThemeColors.ColorKey.SECONDARY_BUTTON_TEXT)
            );
            SupportShape supportShape2 = new SupportShape(
                    CustomerConfig.getInstance().getCompressionLimit(),
                    SupportShape.ShapeType.ROUNDED
            );
            ParagraphStyle paragraphStyle1 = new ParagraphStyle(ContextCompat.getColor(context, R.color.idnow_transparent), ThemeColors.getColor(ThemeColors.ColorKey.ERROR_TEXT_COLOR));
            ParagraphStyle paragraphStyle2 = new ParagraphStyle(ContextCompat.getColor(context, R.color.idnow_transparent), ThemeColors.getColor(ThemeColors.ColorKey.INFO_TEXT_COLOR));
            ParagraphStyle paragraphStyle3 = new ParagraphStyle(ContextCompat.getColor(context, R.color.idnow_transparent), ThemeColors.getColor(ThemeColors.ColorKey.WARNING_TEXT_COLOR));
            SupportShape supportShape = new SupportShape(
                    0,
                    SupportShape.ShapeType.ROUNDED
            );
            PaddingMarginConfiguration paddingMarginConfiguration1 = new PaddingMarginConfiguration(
                    0
            );
            PaddingMarginConfiguration paddingMarginConfiguration2 = new PaddingMarginConfiguration(
                    0
            );
            SupportColor supportColor = new SupportColor(ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
            SupportColor supportColor2 = new SupportColor(ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
            SupportColor supportColor3 = new SupportColor(ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
            SupportColor supportColor4 = new SupportColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));
            SupportColor supportColor5 = new SupportColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));
            SupportColor supportColor6 = new SupportColor(ThemeColors.getColor(ThemeColors.ColorKey.GRAY_2));
            SupportColor supportColor7 = new SupportColor(ContextCompat.getColor(context, R.color.idnow_transparent));
            SupportColor supportColor8 = new SupportColor(ThemeColors.getColor(ThemeColors.ColorKey.ERROR_TEXT_COLOR));

            // The XS2ASupportTheme constructor is positional, so the order of the values decides
            // which theme slot each one fills. Moving or dropping a value shifts every slot after
            // it.
            XS2ASupportTheme supportTheme = new XS2ASupportTheme(
                    primaryColor, backgroundColor, supportFontFamily1, fontColor, grayBackgroundColor, whiteColor, secondaryColor, logoVariation, whiteColor2, whiteColor3, primaryColor2, supportShape1, buttonStyle1, buttonStyle2, buttonStyle3, buttonStyle4, buttonStyle5, supportShape2, paragraphStyle1, paragraphStyle2, paragraphStyle3, supportShape, paddingMarginConfiguration1, paddingMarginConfiguration2, supportColor, supportColor2, supportColor3, supportColor4, supportColor5, supportColor6, supportColor7, supportColor8
            );

            // A null session key is passed as an empty string, because the config's first
            // parameter receives a non-null value here. The language code is converted with
            // English as its fallback.
            XS2AWizardConfig uiConfig = new XS2AWizardConfig(
                    sessionKey == null ? "" : sessionKey,
                    null,
                    successHandler,
                    abortHandler,
                    errorHandler,
                    networkErrorHandler,
                    navigationHandler,
                    dismissHandler,
                    supportTheme,
                    XS2AWizardLanguage.Companion.fromString(language, XS2AWizardLanguage.EN),
                    true
            );

            XS2AWizardFragment wizardFragment = new XS2AWizardFragment(uiConfig);
            // The tag lets onDestroy find the wizard again. replace drops any fragment already in
            // the container, such as a wizard from an earlier onViewCreated call.
            getChildFragmentManager().beginTransaction().replace(R.id.xs2a_wizard_container, wizardFragment, "XS2AWizardFragment").commit();

            InsightsTracker.recordEvent("Bank transfer webview screen shown");
            InsightsTracker.startEvent("TS_Bank transfer webview screen");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        InsightsTracker.endEvent("TS_Bank transfer webview screen");

        // Finds the wizard by the tag given when it was added.
        final Fragment fragment = getChildFragmentManager().findFragmentByTag("XS2AWizardFragment");
        if (fragment != null) {
            // Uses commitAllowingStateLoss because onDestroy can run after the state has been
            // saved, when a plain commit would throw.
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Called with true from the success callback and with false from the abort callback. It ends
     * the timed event early, and onDestroy later ends it again under the same name.
     */
    private void finishTransfer(boolean success) {
        InsightsTracker.endEvent("TS_Bank transfer webview screen");

        // Recording is switched on only after a successful transfer. After an abort it stays
        // false, as set in onViewCreated.
        IDnowSessionStore.getInstance().recordingEnabled = success;

        // Hides the close button and the logo, then shows a loading animation while the host
        // handles the transition to BANKTRANSFER_END.
        closeButton.setVisibility(View.GONE);
        logoView.setVisibility(View.GONE);

        loadingAnimation.setVisibility(View.VISIBLE);
        LottieHelper.loadAnimation(loadingAnimation, "animation_loading.json", R.raw.idnow_animation_loading);

        ((IDnowActivity) requireActivity()).handleStateTransition(SessionState.BANKTRANSFER_END);
    }
}
