/*
 * Builds outgoing websocket response objects through static methods that keep no state and return
 * a new instance on each call. Most methods take the request id, the token and the session state
 * to move to, then wrap any extra arguments in the response's nested Data payload before calling
 * its constructor. The response constructors disagree on argument order, some taking the payload
 * before the next state and some after, so these methods let most callers pass id, token, next
 * state and then payload values without knowing each constructor. A few responses carry no next
 * state or no payload at all, and one is completed by a setter after construction.
 */
package de.valvidex.ai.websocket;

import de.valvidex.ai.websocket.additionalDocument.AddDocumentImageCaptureResponse;
import de.valvidex.ai.websocket.additionalDocument.DocumentImageConfirmationResponse;
import de.valvidex.ai.websocket.additionalDocument.DocumentInstructionResponse;
import de.valvidex.ai.websocket.additionalDocument.FinishDocumentComponentResponse;
import de.valvidex.ai.websocket.additionalDocument.SaveDocumentDataResponse;
import de.valvidex.ai.websocket.additionalDocument.ShowDocumentDataInputResponse;
import de.valvidex.ai.websocket.additionalDocument.StartDocumentComponentResponse;
import de.valvidex.ai.websocket.additionalDocument.UserInputField;
import de.valvidex.ai.websocket.banktransfer.BankTransferEndResponse;
import de.valvidex.ai.websocket.banktransfer.BankTransferStartResponse;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.Message;
import de.valvidex.ai.websocket.emiratesnfc.EmiratesNfcDataProcessResponse;
import de.valvidex.ai.websocket.emiratesnfc.StartEmiratesNfcComponentResponse;
import de.valvidex.ai.websocket.esigning.EsigningConsentScreenAndSendOtpSmsResponse;
import de.valvidex.ai.websocket.esigning.EsigningEnterOtpResponse;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberResponse;
import de.valvidex.ai.websocket.esigning.EsigningSigningSubmittedResponse;
import de.valvidex.ai.websocket.nfc.DocumentSupportsNfcResponse;
import de.valvidex.ai.websocket.nfc.GenerateOauthTokenResponse;
import de.valvidex.ai.websocket.nfc.NfcDataVerificationResponse;
import de.valvidex.ai.websocket.nfc.NfcMrzScanningResponse;
import de.valvidex.ai.websocket.nfc.StartNfcComponentResponse;
import de.valvidex.ai.websocket.otpauth.EnterOtpResponse;
import de.valvidex.ai.websocket.otpauth.OtpAuthResult;

import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and declares no fields, so no instance is ever needed; the class still
 * has Java's default public constructor.
 */
public class ResponseFactory {

    /**
     * The start reply carries only the shared header values of id, token and next state, so no
     * payload object is built.
     */
    public static StartResponse createStartResponse(int id,
                                                    String token,
                                                    SessionState nextState) {
        return new StartResponse(id, token, nextState);
    }

    /**
     * Wraps the corners in SegmentationResponse.Data, which stores them as given and writes them
     * under the corners key; a null corners value is passed through unchanged.
     */
    public static SegmentationResponse createSegmentationResponse(int id,
                                                                  String token,
                                                                  SessionState nextState,
                                                                  Corners corners) {
        return new SegmentationResponse(id, token, nextState, new SegmentationResponse.Data(corners));
    }

    /**
     * Overload for the case where no manual choices are offered: it forwards to the five-argument
     * version with null options, so the payload's options are null rather than an empty map.
     */
    public static ClassificationResponse createClassificationResponse(int id,
                                                                      String token,
                                                                      SessionState nextState,
                                                                      List<ClassificationResult> predictions) {
        return createClassificationResponse(id, token, nextState, predictions, null);
    }

    /**
     * The verdict and reason go into the payload exactly as given; nothing here checks that a
     * failed result comes with a reason or that a passed one comes without.
     */
    public static DocumentImageVerificationResponse createDocumentImageVerificationResponse(int id,
                                                                                            String token,
                                                                                            SessionState nextState,
                                                                                            boolean passed,
                                                                                            String reason) {
        return new DocumentImageVerificationResponse(id, token, nextState, new DocumentImageVerificationResponse.Data(passed, reason));
    }

    /**
     * Both the predictions list and the options map are handed to ClassificationResponse.Data as
     * they are; either may be null, as the four-argument overload shows for the map.
     */
    public static ClassificationResponse createClassificationResponse(int id,
                                                                      String token,
                                                                      SessionState nextState,
                                                                      List<ClassificationResult> predictions,
                                                                      Map<String, DocumentOption> manualClassificationOptions) {
        return new ClassificationResponse(id, token, nextState, new ClassificationResponse.Data(predictions, manualClassificationOptions));
    }

