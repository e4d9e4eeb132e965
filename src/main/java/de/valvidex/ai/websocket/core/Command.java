/*
 * Defines every websocket command as an enum constant tied to the class its request decodes into
 * and the class its response decodes into. A caller first picks the constant, then calls
 * unpackRequest or unpackResponse with its own ObjectMapper and the raw message bytes, and Jackson
 * fills the registered class. The enum holds no mapper and no state beyond the two classes per
 * constant, so the wire format is whatever the supplied mapper reads. Several constants share
 * request or response classes, so the constant, not the decoded type, is what tells commands
 * apart.
 */
package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.valvidex.ai.websocket.AbortRequest;
import de.valvidex.ai.websocket.AbortResponse;
import de.valvidex.ai.websocket.ClassificationRequest;
import de.valvidex.ai.websocket.ClassificationResponse;
import de.valvidex.ai.websocket.DocumentImageCaptureRequest;
import de.valvidex.ai.websocket.DocumentImageCaptureResponse;
import de.valvidex.ai.websocket.DocumentImageVerificationRequest;
import de.valvidex.ai.websocket.DocumentImageVerificationResponse;
import de.valvidex.ai.websocket.FaceComparisonRequest;
import de.valvidex.ai.websocket.FaceComparisonResponse;
import de.valvidex.ai.websocket.FaceTecDocumentRequest;
import de.valvidex.ai.websocket.FaceTecDocumentResponse;
import de.valvidex.ai.websocket.FaceTecLivenessRequest;
import de.valvidex.ai.websocket.FaceTecLivenessResponse;
import de.valvidex.ai.websocket.FinishRequest;
import de.valvidex.ai.websocket.FinishResponse;
import de.valvidex.ai.websocket.FrontalFaceImageVerificationRequest;
import de.valvidex.ai.websocket.FrontalFaceImageVerificationResponse;
import de.valvidex.ai.websocket.HeartbeatRequest;
import de.valvidex.ai.websocket.HeartbeatResponse;
import de.valvidex.ai.websocket.LivenessDetectionRequest;
import de.valvidex.ai.websocket.LivenessDetectionResponse;
import de.valvidex.ai.websocket.LivenessRecordingConfirmationRequest;
import de.valvidex.ai.websocket.LivenessRecordingConfirmationResponse;
import de.valvidex.ai.websocket.LookLeftFaceImageVerificationRequest;
import de.valvidex.ai.websocket.LookLeftFaceImageVerificationResponse;
import de.valvidex.ai.websocket.LookRightFaceImageVerificationRequest;
import de.valvidex.ai.websocket.LookRightFaceImageVerificationResponse;
import de.valvidex.ai.websocket.ManualClassificationRequest;
import de.valvidex.ai.websocket.ManualClassificationResponse;
import de.valvidex.ai.websocket.OcrConfirmationRequest;
import de.valvidex.ai.websocket.OcrConfirmationResponse;
import de.valvidex.ai.websocket.OcrRequest;
import de.valvidex.ai.websocket.OcrResponse;
import de.valvidex.ai.websocket.ReconnectRequest;
import de.valvidex.ai.websocket.ReconnectResponse;
import de.valvidex.ai.websocket.SecurityFeatureRecordingConfirmationRequest;
import de.valvidex.ai.websocket.SecurityFeatureRecordingConfirmationResponse;
import de.valvidex.ai.websocket.SecurityFeatureRequest;
import de.valvidex.ai.websocket.SecurityFeatureResponse;
import de.valvidex.ai.websocket.SecurityFeatureShowFrontInstructionResponse;
import de.valvidex.ai.websocket.SegmentationRequest;
import de.valvidex.ai.websocket.SegmentationResponse;
import de.valvidex.ai.websocket.ShowFacetecInstructionResponse;
import de.valvidex.ai.websocket.ShowInstructionRequest;
import de.valvidex.ai.websocket.ShowInstructionResponse;
import de.valvidex.ai.websocket.StartComponentRequest;
import de.valvidex.ai.websocket.StartComponentResponse;
import de.valvidex.ai.websocket.StartRequest;
import de.valvidex.ai.websocket.StartResponse;
import de.valvidex.ai.websocket.TrackingConfirmationRequest;
import de.valvidex.ai.websocket.TrackingConfirmationResponse;
import de.valvidex.ai.websocket.UserFeedbackResponse;
import de.valvidex.ai.websocket.additionalDocument.AddDocumentImageCaptureRequest;
import de.valvidex.ai.websocket.additionalDocument.AddDocumentImageCaptureResponse;
import de.valvidex.ai.websocket.additionalDocument.DocumentImageConfirmationRequest;
import de.valvidex.ai.websocket.additionalDocument.DocumentImageConfirmationResponse;
import de.valvidex.ai.websocket.additionalDocument.DocumentInstructionResponse;
import de.valvidex.ai.websocket.additionalDocument.FinishDocumentComponentRequest;
import de.valvidex.ai.websocket.additionalDocument.FinishDocumentComponentResponse;
import de.valvidex.ai.websocket.additionalDocument.SaveDocumentDataRequest;
import de.valvidex.ai.websocket.additionalDocument.SaveDocumentDataResponse;
import de.valvidex.ai.websocket.additionalDocument.ShowDocumentDataInputRequest;
import de.valvidex.ai.websocket.additionalDocument.ShowDocumentDataInputResponse;
import de.valvidex.ai.websocket.additionalDocument.StartDocumentComponentRequest;
import de.valvidex.ai.websocket.additionalDocument.StartDocumentComponentResponse;
import de.valvidex.ai.websocket.banktransfer.BankTransferEndRequest;
import de.valvidex.ai.websocket.banktransfer.BankTransferEndResponse;
import de.valvidex.ai.websocket.banktransfer.BankTransferStartRequest;
import de.valvidex.ai.websocket.banktransfer.BankTransferStartResponse;
import de.valvidex.ai.websocket.emiratesnfc.EmiratesNfcDataProcessRequest;
import de.valvidex.ai.websocket.emiratesnfc.EmiratesNfcDataProcessResponse;
import de.valvidex.ai.websocket.emiratesnfc.StartEmiratesNfcComponentRequest;
import de.valvidex.ai.websocket.emiratesnfc.StartEmiratesNfcComponentResponse;
import de.valvidex.ai.websocket.esigning.EsigningConsentScreenAndSendOtpSmsRequest;
import de.valvidex.ai.websocket.esigning.EsigningConsentScreenAndSendOtpSmsResponse;
import de.valvidex.ai.websocket.esigning.EsigningEnterOtpRequest;
import de.valvidex.ai.websocket.esigning.EsigningEnterOtpResponse;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesRequest;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberRequest;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberResponse;
import de.valvidex.ai.websocket.esigning.EsigningSigningSubmittedRequest;
import de.valvidex.ai.websocket.esigning.EsigningSigningSubmittedResponse;
import de.valvidex.ai.websocket.nfc.DocumentSupportsNfcRequest;
import de.valvidex.ai.websocket.nfc.DocumentSupportsNfcResponse;
import de.valvidex.ai.websocket.nfc.GenerateOauthTokenRequest;
import de.valvidex.ai.websocket.nfc.GenerateOauthTokenResponse;
import de.valvidex.ai.websocket.nfc.NfcDataVerificationRequest;
import de.valvidex.ai.websocket.nfc.NfcDataVerificationResponse;
import de.valvidex.ai.websocket.nfc.NfcMrzScanningRequest;
import de.valvidex.ai.websocket.nfc.NfcMrzScanningResponse;
import de.valvidex.ai.websocket.nfc.StartNfcComponentRequest;
import de.valvidex.ai.websocket.nfc.StartNfcComponentResponse;
import de.valvidex.ai.websocket.otpauth.EnterOtpRequest;
import de.valvidex.ai.websocket.otpauth.EnterOtpResponse;

