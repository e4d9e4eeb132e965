/*
 * WebSocketManager keeps one shared binary WebSocket connection per session ID and sends all
 * session requests over it. Each send builds a request with RequestFactory, packs it with
 * MessagePackHelper and passes it through sendRequest. sendRequest refuses everything after an
 * ABORT, enforces a size limit on the outgoing queue, records the last request for replay, and
 * arms a lost-connection timer for RECONNECT. The state fields connected, connecting, webSocket,
 * pendingCallback and manualDisconnect are package-visible because WebSocketEventHandler updates
 * them on open, close and failure, and passes incoming frames on to the registered
 * SocketCallbacks. Callers get the instance, add listeners, call openSocket and then send.
 */
package de.valvidex.core.network;

import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;

import de.valvidex.ai.websocket.ClassificationResult;
import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DeviceFeature;
import de.valvidex.ai.websocket.DocumentOrientation;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.Platform;
import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.StartRequest;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.ai.websocket.messagepack.MessagePackHelper;
import de.valvidex.ai.websocket.otpauth.OtpAuthOperation;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.EidToolkit;
import de.valvidex.core.util.ElapsedTimer;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import okio.ByteString;

public class WebSocketManager implements SessionEventListener {

    /**
     * Set by openSocket when it creates a socket, and left true while that socket is open. It is
     * cleared by initialize, closeSocket, queue overflow, onClosed and onFailure. openSocket
     * returns early while it is true, so only one socket is created at a time.
     */
    boolean connecting;
    private static final String logTag = "e";
    /**
     * True only from onOpen until a close, failure or overflow cancel. sendRequest transmits only
     * while it is true.
     */
    boolean connected;
    private String sessionId;
    /**
     * initialize replaces this with a new empty list, so callbacks registered for a previous
     * session ID are dropped.
     */
    List<SocketCallback> listeners;
    private OkHttpClient httpClient;
    /**
     * Set by openSocket and nulled by closeSocket and onClosed. The event handler compares a
     * closing socket with this field to tell the live socket from one already detached.
     */
    WebSocket webSocket;
    private WebSocketEventHandler socketListener;
    private WebSocketRequest lastRequest;
    private SessionState lastState;
    /**
     * Set by setOfflineTask. openSocket runs it instead of connecting when no network is
     * available.
     */
    Runnable pendingCallback;
    /**
     * Static and never reset by initialize, so request numbers keep rising across session changes.
     */
    private static int requestCounter = 0;
    private static WebSocketManager instance = null;
    /**
     * Set by closeSocket and cleared by openSocket and initialize. onFailure reconnects only while
     * it is false, and isClosed reports it.
     */
    boolean manualDisconnect;
    /**
     * Bound to the looper of the thread that constructs the instance, so reconnectTask runs on
     * that thread.
     */
    private final Handler handler = new Handler(Looper.myLooper());
    /**
     * Posted by sendRequest for each RECONNECT and removed by cancelReconnect. The event handler
     * cancels it on every non-empty binary message, so a reply arriving within the delay stops the
     * lost-connection report.
     */
    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            //call orchestrator
          WebSocketManager.this.notifyOrchestrator();
        }
    };

    /**
     * Set when an ABORT request is sent and cleared only when openSocket creates a new socket.
     */
    private AtomicBoolean aborted = new AtomicBoolean(false);

    private WebSocketManager(String sessionId) {
        initialize(sessionId);
    }

    /**
     * Creates the instance on the first call. A later call with the same session ID returns it
     * unchanged. A different ID reinitializes the same object in place, so earlier holders also
     * switch. For example, getInstance("A") and then getInstance("B") return the same object, now
     * holding "B", with its socket closed and listeners cleared. Objects.equals treats two null
     * IDs as equal.
     */
    public static WebSocketManager getInstance(String sessionId) {
        if (instance == null) {
            instance = new WebSocketManager(sessionId);
        } else if (!Objects.equals(sessionId, instance.sessionId)) {
            instance.initialize(sessionId);
        }
        return instance;
    }

    private void initialize(String sessionId) {
        // closeSocket sets manualDisconnect to true. The reset at the end restores it, so failures
        // after the next openSocket reconnect again.
        closeSocket();
        if (this.httpClient != null)
            this.httpClient.dispatcher().executorService().shutdown();
        // The 5-second ping lets OkHttp notice a dead connection even when no frames flow.
        this.httpClient = new OkHttpClient.Builder()
                .pingInterval(5, TimeUnit.SECONDS)
                .build();
        // A new handler is bound to this manager. Sockets opened before it still report to the old
        // one.
        this.socketListener = new WebSocketEventHandler(this);
        ElapsedTimer timer = new ElapsedTimer();
        this.listeners = new ArrayList<>();
        this.sessionId = sessionId;
        timer.reset();
        this.lastRequest = null;
        this.lastState = null;
        this.pendingCallback = null;
        this.manualDisconnect = false;
        this.connected = false;
        this.connecting = false;
    }

    @Override
    public int nextRequestNumber(){
        // Synchronized on the class because the counter is static. The pre-increment makes the
        // first number 1.
        synchronized (WebSocketManager.class) {
            return ++requestCounter;
        }
    }

    /**
     * This function serializes and sends the {@link WebSocketRequest} request object.
     */
    private boolean sendRequest(WebSocketRequest request, SessionState state) {
        // Stays false unless the socket is connected and send accepts the frame. False therefore
        // covers an earlier abort, overflow, a missing connection and any exception.
        boolean result = false;
        // After an ABORT has gone out, every later request is refused until openSocket() opens a new
        // socket.
        if(aborted.get())
            return false;
        // The flag is set before packing, so the ABORT itself is still sent when connected, and
        // every request after it is refused. The flag stays set even if this send fails.
        if(request.getCommand()!=null && request.getCommand().equals(Command.ABORT))
            aborted.set(true);
        Objects.toString(request.getCommand());
        Objects.toString(state == null ? "null" : state);
        try {
            byte[] buffer = MessagePackHelper.packRequest(request);

            // 19 MiB limit for queued plus new data
            if (webSocket.queueSize() + buffer.length >= 19922944L) {
                // When the limit is exceeded, the socket is cancelled, which discards its queued
                // messages. Under FRONT_SECURITY_FEATURE only this frame is dropped and the
                // connection is kept. Example: 19,000,000 queued plus 1,000,000 new bytes is
                // 20,000,000, which is at least 19,922,944, so the request is refused.
                if(state == null || state != SessionState.FRONT_SECURITY_FEATURE){
                    webSocket.cancel();
                    connected = false;
                    connecting = false;
                }
                return false;
            }

            // RECONNECT is never stored as the last request, so resendLastRequest() replays the last real
            // request instead.
            if (!(Command.RECONNECT == request.getCommand())){
                // Recorded before the connected check, so a request made while disconnected can
                // still be replayed by resendLastRequest after reconnecting.
                lastRequest = request;
                lastState = state;
            } else {
                // Removing any pending task first keeps at most one lost-connection timer.
                cancelReconnect();
                CustomerConfig config = CustomerConfig.getInstance();
                // The delay in milliseconds is config.maxFileSizeKb when set, otherwise 30000. The
                // timer is armed even when the socket is not connected, so a RECONNECT sent
                // offline still leads to the lost-connection report unless a message arrives.
                long delay = config.maxFileSizeKb == null ? 30000 : config.maxFileSizeKb;
                handler.postDelayed(reconnectTask, delay);  // Set delay from config
            }

            if(this.connected){
                result = webSocket.send(ByteString.of(buffer));
            }
        } catch (Exception e) {
            // Packing or sending errors are only printed, and the method returns false.
            System.out.println(e.getMessage());
        }
        return result;
    }

    /**
     * Called by openSocket, closeSocket, RECONNECT sends, onClosed and every incoming binary
     * message.
     */
    public void cancelReconnect() {
        handler.removeCallbacks(reconnectTask);
    }

    @Override
    public long queuedBytes() {
        // Returns 0 when no socket exists, for example after closeSocket.
        if(webSocket != null)
            return webSocket.queueSize();
        return 0;
    }

    @Override
    public void addListener(SocketCallback callback) {
        // Duplicates are not checked, so a callback added twice receives each event twice.
        listeners.add(callback);
    }

    @Override
    public void openSocket() {
        // Clearing manualDisconnect here lets onFailure reconnect this socket again.
        cancelReconnect();
        this.manualDisconnect = false;
        if(IDnowCommonUtils.isNetworkConnected(IDnowOrchestrator.getContext())){
            Request request = new Request.Builder().url(ServerEnvironment.resolveBaseUrl(IDnowOrchestrator.config.environment, ServerEnvironment.EndpointType.WEBSOCKET)).build();
            // Checked after the request is built but before the socket is created, so a second
            // call while connecting creates nothing.
            if(this.connecting)
                return;
            // OkHttp connects asynchronously, and every event for this socket goes to
            // socketListener.
            this.webSocket = httpClient.newWebSocket(request, socketListener);
            this.connecting = true;
            // A new socket lifts the refusal that follows an ABORT.
            this.aborted.set(false);
        } else if(this.pendingCallback != null)
            this.pendingCallback.run();
    }

    @Override
    public void closeSocket() {
        // The flags are cleared even when no socket exists. In that case pendingCallback and the
        // reconnect timer are left as they are.
        this.manualDisconnect = true;
        this.connected = false;
        this.connecting = false;
        if (this.webSocket == null)
            return;
        this.webSocket.close(1001, "Manual disconnect");
        // Detaching before onClosed arrives makes the handler treat this close as intentional, so
        // no lost connection is reported.
        this.webSocket = null;
        this.pendingCallback = null;
        cancelReconnect();
    }

    /**
     * Called by reconnectTask and by the event handler after an abnormal close of the live socket.
     */
    void notifyOrchestrator() {
        postAbortToOrchestrator();
    }

    private void postAbortToOrchestrator() {
        // Posting to the main looper runs onConnectionLost on the main thread, whether the caller
        // is the local handler or an OkHttp thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            IDnowOrchestrator.getInstance().onConnectionLost();
        });
    }

    @Override
    public void sendStart() {
        // With a supported capture mode, the start request always advertises security-feature and
        // liveness recording. It adds OTP_AUTH when supportedLanguages holds that enum name, NFC
        // when the device has an adapter, and EMIRATES_NFC when EidToolkit is also available.
        // Otherwise the platform and features are sent as null.
        StartRequest startRequest;
        if (IDnowCommonUtils.isSupportedVersion(IDnowSessionStore.getInstance().captureMode)) {
            List<DeviceFeature> deviceFeatures = new ArrayList<>();
            deviceFeatures.add(DeviceFeature.SECURITY_FEATURE_RECORDING);
            deviceFeatures.add(DeviceFeature.LIVENESS_RECORDING);
            CustomerConfig config = CustomerConfig.getInstance();
            if(config.supportedLanguages != null && config.supportedLanguages.contains(de.valvidex.ai.websocket.DeviceFeature.OTP_AUTH.name())) {
                deviceFeatures.add(de.valvidex.ai.websocket.DeviceFeature.OTP_AUTH);
            }
            if(NfcAdapter.getDefaultAdapter(IDnowOrchestrator.getContext()) != null){
                deviceFeatures.add(de.valvidex.ai.websocket.DeviceFeature.NFC);
                if (EidToolkit.getInstance().isAvailable())
                    deviceFeatures.add(DeviceFeature.EMIRATES_NFC);
            }
            Platform platform;
            // A null context or either listed package name gives ANDROID_IDNOW, and any other
            // package gives ANDROID_SDK.
            if(  IDnowOrchestrator.getContext() == null
                    || IDnowOrchestrator.getContext().getPackageName().equals("io.idnow.autoident")
                    || IDnowOrchestrator.getContext().getPackageName().equals("de.valvidex.androidaidemo")) {
                platform = Platform.ANDROID_IDNOW;
            } else {
                platform = Platform.ANDROID_SDK;
            }

            startRequest = RequestFactory.createStartRequest(nextRequestNumber(), this.sessionId, platform, deviceFeatures);
        } else {
            startRequest = RequestFactory.createStartRequest(nextRequestNumber(), this.sessionId, null, null);
        }
        // START becomes the last state, so resendLastRequest can replay the start.
        sendRequest(startRequest, SessionState.START);
    }

    @Override
    public void sendShowInstruction(SessionState state){
        WebSocketRequest instructionRequest = RequestFactory.createInstructionRequest(nextRequestNumber(), this.sessionId, state);
        sendRequest(instructionRequest, state);
    }

    @Override
    public void sendFrame(SessionState state, byte[] jpgImage, int frameIdx){
        // The request number comes from the caller, not from nextRequestNumber().
        WebSocketRequest request = RequestFactory.createSegmentationRequest(frameIdx, jpgImage, this.sessionId, state, Boolean.FALSE, Boolean.FALSE);
        sendRequest(request, state);
    }

    @Override
    public void sendDocumentFrame(SessionState state, byte[] jpgImage, Corners corners, int frameIdx){
        // As with the other frame senders, the caller's frame index becomes the request number.
        WebSocketRequest request = RequestFactory.createClassificationRequest(frameIdx, jpgImage, this.sessionId, state, corners);
        sendRequest(request, state);
    }

    @Override
    public void sendDocumentImageCapture(SessionState state, byte[] jpgImage, Corners corners, int frameIdx){
        WebSocketRequest request = RequestFactory.createDocumentImageCaptureRequest(frameIdx, this.sessionId, state, jpgImage, corners);
        sendRequest(request, state);
    }

    @Override
    public void sendClassifiedFrame(SessionState state, byte[] jpgImage, Corners corners, List<ClassificationResult> classifications, int frameIdx){
        // The OCR request always passes the language "de".
        WebSocketRequest request = RequestFactory.createOcrRequest(frameIdx, jpgImage, this.sessionId, state, corners, classifications, "de");
        sendRequest(request, state);
    }

    @Override
    public void sendTimedDocumentFrame(de.valvidex.ai.websocket.SessionState state, byte[] jpgImage, de.valvidex.ai.websocket.Corners corners, int frameIdx, long timestamp){
        WebSocketRequest request = RequestFactory.createSecurityFeatureRequest(frameIdx, this.sessionId, state, jpgImage, corners, timestamp);
        sendRequest(request, state);
    }

    @Override
    public void sendFrontalImageVerification(SessionState state, byte[] rgbData, int frameIdx){
        WebSocketRequest request = RequestFactory.createFrontalFaceImageVerificationRequest(frameIdx, this.sessionId, state, rgbData);
        sendRequest(request, state);
    }

    @Override
    public void sendFaceComparison(SessionState state, int frameIdx){
        WebSocketRequest request = RequestFactory.createFaceComparisonRequest(frameIdx, this.sessionId, state);
        sendRequest(request, state);
    }

    @Override
    public void sendLookLeftImageVerification(SessionState state, byte[] rgbData, int frameIdx){
        WebSocketRequest request = RequestFactory.createLookLeftFaceImageVerificationRequest(frameIdx, this.sessionId, state, rgbData);
        sendRequest(request, state);
    }

    @Override
    public void sendLookRightImageVerification(SessionState state, byte[] rgbData, int frameIdx){
        WebSocketRequest request = RequestFactory.createRightFaceImageVerificationRequest(frameIdx, this.sessionId, state, rgbData);
        sendRequest(request, state);
    }

    @Override
    public void sendLivenessDetection(SessionState state, int frameIdx){
        WebSocketRequest request = RequestFactory.createLivenessDetectionRequest(frameIdx, this.sessionId, state);
        sendRequest(request, state);
    }

    @Override
    public void sendFinish(SessionState state, int frameIdx){
        // The finish request carries no state. State here only affects the overflow rule and
        // lastState.
        WebSocketRequest request = RequestFactory.createFinishRequest(frameIdx, this.sessionId);
        sendRequest(request, state);
    }

    @Override
    public void sendTrackingConfirmation(SessionState state, boolean isConfirmed, int requestId){
        WebSocketRequest request = RequestFactory.createTrackingConfirmationRequest(requestId, this.sessionId, state, isConfirmed);
        sendRequest(request, state);
    }

    @Override
    public void sendOcrConfirmation(SessionState state, boolean isValid, int requestId){
        WebSocketRequest request = RequestFactory.createOcrConfirmationRequest(requestId, this.sessionId, state, isValid);
        sendRequest(request, state);
    }

    @Override
    public boolean sendReconnect(){
        // The event is recorded before sending, whether or not the send then succeeds.
        InsightsTracker.recordEvent("RECONNECT*");
        WebSocketRequest reconnectRequest = RequestFactory.createReconnectRequest(nextRequestNumber(), this.sessionId);
        // A null state means an overflowing RECONNECT cancels the socket. RECONNECT never replaces
        // lastRequest.
        return sendRequest(reconnectRequest, null);
    }

    @Override
    public boolean sendAbort(String reason){
        // Once this is attempted, later requests are refused until openSocket opens a new socket,
        // even if this send returns false.
        WebSocketRequest abortRequest = RequestFactory.createAbortRequest(nextRequestNumber(), this.sessionId, reason);
        return sendRequest(abortRequest, null);
    }

    @Override
    public boolean sendManualClassification(SessionState state, int requestId, String countryCode, DocumentType documentType, DocumentOrientation orientation){
        // An empty string is passed for one field of the manual classification.
        WebSocketRequest manualDocClfRequest = RequestFactory.createManualClassificationRequest(requestId, this.sessionId, state, countryCode, documentType, "", orientation);
        return sendRequest(manualDocClfRequest, state);
    }

    @Override
    public void resendLastRequest() {
        // Does nothing until a non-RECONNECT request has been sent. Only initialize clears
        // lastRequest, and a replay after an ABORT is refused.
        if (lastRequest == null)
            return;
        sendRequest(lastRequest, lastState);
    }

    @Override
    public void sendStartDocumentComponent(int frameIdx, SessionState state){
        WebSocketRequest request = RequestFactory.createStartDocumentComponentRequest(frameIdx, this.sessionId, state);
        sendRequest(request, state);
    }

    @Override
    public void sendShowDocumentInstruction(int frameIdx, SessionState state){
        // The factory receives no state. State is used only by sendRequest.
        WebSocketRequest request = RequestFactory.createDocumentInstructionRequest(frameIdx, this.sessionId);
        sendRequest(request, state);
    }

    @Override
    public void sendAdditionalDocumentImageCapture(int count, SessionState state, byte[] image){
        WebSocketRequest request = RequestFactory.createAdditionalDocumentImageCaptureRequest(count, this.sessionId, state, image);
        sendRequest(request, state);
    }

    @Override
    public void sendDocumentImageConfirmation(int count, SessionState state, boolean approve, int optionValue){
        WebSocketRequest request = RequestFactory.createDocumentImageConfirmationRequest(count, this.sessionId, state, approve, optionValue);
        sendRequest(request, state);
    }

    @Override
    public void sendFinishDocumentComponent(int count, SessionState state){
        WebSocketRequest request = RequestFactory.createFinishDocumentComponentRequest(count, this.sessionId, state);
        sendRequest(request, state);
    }

    @Override
    public void submitUserInputs(SessionState state, List<UserInputResult> input, int count){
        WebSocketRequest request = RequestFactory.createSaveDocumentDataRequest(count, this.sessionId, state, input);
        sendRequest(request, state);
    }

    @Override
    public void sendFaceTecLiveness(int frameCount, SessionState state, String sessionId, byte[] verificationScreen, byte[] auditTrail, byte[] faceTecZoomImage, byte[] faceTecIDScanImage, byte[] frontDocumentImage, byte[] frontClassification, byte[] backDocumentImage){
        // Both this manager's session ID and the caller's sessionId argument are passed on.
        WebSocketRequest faceTecRequest = RequestFactory.createFaceTecLivenessRequest(frameCount, this.sessionId, state, sessionId, verificationScreen, auditTrail, faceTecZoomImage, faceTecIDScanImage, frontDocumentImage, frontClassification, backDocumentImage);
        sendRequest(faceTecRequest, state);
    }

    @Override
    public void sendStartNfcComponent(SessionState state, int requestCount){
        WebSocketRequest request = RequestFactory.createStartNfcComponentRequest(requestCount, this.sessionId, state);
        sendRequest(request, state);
    }

    @Override
    public void sendStartEmiratesNfcComponent(SessionState state, int requestCount){
        WebSocketRequest request = RequestFactory.createStartEmiratesNfcComponentRequest(requestCount, this.sessionId, state);
        sendRequest(request, state);
    }

    @Override
    public void sendEmiratesNfcDataProcess(SessionState state, int requestCount, String emiratesNfcData){
        WebSocketRequest request = RequestFactory.createEmiratesNfcDataProcessRequest(requestCount, this.sessionId, state, emiratesNfcData);
        sendRequest(request, state);
    }

    @Override
    public void sendNfcMrzScanning(SessionState state, int requestCounter){
        WebSocketRequest request = RequestFactory.createNfcMrzScanningRequest(requestCounter, this.sessionId, state);
        sendRequest(request, state);
    }

    @Override
    public void sendDocumentSupportsNfc(SessionState state, int requestCounter, boolean choice){
        WebSocketRequest request = RequestFactory.createDocumentSupportsNfcRequest(requestCounter, this.sessionId, state, choice);
        sendRequest(request, state);
    }

    @Override
    public void sendGenerateOauthToken(SessionState state, int requestCounter){
        WebSocketRequest request = RequestFactory.createGenerateOauthTokenRequest(requestCounter, this.sessionId, state);
        sendRequest(request, state);
    }

    @Override
    public void sendNfcDataVerification(SessionState state, int requestCounter, String readIdSessionId){
        WebSocketRequest request = RequestFactory.createNfcDataVerificationRequest(requestCounter, this.sessionId, state, readIdSessionId);
        sendRequest(request, state);
    }

    @Override
    public void sendBankTransferStart(SessionState state, int requestCount){
        WebSocketRequest request = RequestFactory.createBankTransferStartRequest(requestCount, this.sessionId, state);
        sendRequest(request, state);
    }

    @Override
    public void sendBankTransferEnd(SessionState state, int requestCount, boolean success){
        WebSocketRequest request = RequestFactory.createBankTransferEndRequest(requestCount, this.sessionId, state, Boolean.valueOf(success));
        sendRequest(request, state);
    }

    @Override
    public void sendEsigningInputMobileNumber(SessionState state, int counter, String mobileInput, String countryCode){
        WebSocketRequest request = RequestFactory.createEsigningInputMobileNumberRequest(counter, this.sessionId, state, mobileInput, countryCode);
        sendRequest(request, state);
    }

    @Override
    public void sendEsigningGetApprovalPhrases(SessionState state, int counter){
        WebSocketRequest request = RequestFactory.createEsigningGetApprovalPhrasesRequest(counter, this.sessionId, state);
        sendRequest(request, state);
    }

    @Override
    public void sendEsigningConsentAndSendOtpSms(SessionState state, int counter){
        // The consent flag is always sent as true.
        WebSocketRequest request = RequestFactory.createEsigningConsentScreenAndSendOtpSmsRequest(counter, this.sessionId, state, true);
        sendRequest(request, state);
    }

    @Override
    public void sendEsigningEnterOtp(SessionState state, int counter, String otpInput){
        WebSocketRequest request = RequestFactory.createEsigningEnterOtpRequest(counter, this.sessionId, state, otpInput);
        sendRequest(request, state);
    }

    @Override
    public void sendEsigningSigningSubmitted(SessionState state, int counter){
        WebSocketRequest request = RequestFactory.createEsigningSigningSubmittedRequest(counter, this.sessionId, state);
        sendRequest(request, state);
    }

    @Override
    public void sendOtpOperation(SessionState state, int counter, OtpAuthOperation otpAuthOperation, String otpCode){
        WebSocketRequest request = RequestFactory.createEnterOtpRequest(counter, this.sessionId, state, otpAuthOperation, otpCode);
        sendRequest(request, state);
    }

    @Override
    public void setOfflineTask(Runnable runnable) {
        // Replaces any earlier task. closeSocket with an open socket, onClosed and initialize
        // clear it.
        this.pendingCallback = runnable;
    }

    @Override
    public boolean isConnected() {
        // Reflects onOpen and is cleared on close, failure, overflow cancel or closeSocket.
        return this.connected;
    }

    @Override
    public boolean isClosed() {
        // True from closeSocket until the next openSocket or initialize.
        return this.manualDisconnect;
    }

    /**
     * onMessage receives the packed bytes of each non-empty binary frame. onConnected fires on
     * every open, including reconnects after failure.
     */
    public interface SocketCallback {
        void onMessage(byte[] data);
        void onConnected();
    }
}
