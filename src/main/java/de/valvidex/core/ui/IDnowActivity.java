/*
 * Runs the ident's main screen. It layers the camera preview, the card border and the selfie
 * overlay under the step fragments, and keeps at most one step screen at a time through
 * removeScreens. Camera frames go from onFrame into the DataCenter buffers; a frame that arrives
 * while a still capture is pending goes to onPicture instead. Session results reach handleResponse
 * through uiHandler on the main thread. There the response's data is kept in fields (document
 * options, OCR results, bank key, Emirates card data), its feedback is queued, and the next state
 * goes to handleStateChange. handleStateChange records previousState and currentState, then either
 * shows the state's screen or calls handleStateTransition, which sends the step to the
 * orchestrator.
 */
package de.valvidex.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.camera.view.PreviewView;
import androidx.fragment.app.Fragment;

import de.valvidex.ai.websocket.ClassificationResponse;
import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.FinishResponse;
import de.valvidex.ai.websocket.OcrResponse;
import de.valvidex.ai.websocket.OcrResult;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.banktransfer.BankTransferStartResponse;
import de.valvidex.ai.websocket.core.ConfirmMessage;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.emiratesnfc.StartEmiratesNfcComponentResponse;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse;
import de.valvidex.ai.websocket.otpauth.EnterOtpResponse;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.capture.CameraCapture;
import de.valvidex.core.capture.CaptureSize;
import de.valvidex.core.capture.FrameCapture;
import de.valvidex.core.data.AdditionalInput;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.ImageProcessor;
import de.valvidex.core.data.ServiceType;
import de.valvidex.core.dto.DocumentStartData;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.IndexedFlagStartData;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.dto.StateChangeStartData;
import de.valvidex.core.dto.TextStartData;
import de.valvidex.core.dto.ToggleStartData;
import de.valvidex.core.dto.UserFeedbackRequest;
import de.valvidex.core.dto.UserInputStartData;
import de.valvidex.core.dto.ValidationStartData;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.emirates.IDnowEmiratesNfcActivity;
import de.valvidex.core.ui.main.AbortPopupFragment;
import de.valvidex.core.ui.main.BankTransferStartFragment;
import de.valvidex.core.ui.main.BankTransferWebFragment;
import de.valvidex.core.ui.main.CancelFeedbackFragment;
import de.valvidex.core.ui.main.ConsentFragment;
import de.valvidex.core.ui.main.CountryListFragment2;
import de.valvidex.core.ui.main.DocumentCaptureFragment;
import de.valvidex.core.ui.main.DocumentCaptureFragment2;
import de.valvidex.core.ui.main.EnterOtpFragment;
import de.valvidex.core.ui.main.FaceInstructionFragment;
import de.valvidex.core.ui.main.FinishFragment;
import de.valvidex.core.ui.main.IdSelectionFragment;
import de.valvidex.core.ui.main.IdentAbortedFragment;
import de.valvidex.core.ui.main.InstructionFragment;
import de.valvidex.core.ui.main.IntroFragment;
import de.valvidex.core.ui.main.ManualSelfieFragment;
import de.valvidex.core.ui.main.NfcLandingFragment;
import de.valvidex.core.ui.main.OcrResultFragment;
import de.valvidex.core.ui.main.PhoneConfirmFragment;
import de.valvidex.core.ui.main.QuitFragment;
import de.valvidex.core.ui.main.SignCodeFragment;
import de.valvidex.core.ui.main.UserFeedbackFragment;
import de.valvidex.core.ui.main.UserFeedbackFragment2;
import de.valvidex.core.ui.main.UserFeedbackFragment3;
import de.valvidex.core.ui.main.UserInputFragment;
import de.valvidex.core.ui.presenters.FeedbackPresenter;
import de.valvidex.core.ui.viewinterface.StatusView;
import de.valvidex.core.ui.views.IDnowIDCardBorder;
import de.valvidex.core.ui.views.IDnowSelfieOverlay;
import de.valvidex.core.ui.views.StateDispatcher;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.EidToolkit;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The ident's main screen. It shows the camera preview with the card border and selfie overlays,
 * puts the fragment of each session state on top, turns the user's actions into session steps
 * (IDnowOrchestrator.sendMessage) and the session's results (uiHandler, what=1) into the next
 * screen. stateHandler (what=2) ends the ident when the session aborts.
 */
public class IDnowActivity extends BaseActivity implements FrameCapture.FrameListener, StatusView {

    /**
     * Request code of the Emirates ID card reading screen.
     */
    static final int REQUEST_EMIRATES_NFC = 101;

    /**
     * Results of the session steps: obj is a ResponseEvent.
     */
    public Handler uiHandler;
    /**
     * what=2: the session was aborted.
     */
    public Handler stateHandler;
    /**
     * Set by the screen on top; told when the network comes back or goes.
     */
    public ConnectionListener connectivityListener;
    /**
     * Written only by handleStateChange; delayed tasks and onPicture compare against it to check
     * they still belong to the state that started them.
     */
    public SessionState currentState;
    /**
     * Set while a screen uses the preview for itself (the automatic face screens).
     */
    public final AtomicBoolean cameraPreviewBusy = new AtomicBoolean(false);
    /**
     * While true, isRunning reports false to the capture side. The feedback screens set it;
     * resumeTracking, resumeVideoRecording and pauseTrackingAndContinue clear it.
     */
    public boolean trackingPaused;
    public IDnowIDCardBorder idCardBorder;
    /**
     * updateTrackingOverlay draws only the last element of its list.
     */
    public final TrackingPresenter trackingPresenter = new TrackingPresenter();
    /**
     * Shown while a recorded video uploads.
     */
    public Dialog progressDialog;