import java.io.IOException;

/**
 * The websocket commands, each mapped to its request and response class.
 */
public enum Command
{
	/**
	 * Each constant passes its request class first and its response class second; the bounded
	 * constructor parameters make a swapped pair fail to compile, though a null entry passes that
	 * check.
	 */
	START(StartRequest.class, StartResponse.class),
	FINISH(FinishRequest.class, FinishResponse.class),
	SEGMENTATION(SegmentationRequest.class, SegmentationResponse.class),
	CLASSIFICATION(ClassificationRequest.class, ClassificationResponse.class),
	MANUAL_CLASSIFICATION(ManualClassificationRequest.class, ManualClassificationResponse.class),
	TRACKING_CONFIRMATION(TrackingConfirmationRequest.class, TrackingConfirmationResponse.class),
	OCR(OcrRequest.class, OcrResponse.class),
	OCR_CONFIRMATION(OcrConfirmationRequest.class, OcrConfirmationResponse.class),
	DOCUMENT_IMAGE_VERIFICATION(DocumentImageVerificationRequest.class, DocumentImageVerificationResponse.class),
	FRONTAL_IMAGE_VERIFICATION(FrontalFaceImageVerificationRequest.class, FrontalFaceImageVerificationResponse.class),
	COMPARISON(FaceComparisonRequest.class, FaceComparisonResponse.class),
	LOOKLEFT_IMAGE_VERIFICATION(LookLeftFaceImageVerificationRequest.class, LookLeftFaceImageVerificationResponse.class),
	LOOKRIGHT_IMAGE_VERIFICATION(LookRightFaceImageVerificationRequest.class, LookRightFaceImageVerificationResponse.class),
	LIVE_DETECTION(LivenessDetectionRequest.class, LivenessDetectionResponse.class),
	SECURITY_FEATURE(SecurityFeatureRequest.class, SecurityFeatureResponse.class),
	RECONNECT(ReconnectRequest.class, ReconnectResponse.class),
	DOCUMENT_IMAGE_CAPTURE(DocumentImageCaptureRequest.class, DocumentImageCaptureResponse.class),
	/**
	 * SHOW_INSTRUCTION, SHOW_SECURITY_FEATURE_INSTRUCTION, SHOW_FACETEC_INSTRUCTION and
	 * SHOW_DOCUMENT_INSTRUCTION all decode requests into ShowInstructionRequest and differ only in
	 * their response class, so a decoded request alone does not reveal which of the four was sent.
	 */
	SHOW_INSTRUCTION(ShowInstructionRequest.class, ShowInstructionResponse.class),
	SHOW_SECURITY_FEATURE_INSTRUCTION(ShowInstructionRequest.class, SecurityFeatureShowFrontInstructionResponse.class),
	SHOW_FACETEC_INSTRUCTION(ShowInstructionRequest.class, ShowFacetecInstructionResponse.class),
	LIVENESS_RECORDING_CONFIRMATION(LivenessRecordingConfirmationRequest.class, LivenessRecordingConfirmationResponse.class),
	SECURITY_FEATURE_RECORDING_CONFIRMATION(SecurityFeatureRecordingConfirmationRequest.class, SecurityFeatureRecordingConfirmationResponse.class),
	START_DOCUMENT_COMPONENT(StartDocumentComponentRequest.class, StartDocumentComponentResponse.class),
	SHOW_DOCUMENT_INSTRUCTION(ShowInstructionRequest.class, DocumentInstructionResponse.class),
	SHOW_DOCUMENT_DATA_INPUT(ShowDocumentDataInputRequest.class, ShowDocumentDataInputResponse.class),
	SUBMIT_DOCUMENT_DATA_INPUT(SaveDocumentDataRequest.class, SaveDocumentDataResponse.class),
	ADDITIONAL_DOCUMENT_IMAGE_CAPTURE(AddDocumentImageCaptureRequest.class, AddDocumentImageCaptureResponse.class),
	DOCUMENT_IMAGE_CONFIRMATION(DocumentImageConfirmationRequest.class, DocumentImageConfirmationResponse.class),
	FINISH_DOCUMENT_COMPONENT(FinishDocumentComponentRequest.class, FinishDocumentComponentResponse.class),
	START_COMPONENT(StartComponentRequest.class, StartComponentResponse.class),
	ABORT(AbortRequest.class, AbortResponse.class),
	/**
	 * USER_FEEDBACK registers only a response class, so getRequestClass returns null for it and
	 * unpackRequest has no target type to decode into.
	 */
	USER_FEEDBACK(null, UserFeedbackResponse.class),
	FACETEC_LIVENESS(FaceTecLivenessRequest.class, FaceTecLivenessResponse.class),
	/**
	 * FACETEC_FRONT_DOCUMENT and FACETEC_BACK_DOCUMENT share both classes, so front and back
	 * differ only by constant; looking up a command from FaceTecDocumentRequest would find two
	 * matches.
	 */
	FACETEC_FRONT_DOCUMENT(FaceTecDocumentRequest.class, FaceTecDocumentResponse.class),
	FACETEC_BACK_DOCUMENT(FaceTecDocumentRequest.class, FaceTecDocumentResponse.class),
	START_NFC_COMPONENT(StartNfcComponentRequest.class, StartNfcComponentResponse.class),
	NFC_MRZ_SCANNING(NfcMrzScanningRequest.class, NfcMrzScanningResponse.class),
	DOCUMENT_SUPPORTS_NFC(DocumentSupportsNfcRequest.class, DocumentSupportsNfcResponse.class),
	GENERATE_OAUTH_TOKEN(GenerateOauthTokenRequest.class, GenerateOauthTokenResponse.class),
	NFC_DATA_VERIFICATION(NfcDataVerificationRequest.class, NfcDataVerificationResponse.class),
	START_EMIRATES_NFC_COMPONENT(StartEmiratesNfcComponentRequest.class, StartEmiratesNfcComponentResponse.class),
	EMIRATES_NFC_DATA_PROCESS(EmiratesNfcDataProcessRequest.class, EmiratesNfcDataProcessResponse.class),
	/**
	 * ESIGNING_INITIAL registers neither class, so both getters return null and neither unpack
	 * method has a type to decode into for it.
	 */
	ESIGNING_INITIAL(null, null),
	ESIGNING_INPUT_MOBILE_NUMBER(EsigningInputMobileNumberRequest.class, EsigningInputMobileNumberResponse.class),
	ESIGNING_GET_APPROVAL_PHRASES(EsigningGetApprovalPhrasesRequest.class, EsigningGetApprovalPhrasesResponse.class),
	ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS(EsigningConsentScreenAndSendOtpSmsRequest.class, EsigningConsentScreenAndSendOtpSmsResponse.class),
	ESIGNING_ENTER_OTP(EsigningEnterOtpRequest.class, EsigningEnterOtpResponse.class),
	ESIGNING_SIGNING_SUBMITTED(EsigningSigningSubmittedRequest.class,EsigningSigningSubmittedResponse.class),
	HEARTBEAT(HeartbeatRequest.class, HeartbeatResponse.class),
	BANKTRANSFER_START(BankTransferStartRequest.class, BankTransferStartResponse.class),
	BANKTRANSFER_END(BankTransferEndRequest.class, BankTransferEndResponse.class),
	ENTER_OTP(EnterOtpRequest.class, EnterOtpResponse.class);