    /**
     * Header-only reply: id, token and next state, with no payload.
     */
    public static TrackingConfirmationResponse createTrackingConfirmationResponse(int id,
                                                                                  String token,
                                                                                  SessionState nextState) {
        return new TrackingConfirmationResponse(id, token, nextState);
    }

    /**
     * Packs three values into OcrResponse.Data in the order results, forward-scan flag, side
     * count; numSides is taken as is and not derived from or checked against the size of
     * ocrResults.
     */
    public static OcrResponse createOcrResponse(int id,
                                                String token,
                                                SessionState nextState,
                                                List<OcrResult> ocrResults,
                                                boolean isForwardScanned,
                                                int numSides) {
        return new OcrResponse(id, token, nextState, new OcrResponse.Data(ocrResults, isForwardScanned, numSides));
    }

    public static OcrConfirmationResponse createOcrConfirmationResponse(int id,
                                                                        String token,
                                                                        SessionState nextState) {
        return new OcrConfirmationResponse(id, token, nextState);
    }

    /**
     * Same passed and reason shape as the document image check, but built into the frontal face
     * response type; the look-left and look-right methods below follow the same pattern.
     */
    public static FrontalFaceImageVerificationResponse createFrontalFaceImageVerificationResponse(int id,
                                                                                                  String token,
                                                                                                  SessionState nextState,
                                                                                                  boolean passed,
                                                                                                  String reason) {
        return new FrontalFaceImageVerificationResponse(id, token, nextState, new FrontalFaceImageVerificationResponse.Data(passed, reason));
    }

    /**
     * A single boolean is the whole payload; no score or reason travels with the comparison
     * outcome.
     */
    public static FaceComparisonResponse createFaceComparisonResponse(int id,
                                                                      String token,
                                                                      SessionState nextState,
                                                                      boolean comparisonPassed) {
        return new FaceComparisonResponse(id, token, nextState, new FaceComparisonResponse.Data(comparisonPassed));
    }

    /**
     * Same passed and reason payload as the frontal check; only the response class differs.
     */
    public static LookLeftFaceImageVerificationResponse createLookLeftFaceImageVerificationResponse(int id,
                                                                                                    String token,
                                                                                                    SessionState nextState,
                                                                                                    boolean passed,
                                                                                                    String reason) {
        return new LookLeftFaceImageVerificationResponse(id, token, nextState, new LookLeftFaceImageVerificationResponse.Data(passed, reason));
    }

    /**
     * Mirror of the look-left method, differing only in the response class it builds.
     */
    public static LookRightFaceImageVerificationResponse createLookRightFaceImageVerificationResponse(int id,
                                                                                                      String token,
                                                                                                      SessionState nextState,
                                                                                                      boolean passed,
                                                                                                      String reason) {
        return new LookRightFaceImageVerificationResponse(id, token, nextState, new LookRightFaceImageVerificationResponse.Data(passed, reason));
    }


    /**
     * The quality flag is the only value in the liveness payload.
     */
    public static LivenessDetectionResponse createLivenessDetectionResponse(int id,
                                                                            String token,
                                                                            SessionState nextState,
                                                                            boolean hasEnoughQuality) {
        return new LivenessDetectionResponse(id, token, nextState, new LivenessDetectionResponse.Data(hasEnoughQuality));
    }

    /**
     * The reconnect flag is the finish payload's only value and is passed through unchanged.
     */
    public static FinishResponse createFinishResponse(int id,
                                                      String token,
                                                      SessionState nextState,
                                                      boolean reconnect) {
        return new FinishResponse(id, token, nextState, new FinishResponse.Data(reconnect));
    }

    /**
     * Takes a boxed Boolean, so a null result can be sent; SecurityFeatureResponse.Data stores it
     * without defaulting, and its toString prints it as null.
     */
    public static SecurityFeatureResponse createSecurityFeatureResponse(int id,
                                                      String token,
                                                      SessionState nextState,
                                                      Boolean security) {
        return new SecurityFeatureResponse(id, token, nextState, new SecurityFeatureResponse.Data(security));
    }

    /**
     * Reconnect replies take no next state and no payload, so they are built from id and token
     * alone.
     */
    public static ReconnectResponse createReconnectResponse(int id,
                                                            String token) {
        return new ReconnectResponse(id, token);
    }

    /**
     * Like reconnect, the abort reply is built from id and token only.
     */
    public static AbortResponse createAbortResponse(int id,
                                                    String token) {
        return new AbortResponse(id, token);
    }

