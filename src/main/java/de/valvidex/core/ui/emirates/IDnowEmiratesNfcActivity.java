/*
 * Runs the screen that reads an identity card over NFC. It shows instructions, puts the adapter
 * into reader mode when the user starts, and hands each discovered tag to the EidToolkit
 * singleton, which reports back through the ReadCallback methods. Progress is shown in a reading
 * fragment tagged "a" and failures in an alert tagged "ad", and a successful read finishes the
 * activity after a short delay. Back and close open a quit or abort popup whose listeners, set as
 * fragments attach, turn a confirmed cancel into handleResult. That either sends an abort through
 * the orchestrator's network client and waits briefly before reporting a CANCELLED result, or
 * cancels and reports at once.
 */
package de.valvidex.core.ui.emirates;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.IDnowSDK;
import de.valvidex.core.network.SessionEventListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.AbortPopupFragment;
import de.valvidex.core.ui.main.CancelFeedbackFragment;
import de.valvidex.core.ui.main.IdentAbortedFragment;
import de.valvidex.core.ui.main.NfcPromptFragment;
import de.valvidex.core.ui.main.QuitFragment;
import de.valvidex.core.ui.main.SimpleAlertFragment;
import de.valvidex.core.util.EidToolkit;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

/**
 * ReaderCallback receives tags from reader mode, FragmentOnAttachListener wires the popup
 * listeners, AlertListener handles the error alert's OK, and ReadCallback receives the toolkit's
 * read progress.
 */