    /**
     * Owns the feedback queue and the busy flag that lets one feedback screen show at a time;
     * showFeedback fills the queue and resumeTracking drains it.
     */
    final FeedbackPresenter feedbackPresenter = new FeedbackPresenter(this);
    final StateDispatcher stateDispatcher = new StateDispatcher(this);
    private PreviewView previewView;
    private IDnowSelfieOverlay selfieOverlay;
    private CameraCapture camera;
    private boolean frontCamera;
    /**
     * onFrame hands work to the UI thread through runOnUiThread, so the capture callbacks may run
     * on another thread; the volatile flags let them see the main thread's writes.
     */
    private volatile boolean resumed;
    /**
     * Set from takePicture until the picture arrives; analyzer frames are dropped meanwhile.
     */
    private volatile boolean capturePending;
    /**
     * Set from currentState on every handleStateChange; tracking confirmations and the document
     * capture screens receive it.
     */
    private SessionState previousState;
    private Corners corners;
    private DocumentType documentType;
    /**
     * Starts empty rather than null, so a manual classification screen opened before any
     * classification result gets no options instead of a null map.
     */
    private Map<String, DocumentOption> documentOptions = Collections.emptyMap();
    /**
     * Replaced only by a result that has non-null OCR results; otherwise the last ones stay for
     * OCR_CONFIRMATION.
     */
    private List<OcrResult> ocrResults = new ArrayList<>();
    private String bankTransferKey;
    /**
     * Reset to false for each approval-phrase response and set on the first onSuccess, so the next
     * state is shown at most once even if success is reported more than once.
     */
    private boolean approvalPhrasesDone;

    /**
     * Holds the corners the tracker follows, drawn by updateTrackingOverlay.
     */
    public static final class TrackingPresenter {
        /**
         * Synchronized because the list may be filled and cleared outside the UI thread while
         * updateTrackingOverlay reads it.
         */
        public final List<Corners> trackedItems = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * For a screen that goes: drops its listener from the host, unless a later screen has set its
     * own.
     */
    public static void clearConnectivityListener(Activity host, ConnectionListener listener) {
        // The identity check leaves a newer screen's listener in place when an older screen goes.
        // A host that is not an IDnowActivity is ignored.
        if (host instanceof IDnowActivity && ((IDnowActivity) host).connectivityListener == listener) {
            ((IDnowActivity) host).connectivityListener = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();
        // The IDnowActivity created last owns the orchestrator; onDestroy releases resources only
        // while this instance is still the owner, so an older instance going away does not tear
        // down a newer one's session.
        orchestrator.currentActivity = this;

        // Children stack in the order they are added: preview at the bottom, then the card border,
        // then the selfie overlay. Fragments added to android.R.id.content lie above this root.
        FrameLayout root = new FrameLayout(this);
        previewView = new PreviewView(this);
        idCardBorder = new IDnowIDCardBorder(this);
        idCardBorder.setVisibility(View.INVISIBLE);
        selfieOverlay = new IDnowSelfieOverlay(this);
        selfieOverlay.setVisibility(View.GONE);
        root.addView(previewView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(idCardBorder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(selfieOverlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        ThemeColors.applyStatusBarColor(this);

        progressDialog = new Dialog(this);
        progressDialog.setContentView(new ProgressBar(this));
        // Not cancelable, so the user cannot dismiss the upload progress with back or an outside
        // tap.
        progressDialog.setCancelable(false);

        // Bound to the main looper, so handleResponse runs on the UI thread whatever thread posts.
        // Messages with another what or a non-ResponseEvent obj are dropped.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1 && msg.obj instanceof ResponseEvent) {
                    handleResponse((ResponseEvent) msg.obj);
                }
            }
        };
        stateHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    onAborted();
                }
            }
        };