	/**
	 * Assigned once in the constructor and not reassigned anywhere in this enum; because each
	 * constant is a single shared instance, its pair applies to every message of that command. The
	 * raw WebSocketResponse bound lets it hold subclasses whose payload type each subclass fixes.
	 */
	private Class<? extends WebSocketResponse> responseClass;
	private Class<? extends WebSocketRequest> requestClass;

	/**
	 * Enum constructors are implicitly private and run once per constant when the enum is
	 * initialised, so the constant list is the only place these pairs are set.
	 */
	Command(Class<? extends WebSocketRequest> requestClass, Class<? extends WebSocketResponse> responseClass)
	{
		this.responseClass = responseClass;
		this.requestClass = requestClass;
	}

	/**
	 * Hands the whole byte array and requestClass to mapper.readValue; Jackson's parse and mapping
	 * errors extend IOException and propagate. The result is typed as WebSocketRequest<?>, so a
	 * caller wanting the concrete payload casts to getRequestClass's type. The bytes must belong
	 * to this command, because they are mapped onto this constant's class regardless of what they
	 * contain.
	 */
	public final WebSocketRequest<?> unpackRequest(ObjectMapper mapper, byte[] message)
		throws IOException
	{
		return mapper.readValue(message, requestClass);
	}

	/**
	 * Mirrors unpackRequest for the response direction, decoding into responseClass with the same
	 * mapper-dependent format and IOException on failure.
	 */
	public final WebSocketResponse<?> unpackResponse(ObjectMapper mapper, byte[] message)
		throws IOException
	{
		return mapper.readValue(message, responseClass);
	}

	/**
	 * Returns null for USER_FEEDBACK and ESIGNING_INITIAL; for the four instruction commands it
	 * returns the same ShowInstructionRequest class.
	 */
	public final Class<? extends WebSocketRequest> getRequestClass()
	{
		return requestClass;
	}

	/**
	 * Returns null only for ESIGNING_INITIAL; FACETEC_FRONT_DOCUMENT and FACETEC_BACK_DOCUMENT
	 * return the same class.
	 */
	public final Class<? extends WebSocketResponse> getResponseClass()
	{
		return responseClass;
	}
}
