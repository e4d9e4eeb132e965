/*
 * Turns plain arguments into request objects. Each method wraps the payload arguments in the
 * request class's nested Data, where it has one, and hands id, token and state to that class's
 * constructor. ShowInstructionRequest is the one constructor here that receives the command as an
 * argument. The class has no fields, so its methods share no state. The caller supplies the id and
 * the state each request should carry. Only createStartRequest returns its concrete type; the rest
 * return the raw WebSocketRequest.
 */
package de.valvidex.ai.websocket;

import de.valvidex.ai.websocket.additionalDocument.AddDocumentImageCaptureRequest;
import de.valvidex.ai.websocket.additionalDocument.DocumentImageConfirmationRequest;
import de.valvidex.ai.websocket.additionalDocument.FinishDocumentComponentRequest;
import de.valvidex.ai.websocket.additionalDocument.SaveDocumentDataRequest;
import de.valvidex.ai.websocket.additionalDocument.StartDocumentComponentRequest;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.ai.websocket.banktransfer.BankTransferEndRequest;
import de.valvidex.ai.websocket.banktransfer.BankTransferStartRequest;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.ai.websocket.emiratesnfc.EmiratesNfcDataProcessRequest;
import de.valvidex.ai.websocket.emiratesnfc.StartEmiratesNfcComponentRequest;
import de.valvidex.ai.websocket.esigning.EsigningConsentScreenAndSendOtpSmsRequest;
import de.valvidex.ai.websocket.esigning.EsigningEnterOtpRequest;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesRequest;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberRequest;
import de.valvidex.ai.websocket.esigning.EsigningSigningSubmittedRequest;
import de.valvidex.ai.websocket.nfc.DocumentSupportsNfcRequest;
import de.valvidex.ai.websocket.nfc.GenerateOauthTokenRequest;
import de.valvidex.ai.websocket.nfc.NfcDataVerificationRequest;
import de.valvidex.ai.websocket.nfc.NfcMrzScanningRequest;
import de.valvidex.ai.websocket.nfc.StartNfcComponentRequest;
import de.valvidex.ai.websocket.otpauth.EnterOtpRequest;
import de.valvidex.ai.websocket.otpauth.OtpAuthOperation;

import java.util.List;

/**
 * Static factories for every client-to-server request, the counterpart of ResponseFactory. The
 * token argument is the session id; each factory fixes the command through the request class.
 */
public class RequestFactory {

    /**
     * Platform and the feature list go into StartRequest.Data as given. No state is passed to the
     * StartRequest constructor.
     */
    public static StartRequest createStartRequest(int id, String token, Platform platform, List<DeviceFeature> supportedFeatures) {
        return new StartRequest(id, token, new StartRequest.Data(platform, supportedFeatures));
    }

    public static WebSocketRequest createReconnectRequest(int id, String token) {
        // The reconnect request goes out with a null state and no payload, so only id and token
        // identify it.
        return new ReconnectRequest(id, token, null);
    }

    public static WebSocketRequest createAbortRequest(int id, String token, String reason) {
        // The reason string becomes the only field of AbortRequest.Data and is passed on as given,
        // null included.
        return new AbortRequest(id, token, new AbortRequest.Data(reason));
    }

    /**
     * The finish request carries no state.
     */
    public static WebSocketRequest createFinishRequest(int id, String token) {
        return new FinishRequest(id, token, null);
    }

    public static WebSocketRequest createInstructionRequest(int id, String token, SessionState state) {
        // Unlike the other constructors used here, ShowInstructionRequest takes the command as an
        // argument. This method uses SHOW_INSTRUCTION with the caller's state, while
        // createDocumentInstructionRequest uses SHOW_DOCUMENT_INSTRUCTION.
        return new ShowInstructionRequest(id, Command.SHOW_INSTRUCTION, token, state);
    }

    public static WebSocketRequest createSegmentationRequest(int id, byte[] image, String token, SessionState state, Boolean scaleBack, Boolean guessOrientation) {
        // The parameter order differs from the payload's. The image is the second parameter here
        // but the last argument of SegmentationRequest.Data(scaleBack, guessOrientation, image).
        // Both flags are boxed Booleans, so callers may pass null.
        return new SegmentationRequest(id, token, state, new SegmentationRequest.Data(scaleBack, guessOrientation, image));
    }

    /**
     * The client has no value for "top" and leaves it 0.
     */
    public static WebSocketRequest createClassificationRequest(int id, byte[] image, String token, SessionState state, Corners corners) {
        // The payload order is corners, then the fixed 0, then the image bytes.
        return new ClassificationRequest(id, token, state, new ClassificationRequest.Data(corners, 0, image));
    }

    /**
     * documentCountryCode is the country picked with the document; the expiry date goes as given.
     */
    public static WebSocketRequest createManualClassificationRequest(int id, String token, SessionState state, String documentCountryCode, DocumentType documentType, String documentExpireDate, DocumentOrientation orientation) {
        // All four values go into ManualClassificationRequest.Data in parameter order: country
        // code, document type, expiry date string, orientation.
        return new ManualClassificationRequest(id, token, state, new ManualClassificationRequest.Data(documentCountryCode, documentType, documentExpireDate, orientation));
    }