        // ConnectivityManager delivers these callbacks off the UI thread, hence runOnUiThread.
        // connectivityListener is read when the runnable runs, so the event goes to whichever
        // screen has set it by then.
        setNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                runOnUiThread(() -> {
                    if (connectivityListener != null) {
                        connectivityListener.onConnected();
                    }
                });
            }

            @Override
            public void onLost(Network network) {
                runOnUiThread(() -> {
                    if (connectivityListener != null) {
                        connectivityListener.onDisconnected();
                    }
                });
            }
        });

        // The capture size helper lives on the orchestrator, so it is created once and shared by
        // later IDnowActivity instances.
        if (orchestrator.captureHelper == null) {
            orchestrator.captureHelper = new CaptureSize();
        }
        camera = new CameraCapture(this, this, orchestrator.captureHelper);
        // Screens are shown only on first creation; after a recreation the fragment manager
        // restores the screens that were there, and showing one anew would stack a duplicate.
        if (savedInstanceState == null) {
            // The intro comes first when it is enabled; otherwise the session starts at once.
            if (CustomerConfig.getInstance().isNfcEnabled()) {
                IntroFragment.showDefault(this);
            } else {
                connectWebSocket();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        InsightsTracker.onActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumed is set before the camera starts, so a useCamera call from now on restarts the
        // camera directly. While paused, only the facing is stored, and this start picks it up.
        resumed = true;
        registerNetwork();
        camera.start(this, previewView, frontCamera);
    }

    @Override
    protected void onPause() {
        // Cleared first, so isRunning turns false before the network callback and camera are
        // stopped.
        resumed = false;
        unregisterNetwork();
        camera.stop();
        super.onPause();
    }

    @Override
    protected void onStop() {
        InsightsTracker.onActivityStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pending results and abort messages are dropped, so handleResponse and onAborted never
        // run on a destroyed activity.
        uiHandler.removeCallbacksAndMessages(null);
        stateHandler.removeCallbacksAndMessages(null);
        progressDialog.dismiss();
        IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();
        if (orchestrator.currentActivity == this) {
            orchestrator.releaseResources();
            orchestrator.currentActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Back opens the cancel popup, like the close buttons; it never leaves the ident directly.
     */
    @Override
    public void onBackPressed() {
        // With the cancel feedback on screen, back removes it unless isFlashEnabled is on. Either
        // way back goes no further, so the cancel popup does not open on top of it.
        CancelFeedbackFragment feedback = CancelFeedbackFragment.find(this);
        if (feedback != null && feedback.isVisible()) {
            if (!CustomerConfig.getInstance().isFlashEnabled()) {
                CancelFeedbackFragment.remove(this);
            }
            return;
        }
        IdentAbortedFragment aborted = IdentAbortedFragment.find(this);
        // On the aborted screen back does nothing; the ident has already ended.
        if (aborted != null && aborted.isVisible()) {
            return;
        }
        showCancelDialog();
    }

    /**
     * The popups' choices: an abort (or quit) cancels the ident; staying removes the popup.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        // Runs on every attach, including for fragments the system restores after a recreation, so
        // restored popups get their listeners back. Listeners keep a reference to this activity.
        if (fragment instanceof AbortPopupFragment) {
            ((AbortPopupFragment) fragment).listener = abort -> {
                // The popup goes first, so the aborted screen that cancelIdentification brings is
                // not left under it.
                AbortPopupFragment.remove(this);
                if (abort) {
                    cancelIdentification("");
                }
            };
        } else if (fragment instanceof QuitFragment) {
            ((QuitFragment) fragment).listener = new QuitFragment.QuitListener() {
                @Override
                public void onQuitChosen(Boolean quit) {
                    QuitFragment.show(IDnowActivity.this);
                    if (quit) {
                        cancelIdentification("");
                    }
                }

                @Override
                public void onTryAnotherMethod() {
                    // Cancels with a fixed reason string instead of an empty one, so the result
                    // tells this choice apart from a plain quit.
                    cancelIdentification("USER_CANCELLATION_TRY_ALTERNATIVE_METHOD");
                }
            };
        } else if (fragment instanceof CancelFeedbackFragment) {
            ((CancelFeedbackFragment) fragment).listener = new CancelFeedbackFragment.CancelFeedbackListener() {
                @Override
                public void onFinish(String reason) {
                    cancelIdentification(reason);
                }

                // Empty, so the feedback screen stays until back or its own controls remove it.
                @Override
                public void onCancel() {
                }
            };
        } else if (fragment instanceof UserInputFragment) {
            ((UserInputFragment) fragment).listener = new UserInputFragment.UserInputListener() {
                @Override
                public void onOptionSelected(int position, String title, List<de.valvidex.core.data.DataOption> options) {
                    // The row position is passed along so the answer below can find the row it
                    // fills.
                    CountryListFragment2.show(IDnowActivity.this, position, title, options);
                }

                @Override
                public void onContinue(List<de.valvidex.ai.websocket.additionalDocument.UserInputResult> results) {
                    sendStateEvent(new UserInputStartData(SessionState.SUBMIT_DOCUMENT_DATA_INPUT, results));
                }
            };
        } else if (fragment instanceof CountryListFragment2) {
            // The chosen option fills its dropdown row: the label is shown, the value is sent.
            ((CountryListFragment2) fragment).listener = option -> {
                UserInputFragment input = UserInputFragment.find(this);
                if (input != null && input.addressAdapter != null) {
                    // option.position indexes the adapter's items. notifyItemChanged redraws the
                    // row, and onItemsChanged then passes the whole list on, so the fragment's own
                    // checks see the new value.
                    AdditionalInput row = input.addressAdapter.items.get(option.position);
                    row.value = option.label;
                    row.text = option.value;
                    input.addressAdapter.notifyItemChanged(option.position);
                    input.addressAdapter.listener.onItemsChanged(input.addressAdapter.items);
                }
            };
        }
    }

    // ---------------------------------------------------------------------------------------
    // Session start, results and states

    /**
     * Starts the session (websocket and service thread); the server's first state follows as a
     * result.
     */
    public void connectWebSocket() {
        // The intro is shown before the service starts, so the first state result finds a screen
        // to replace.
        IntroFragment.show(this);
        IDnowOrchestrator.getInstance().startService();
    }

    /**
     * sendStateEvent, sendStartState and sendOtpEvent each pass the data unchanged to
     * IDnowOrchestrator.sendMessage; they differ only in name.
     */
    public static void sendStateEvent(StartStateData data) {
        IDnowOrchestrator.getInstance().sendMessage(data);
    }

    public static void sendStartState(StartStateData data) {
        IDnowOrchestrator.getInstance().sendMessage(data);
    }

    public static void sendOtpEvent(StartStateData data) {
        IDnowOrchestrator.getInstance().sendMessage(data);
    }

    /**
     * A session error (an error frame from the server) ends on the failure screen.
     */
    public void onSessionState(SessionState state) {
        // Posted to the UI thread because the callers may not run on it.
        runOnUiThread(() -> handleStateChange(state));
    }

    /**
     * A step's result: its data goes to the screen that waits for it, then the server's next
     * state is shown. Screens that show a success first (document capture, face steps, OTP, NFC)
     * move on by themselves.
     */
    void handleResponse(ResponseEvent event) {
        WebSocketResponse response = event.response;
        if (response == null) {
            // A result without a response carries nothing; no feedback is queued and the screen
            // stays.
            return;
        }
        SessionState next = response.getNextState();
        // Feedback is queued before the data is handled, so its messages appear even for results
        // that return early below.
        showFeedback(event.state, response);
        Object data = response.getData();
        // The casts assume each response type's getData returns its own Data class. Null options
        // or OCR results keep the previous values.
        if (response instanceof ClassificationResponse && ((ClassificationResponse.Data) data).getDocumentOptions() != null) {
            documentOptions = ((ClassificationResponse.Data) data).getDocumentOptions();
        } else if (response instanceof OcrResponse && ((OcrResponse.Data) data).getOcrResults() != null) {
            ocrResults = ((OcrResponse.Data) data).getOcrResults();
        } else if (response instanceof BankTransferStartResponse) {
            // Overwritten on every bank-transfer start result, even with null, and read later for
            // BANKTRANSFER_END.
            bankTransferKey = ((BankTransferStartResponse.Data) data).getSessionKey();
        } else if (response instanceof StartEmiratesNfcComponentResponse) {
            StartEmiratesNfcComponentResponse.Data card = (StartEmiratesNfcComponentResponse.Data) data;
            IDnowSessionStore store = IDnowSessionStore.getInstance();
            store.setEmiratesCardNumber(card.getCardNumber());
            store.setEmiratesBirthDate(card.getBirthday());
            store.setEmiratesExpiryDate(card.getExpiryDate());
        } else if (response instanceof EnterOtpResponse) {
            // An open OTP screen takes the result and the next state itself. Without one, the
            // result falls through to the generic handling below.
            EnterOtpFragment otp = EnterOtpFragment.get(this);
            if (otp != null) {
                otp.handleOtpResponse((EnterOtpResponse.Data) data, next);
                return;
            }
        } else if (response instanceof EsigningGetApprovalPhrasesResponse) {
            EsigningGetApprovalPhrasesResponse.Data phrases = (EsigningGetApprovalPhrasesResponse.Data) data;
            approvalPhrasesDone = false;
            // The next state is shown only on success. onFailure does nothing, so a failed phrase
            // processing leaves the current screen in place.
            IDnowCommonUtils.processApprovalPhrases(phrases.getApprovalPhrases(), phrases.getDocuments(), new IDnowCommonUtils.SigningCallback() {
                @Override
                public void onSuccess() {
                    if (!approvalPhrasesDone) {
                        approvalPhrasesDone = true;
                        handleStateChange(next);
                    }
                }

                @Override
                public void onFailure() {
                }
            });
            return;
        } else if (response instanceof FinishResponse && ((FinishResponse.Data) data).isFinished()) {
            // A finished result clears every step screen and ignores the next state.
            removeScreens(null);
            FinishFragment.show(this);
            return;
        }
        // Feedback-only results (nothing to go to) leave the screen as it is.
        if (next == null || event.state == SessionState.NONE) {
            return;
        }
        // A null state is mapped to NONE because switching on a null enum throws; a null state
        // passes the NONE check just above.
        switch (event.state != null ? event.state : SessionState.NONE) {
            case FRONT_OCR:
            case BACK_OCR:
            case FRONT_SECURITY_FEATURE:
            case BACK_SECURITY_FEATURE: {
                DocumentCaptureFragment capture = DocumentCaptureFragment.find(this);
                // A visible capture screen whose result leads elsewhere hands next to showRetry
                // and stops here. For example, FRONT_OCR with next FRONT_OCR falls through to
                // handleStateChange(FRONT_OCR), while a different next goes to the screen.
                if (capture != null && capture.isVisible() && next != event.state) {
                    capture.showRetry(next);
                    return;
                }
                break;
            }
            case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE: {
                // The picked file is sent; a further page is captured or picked anew.
                IDnowSessionStore.getInstance().documentData = null;
                DocumentCaptureFragment2 capture = DocumentCaptureFragment2.getFrom(this);
                if (capture != null) {
                    capture.showSuccess();
                }
                break;
            }
            case FACE_LOOKLEFT_IMAGE_VERIFICATION:
            case FACE_LOOKRIGHT_IMAGE_VERIFICATION:
            case FACE_FRONTAL_IMAGE_VERIFICATION:
                // A passed face step shows its success; the overlay goes with the last of them.
                if (next != event.state) {
                    // The text is null when isAutoCapture is on, otherwise the success line. The
                    // third argument is true only when next does not start with FACE_:
                    // FACE_LOOKLEFT to FACE_LOOKRIGHT gives false, and so does a move to
                    // FACE_COMPARISON; PROCESSING_DATA gives true.
                    stateDispatcher.dispatchState(next, CustomerConfig.getInstance().isAutoCapture()
                            ? null : successText(event.state), !next.name().startsWith("FACE_"),
                            CustomerConfig.getInstance().isAutoCapture());
                    return;
                }
                break;
            case START_NFC_COMPONENT:
            case START_EMIRATES_NFC_COMPONENT:
            case NFC_DATA_VERIFICATION:
            case EMIRATES_NFC_DATA_PROCESS: {
                // Leaving the NFC steps shows their success screen, which moves on to next.
                NfcLandingFragment nfc = NfcLandingFragment.find(this);
                // Shows the landing screen as type 2 with next in its arguments, so it moves on to
                // next itself. A next that is still an NFC state falls through to
                // handleStateChange.
                if (nfc != null && !isNfcState(next)) {
                    Bundle args = new Bundle();
                    args.putInt("fragment_type", 2);
                    args.putSerializable("session_state", next);
                    FragmentNavigator.showFragment(this, NfcLandingFragment.class, args);
                    return;
                }
                break;
            }
            default:
                break;
        }
        handleStateChange(next);
    }

    /**
     * The success line of the face steps (the manual selfie screen's own text).
     */
    private static String successText(SessionState state) {
        // The frontal step uses the manual selfie text; the look-left and look-right steps use the
        // liveness text, falling back to "Success!" when that key has no translation.
        return state == SessionState.FACE_FRONTAL_IMAGE_VERIFICATION
                ? LocalizedStrings.getLocalizedString("idnow.platform.selfie.manual.success.message")
                : LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.liveness.v4.success.message", "Success!");
    }

    private static boolean isNfcState(SessionState state) {
        // The states in which the NFC landing screen stays; handleResponse leaves it for any other
        // next, and handleStateTransition shows it as processing for these.
        switch (state) {
            case START_NFC_COMPONENT:
            case NFC_MRZ_SCANNING:
            case DOCUMENT_SUPPORTS_NFC:
            case GENERATE_OAUTH_TOKEN:
            case NFC_DATA_VERIFICATION:
            case START_EMIRATES_NFC_COMPONENT:
            case EMIRATES_NFC_DATA_PROCESS:
                return true;
            default:
                return false;
        }
    }

    /**
     * Shows the screen of a state, or starts the state's step at once when it needs nothing from
     * the user.
     */
    public void handleStateChange(SessionState state) {
        // Null and finishing are ignored before anything is recorded, so currentState keeps its
        // last value.
        if (state == null || isFinishing()) {
            return;
        }
        // Recorded before the switch, so even NONE and START, which show nothing, become
        // currentState.
        previousState = currentState;
        currentState = state;
        // Both config values are read once, so the whole switch sees the same values.
        boolean manualCapture = CustomerConfig.getInstance().isSkipIntro();
        boolean manualSelfie = CustomerConfig.getInstance().isAutoCapture();
        switch (state) {
            case NONE:
            case START:
            case FRONT_SUB_CLASSIFICATION:
            case BACK_SUB_CLASSIFICATION:
                return;
            case PROCESS_FAILED:
                removeScreens(null);
                // Every step screen is cleared and the error result carries the state's name,
                // PROCESS_FAILED.
                IDnowOrchestrator.getInstance().handleResult(this, android.R.id.content,
                        new IDnowResult(IDnowResult.ResultType.ERROR, state.name()));
                return;
            case START_DOCUMENT_COMPONENT:
            case FINISH_DOCUMENT_COMPONENT:
            case FRONT_CLASSIFICATION:
            case BACK_CLASSIFICATION:
            case FRONT_DOCUMENT_IMAGE_CAPTURE:
            case BACK_DOCUMENT_IMAGE_CAPTURE:
            case FACE_LIVENESS:
            case FACE_COMPARISON:
            case START_NFC_COMPONENT:
            case DOCUMENT_SUPPORTS_NFC:
            case ESIGNING_GET_APPROVAL_PHRASES:
            case ESIGNING_SIGNING_SUBMITTED:
            case PROCESSING_DATA:
                // States that need nothing from the user start their step at once through the
                // overridden handleStateTransition.
                handleStateTransition(state);
                return;
            case FRONT_TRACKING_CONFIRMATION:
            case BACK_TRACKING_CONFIRMATION:
                // The confirmation is sent with previousState, the capture state the session came
                // from.
                sendStateEvent(new StateChangeStartData(state, previousState));
                return;
            case SHOW_FRONT_OCR_INSTRUCTION:
            case SHOW_BACK_OCR_INSTRUCTION:
            case SHOW_FRONT_SECURITY_INSTRUCTION:
                // The back camera is chosen before the screen shows; useCamera restarts the
                // preview only if the facing changes.
                useCamera(false);
                // Type 10 is the instruction and type 11 the live capture; showDocumentCapture
                // always opens a fresh screen for type 10.
                showDocumentCapture(10, state);
                return;
            case FRONT_SEGMENTATION:
            case BACK_SEGMENTATION:
                useCamera(false);
                // In manual capture no step is sent here; the picture from captureImage arrives in
                // onPicture, which opens the confirmation.
                if (manualCapture) {
                    removeScreens(DocumentCaptureFragment2.class);
                    showManualCapture(0, state);
                    return;
                }
                // The screen comes before the step, so the step's result finds the capture screen
                // visible.
                showDocumentCapture(11, state);
                handleStateTransition(state);
                return;
            case FRONT_OCR:
            case BACK_OCR:
            case FRONT_SECURITY_FEATURE:
            case BACK_SECURITY_FEATURE:
                useCamera(false);
                showDocumentCapture(11, state);
                handleStateTransition(state);
                return;
            case FRONT_MANUAL_CLASSIFICATION: {
                removeScreens(IdSelectionFragment.class);
                // The instance is built only for its arguments; FragmentNavigator creates its own
                // fragment through the fragment factory. The same holds in showDocumentCapture and
                // showManualCapture.
                IdSelectionFragment fragment = IdSelectionFragment.newInstance(documentOptions, false);
                FragmentNavigator.showFragment(this, IdSelectionFragment.class, fragment.getArguments());
                return;
            }
            case OCR_CONFIRMATION:
                removeScreens(OcrResultFragment.class);
                OcrResultFragment.showWithResults(this, ocrResults);
                return;
            case SHOW_DOCUMENT_INSTRUCTION:
                removeScreens(DocumentCaptureFragment2.class);
                showManualCapture(2, state);
                return;
            case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE:
                useCamera(false);
                // A file already picked is sent at once; otherwise the capture screen opens with
                // type 0.
                if (IDnowSessionStore.getInstance().documentData != null) {
                    handleStateTransition(state);
                } else {
                    removeScreens(DocumentCaptureFragment2.class);
                    showManualCapture(0, state);
                }
                return;
            case DOCUMENT_IMAGE_CONFIRMATION:
                removeScreens(DocumentCaptureFragment2.class);
                showManualCapture(1, state);
                return;
            case SUBMIT_DOCUMENT_DATA_INPUT:
                removeScreens(UserInputFragment.class);
                UserInputFragment.show(this);
                return;
            case SHOW_LIVENESS_INSTRUCTION:
            case SHOW_FACE_COMPARISON_INSTRUCTION:
                useCamera(true);
                removeScreens(ManualSelfieFragment.class);
                ManualSelfieFragment.startWithType(this, 0, state);
                return;
            case FACE_LOOKLEFT_IMAGE_VERIFICATION:
            case FACE_LOOKRIGHT_IMAGE_VERIFICATION:
            case FACE_FRONTAL_IMAGE_VERIFICATION:
                useCamera(true);
                if (manualSelfie) {
                    removeScreens(ManualSelfieFragment.class);
                    ManualSelfieFragment.startWithType(this,
                            state == SessionState.FACE_FRONTAL_IMAGE_VERIFICATION ? 1 : 4, state);
                } else {
                    // Automatic face capture: an existing instruction screen gets the new state
                    // and the read timeout. Otherwise a new one is shown, and cameraPreviewBusy is
                    // set because it uses the preview.
                    selfieOverlay.setVisibility(View.VISIBLE);
                    FaceInstructionFragment face = FaceInstructionFragment.get(this);
                    if (face != null) {
                        face.showInstruction(state, CustomerConfig.getInstance().getReadTimeout());
                    } else {
                        removeScreens(FaceInstructionFragment.class);
                        cameraPreviewBusy.set(true);
                        FaceInstructionFragment.show(this, state);
                    }
                    // The frontal image is taken from the preview after the configured delay.
                    if (state == SessionState.FACE_FRONTAL_IMAGE_VERIFICATION) {
                        // The delay is the configured connect timeout in milliseconds. The state
                        // check drops the send if the state changed in between; for example, with
                        // a 3000 ms delay and a move to FACE_COMPARISON at 2000 ms, nothing is
                        // sent.
                        selfieOverlay.postDelayed(() -> {
                            if (currentState == state) {
                                sendStateEvent(new ValidationStartData(state, false));
                            }
                        }, CustomerConfig.getInstance().getConnectTimeout());
                    }
                }
                return;
            case SHOW_FACETEC_INSTRUCTION:
            case FACETEC_LIVENESS:
                useCamera(true);
                removeScreens(InstructionFragment.class);
                InstructionFragment.show(this, state);
                return;
            case NFC_MRZ_SCANNING:
            case GENERATE_OAUTH_TOKEN:
            case NFC_DATA_VERIFICATION:
            case START_EMIRATES_NFC_COMPONENT:
            case EMIRATES_NFC_DATA_PROCESS:
                removeScreens(NfcLandingFragment.class);
                NfcLandingFragment.start(this, state);
                return;
            case BANKTRANSFER_START:
                removeScreens(BankTransferStartFragment.class);
                BankTransferStartFragment.showWithNullArgs(this);
                return;
            case BANKTRANSFER_END:
                removeScreens(BankTransferWebFragment.class);
                // The key comes from the last BANKTRANSFER_START result and is null if none
                // arrived.
                BankTransferWebFragment.showWithSessionKey(this, bankTransferKey);
                return;
            case ESIGNING_INPUT_MOBILE_NUMBER:
                removeScreens(PhoneConfirmFragment.class);
                PhoneConfirmFragment.show(this);
                return;
            case ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS:
                removeScreens(ConsentFragment.class);
                ConsentFragment.showDefault(this);
                return;
            case ESIGNING_ENTER_OTP:
                removeScreens(SignCodeFragment.class);
                SignCodeFragment.showIn(this);
                return;
            case ENTER_OTP:
                removeScreens(EnterOtpFragment.class);
                EnterOtpFragment.show(this);
                return;
            default:
                // Any state not listed starts its step directly.
                handleStateTransition(state);
        }
    }

    /**
     * Starts the step of a state the user has acted on. The Emirates card data step first reads
     * the card on its own screen; the additional document is captured first unless a file was
     * picked.
     */
    @Override
    public void handleStateTransition(SessionState state) {
        if (state == SessionState.EMIRATES_NFC_DATA_PROCESS) {
            // Nothing is sent yet; onActivityResult sends the card data once the reading screen
            // returns.
            startActivityForResult(new Intent(this, IDnowEmiratesNfcActivity.class), REQUEST_EMIRATES_NFC);
            return;
        }
        // Without a picked file and without a capture screen, the capture screen opens instead of
        // the step; with one already open, the step is sent.
        if (state == SessionState.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE && IDnowSessionStore.getInstance().documentData == null
                && DocumentCaptureFragment2.getFrom(this) == null) {
            showManualCapture(0, state);
            return;
        }
        NfcLandingFragment nfc = NfcLandingFragment.find(this);
        // The NFC screen switches to processing before the step goes out, so it is already showing
        // when the result arrives.
        if (nfc != null && isNfcState(state)) {
            nfc.showProcessing(state);
        }
        // The base class sends a StartStateData with the state and no data.
        super.handleStateTransition(state);
    }

    /**
     * Resumes the flow at the given state after a recording was uploaded.
     */
    public void continueFlow(SessionState state) {
        handleStateTransition(state);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EMIRATES_NFC) {
            // Read from the toolkit regardless of resultCode; a null result sends nothing and
            // leaves the flow where it was.
            String xml = EidToolkit.getInstance().xmlResult;
            if (xml != null) {
                NfcLandingFragment nfc = NfcLandingFragment.find(this);
                if (nfc != null) {
                    nfc.showProcessing(SessionState.EMIRATES_NFC_DATA_PROCESS);
                }
                sendStateEvent(new TextStartData(SessionState.EMIRATES_NFC_DATA_PROCESS, xml));
            }
        }
    }

    /**
     * The country and document type picked on the ID selection screen.
     */
    public void onDocumentSelected(String countryCode, DocumentType type) {
        // Kept for the capture screens that showDocumentCapture and showManualCapture open later.
        documentType = type;
        IdSelectionFragment.show(this);
        sendStateEvent(new DocumentStartData(SessionState.FRONT_MANUAL_CLASSIFICATION, countryCode, type));
    }

    /**
     * The user's answer on the OCR results: true confirms them, false asks for a new capture.
     */
    public void sendCaptureEvent(boolean confirmed) {
        sendStateEvent(new ToggleStartData(SessionState.OCR_CONFIRMATION, confirmed));
    }

    /**
     * The user's answer on a captured document image.
     */
    public void confirmPreview(boolean accept) {
        if (!accept) {
            // A rejected image drops the picked file, so the next additional-document step
            // captures again.
            IDnowSessionStore.getInstance().documentData = null;
        }
        sendStateEvent(new IndexedFlagStartData(SessionState.DOCUMENT_IMAGE_CONFIRMATION, 0, accept));
    }

    public void setCorners(Corners corners) {
        this.corners = corners;
    }

    public void setTorchEnabled(boolean on) {
        camera.setTorch(on);
    }

    /**
     * Takes a still picture for the current state (manual document capture or selfie); it lands
     * in onFrame.
     */
    public void captureImage() {
        // The flag is set before the call, so the next frame that reaches onFrame is handled as
        // the picture and the flag is cleared there.
        capturePending = true;
        camera.takePicture();
    }

    public void showLoaderDelayed() {
        // After one second, the loader appears only if the capture screen is still visible and the
        // state is still a SHOW_ state.
        idCardBorder.postDelayed(() -> {
            DocumentCaptureFragment capture = DocumentCaptureFragment.find(this);
            if (capture != null && capture.isVisible() && currentState != null && currentState.name().startsWith("SHOW_")) {
                capture.setLoadingVisible(true);
            }
        }, 1000);
    }

    public void showSecurityFeatureOverlay() {
        idCardBorder.setColor(ThemeColors.getColor(ThemeColors.ColorKey.SUCCESS_COLOR));
    }

    public void dismissLivenessOverlay() {
        selfieOverlay.setVisibility(View.GONE);
    }

    /**
     * Starts a security-feature video where the session records one; nothing else is needed
     * without a recording.
     */
    public void resumeVideoRecording() {
        // Only the pause flag is cleared here, so isRunning turns true again when the activity is
        // resumed.
        trackingPaused = false;
    }

    /**
     * Draws the tracked corners on the card border, or clears it.
     */
    public void updateTrackingOverlay(boolean tracking) {
        if (tracking && !trackingPresenter.trackedItems.isEmpty()) {
            // Only the newest corners are drawn, with the same border colour on all four edges.
            Corners c = trackingPresenter.trackedItems.get(trackingPresenter.trackedItems.size() - 1);
            int color = ThemeColors.getColor(ThemeColors.ColorKey.IDCARD_BORDER_NORMAL);
            idCardBorder.updateCorners((float) c.getX1(), (float) c.getY1(), (float) c.getX2(), (float) c.getY2(),
                    (float) c.getX3(), (float) c.getY3(), (float) c.getX4(), (float) c.getY4(), color, color, color, color);
            idCardBorder.setVisibility(View.VISIBLE);
        } else {
            idCardBorder.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * "Try again" on a rejected capture: the feedback goes and the current step starts again.
     */
    public void pauseTrackingAndContinue() {
        trackingPaused = true;
        UserFeedbackFragment2.show(this);
        FragmentNavigator.removeFragment(this, UserFeedbackFragment3.class);
        // Old corners are dropped so the overlay does not draw them once the step starts again.
        // The pause flag is set and cleared within this call.
        trackingPresenter.trackedItems.clear();
        trackingPaused = false;
        if (currentState != null) {
            // Re-entering the current state replays its screen and its step.
            handleStateChange(currentState);
        }
    }

    /**
     * The feedback banner is gone: tracking goes on and the next queued feedback is shown.
     */
    public void resumeTracking() {
        UserFeedbackFragment.hide(this);
        trackingPaused = false;
        // The busy flag is released before the queue is checked, so showNext can show the next
        // message.
        feedbackPresenter.feedbackBusy = false;
        if (feedbackPresenter.hasPending()) {
            feedbackPresenter.showNext(false);
        }
    }

    /**
     * Ends the ident as cancelled with the reason, on the aborted screen.
     */
    public void cancelIdentification(String reason) {
        IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();
        // The session is cancelled first, then the cancelled result with the same reason is shown
        // in the content frame.
        orchestrator.cancelSession(reason);
        orchestrator.handleResult(this, android.R.id.content, new IDnowResult(IDnowResult.ResultType.CANCELLED, reason));
    }

    /**
     * The session aborted (server ABORT or an incompatible version).
     */
    void onAborted() {
        // Every step screen goes before the error result with reason ABORT is shown.
        removeScreens(null);
        IDnowOrchestrator.getInstance().handleResult(this, android.R.id.content,
                new IDnowResult(IDnowResult.ResultType.ERROR, "ABORT"));
    }

    // ---------------------------------------------------------------------------------------
    // Feedback (StatusView)

    private void showFeedback(SessionState state, WebSocketResponse response) {
        List<de.valvidex.ai.websocket.core.Message> messages = response.getFeedbackMessages();
        if (messages != null) {
            for (de.valvidex.ai.websocket.core.Message message : messages) {
                // Feedback messages carry their arguments and a 3000 ms duration; confirmations
                // below carry a title and 0. Both are tagged with the state's name, or null.
                feedbackPresenter.messageQueue.add(new UserFeedbackRequest(UserFeedbackRequest.FeedbackType.USER_FEEDBACK,
                        null, message.getKey(), message.getArguments(), null, 0, state != null ? state.name() : null, 3000));
            }
        }
        List<ConfirmMessage> confirms = response.getConfirmMessages();
        if (confirms != null) {
            for (ConfirmMessage confirm : confirms) {
                feedbackPresenter.messageQueue.add(new UserFeedbackRequest(UserFeedbackRequest.FeedbackType.USER_CONFIRMATION,
                        confirm.getTitle(), confirm.getKey(), null, null, 0, state != null ? state.name() : null, 0));
            }
        }
        // Shows at once only when no feedback is on screen; otherwise resumeTracking shows the
        // next one when the current one goes.
        if (feedbackPresenter.hasPending() && !feedbackPresenter.feedbackBusy) {
            feedbackPresenter.showNext(false);
        }
    }

    /**
     * A server feedback message: a rejected capture shows the frame with guidance, any other
     * message a short banner.
     */
    @Override
    public void showMessage(String message, String title, int level) {
        feedbackPresenter.feedbackBusy = true;
        // Keys in cornerFeedbackKeys pause tracking and show the frame with guidance; any other
        // key becomes a 3000 ms banner.
        if (feedbackPresenter.cornerFeedbackKeys.contains(message)) {
            trackingPaused = true;
            UserFeedbackFragment2.showFeedback(this, currentState, message, title);
        } else {
            UserFeedbackFragment.show(this, currentState, message, title, 3000);
        }
    }

    /**
     * A confirmation the user must answer: retry, or cancel with its key as the reason.
     */
    @Override
    public void showResult(UserFeedbackRequest request) {
        feedbackPresenter.feedbackBusy = true;
        trackingPaused = true;
        // The text shown is localized, while the raw key is also passed on so it can serve as the
        // cancel reason.
        String message = LocalizedStrings.getLocalizedString(request.message);
        String title = request.title != null ? LocalizedStrings.getLocalizedString(request.title) : null;
        UserFeedbackFragment3.show(this, currentState, message, title, request.message, true);
    }

    // ---------------------------------------------------------------------------------------
    // Camera

    /**
     * Switches to the front camera for the face steps and back for the document steps.
     */
    private void useCamera(boolean front) {
        // The camera restarts only on a change of facing and only while resumed; while paused,
        // onResume starts the stored facing.
        if (front != frontCamera) {
            frontCamera = front;
            if (resumed) {
                camera.start(this, previewView, frontCamera);
            }
        }
    }

    @Override
    public void onFrame(Frame frame, Frame checkFrame) {
        // The first frame after captureImage becomes the picture and is not stored for analysis.
        if (capturePending) {
            capturePending = false;
            runOnUiThread(() -> onPicture(frame));
            return;
        }
        DataCenter store = IDnowOrchestrator.getInstance().dataStore;
        // Each buffer is filled under its own lock. The listeners are notified only after both
        // hold this frame pair, first IMAGE_SERVICE, then PLANE_SERVICE.
        synchronized (store.primaryLock) {
            store.primaryBuffer.put(frame);
        }
        synchronized (store.secondaryLock) {
            store.secondaryBuffer.put(checkFrame);
        }
        store.notifyListeners(ServiceType.IMAGE_SERVICE);
        store.notifyListeners(ServiceType.PLANE_SERVICE);
    }

    @Override
    public boolean isBusy() {
        // Reports busy while a still picture is pending.
        return capturePending;
    }

    @Override
    public boolean isRunning() {
        return resumed && !trackingPaused;
    }

    @Override
    public void onCaptureError() {
        // The flag is cleared so frames go to analysis again, and the loaders of both manual
        // capture screens are hidden.
        capturePending = false;
        runOnUiThread(() -> {
            DocumentCaptureFragment2 capture = DocumentCaptureFragment2.getFrom(this);
            if (capture != null) {
                capture.setLoading(false);
            }
            ManualSelfieFragment selfie = ManualSelfieFragment.find(this);
            if (selfie != null) {
                selfie.hideLoading();
            }
        });
    }

    /**
     * A still picture: kept in the session store for the state it was taken in, then shown for
     * confirmation (the additional document goes to the server at once).
     */
    void onPicture(Frame frame) {
        IDnowSessionStore store = IDnowSessionStore.getInstance();
        ImageProcessor processor = IDnowOrchestrator.getInstance().localStorage;
        // Compressed at quality 100 before the state is checked, so the work is done even when
        // there is no state.
        byte[] jpeg = processor.compress(processor.decodeYuv(frame.data, frame.width, frame.height), 100);
        // currentState is read once, so the switch sees one value even if the state changes
        // meanwhile.
        SessionState state = currentState;
        if (state == null) {
            return;
        }
        switch (state) {
            case FRONT_SEGMENTATION:
                store.frontFrame = frame;
                store.frontImage = jpeg;
                break;
            case BACK_SEGMENTATION:
                store.backFrame = frame;
                store.backImage = jpeg;
                break;
            case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE:
                store.defaultFrame = frame;
                store.defaultImage = jpeg;
                // The additional document is sent at once, without a confirmation preview.
                sendStateEvent(new StartStateData(state, null));
                return;
            default:
                store.selfieFrame = frame;
                store.faceImage = jpeg;
                // Any other state counts as a selfie and goes to the selfie screen as type 2.
                ManualSelfieFragment.startWithType(this, 2, state);
                return;
        }
        // Only the front and back captures reach here; their size is stored and the confirmation
        // (type 1) opens.
        store.imageWidth = frame.width;
        store.imageHeight = frame.height;
        showManualCapture(1, state);
    }

    // ---------------------------------------------------------------------------------------
    // Screens

    /**
     * The live document capture screen for a state; an existing one moves on to a capture step.
     * An instruction (type 10) comes on a fresh screen, whose continue button the capture steps
     * have not hidden, and so does a security-feature capture, which updateSession leaves bare.
     */
    private void showDocumentCapture(int fragmentType, SessionState state) {
        DocumentCaptureFragment capture = DocumentCaptureFragment.find(this);
        // For example, FRONT_OCR (type 11) over an existing screen updates that screen, while
        // FRONT_SECURITY_FEATURE or any type 10 replaces it.
        boolean fresh = fragmentType == 10 || state == SessionState.FRONT_SECURITY_FEATURE
                || state == SessionState.BACK_SECURITY_FEATURE;
        // A screen whose view is not created yet cannot be updated, so it is replaced as well.
        if (capture != null && capture.getView() != null && !fresh) {
            capture.updateSession(fragmentType, previousState, state, documentType);
            return;
        }
        removeScreens(DocumentCaptureFragment.class);
        DocumentCaptureFragment fragment = DocumentCaptureFragment.newInstance(fragmentType, previousState, state, documentType);
        FragmentNavigator.showFragment(this, DocumentCaptureFragment.class, fragment.getArguments());
    }

    private void showManualCapture(int fragmentType, SessionState state) {
        DocumentCaptureFragment2 fragment = DocumentCaptureFragment2.newInstance(fragmentType, state,
                IDnowSessionStore.getInstance().documentType, documentType);
        FragmentNavigator.showFragment(this, DocumentCaptureFragment2.class, fragment.getArguments());
    }

    /**
     * Removes every step screen except keep (null removes them all); popups stay.
     */
    private void removeScreens(Class<? extends Fragment> keep) {
        // Popups such as AbortPopupFragment, QuitFragment, CancelFeedbackFragment,
        // IdentAbortedFragment and CountryListFragment2 are not listed, so they stay.
        Class<?>[] screens = {IntroFragment.class, IdSelectionFragment.class, DocumentCaptureFragment.class,
                DocumentCaptureFragment2.class, OcrResultFragment.class, UserInputFragment.class,
                FaceInstructionFragment.class, ManualSelfieFragment.class, InstructionFragment.class,
                NfcLandingFragment.class, BankTransferStartFragment.class, BankTransferWebFragment.class,
                PhoneConfirmFragment.class, ConsentFragment.class, SignCodeFragment.class, EnterOtpFragment.class,
                UserFeedbackFragment.class, UserFeedbackFragment2.class, UserFeedbackFragment3.class};
        for (Class<?> screen : screens) {
            if (screen != keep) {
                @SuppressWarnings("unchecked")
                Class<? extends Fragment> fragmentClass = (Class<? extends Fragment>) screen;
                FragmentNavigator.removeFragment(this, fragmentClass);
            }
        }
        // The selfie overlay is hidden unless one of the two face screens is kept, because only
        // those draw over it.
        if (keep != FaceInstructionFragment.class && keep != ManualSelfieFragment.class) {
            selfieOverlay.setVisibility(View.GONE);
        }
    }
}
