/*
 * Routes the identification session's WebSocket traffic to per-command steps. Socket callbacks
 * (onConnected, onMessage) unpack each response, check the server version and record the announced
 * next state, then post numbered messages to a Handler that lives on the thread executing run. On
 * that looper thread, a response is matched to a step through the command map and its result is
 * forwarded to the current activity's UI handler, while a state message picks a step by session
 * state and starts it. run must already be looping for dispatchMessage to have any effect, since
 * messages posted earlier are dropped.
 */
package de.valvidex.core.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.messagepack.MessagePackHelper;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.ImageProcessor;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;
import de.valvidex.core.network.WebSocketManager;
import de.valvidex.core.processing.IDnowTrackerInterface;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.DefaultTimerFactory;
import de.valvidex.core.util.InsightsTracker;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class SessionMessageHandler implements WebSocketManager.SocketCallback, Runnable {

    /**
     * States in which an already handled response id makes the client resend its last request.
     */
    private static final Set<SessionState> guardedStates =
            new HashSet<>
                    (
                            Arrays.asList
                                    (
                                            new SessionState[]
                                                    {
                                                            SessionState.FRONT_MANUAL_CLASSIFICATION,
                                                            SessionState.OCR_CONFIRMATION,
                                                            SessionState.SUBMIT_DOCUMENT_DATA_INPUT,
                                                            SessionState.DOCUMENT_IMAGE_CONFIRMATION,
                                                    }
                                    )
                    )
            ;

    /**
     * Network side shared with every step; it delivers socket callbacks to this object and carries
     * the requests the steps send.
     */
    private SessionEventListener connection;
    /**
     * One step per server command, filled once in the constructor; some steps serve several
     * commands, e.g. LOOKLEFT and LOOKRIGHT image verification go to the same liveness step, and
     * SHOW_INSTRUCTION and SHOW_FACETEC_INSTRUCTION share one step.
     */
    private final Map<Command, ServiceStep> commandHandlers;
    /**
     * Next state announced by the most recently received response, written in onMessage on the
     * socket side and read by resolveResult on the looper thread for the replay guard.
     */
    private SessionState sessionState;

    /**
     * True only until the first onConnected call, which decides between sending START and
     * RECONNECT.
     */
    private boolean firstConnect;
    /**
     * Serialises onMessage so responses are unpacked and queued one at a time, in arrival order.
     */
    private Object lock;
    /**
     * Id of the last response completed by a step, USER_FEEDBACK excluded; it starts at 0, so in a
     * guarded state a response with id 0 already counts as a replay.
     */
    private int lastResponseId = 0;
    /**
     * Step most recently started by dispatchState; set back to null once any response has been
     * completed.
     */
    private ServiceStep pendingHandler = null;

    /**
     * Looper of the thread executing run; null until run has prepared it.
     */
    Looper looper;
    /**
     * Created in run and reset to null after the loop returns; while it is null, dispatchMessage
     * drops every message.
     */
    private Handler handler;

    /**
     * Also registered as the SECURITY_FEATURE step and paused by resetServices.
     */
    public SecurityFeatureService securityService;

    /**
     * Kept as fields besides their map entries so that the constructor and resetServices can reach
     * the segmentation and OCR steps directly.
     */
    private SegmentationService processingState;
    private OcrTracker ocrService;

    private static String logTag = "ah";
    /**
     * Client version read in the constructor; static, so all instances and isVersionCompatible
     * share the latest value.
     */
    private static String currentVersion = "";

    /**
     * Builds every step on the shared connection, registers them by command, hooks this object
     * into the connection's callbacks and resets the segmentation and OCR state.
     */
    public SessionMessageHandler(SessionEventListener connection, DataCenter dataCenter, IDnowTrackerInterface tracker, ImageProcessor imageProcessor) {

        this.connection = connection;
        this.commandHandlers = new HashMap<>();
        this.processingState = new SegmentationService(dataCenter, this.connection, imageProcessor);
        // Classification and manual classification receive the same segmentation step instance
        // that is registered for SEGMENTATION.
        ClassificationService classificationState = new ClassificationService(dataCenter, this.connection, imageProcessor, this.processingState);
        ManualClassificationService manualClassificationService = new ManualClassificationService(this.connection, dataCenter, this.processingState);
        this.securityService = new SecurityFeatureService(dataCenter, this.connection, tracker, imageProcessor, new DefaultTimerFactory());
        this.ocrService = new OcrTracker(dataCenter, this.connection, imageProcessor, tracker);
        FaceComparisonService faceComparisonState = new FaceComparisonService(this.connection);
        FrontalFaceVerificationService frontalFaceVerificationState = new FrontalFaceVerificationService(this.connection, dataCenter, imageProcessor);

        IDnowOrchestrator.getInstance();

        LivenessStateService livenessSeqState = new LivenessStateService(this.connection);

        DocumentImageCaptureService documentImageCaptureState = new DocumentImageCaptureService(this.connection, imageProcessor);
        TrackingConfirmationService trackingConfirmationState = new TrackingConfirmationService(this.connection, tracker);
        SessionStateService sessionStateState = new SessionStateService(this.connection);
        SecurityFeatureInstructionService securityFeatureInstructionState = new SecurityFeatureInstructionService(connection);
        StartService startState = new StartService();
        AdditionalDocumentService additionalDocumentService = new AdditionalDocumentService(this.connection);
        DocumentInstructionService documentInstructionService = new DocumentInstructionService(this.connection);
        StartDocumentComponentService startDocumentComponentService = new StartDocumentComponentService(this.connection);
        DocumentPreviewService documentPreviewService = new DocumentPreviewService(this.connection);
        FinishDocumentComponentService finishDocumentComponentService = new FinishDocumentComponentService(this.connection);
        OcrConfirmationHandler ocrConfirmationService = new OcrConfirmationHandler(this.connection);
        SubmitUserInputService submitUserInputService = new SubmitUserInputService(this.connection);
        LivenessDetectionService livenessState = new LivenessDetectionService(this.connection, dataCenter, imageProcessor);
        SessionStateHandler sessionState = new SessionStateHandler(this.connection);
        UserFeedbackService userFeedbackService = new UserFeedbackService(this.connection);
        FaceTechService faceTechService = new FaceTechService(this.connection);
        StartNfcService startNfcService = new StartNfcService(this.connection);
        StartEmiratesNfcService startEmiratesNfcService = new StartEmiratesNfcService(this.connection);
        EmiratesNfcDataHandler emiratesNfcDataService = new EmiratesNfcDataHandler(this.connection);
        NfcMrzScanningHandler nfcMrzScanningService = new NfcMrzScanningHandler(this.connection);
        DocumentSupportsNfcHandler documentSupportsNfcService = new DocumentSupportsNfcHandler(this.connection);
        GenerateOauthTokenHandler generateOauthTokenService = new GenerateOauthTokenHandler(this.connection);
        NfcDataVerificationService nfcDataVerificationService = new NfcDataVerificationService(this.connection);

        // Bank transfer services
        BankTransferStartHandler bankTransferStartService = new BankTransferStartHandler(this.connection);
        BankTransferEndHandler bankTransferEndService = new BankTransferEndHandler(this.connection);

        // eSigning Services
        MobileNumberInputService mobileNumberInputService =  new MobileNumberInputService(this.connection);
        ApprovalPhrasesService approvalPhrasesService =  new ApprovalPhrasesService(this.connection);
        EsigningConsentHandler esigningConsentHandler = new EsigningConsentHandler(this.connection);
        EsigningEnterOtpHandler esigningEnterOtpHandler = new EsigningEnterOtpHandler(this.connection);
        ConsentScreenService consentSubmitHandler = new ConsentScreenService(this.connection);
        OtpService otpHandler = new OtpService(this.connection);


        // dispatchState and resolveResult both look steps up here; a command missing from this map
        // makes the lookup return null.
        this.commandHandlers.put(Command.START, startState);
        this.commandHandlers.put(Command.START_DOCUMENT_COMPONENT, startDocumentComponentService);
        this.commandHandlers.put(Command.SHOW_DOCUMENT_INSTRUCTION, documentInstructionService);
        this.commandHandlers.put(Command.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE, additionalDocumentService);
        this.commandHandlers.put(Command.DOCUMENT_IMAGE_CONFIRMATION, documentPreviewService);
        this.commandHandlers.put(Command.FINISH_DOCUMENT_COMPONENT,finishDocumentComponentService);
        this.commandHandlers.put(Command.OCR_CONFIRMATION, ocrConfirmationService);
        this.commandHandlers.put(Command.OCR, ocrService);
        this.commandHandlers.put(Command.SUBMIT_DOCUMENT_DATA_INPUT,submitUserInputService);
        this.commandHandlers.put(Command.LIVE_DETECTION, livenessSeqState);
        this.commandHandlers.put(Command.LOOKLEFT_IMAGE_VERIFICATION, livenessState);
        this.commandHandlers.put(Command.LOOKRIGHT_IMAGE_VERIFICATION, livenessState);
        this.commandHandlers.put(Command.COMPARISON, faceComparisonState);
        this.commandHandlers.put(Command.FRONTAL_IMAGE_VERIFICATION, frontalFaceVerificationState);
        this.commandHandlers.put(Command.SECURITY_FEATURE, this.securityService);
        this.commandHandlers.put(Command.SHOW_SECURITY_FEATURE_INSTRUCTION, securityFeatureInstructionState);
        this.commandHandlers.put(Command.SHOW_INSTRUCTION,sessionStateState);
        this.commandHandlers.put(Command.SHOW_FACETEC_INSTRUCTION,sessionStateState);
        this.commandHandlers.put(Command.TRACKING_CONFIRMATION, trackingConfirmationState);
        this.commandHandlers.put(Command.SEGMENTATION, this.processingState);
        this.commandHandlers.put(Command.CLASSIFICATION, classificationState);
        this.commandHandlers.put(Command.MANUAL_CLASSIFICATION, manualClassificationService);
        this.commandHandlers.put(Command.DOCUMENT_IMAGE_CAPTURE, documentImageCaptureState);
        this.commandHandlers.put(Command.FINISH, sessionState);
        this.commandHandlers.put(Command.USER_FEEDBACK, userFeedbackService);
        this.commandHandlers.put(Command.FACETEC_LIVENESS, faceTechService);
        this.commandHandlers.put(Command.START_NFC_COMPONENT, startNfcService);
        this.commandHandlers.put(Command.START_EMIRATES_NFC_COMPONENT, startEmiratesNfcService);
        this.commandHandlers.put(Command.EMIRATES_NFC_DATA_PROCESS, emiratesNfcDataService);
        this.commandHandlers.put(Command.NFC_MRZ_SCANNING, nfcMrzScanningService);
        this.commandHandlers.put(Command.DOCUMENT_SUPPORTS_NFC, documentSupportsNfcService);
        this.commandHandlers.put(Command.GENERATE_OAUTH_TOKEN, generateOauthTokenService);
        this.commandHandlers.put(Command.NFC_DATA_VERIFICATION, nfcDataVerificationService);
        this.commandHandlers.put(Command.BANKTRANSFER_START, bankTransferStartService);
        this.commandHandlers.put(Command.BANKTRANSFER_END, bankTransferEndService);
        this.commandHandlers.put(Command.ESIGNING_INPUT_MOBILE_NUMBER, mobileNumberInputService);
        this.commandHandlers.put(Command.ESIGNING_GET_APPROVAL_PHRASES, approvalPhrasesService);
        this.commandHandlers.put(Command.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS, esigningConsentHandler);
        this.commandHandlers.put(Command.ESIGNING_ENTER_OTP, esigningEnterOtpHandler);
        this.commandHandlers.put(Command.ESIGNING_SIGNING_SUBMITTED, consentSubmitHandler);
        this.commandHandlers.put(Command.ENTER_OTP, otpHandler);

        this.lock = new Object();

        // From this point the connection can call onConnected and onMessage on this object.
        this.connection.addListener(this);
        // Cached for isVersionCompatible, which compares only major numbers.
        currentVersion = Version.getCurrent();

        this.firstConnect = true;

        // Starts with no segmentation pending and an empty frame queue, and clears the OCR
        // tracker's running flag and last send time while holding that tracker's lock.
        SegmentationService segmentationService = this.processingState;
        segmentationService.segmentationPending = false;
        segmentationService.pendingFrames.clear();

        OcrTracker ocrTracker = this.ocrService;
        synchronized (ocrTracker.lock) {
            ocrTracker.running = false;
            ocrTracker.lastSendTime = 0L;
        }
    }

    /**
     * Must run on its own thread: it prepares a looper for the calling thread and then blocks in
     * Looper.loop until that looper is quit. A second call on the same thread fails in
     * Looper.prepare, because a thread can own only one looper.
     */
    @Override
    public void run() {
        Looper.prepare();

        this.looper = Looper.myLooper();
        // Bound to this thread's looper, so handleMessage always runs on the thread executing run,
        // one message at a time.
        this.handler = new Handler(looper) {
            @Override
            public final void handleMessage(Message message) {

                // Codes: 1 carries a WebSocketResponse, 2 a StartStateData for starting a step, 4
                // marks an incompatible server version and 5 a server error; any other code is
                // ignored.
                switch (message.what) {
                    case 1:
                        // Response from server
                        WebSocketResponse webSocketResponse = (WebSocketResponse) message.obj;
                        int id = webSocketResponse.getId();
                        // Null for a missing command, a replay or RECONNECT; such results never
                        // reach the UI.
                        ResponseEvent response = resolveResult(webSocketResponse, id, webSocketResponse.getCommand());
                        if(response != null) {
                            String tag = logTag;
                            String str = "OnResult: " + response;
                            IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();
                            // The result is dropped when no activity is current or the current one
                            // has no UI handler.
                            if (orchestrator.currentActivity != null) {
                                IDnowActivity activity = orchestrator.currentActivity;
                                if (activity.uiHandler != null) {
                                    Message resultMessage = Message.obtain();
                                    resultMessage.what = 1;
                                    resultMessage.obj = response;
                                    activity.uiHandler.sendMessage(resultMessage);
                                }
                            }
                        }
                        break;
                    case 2:
                        // State
                        StartStateData startData = (StartStateData) message.obj;
                        // A state without a matching command makes dispatchState throw here, on
                        // the looper thread.
                        dispatchState(startData);
                        break;
                    case 4:
                        // Incompatible version
                        IDnowOrchestrator.getInstance().abort();
                        break;
                    case 5: {
                        // Error from server
                        IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();
                        if (orchestrator.currentActivity != null) {
                            orchestrator.currentActivity.onSessionState(SessionState.PROCESS_FAILED);
                        }
                        break;
                    }
                }

            }
        };

        // Processes messages until the looper quits; afterwards the handler is cleared so later
        // dispatchMessage calls are ignored.
        Looper.loop();

        this.handler = null;
    }

    @Override
    public void onConnected() {
        // The first connection after construction sends START and the flag is cleared. Later
        // connections only send RECONNECT, and its result is not used.
        if(this.firstConnect) {
            this.connection.sendStart();
            this.firstConnect = false;
        }
        else {
            this.connection.sendReconnect();
        }
    }

    /**
     * Error frames become code 5, version mismatches code 4, ABORT releases resources, and every
     * other response is posted as code 1; nothing is sent back to the server from here.
     */
    @Override
    public void onMessage(byte[] msg) {

        synchronized (this.lock) {

            try {

                // Must come before unpackResponse, because an error frame is not read as a
                // response; its unpacked content is not used.
                if (MessagePackHelper.isError(msg)) {
                    MessagePackHelper.unpackError(msg);
                    Message uiMessage = Message.obtain();
                    uiMessage.what = 5;
                    this.dispatchMessage(uiMessage);
                    return;
                }

                WebSocketResponse response = MessagePackHelper.unpackResponse(msg);

                SessionState nextState = response.getNextState();
                Command command = response.getCommand();

                // Checked before sessionState is written, so a response from an incompatible
                // server leaves the recorded state unchanged.
                if(!isVersionCompatible(response.getVersion())) {
                    Message uiMessage = Message.obtain();
                    uiMessage.what = 4;
                    uiMessage.obj = "Please update new version!";
                    this.dispatchMessage(uiMessage);
                    return;
                }

                // Stored before the ABORT check, so even an ABORT response updates the state the
                // replay guard later checks.
                this.sessionState = nextState;

                // ABORT is consumed here and never reaches the looper or any step.
                if(command.equals(Command.ABORT)) {
                    IDnowOrchestrator.getInstance().releaseResources();
                    return;
                }

                Message uiMessage = Message.obtain();
                uiMessage.what = 1;
                uiMessage.obj = response;
                this.dispatchMessage(uiMessage);

                int messageId = response.getId();

            }
            catch (IOException ex) {
                // A failed unpack is recorded as an event and the message is dropped, leaving
                // sessionState as it was.
                InsightsTracker.recordEventWithMessage("Ident Start Failure", ex.getMessage());

                String error = String.format("ERROR UNPACKIKNG RESPONSE: %s%s%s%s",
                        System.getProperty("line.separator"),
                        ex.getMessage(),
                        System.getProperty("line.separator"),
                        Arrays.toString(ex.getStackTrace()));

            } catch (Exception ex) {
                // Any other exception, e.g. a null command reaching the ABORT check after
                // sessionState was already written, is recorded the same way and the message is
                // dropped.
                InsightsTracker.recordEventWithMessage("Ident Start Failure", ex.getMessage());
            }
        }
    }

    /**
     * The handler is private, so code 2 state messages also have to be posted through this method.
     * Messages posted before run has created the handler, or after its loop has ended, are
     * silently dropped.
     */
    public final void dispatchMessage(Message msg) {
        if (this.handler != null) {
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Compares only the numbers before the first dot. Example: client 3.4 against server 4.0 gives
     * 3 >= 4, false, and the session is aborted; against server 3.9 or 2.1 it passes. If the
     * client version cannot be parsed, parsing stops there with v1 at 0 and v2 at -1, which also
     * passes.
     */
    private static boolean isVersionCompatible(String version){
        int v1 = 0;
        int v2 = -1;

        try{
            v1 = Integer.parseInt(currentVersion.substring(0, currentVersion.indexOf(".")));
            v2 = Integer.parseInt(version.substring(0, version.indexOf(".")));
        }
        catch(NumberFormatException exception){
            // an unparsable server version counts as compatible
        }

        return  v1 >= v2;
    }

    /**
     * Touches only these three steps: segmentation resumes, OCR is reset and security-feature
     * detection is paused.
     */
    public final void resetServices() {
        this.processingState.resume();
        this.ocrService.reset();
        this.securityService.pause();
    }

    /**
     * Runs on the looper thread. The replay check comes before RECONNECT, so in a guarded state a
     * stale RECONNECT resends the last request instead of sending START. Example: after id 7 has completed, another
     * id 7 arriving in OCR_CONFIRMATION resends the last request, while id 8 proceeds. USER_FEEDBACK is never
     * treated as a replay.
     */
    private ResponseEvent resolveResult(WebSocketResponse response, int id, Command command) {
        if (command == null) {
            return null;
        } else if (response.getId() <= this.lastResponseId && guardedStates.contains(this.sessionState) && command != Command.USER_FEEDBACK) {
            this.connection.resendLastRequest();
            return null;
        } else if (command == Command.RECONNECT) {
            this.connection.sendStart();
            return null;
        } else {
            ServiceStep handler = commandHandlers.get(command);
            assert handler != null;

            ResponseEvent result = handler.complete(response);
            // Runs only after complete returns; if complete throws, pendingHandler and
            // lastResponseId keep their old values.
            this.pendingHandler = null;

            if (command != Command.USER_FEEDBACK) {
                command.toString();

                if(sessionState != null)
                    sessionState.toString();

                // Only non-feedback responses advance the id, so a USER_FEEDBACK id never makes a
                // later response look like a replay.
                this.lastResponseId = id;
            }

            return result;
        }
    }

    /**
     * Maps the session state to the command whose step should run and starts that step with the
     * same StartStateData. Example: BACK_OCR maps to OCR, so the OCR tracker's start receives the
     * data. A null state starts nothing.
     */
    private void dispatchState(StartStateData stateData) {
        SessionState state = stateData.state;

        Objects.toString(state);

        if (state != null) {
            Command command;
            switch (state) {
                // NONE has no command of its own and is served by the user feedback step.
                case NONE:
                    command = Command.USER_FEEDBACK;
                    break;
                case START:
                    command = Command.START;
                    break;
                case START_DOCUMENT_COMPONENT:
                    command = Command.START_DOCUMENT_COMPONENT;
                    break;
                case SHOW_DOCUMENT_INSTRUCTION:
                    command = Command.SHOW_DOCUMENT_INSTRUCTION;
                    break;
                case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE:
                    command = Command.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE;
                    break;
                case DOCUMENT_IMAGE_CONFIRMATION:
                    command = Command.DOCUMENT_IMAGE_CONFIRMATION;
                    break;
                case FINISH_DOCUMENT_COMPONENT:
                    command = Command.FINISH_DOCUMENT_COMPONENT;
                    break;
                case OCR_CONFIRMATION:
                    command = Command.OCR_CONFIRMATION;
                    break;
                case FRONT_OCR:
                case BACK_OCR:
                    command = Command.OCR;
                    break;
                case SUBMIT_DOCUMENT_DATA_INPUT:
                    command = Command.SUBMIT_DOCUMENT_DATA_INPUT;
                    break;
                case FACETEC_LIVENESS:
                    command = Command.FACETEC_LIVENESS;
                    break;
                case FRONT_SECURITY_FEATURE:
                case BACK_SECURITY_FEATURE:
                    command = Command.SECURITY_FEATURE;
                    break;
                case FACE_LIVENESS:
                    command = Command.LIVE_DETECTION;
                    break;
                case FACE_LOOKLEFT_IMAGE_VERIFICATION:
                    command = Command.LOOKLEFT_IMAGE_VERIFICATION;
                    break;
                case FACE_LOOKRIGHT_IMAGE_VERIFICATION:
                    command = Command.LOOKRIGHT_IMAGE_VERIFICATION;
                    break;
                case FACE_FRONTAL_IMAGE_VERIFICATION:
                    command = Command.FRONTAL_IMAGE_VERIFICATION;
                    break;
                case FACE_COMPARISON:
                    command = Command.COMPARISON;
                    break;
                // All of these instruction states are served by the one SHOW_INSTRUCTION step.
                case SHOW_LIVENESS_INSTRUCTION:
                case SHOW_FRONT_OCR_INSTRUCTION:
                case SHOW_BACK_OCR_INSTRUCTION:
                case SHOW_FACE_COMPARISON_INSTRUCTION:
                case SHOW_FACETEC_INSTRUCTION:
                    command = Command.SHOW_INSTRUCTION;
                    break;
                case SHOW_FRONT_SECURITY_INSTRUCTION:
                    command = Command.SHOW_SECURITY_FEATURE_INSTRUCTION;
                    break;
                case FRONT_TRACKING_CONFIRMATION:
                case BACK_TRACKING_CONFIRMATION:
                    command = Command.TRACKING_CONFIRMATION;
                    break;
                case FRONT_SEGMENTATION:
                case BACK_SEGMENTATION:
                    command = Command.SEGMENTATION;
                    break;
                case FRONT_CLASSIFICATION:
                case BACK_CLASSIFICATION:
                    command = Command.CLASSIFICATION;
                    break;
                case FRONT_MANUAL_CLASSIFICATION:
                    command = Command.MANUAL_CLASSIFICATION;
                    break;
                case FRONT_DOCUMENT_IMAGE_CAPTURE:
                case BACK_DOCUMENT_IMAGE_CAPTURE:
                    command = Command.DOCUMENT_IMAGE_CAPTURE;
                    break;
                case PROCESSING_DATA:
                    command = Command.FINISH;
                    break;
                case START_NFC_COMPONENT:
                    command = Command.START_NFC_COMPONENT;
                    break;
                case START_EMIRATES_NFC_COMPONENT:
                    command = Command.START_EMIRATES_NFC_COMPONENT;
                    break;
                case EMIRATES_NFC_DATA_PROCESS:
                    command = Command.EMIRATES_NFC_DATA_PROCESS;
                    break;
                case NFC_MRZ_SCANNING:
                    command = Command.NFC_MRZ_SCANNING;
                    break;
                case DOCUMENT_SUPPORTS_NFC:
                    command = Command.DOCUMENT_SUPPORTS_NFC;
                    break;
                case GENERATE_OAUTH_TOKEN:
                    command = Command.GENERATE_OAUTH_TOKEN;
                    break;
                case NFC_DATA_VERIFICATION:
                    command = Command.NFC_DATA_VERIFICATION;
                    break;
                case BANKTRANSFER_START:
                    command = Command.BANKTRANSFER_START;
                    break;
                case BANKTRANSFER_END:
                    command = Command.BANKTRANSFER_END;
                    break;
                case ESIGNING_INPUT_MOBILE_NUMBER:
                    command = Command.ESIGNING_INPUT_MOBILE_NUMBER;
                    break;
                case ESIGNING_GET_APPROVAL_PHRASES:
                    command = Command.ESIGNING_GET_APPROVAL_PHRASES;
                    break;
                case ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS:
                    command = Command.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS;
                    break;
                case ESIGNING_ENTER_OTP:
                    command = Command.ESIGNING_ENTER_OTP;
                    break;
                case ESIGNING_SIGNING_SUBMITTED:
                    command = Command.ESIGNING_SIGNING_SUBMITTED;
                    break;
                case ENTER_OTP:
                    command = Command.ENTER_OTP;
                    break;
                // Any state without a case here aborts the dispatch with this exception, and no
                // step is started.
                default:
                    throw new RuntimeException("Cannot convert the State");
            }

            Objects.toString(command);
            Objects.toString(state);
            // Null if the command has no registered step, in which case start throws.
            this.pendingHandler = this.commandHandlers.get(command);
            this.pendingHandler.start(stateData);
        }
    }
}