    public static WebSocketRequest createTrackingConfirmationRequest(int id, String token, SessionState state, boolean confirmed) {
        // The boolean becomes the only field of the tracking confirmation payload.
        return new TrackingConfirmationRequest(id, token, state, new TrackingConfirmationRequest.Data(confirmed));
    }

    public static WebSocketRequest createDocumentImageCaptureRequest(int id, String token, SessionState state, byte[] image, Corners corners) {
        // The image and corners go into DocumentImageCaptureRequest.Data, whose toString prints
        // only the corners.
        return new DocumentImageCaptureRequest(id, token, state, new DocumentImageCaptureRequest.Data(image, corners));
    }

    public static WebSocketRequest createOcrRequest(int id, byte[] image, String token, SessionState state, Corners corners, List<ClassificationResult> classifications, String language) {
        // Like SecurityFeatureRequest, OcrRequest takes the payload second, before token and
        // state. The classifications list and the language string go into the payload as given.
        return new OcrRequest(id, new OcrRequest.Data(image, corners, classifications, language), token, state);
    }

    public static WebSocketRequest createOcrConfirmationRequest(int id, String token, SessionState state, boolean confirmed) {
        return new OcrConfirmationRequest(id, token, state, new OcrConfirmationRequest.Data(confirmed));
    }

    public static WebSocketRequest createSecurityFeatureRequest(int id, String token, SessionState state, byte[] image, Corners corners, long timestamp) {
        // The timestamp is passed as a long without conversion. This constructor also takes the
        // payload before token and state.
        return new SecurityFeatureRequest(id, new SecurityFeatureRequest.Data(image, corners, timestamp), token, state);
    }

    public static WebSocketRequest createLivenessDetectionRequest(int id, String token, SessionState state) {
        // This request has no payload: id, token and state are all it carries.
        return new LivenessDetectionRequest(id, token, state);
    }

    public static WebSocketRequest createLookLeftFaceImageVerificationRequest(int id, String token, SessionState state, byte[] image) {
        // Only the image goes into the look-left payload; there are no corners or timestamp.
        return new LookLeftFaceImageVerificationRequest(id, token, state, new LookLeftFaceImageVerificationRequest.Data(image));
    }

    public static WebSocketRequest createRightFaceImageVerificationRequest(int id, String token, SessionState state, byte[] image) {
        // Despite the shorter method name, this builds the look-right request and its own payload
        // class.
        return new LookRightFaceImageVerificationRequest(id, token, state, new LookRightFaceImageVerificationRequest.Data(image));
    }

    public static WebSocketRequest createFrontalFaceImageVerificationRequest(int id, String token, SessionState state, byte[] image) {
        // Only the image goes into the frontal payload, in the same shape as the look-left and
        // look-right factories.
        return new FrontalFaceImageVerificationRequest(id, token, state, new FrontalFaceImageVerificationRequest.Data(image));
    }

    public static WebSocketRequest createFaceComparisonRequest(int id, String token, SessionState state) {
        // The comparison request has no payload, so no images are sent with it.
        return new FaceComparisonRequest(id, token, state);
    }

    /**
     * sessionId is the FaceTec session; the seven images fill image1..image6 and the low-quality
     * audit trail image, in this order.
     */
    public static WebSocketRequest createFaceTecLivenessRequest(int id, String token, SessionState state, String sessionId,
                                                                byte[] image1, byte[] image2, byte[] image3, byte[] image4,
                                                                byte[] image5, byte[] image6, byte[] lowQualityAuditTrailImage) {
        // FaceTecLivenessRequest takes the token before the payload and the state last. That order
        // differs from both the OCR request and the face image requests.
        return new FaceTecLivenessRequest(id, token,
                new FaceTecLivenessRequest.Data(sessionId, image1, image2, image3, image4, image5, image6, lowQualityAuditTrailImage),
                state);
    }

    public static WebSocketRequest createStartDocumentComponentRequest(int id, String token, SessionState state) {
        // Only id, token and state are sent; the component start request has no payload.
        return new StartDocumentComponentRequest(id, token, state);
    }

    /**
     * The document instruction has a state of its own, so none is passed in.
     */
    public static WebSocketRequest createDocumentInstructionRequest(int id, String token) {
        // The command and the state share one constant name, SHOW_DOCUMENT_INSTRUCTION, taken from
        // Command and from SessionState respectively.
        return new ShowInstructionRequest(id, Command.SHOW_DOCUMENT_INSTRUCTION, token, SessionState.SHOW_DOCUMENT_INSTRUCTION);
    }

    public static WebSocketRequest createAdditionalDocumentImageCaptureRequest(int id, String token, SessionState state, byte[] image) {
        // Only the image goes into the additional document payload. No corners are sent, unlike in
        // createDocumentImageCaptureRequest.
        return new AddDocumentImageCaptureRequest(id, token, state, new AddDocumentImageCaptureRequest.Data(image));
    }

