/*
 * Declares what the session steps can do with the server connection: open, close, reconnect and
 * abort the socket, ask about its state, count requests and queued bytes, and send one protocol
 * command per send method. Most send methods take the SessionState the request belongs to and a
 * number named frameIdx, requestId, count, counter or requestCount. The argument order differs,
 * though: sendStartDocumentComponent, sendShowDocumentInstruction,
 * sendAdditionalDocumentImageCapture, sendDocumentImageConfirmation, sendFinishDocumentComponent
 * and sendFaceTecLiveness put the number before the state, so check each call site against its own
 * signature. Image payloads travel as byte arrays, named jpgImage for the document frame commands
 * and rgbData for the face image verifications. Among the send methods only sendReconnect,
 * sendAbort and sendManualClassification return a boolean; the others return nothing.
 */
package de.valvidex.core.network;

import de.valvidex.ai.websocket.ClassificationResult;
import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DocumentOrientation;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.ai.websocket.otpauth.OtpAuthOperation;

import java.util.List;

/**
 * The session's connection as the steps see it (implemented by WebSocketManager). Each send
 * method builds one command's request; the comment names it.
 */
public interface SessionEventListener {
    /** Next request number. */
    int nextRequestNumber();

    /** Bytes still queued on the socket. */
    long queuedBytes();

    /**
     * Registers a callback of the manager's own WebSocketManager.SocketCallback type, so a step
     * that sends through a void method has a place to receive what comes back.
     */
    void addListener(WebSocketManager.SocketCallback callback);

    /** Opens the socket (or runs the task given to setOfflineTask when offline). */
    void openSocket();

    /** Closes the socket on purpose. */
    void closeSocket();

    /** START. */
    void sendStart();

    /** Replays the last request. */
    void resendLastRequest();

    /**
     * isConnected and isClosed are two separate queries, and nothing in this contract makes one
     * the negation of the other, so a caller that needs both facts should ask both.
     */
    boolean isConnected();

    boolean isClosed();

    /** RECONNECT. */
    boolean sendReconnect();

    /** ABORT with the reason. */
    boolean sendAbort(String reason);

    /**
     * Stores the task that openSocket runs instead of opening the socket while offline; it only
     * takes effect if it is set before openSocket is called.
     */
    void setOfflineTask(Runnable runnable);

    /** SHOW_INSTRUCTION. */
    void sendShowInstruction(SessionState state);

    /** SEGMENTATION. */
    void sendFrame(SessionState state, byte[] jpgImage, int frameIdx);

    /** CLASSIFICATION. */
    void sendDocumentFrame(SessionState state, byte[] jpgImage, Corners corners, int frameIdx);

    /** DOCUMENT_IMAGE_CAPTURE. */
    void sendDocumentImageCapture(SessionState state, byte[] jpgImage, Corners corners, int frameIdx);

    /** OCR. */
    void sendClassifiedFrame(SessionState state, byte[] jpgImage, Corners corners, List<ClassificationResult> classifications, int frameIdx);

    /** SECURITY_FEATURE. */
    void sendTimedDocumentFrame(SessionState state, byte[] jpgImage, Corners corners, int frameIdx, long timestamp);

    /** FRONTAL_IMAGE_VERIFICATION. */
    void sendFrontalImageVerification(SessionState state, byte[] rgbData, int frameIdx);

    /** COMPARISON. */
    void sendFaceComparison(SessionState state, int frameIdx);

    /** LOOKLEFT_IMAGE_VERIFICATION. */
    void sendLookLeftImageVerification(SessionState state, byte[] rgbData, int frameIdx);

    /** LOOKRIGHT_IMAGE_VERIFICATION. */
    void sendLookRightImageVerification(SessionState state, byte[] rgbData, int frameIdx);

    /** LIVE_DETECTION. */
    void sendLivenessDetection(SessionState state, int frameIdx);

    /** FINISH. */
    void sendFinish(SessionState state, int frameIdx);

    /** TRACKING_CONFIRMATION. */
    void sendTrackingConfirmation(SessionState state, boolean isConfirmed, int requestId);

    /** OCR_CONFIRMATION. */
    void sendOcrConfirmation(SessionState state, boolean isValid, int requestId);

    /** MANUAL_CLASSIFICATION. */
    boolean sendManualClassification(SessionState state, int requestId, String countryCode, DocumentType documentType, DocumentOrientation orientation);

    /** START_DOCUMENT_COMPONENT. */
    void sendStartDocumentComponent(int frameIdx, SessionState state);

    /** SHOW_DOCUMENT_INSTRUCTION. */
    void sendShowDocumentInstruction(int frameIdx, SessionState state);

    /** ADDITIONAL_DOCUMENT_IMAGE_CAPTURE. */
    void sendAdditionalDocumentImageCapture(int count, SessionState state, byte[] image);

    /** DOCUMENT_IMAGE_CONFIRMATION. */
    void sendDocumentImageConfirmation(int count, SessionState state, boolean approve, int optionValue);

    /** FINISH_DOCUMENT_COMPONENT. */
    void sendFinishDocumentComponent(int count, SessionState state);

    /** SUBMIT_DOCUMENT_DATA_INPUT. */
    void submitUserInputs(SessionState state, List<UserInputResult> input, int count);

    /** FACETEC_LIVENESS. */
    void sendFaceTecLiveness(int frameCount, SessionState state, String sessionId, byte[] verificationScreen, byte[] auditTrail, byte[] faceTecZoomImage, byte[] faceTecIDScanImage, byte[] frontDocumentImage, byte[] frontClassification, byte[] backDocumentImage);

    /** START_NFC_COMPONENT. */
    void sendStartNfcComponent(SessionState state, int requestCount);

    /** START_EMIRATES_NFC_COMPONENT. */
    void sendStartEmiratesNfcComponent(SessionState state, int requestCount);

    /** EMIRATES_NFC_DATA_PROCESS. */
    void sendEmiratesNfcDataProcess(SessionState state, int requestCount, String emiratesNfcData);

    /** NFC_MRZ_SCANNING. */
    void sendNfcMrzScanning(SessionState state, int requestCounter);

    /** DOCUMENT_SUPPORTS_NFC. */
    void sendDocumentSupportsNfc(SessionState state, int requestCounter, boolean choice);

    /** GENERATE_OAUTH_TOKEN. */
    void sendGenerateOauthToken(SessionState state, int requestCounter);

    /** NFC_DATA_VERIFICATION. */
    void sendNfcDataVerification(SessionState state, int requestCounter, String readIdSessionId);

    /** BANKTRANSFER_START. */
    void sendBankTransferStart(SessionState state, int requestCount);

    /** BANKTRANSFER_END. */
    void sendBankTransferEnd(SessionState state, int requestCount, boolean success);

    /** ESIGNING_INPUT_MOBILE_NUMBER. */
    void sendEsigningInputMobileNumber(SessionState state, int counter, String mobileInput, String countryCode);

    /** ESIGNING_GET_APPROVAL_PHRASES. */
    void sendEsigningGetApprovalPhrases(SessionState state, int counter);

    /** ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS. */
    void sendEsigningConsentAndSendOtpSms(SessionState state, int counter);

    /** ESIGNING_ENTER_OTP. */
    void sendEsigningEnterOtp(SessionState state, int counter, String otpInput);

    /** ESIGNING_SIGNING_SUBMITTED. */
    void sendEsigningSigningSubmitted(SessionState state, int counter);

    /** ENTER_OTP. */
    void sendOtpOperation(SessionState state, int counter, OtpAuthOperation otpAuthOperation, String otpCode);
}