    /**
     * Header-only reply with no payload.
     */
    public static DocumentImageCaptureResponse createDocumentImageCaptureResponse(int id, String token, SessionState nextState) {
        return new DocumentImageCaptureResponse(id, token, nextState);
    }

    /**
     * The method name drops the Show prefix of the class it builds, ShowInstructionResponse; the
     * reply carries no payload.
     */
    public static ShowInstructionResponse createInstructionResponse(int id,
                                                                    String token,
                                                                    SessionState nextState) {
        return new ShowInstructionResponse(id, token, nextState);
    }

    /**
     * Wraps the document id as the payload; this response's constructor wants the payload before
     * the next state, so the arguments are reordered on the way through.
     */
    public static SecurityFeatureShowFrontInstructionResponse createSecurityFeatureFrontInstructionResponse(int id,
                                                                                                            String token,
                                                                                                            SessionState nextState,
                                                                                                            int documentId) {
        return new SecurityFeatureShowFrontInstructionResponse(id, token,
                new SecurityFeatureShowFrontInstructionResponse.Data(documentId), nextState);
    }

    /**
     * Wraps the session token as the payload, which ShowFacetecInstructionResponse.Data writes
     * under session_token; this constructor also takes the payload before the next state.
     */
    public static ShowFacetecInstructionResponse createShowFacetecInstructionResponse(int id,
                                                                                      String token,
                                                                                      SessionState nextState,
                                                                                      String sessionToken) {
        return new ShowFacetecInstructionResponse(id, token,
                new ShowFacetecInstructionResponse.Data(sessionToken), nextState);
    }

    /**
     * Header-only reply for the additional document instruction step.
     */
    public static DocumentInstructionResponse createAdditionalDocumentInstructionResponse(int id,
                                                                                          String token,
                                                                                          SessionState nextState) {
        return new DocumentInstructionResponse(id, token, nextState);
    }

    /**
     * Country name, image count, field count and field list are passed straight into the payload;
     * the counts arrive separately from the list and are not computed from it here.
     */
    public static StartDocumentComponentResponse createStartDocumentComponentResponse(int id,
                                                                                      String token,
                                                                                      SessionState nextState,
                                                                                      String countryName,
                                                                                      int imageCount,
                                                                                      int inputFieldsCount,
                                                                                      List<UserInputField> userInputFields) {
        // The payload goes before nextState for this constructor, and its four values are
        // positional, so countryName, imageCount, inputFieldsCount and userInputFields must stay
        // in this order.
        return new StartDocumentComponentResponse(id,
                token,
                new StartDocumentComponentResponse.Data(countryName,
                        imageCount,
                        inputFieldsCount,
                        userInputFields),
                nextState);
    }

    /**
     * Header-only reply with no payload.
     */
    public static ShowDocumentDataInputResponse createShowDocumentDataInputResponse(int id,
                                                                                    String token,
                                                                                    SessionState nextState) {
        return new ShowDocumentDataInputResponse(id, token, nextState);
    }

    /**
     * Header-only reply with no payload.
     */
    public static SaveDocumentDataResponse createSaveDocumentDataResponse(int id,
                                                                          String token,
                                                                          SessionState nextState) {
        return new SaveDocumentDataResponse(id, token, nextState);
    }

    /**
     * The step number is the whole payload, and this constructor takes the payload before the next
     * state.
     */
    public static AddDocumentImageCaptureResponse createAdditionalDocumentImageCaptureResponse(int id,
                                                                                               String token,
                                                                                               SessionState nextState,
                                                                                               int step) {
        return new AddDocumentImageCaptureResponse(id, token, new AddDocumentImageCaptureResponse.Data(step), nextState);
    }

    /**
     * Header-only reply with no payload.
     */
    public static DocumentImageConfirmationResponse createDocumentImageConfirmationResponse(int id,
                                                                                              String token,
                                                                                              SessionState nextState) {
        return new DocumentImageConfirmationResponse(id, token, nextState);
    }

    /**
     * Header-only reply with no payload.
     */
    public static StartComponentResponse createStartComponentResponse(int id, String token, SessionState nextState) {
        return new StartComponentResponse(id, token, nextState);
    }

    /**
     * Header-only reply with no payload.
     */
    public static FinishDocumentComponentResponse createFinishDocumentComponentResponse(int id,
                                                                                     String token,
                                                                                     SessionState nextState) {
        return new FinishDocumentComponentResponse(id, token, nextState);
    }