    public static WebSocketRequest createDocumentImageConfirmationRequest(int id, String token, SessionState state, boolean approved, int optionValue) {
        // approved and optionValue go into the payload in that order, with optionValue as a plain
        // int.
        return new DocumentImageConfirmationRequest(id, token, state, new DocumentImageConfirmationRequest.Data(approved, optionValue));
    }

    public static WebSocketRequest createSaveDocumentDataRequest(int id, String token, SessionState state, List<UserInputResult> inputs) {
        // The list of user inputs becomes the payload of the save request as given.
        return new SaveDocumentDataRequest(id, token, state, new SaveDocumentDataRequest.Data(inputs));
    }

    public static WebSocketRequest createFinishDocumentComponentRequest(int id, String token, SessionState state) {
        // The finish request for the document component carries no payload.
        return new FinishDocumentComponentRequest(id, token, state);
    }

    public static WebSocketRequest createStartNfcComponentRequest(int id, String token, SessionState state) {
        // The NFC component start request carries no payload.
        return new StartNfcComponentRequest(id, token, state);
    }

    public static WebSocketRequest createNfcMrzScanningRequest(int id, String token, SessionState state) {
        // The MRZ scanning request carries no payload, only id, token and state.
        return new NfcMrzScanningRequest(id, token, state);
    }

    public static WebSocketRequest createDocumentSupportsNfcRequest(int id, String token, SessionState state, boolean documentSupportsNfc) {
        // The documentSupportsNfc flag is the payload's only field.
        return new DocumentSupportsNfcRequest(id, token, state, new DocumentSupportsNfcRequest.Data(documentSupportsNfc));
    }

    public static WebSocketRequest createGenerateOauthTokenRequest(int id, String token, SessionState state) {
        // The token request carries no payload; only id, token and state are sent.
        return new GenerateOauthTokenRequest(id, token, state);
    }

    public static WebSocketRequest createNfcDataVerificationRequest(int id, String token, SessionState state, String readIdSessionId) {
        // readIdSessionId is the only payload field of the NFC data verification request.
        return new NfcDataVerificationRequest(id, token, state, new NfcDataVerificationRequest.Data(readIdSessionId));
    }

    public static WebSocketRequest createStartEmiratesNfcComponentRequest(int id, String token, SessionState state) {
        // The Emirates NFC component start request carries no payload.
        return new StartEmiratesNfcComponentRequest(id, token, state);
    }

    public static WebSocketRequest createEmiratesNfcDataProcessRequest(int id, String token, SessionState state, String nfcData) {
        // The NFC data travels as a single String in the payload.
        return new EmiratesNfcDataProcessRequest(id, token, state, new EmiratesNfcDataProcessRequest.Data(nfcData));
    }

    public static WebSocketRequest createBankTransferStartRequest(int id, String token, SessionState state) {
        // The bank transfer start request carries no payload.
        return new BankTransferStartRequest(id, token, state);
    }

    public static WebSocketRequest createBankTransferEndRequest(int id, String token, SessionState state, Boolean success) {
        // success is a boxed Boolean, so null can be sent as well as true or false.
        return new BankTransferEndRequest(id, token, state, new BankTransferEndRequest.Data(success));
    }

    public static WebSocketRequest createEsigningInputMobileNumberRequest(int id, String token, SessionState state, String mobileNumber, String countryCode) {
        // The payload takes countryCode before mobileNumber, the reverse of this method's
        // parameters. Keep the swap when editing either side.
        return new EsigningInputMobileNumberRequest(id, token, state, new EsigningInputMobileNumberRequest.Data(countryCode, mobileNumber));
    }

    public static WebSocketRequest createEsigningGetApprovalPhrasesRequest(int id, String token, SessionState state) {
        // The approval phrases request carries no payload.
        return new EsigningGetApprovalPhrasesRequest(id, token, state);
    }

    public static WebSocketRequest createEsigningConsentScreenAndSendOtpSmsRequest(int id, String token, SessionState state, boolean confirm) {
        // The confirm flag is the payload's only field.
        return new EsigningConsentScreenAndSendOtpSmsRequest(id, token, state, new EsigningConsentScreenAndSendOtpSmsRequest.Data(confirm));
    }

    public static WebSocketRequest createEsigningEnterOtpRequest(int id, String token, SessionState state, String otpCode) {
        // The OTP code is sent as a String, so leading zeros are kept.
        return new EsigningEnterOtpRequest(id, token, state, new EsigningEnterOtpRequest.Data(otpCode));
    }

    public static WebSocketRequest createEsigningSigningSubmittedRequest(int id, String token, SessionState state) {
        // The signing submitted request carries no payload.
        return new EsigningSigningSubmittedRequest(id, token, state);
    }

    public static WebSocketRequest createEnterOtpRequest(int id, String token, SessionState state, OtpAuthOperation operation, String otpCode) {
        // The operation and the code go into EnterOtpRequest.Data in that order.
        return new EnterOtpRequest(id, token, state, new EnterOtpRequest.Data(operation, otpCode));
    }
}