public class IDnowEmiratesNfcActivity extends BaseActivity
        implements NfcAdapter.ReaderCallback, FragmentOnAttachListener, SimpleAlertFragment.AlertListener, EidToolkit.ReadCallback {
    /**
     * These three texts are fallbacks, used only when the localized keys in onCreate give no
     * value.
     */
    private final String titleText = "Place your phone against your identity document";
    private final String messageText = "For the identification, we will take photos of your documents and take a selfie. Your data will be securely transferred and not stored on your device.";
    private final String buttonText = "Start reading";
    private NfcAdapter nfcAdapter;
    private LottieAnimationView closeButton;
    private TextView titleView;
    private TextView messageView;
    private IDnowPrimaryButton startButton;
    private LottieAnimationView animationView;
    /**
     * Holds the timer of the latest awaitPendingResult round; each round replaces it, and
     * onDestroy cancels only the one held here.
     */
    private CountDownTimer timer;
    /**
     * Set by awaitPendingResult when its first wait still finds bytes queued in the network
     * client.
     */
    private boolean resultForced;
    /**
     * Public so code outside this class can request a restart; onResume consumes it once, clearing
     * it before calling startReading.
     */
    public boolean shouldRestartReading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super restores any popup, so restored popups get their listener too.
        getSupportFragmentManager().addFragmentOnAttachListener(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idnow_activity_emirates_nfc);

        // For testing
        Context context = IDnowOrchestrator.getContext();
        // The two extra buttons are shown only when the host app's package name equals this value;
        // otherwise they are left as the layout defines them.
        if (context != null && context.getPackageName().equals("de.valvidex.androidaidemo")) {
            findViewById(R.id.updateData).setVisibility(View.VISIBLE);
            // Opens the card-input screen on top of this one without finishing it.
            findViewById(R.id.updateData).setOnClickListener(v -> startActivity(new Intent(this, IDnowEmiratesCardInputActivity.class)));

            findViewById(R.id.mockRead).setVisibility(View.VISIBLE);
            findViewById(R.id.mockRead).setOnClickListener(v -> {
                // Stores a fixed response string in the toolkit's xmlResult, then finishes with
                // the same slide transition that onReadSucceeded uses, without touching the NFC
                // adapter.
                EidToolkit.getInstance().xmlResult = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                        "<ValidationGatewayResponse xmlns=\"http://www.emiratesid.ae/toolkit\"><Message xml:id=\"message\"><Header><Service>ReadPublicDataNfc</Service><Action>VerifyPublicData</Action><RequestID>1k4Pg8TtiLYFf8ZyZZuoK6R4jvEDlgFbfN22CoV8xQhpM1X+avHhnA==</RequestID><Nonce>sFxMJWKIdKlsf1Gq54fQ606VmP6xHME73JgdqUdFTZQ6EcQ/+AesiA==</Nonce><CorrelationID>7553e541-7dc0-4753-abd6-be54fcd302ee</CorrelationID><CardSerialNumber>83 A9 6B 57 E6 3C 21 94</CardSerialNumber><CardNumber>010000019</CardNumber><IDNumber>78419821000019</IDNumber><Timestamp>2022-02-09T10:00:09</Timestamp><ValidityInterval>180</ValidityInterval></Header><Body xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"PublicDataDataType\"><ResponseStatus>Success</ResponseStatus><PublicData><IdNumber>78419821000019</IdNumber><CardNumber>010000019</CardNumber><NonModifiableData><IdType/><IssueDate>04/08/2021</IssueDate><ExpiryDate>03/08/2023</ExpiryDate><TitleArabic/><FullNameArabic>\u0628\u064a\u0644\u064a,\u062f\u0627\u0631\u0645,\u064a\u0628\u0644,\u0644\u0628\u064a\u0627</FullNameArabic><TitleEnglish/><FullNameEnglish>hjdfhj,ghjj,jkfhjk</FullNameEnglish><Gender>M</Gender><NationalityArabic>\u0627\u0644\u0623\u0631\u062f\u0646\u064a\u0629</NationalityArabic><NationalityEnglish>Jordanian</NationalityEnglish><NationalityCode>JOR</NationalityCode><DateOfBirth>07/06/1982</DateOfBirth><PlaceOfBirthArabic/><PlaceOfBirthEnglish/></NonModifiableData><ModifiableData><OccupationCode>11</OccupationCode><OccupationArabic>\u063a\u064a\u0631 \u0645\u0639\u0631\u0641</OccupationArabic><OccupationEnglish>unknown</OccupationEnglish><FamilyId>1234</FamilyId><OccupationTypeArabic/><OccupationTypeEnglish/><OccupationFieldCode/><CompanyNameArabic/><CompanyNameEnglish/><MaritalStatusCode/><HusbandIdNumber/><SponsorTypeCode/><SponsorUnifiedNumber>11111111</SponsorUnifiedNumber><SponsorName/><ResidencyTypeCode/><ResidencyNumber/><ResidencyExpiryDate/><PassportNumber>N12345</PassportNumber><PassportTypeCode/><PassportCountryCode/><PassportCountryArabic/><PassportCountryEnglish/><PassportIssueDate/><PassportExpiryDate/><QualificationLevelCode/><QualificationLevelArabic/><QualificationLevelEnglish/><DegreeDescriptionArabic/><DegreeDescriptionEnglish/><FieldOfStudyCode/><FieldOfStudyArabic/><FieldOfStudyEnglish/><PlaceOfStudyArabic/><PlaceOfStudyEnglish/><DateOfGraduation/><MotherFullNameArabic/><MotherFullNameEnglish/></ModifiableData><HomeAddress><AddressTypeCode/><LocationCode/><EmiratesCode/><EmiratesDescArabic/><EmiratesDescEnglish/><CityCode/><CityDescArabic/><CityDescEnglish/><StreetArabic/><StreetEnglish/><POBOX/><AreaCode/><AreaDescArabic/><AreaDescEnglish/><BuildingNameArabic/><BuildingNameEnglish/><FlatNo/><ResidentPhoneNumber/><MobilePhoneNumber>971500000000</MobilePhoneNumber><Email>user@mail.example</Email></HomeAddress><WorkAddress><AddressTypeCode/><LocationCode/><CompanyNameArabic/><CompanyNameEnglish/><EmiratesCode/><EmiratesDescArabic/><EmiratesDescEnglish/><CityCode/><CityDescArabic/><CityDescEnglish/><POBOX/><StreetArabic/><StreetEnglish/><AreaCode/><AreaDescArabic/><AreaDescEnglish/><BuildingNameArabic/><BuildingNameEnglish/><LandPhoneNumber/><MobilePhoneNumber/><Email/></WorkAddress><CardHolderPhoto>/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAFA3PEY8MlBGQUZaVVBfeMiCeG5uePWvuZHI////////////////////////////////////////////////////2wBDAVVaWnhpeOuCguv/////////////////////////////////////////////////////////////////////////wAARCACaAIIDASIAAhEBAxEB/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/8QAHwEAAwEBAQEBAQEBAQAAAAAAAAECAwQFBgcICQoL/8QAtREAAgECBAQDBAcFBAQAAQJ3AAECAxEEBSExBhJBUQdhcRMiMoEIFEKRobHBCSMzUvAVYnLRChYkNOEl8RcYGRomJygpKjU2Nzg5OkNERUZHSElKU1RVVldYWVpjZGVmZ2hpanN0dXZ3eHl6goOEhYaHiImKkpOUlZaXmJmaoqOkpaanqKmqsrO0tba3uLm6wsPExcbHyMnK0tPU1dbX2Nna4uPk5ebn6Onq8vP09fb3+Pn6/9oADAMBAAIRAxEAPwC3RRTSwFMQ6io95zTiecZ7UDFyKguW+TAHenj71MnAKkn1pAVTRSGlpFE1r98/SrVVbX/WH6VaqWAUUUUAMm/1TfSqBrQl/wBU30rPNNAKei/T+poobov0/qaKYBRRRQBoAgn3pGBJzSKOaUg54piECmnHGetNO6kc80APyPWopx+6NGaGBIwelK4WKuCaXYasCP2p4j4qblWIYPkclumKsh1PQim7KaYgaLgTUlRruTgjIqQHIyKBDZf9U30rPPWtCT/Vt9Kzz1poBW6L9P6mihui/T+tJTAWiiigC8GJNNb7xpeA2RQRnmkAgJFLIQOoye1GKYp3uW7DgUAPRccnrTqTNKKlsoUUtJRQIKUUlFACmmfc5/hp2aKAEflD9Kzz1q90BXtjiqB61SEOb7qfQ/zpKc/+rj/H+dNpiFopKKBl7gUuaSikAkhwh+lRQtwakm/1RqGLrQwROKcKiMgQe9MMzdqmxVy1SZqr5zHvUqPkc07CJqKiZ8CojKwpAWaKrrOe9SLKHGO9OwBI2MVTPWrEnL4qu3WmhMc3+rj/ABptOb/VR/jTaYhaKSigZeopBzQTQIbMMoaigByanYZWmoAGJpMpDCp3E4zTDv54xVsUhXNK4FQb6miXJ5p+wDqacoA6UXGMlGOlQHdjPSrbDNN2A0CKwLYzjNPUZIIFThMU7A9KLgVpATIABVdutXHXMgNU2+8aaBjm/wBUn1P9KbSnmJfYn+lJTJCiiigZeoo3N6H86Tc/+f8A9dAhaZ91qd83tTJMjFJjRIGpC+KjzxxTMnPPNSMn6DcaRZVJ4qPdngk0hQdQaYycygdaTcG5WoNnq1LnaODQInD5p2arBjmpM8UAPXkmqDda0E+7We33qaExf+WY+p/pSCnH/VL9T/SmimIWiiigC9RVfyn9P1pRCx6kCi4WJ6ZNwo+tQkgHCMSfyouMoEUnkDJ+tACg0+PHeolNKGwakoskccUw7qVW6U7cB1pDI1LGnAA9RTgynpSEgUwGMMHim5OaCwJp0SksD2FAiZRhRWc33jWkazX+8aaExf+WY+p/pSCnH/VL9T/SmimIWiiigC9RVfyn9P1pRCx6kCi4WJ6ZNwo+tQkgHCMSfyouMoEUnkDJ+tACg0+PHeolNKGwakoskccUw7qVW6U7cB1pDI1LGnAA9RTgynpSEgUwGMMHim5OaCwJp0SksD2FAiZRhRWc33jWkazX+8aaExf+WY+p/pSCnH/VL9T/SmimIWiiigC9SVUhVHdm4JPc4q8OlZ2cSfjWhBOV2nFBFSbdy+4pmKkoZtpMU+igQ0Cl6ClAoIzwKAIpV+UH2piMQCB3qw653KPTFVRTQpIuxv5iBu/Q06q1scOR2IqxUy3KWwtJIu9CPypaKQyjRVsxITnFFVzCsOpso3Rkd+1OoqE7FCLOFQBgc/Sqp5cketTyVGKtMlxLa8ikkTdyPvfzpVp3aqJKjFlPIxShs9qtOAU5ANQqBnpSC41QWNSgbMsRz2FSqABwBRgelFguQ4wM469ahkgy+5eAetXcD0FJtHoKYFZECjgU6p9q+g/KjavoPyqLFXIaSp9q+g/KlwPQUWC5BRU+B6CinYOY//2Q==</CardHolderPhoto><HolderSignatureImage>TU0AKgAAAAgACwEAAAMAAAABAPgAAAEBAAMAAAABADAAAAEDAAMAAAABAAQAAAEGAAMAAAABAAAAAAERAAQAAAABAAAApAEVAAMAAAABAAEAAAEWAAMAAAABADAAAAEXAAQAAAABAAABRwEaAAUAAAABAAAAlAEbAAUAAAABAAAAnAEoAAMAAAABAAIAAAAAAAAAAAAAASwAAAABAAABLAAAAAEyW1MhRLvpJfnaoGX87LRlIJSzsoMlhrwRiQz6ggQNLBAvggiti1CBEkFPawgRCxfggiWDXoIioekCI/CCI2R6LonX1CCJgZHwgWE1S4QRCCYILCO/P/wginIMFSC0q9ekQyQJQglSVes4oQRoQIK6CCqCI611pHDBAklSVLS+qRHMECQVJJf1pQmEEElQVLr6wRZcEla1wiOl0pMhggkEkl6XUVK0zaCCSSpLW1qVU1CBJUv0ybxkLNIEEkgv0hoig4IvRBBBJa9cpBnhYIEoQSSXxSkuQRIwCBUEEgkl2FmoychggWCBJfjlAzASQMsEEkk/nAwMqykhtCOdQXItxFKy4SRSpRBBhExYiAZlUYnDIECTI5iZmQYeZYZ0M6hRmRqZ0MhkM7S2QzEwEnayyGz452qskGcKgROZw4gi3JbCwQcAEAE=</HolderSignatureImage></PublicData></Body></Message></ValidationGatewayResponse>\n";
                finish();
                overridePendingTransition(R.anim.idnow_readid_slide_in_right, R.anim.idnow_readid_slide_out_left);
            });
        }

        // getDefaultAdapter returns null on a device without NFC; every later use of nfcAdapter
        // checks for null first.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        closeButton = findViewById(R.id.idnow_close_button);
        titleView = findViewById(R.id.instruction_title);
        messageView = findViewById(R.id.instruction_message);
        startButton = findViewById(R.id.button_start_reading);
        animationView = findViewById(R.id.animation_instruction);

        IDnowCommonUtils.applyTypeface(this, titleView, "medium");
        IDnowCommonUtils.applyTypeface(this, messageView, "regular");

        LottieHelper.loadAnimation(closeButton, "animation_close.json", R.raw.idnow_animation_close_button);
        // Tints the close animation's layer named "disabledState" with the theme's GRAY_1 colour.
        LottieHelper.addColorFilter(closeButton, "disabledState", ThemeColors.getColor(ThemeColors.ColorKey.GRAY_1));
        closeButton.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));

        LottieHelper.loadAnimation(animationView, "will be defined later", R.raw.idnow_animate_card_scan_android);
        // Each text uses the localized string when one exists and otherwise falls back to the
        // matching field.
        titleView.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.uae.readingScreen.title", titleText));
        messageView.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.uae.readingScreen.message", messageText));
        startButton.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.uae.readingScreen.startButton", buttonText));

        // The instruction animation loops without end; every later step only pauses or resumes it.
        animationView.setVisibility(View.VISIBLE);
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.playAnimation();

        // Close takes the same path as the system back button, so both show the same popup.
        closeButton.setOnClickListener(v -> onBackPressed());
        startButton.setOnClickListener(v -> startReading());
    }

    @Override
    public void onBackPressed() {
        // Shows at most one popup: QuitFragment in unified mode, otherwise AbortPopupFragment, and
        // returns early while a matching popup, or IdentAbortedFragment, is already visible. An
        // early return leaves the animation as it was; it is paused only after a popup is shown,
        // and the listeners in onAttachFragment resume it when the user stays.
        QuitFragment quitFragment;
        if (IDnowSDK.isUnifiedIdent()) {
            quitFragment = QuitFragment.find(this);
            if (quitFragment != null && quitFragment.isVisible()) return;
            QuitFragment.showWithId(this, R.id.emirates_nfc_root);
        } else {
            IdentAbortedFragment fragment = IdentAbortedFragment.find(this);
            if (fragment != null && fragment.isVisible()) return;

            AbortPopupFragment abortFragment = AbortPopupFragment.findFragment(this);
            if (abortFragment != null && abortFragment.isVisible()) return;
            AbortPopupFragment.showInContainer(this, R.id.emirates_nfc_root);
        }
        animationView.pauseAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When a restart was requested, startReading decides whether the animation stays paused;
        // otherwise the animation paused in onPause simply continues.
        if (shouldRestartReading) {
            shouldRestartReading = false;
            startReading();
        } else {
            animationView.resumeAnimation();
        }
    }

    @Override
    protected void onPause() {
        // Reader mode is tied to a resumed activity, so it is switched off here; after returning,
        // reading starts again only through the start button or shouldRestartReading.
        super.onPause();
        NfcPromptFragment.show(this);
        disableNfcReader();
        animationView.pauseAnimation();
    }

    private void disableNfcReader() {
        // Runs whether or not reader mode was enabled and is skipped only when the device has no
        // adapter.
        if (nfcAdapter != null)
            nfcAdapter.disableReaderMode(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added at the start of onCreate, and cancelling the timer keeps a
        // pending awaitPendingResult round from reaching onFinish.
        getSupportFragmentManager().removeFragmentOnAttachListener(this);
        if (timer != null) timer.cancel();
    }

    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Maps popup outcomes to results: the feedback popup's finish passes its extra on, a
        // confirmed abort or quit passes an empty extra, the alternative-method choice passes a
        // fixed reason string, and any decline resumes the paused animation.
        if (fragment instanceof CancelFeedbackFragment) {
            ((CancelFeedbackFragment) fragment).listener = new CancelFeedbackFragment.CancelFeedbackListener() {
                @Override
                public void onFinish(String extra) {
                    handleResult(extra);
                }

                @Override
                public void onCancel() {
                    if (animationView != null) animationView.resumeAnimation();
                }
            };
        } else if (fragment instanceof AbortPopupFragment) {
            ((AbortPopupFragment) fragment).listener = cancelConfirmed -> {
                // The abort popup is removed before its choice is handled, in both branches.
                AbortPopupFragment.remove(this);
                if (cancelConfirmed) handleResult("");
                else animationView.resumeAnimation();
            };
        } else if (fragment instanceof QuitFragment) {
            ((QuitFragment) fragment).listener = new QuitFragment.QuitListener() {
                @Override
                public void onTryAnotherMethod() {
                    handleResult("USER_CANCELLATION_TRY_ALTERNATIVE_METHOD");
                }

                @Override
                public void onQuitChosen(Boolean isQuit) {
                    QuitFragment.show(IDnowEmiratesNfcActivity.this);
                    if (isQuit) handleResult("");
                    else animationView.resumeAnimation();
                }
            };
        }
    }

    private void startReading() {
        // Three outcomes: with no adapter only the animation resumes; with NFC on, reader mode
        // starts; with NFC off, an NFC prompt opens unless one is already visible, and the
        // animation stays paused.
        if (nfcAdapter != null) {
            animationView.pauseAnimation();
            if (nfcAdapter.isEnabled()) startReaderMode();
            else if (!isPopupVisible()) NfcPromptFragment.showWithCode(this, R.id.emirates_nfc_root);
        } else {
            animationView.resumeAnimation();
        }
    }

    private void startReaderMode() {
        // The reading fragment appears first, and reader mode is enabled only 1000 ms later. The
        // runnable checks nfcAdapter again, and the 100 ms presence-check delay sets how often the
        // platform tests that the tag is still in the field. The four flags cover NFC-A, -B, -F
        // and -V tags.
        addFragmentIfAbsent(new EmiratesReadingFragment(), "a");
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (nfcAdapter != null) {
                Bundle bundle = new Bundle();
                bundle.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 100);
                nfcAdapter.enableReaderMode(this, this, NfcAdapter.FLAG_READER_NFC_A
                        | NfcAdapter.FLAG_READER_NFC_B
                        | NfcAdapter.FLAG_READER_NFC_F
                        | NfcAdapter.FLAG_READER_NFC_V, bundle);
            }
        }, 1000);
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        // A null tag is ignored; otherwise the toolkit reads the tag and reports to the
        // ReadCallback methods below with this activity as the callback.
        if (tag != null) {
            EidToolkit.getInstance().readTag(tag, this);
        }
    }

    @Override
    public final void onReadStarted() {
        // Moves the reading fragment to its second step only while it is shown; getReadingFragment
        // already returns null for a hidden one.
        EmiratesReadingFragment fragment = getReadingFragment();
        if (fragment != null && fragment.isVisible()) {
            fragment.startSecondStep();
        }
    }

    @Override
    public final void onReadSucceeded() {
        EmiratesReadingFragment fragment = getReadingFragment();
        if (fragment != null && fragment.isVisible()) {
            fragment.completeSecondStep();
        }

        // The 700 ms delay keeps the completed step on screen before reader mode is switched off,
        // fragment "a" is removed and the activity finishes.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            cancelReading();
            finish();
            overridePendingTransition(R.anim.idnow_readid_slide_in_right, R.anim.idnow_readid_slide_out_left);
        }, 700);
    }

    @Override
    public final void onReadFailed(String errorMessage) {
        // Reader mode is switched off and the reading fragment removed before the alert appears,
        // so a new attempt starts from the start button; errorMessage becomes the alert body as
        // given.
        cancelReading();
        addFragmentIfAbsent(SimpleAlertFragment.newInstance(
                LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.uae.errorPopup.title", "Oops, something went wrong!"),
                errorMessage,
                LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.uae.errorPopup.OKButton", "Ok")
        ), "ad");
    }

    @Override
    public final void onOkClicked() {
        // Only dismisses the error alert; reading is not restarted here.
        removeFragmentByTag("ad");
    }

    /**
     * Undoes startReaderMode: turns reader mode off, resumes the instruction animation and removes
     * the reading fragment tagged "a".
     */
    public final void cancelReading() {
        disableNfcReader();
        animationView.resumeAnimation();
        removeFragmentByTag("a");
    }

    private boolean isPopupVisible() {
        // Used by startReading so a second NFC prompt is not stacked on a visible one.
        NfcPromptFragment fragment = NfcPromptFragment.find(this);
        return fragment != null && fragment.isVisible();
    }

    /**
     * With a network client, sendAbort gets the extra and the cancellation waits for
     * awaitPendingResult. Without one, the session is cancelled and reported at once.
     */
    public final void handleResult(String extra) {
        SessionEventListener networkClient = IDnowOrchestrator.getInstance().networkClient;
        // extra is empty for a plain abort or quit, a fixed reason string for the
        // alternative-method choice, or whatever the feedback popup passes.
        if (networkClient != null) {
            networkClient.sendAbort(extra);
            awaitPendingResult(extra);
        } else {
            IDnowOrchestrator.getInstance().cancelSession(extra);
            reportCancelled(extra);
        }
    }

    // Checks once more after a short delay before reporting the cancellation
    private void awaitPendingResult(String extra) {
        // The countdown lasts 500 ms with a tick interval longer than that, and onTick does
        // nothing, so only onFinish acts, once per round.
        timer = new CountDownTimer(500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                SessionEventListener networkClient = IDnowOrchestrator.getInstance().networkClient;
                // A report happens when the client has no bytes queued or a retry has already
                // run. Example: bytes still queued first waits 500 ms, sets resultForced, waits
                // another 500 ms, then reports, about 1000 ms in all. resultForced is never
                // cleared, so any later call reports after one wait.
                if ((networkClient != null && networkClient.queuedBytes() == 0) || resultForced) {
                    reportCancelled(extra);
                } else {
                    resultForced = true;
                    awaitPendingResult(extra);
                }
            }
        };
        timer.start();
    }

    public final void reportCancelled(final String extra) {
        // Cancels the session with the extra, then passes a CANCELLED result carrying the same
        // extra to the orchestrator, along with emirates_nfc_root as the container id.
        IDnowOrchestrator.getInstance().cancelSession(extra);
        IDnowResult result = new IDnowResult(IDnowResult.ResultType.CANCELLED, extra);
        IDnowOrchestrator.getInstance().handleResult(this, R.id.emirates_nfc_root, result);
    }

    private EmiratesReadingFragment getReadingFragment() {
        // A fragment that exists but is hidden yields null, so callers treat it like a missing
        // one. The cast relies on tag "a" being used here only for the EmiratesReadingFragment
        // that startReaderMode adds.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("a");
        return fragment != null && fragment.isVisible() ? ((EmiratesReadingFragment) fragment) : null;
    }

    private void addFragmentIfAbsent(Fragment fragment, String tag) {
        Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(tag);
        // Adds the new fragment when no fragment holds the tag or the one holding it is hidden.
        // commitAllowingStateLoss lets the commit run after the activity's state is saved, for
        // example from the delayed callbacks, at the cost of the change not being kept in saved
        // state.
        if (existingFragment == null || !existingFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().add(R.id.emirates_nfc_root, fragment, tag).commitAllowingStateLoss();
        }
    }

    private void removeFragmentByTag(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // Does nothing when no fragment holds the tag, so removing an alert or reading fragment
        // that is already gone is harmless.
        if (fragment != null)
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }
}