    /**
     * Holds a single ClassificationResult, unlike the classification reply, which carries a list
     * of predictions.
     */
    public static ManualClassificationResponse createManualClassificationResponse(int id,
                                                                                  String token,
                                                                                  SessionState nextState,
                                                                                  ClassificationResult prediction) {
        return new ManualClassificationResponse(id, token, nextState, new ManualClassificationResponse.Data(prediction));
    }

    /**
     * The feedback list is attached after construction instead of being passed in, and this reply
     * carries no next state.
     */
    public static UserFeedbackResponse createUserFeedbackResponse(int id,
                                                                  String token,
                                                                  List<Message> feedbackMessages) {
        UserFeedbackResponse response = new UserFeedbackResponse(id, token);
        // Setting the messages before the return means callers only ever receive the response with
        // its list already in place, even if that list is null.
        response.setFeedbackMessages(feedbackMessages);
        return response;
    }


    /**
     * Four outcome values go into the payload in the order success flag, error code, error text,
     * cancelled flag; errorCode and error are both Strings, so a swap at a call site would compile
     * without complaint.
     */
    public static FaceTecLivenessResponse createFaceTecLivenessResponse(int id,
                                                                        String token,
                                                                        SessionState nextState,
                                                                        boolean wasSuccess,
                                                                        String errorCode,
                                                                        String error,
                                                                        boolean wasCancelled) {
        // This constructor takes the payload before the next state.
        return new FaceTecLivenessResponse(id, token,
                new FaceTecLivenessResponse.Data(wasSuccess, errorCode, error, wasCancelled),
                nextState);
    }

    /**
     * The front and back document replies share one class and differ only in the Command passed:
     * FACETEC_FRONT_DOCUMENT here and FACETEC_BACK_DOCUMENT in the next method.
     */
    public static FaceTecDocumentResponse createFrontFaceTecDocumentResponse(int id, String token, SessionState nextState) {
        return new FaceTecDocumentResponse(id, Command.FACETEC_FRONT_DOCUMENT, token, nextState);
    }

    /**
     * Same class as the front variant, with only the command constant changed.
     */
    public static FaceTecDocumentResponse createBackFaceTecDocumentResponse(int id, String token, SessionState nextState) {
        return new FaceTecDocumentResponse(id, Command.FACETEC_BACK_DOCUMENT, token, nextState);
    }

    /**
     * All seven payload values are Strings passed by position, so the compiler cannot catch a
     * reordering either here or at a call site.
     */
    public static StartNfcComponentResponse createStartNfcComponentResponse(int id,
                                                                            String token,
                                                                            SessionState nextState,
                                                                            String oauthUrl,
                                                                            String oauthClientId,
                                                                            String oauthSecret,
                                                                            String certificate,
                                                                            String nfcMrzKey,
                                                                            String nfcImageKey,
                                                                            String nfcRequestParameters) {
        // The order oauthUrl, oauthClientId, oauthSecret, certificate, nfcMrzKey, nfcImageKey,
        // nfcRequestParameters is the order the payload receives them in.
        return new StartNfcComponentResponse(id, token, nextState,
                new StartNfcComponentResponse.Data(oauthUrl, oauthClientId, oauthSecret, certificate, nfcMrzKey, nfcImageKey, nfcRequestParameters));
    }

    /**
     * Header-only reply with no payload.
     */
    public static NfcMrzScanningResponse createNfcMrzScanningResponse(int id,
                                                                      String token,
                                                                      SessionState nextState) {
        return new NfcMrzScanningResponse(id, token, nextState);
    }

    /**
     * Header-only reply with no payload.
     */
    public static DocumentSupportsNfcResponse createDocumentSupportsNfcResponse(int id,
                                                                                String token,
                                                                                SessionState nextState) {
        return new DocumentSupportsNfcResponse(id, token, nextState);
    }

    /**
     * The access token is the only payload value; nextSate is this method's name for the next
     * state and is passed on in the usual third position.
     */
    public static GenerateOauthTokenResponse createGenerateOauthTokenResponse(int id,
                                                                              String token,
                                                                              SessionState nextSate,
                                                                              String accessToken) {
        return new GenerateOauthTokenResponse(id, token, nextSate, new GenerateOauthTokenResponse.Data(accessToken));
    }

    /**
     * Header-only reply with no payload.
     */
    public static NfcDataVerificationResponse createNfcDataVerificationResponse(int id,
                                                                                String token,
                                                                                SessionState nextState) {
        return new NfcDataVerificationResponse(id, token, nextState);
    }

    /**
     * Three String settings are passed by position as environment, app id and app key, so only the
     * order guards against mixing them up.
     */
    public static StartEmiratesNfcComponentResponse createStartEmiratesNfcComponentResponse(int id,
                                                                                            String token,
                                                                                            SessionState nextState,
                                                                                            String emiratesNfcEnvironment,
                                                                                            String emiratesNfcAppId,
                                                                                            String emiratesNfcAppKey) {
        return new StartEmiratesNfcComponentResponse(id, token, nextState,
                new StartEmiratesNfcComponentResponse.Data(emiratesNfcEnvironment, emiratesNfcAppId, emiratesNfcAppKey));
    }

    /**
     * Header-only reply with no payload.
     */
    public static EmiratesNfcDataProcessResponse createEmiratesNfcDataProcessResponse(int id,
                                                                                      String token,
                                                                                      SessionState nextState) {
        return new EmiratesNfcDataProcessResponse(id, token, nextState);
    }

    /**
     * Takes a ready-made Data object instead of building one, so the caller alone decides the
     * payload contents.
     */
    public static EsigningInputMobileNumberResponse createEsigningInputMobileNumberResponse(int id,
                                                                                            String token,
                                                                                            SessionState nextState,
                                                                                            EsigningInputMobileNumberResponse.Data data) {
        return new EsigningInputMobileNumberResponse(id, token, nextState, data);
    }

    /**
     * Like the mobile number method, this passes the caller's prebuilt payload through unchanged.
     */
    public static EsigningGetApprovalPhrasesResponse createEsigningGetApprovalPhrasesResponse(int id,
                                                                                              String token,
                                                                                              SessionState nextState,
                                                                                              EsigningGetApprovalPhrasesResponse.Data data) {
        return new EsigningGetApprovalPhrasesResponse(id, token, nextState, data);
    }

    /**
     * The consent, OTP entry and submitted steps of esigning are all header-only replies with no
     * payload.
     */
    public static EsigningConsentScreenAndSendOtpSmsResponse createEsigningConsentScreenAndSendOtpSmsResponse(int id,
                                                                                                              String token,
                                                                                                              SessionState nextState) {
        return new EsigningConsentScreenAndSendOtpSmsResponse(id, token, nextState);
    }

    public static EsigningEnterOtpResponse createEsigningEnterOtpResponse(int id,
                                                                          String token,
                                                                          SessionState nextState) {
        return new EsigningEnterOtpResponse(id, token, nextState);
    }

    public static EsigningSigningSubmittedResponse createEsigningSigningSubmittedResponse(int id,
                                                                                          String token,
                                                                                          SessionState nextState) {
        return new EsigningSigningSubmittedResponse(id, token, nextState);
    }

    /**
     * Like reconnect and abort, the heartbeat reply has no next state and no payload.
     */
    public static HeartbeatResponse createHeartbeatResponse(int id,
                                                            String token) {
        return new HeartbeatResponse(id, token);
    }

    /**
     * Takes a prebuilt payload, as the esigning methods do; the matching end reply below carries
     * none.
     */
    public static BankTransferStartResponse createBankTransferStartResponse(int id,
                                                                            String token,
                                                                            SessionState nextState,
                                                                            BankTransferStartResponse.Data data) {
        return new BankTransferStartResponse(id, token, nextState, data);
    }

    public static BankTransferEndResponse createBankTransferEndResponse(int id,
                                                                        String token,
                                                                        SessionState nextState) {
        return new BankTransferEndResponse(id, token, nextState);
    }

    /**
     * Header-only confirmation reply.
     */
    public static LivenessRecordingConfirmationResponse createLivenessRecordingConfirmationResponse(int id,
                                                                                                    String token,
                                                                                                    SessionState nextState) {
        return new LivenessRecordingConfirmationResponse(id, token, nextState);
    }

    /**
     * Header-only confirmation reply.
     */
    public static SecurityFeatureRecordingConfirmationResponse createSecurityFeatureRecordingConfirmationResponse(int id,
                                                                                                                  String token,
                                                                                                                  SessionState nextState) {
        return new SecurityFeatureRecordingConfirmationResponse(id, token, nextState);
    }

    /**
     * Unlike most methods here, the OTP result comes before nextState in the parameter list, so
     * callers used to nextState in third place must keep the order straight.
     */
    public static EnterOtpResponse createEnterOtpResponse(
            int id,
            String token,
            OtpAuthResult data,
            SessionState nextState) {
        // The OtpAuthResult is wrapped in EnterOtpResponse.Data rather than sent directly, and the
        // payload again precedes the next state.
        return new EnterOtpResponse(id, token, new EnterOtpResponse.Data(data), nextState);
    }
}
