/*
 * Parses each non-blank script line, with '#' comments removed, into a Step, then starts a
 * MockWebServer whose dispatcher upgrades every request to a websocket served by Listener.
 * Listener decodes each binary frame with MessagePackHelper and sends the frames that answer()
 * returns; an IOException or RuntimeException is answered with an error frame of id 0. answer() is
 * synchronized and holds the session state, OTP tries, image count and face flag, which all
 * connections share. It takes the first step, in file order, whose state is the current one and
 * whose command matches, then makes the built response's next state current.
 */
package de.valvidex.core.standin;

import de.valvidex.ai.websocket.ClassificationResult;
import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.FaceTecLivenessRequest;
import de.valvidex.ai.websocket.ManualClassificationRequest;
import de.valvidex.ai.websocket.OcrResult;
import de.valvidex.ai.websocket.ResponseFactory;
import de.valvidex.ai.websocket.SegmentationRequest;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.additionalDocument.UserInputField;
import de.valvidex.ai.websocket.banktransfer.BankTransferEndRequest;
import de.valvidex.ai.websocket.banktransfer.BankTransferStartResponse;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.ErrorResponse;
import de.valvidex.ai.websocket.core.Message;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningEnterOtpRequest;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberRequest;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberResponse;
import de.valvidex.ai.websocket.messagepack.MessagePackHelper;
import de.valvidex.ai.websocket.otpauth.EnterOtpRequest;
import de.valvidex.ai.websocket.otpauth.OtpAuthOperation;
import de.valvidex.ai.websocket.otpauth.OtpAuthResult;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.msgpack.jackson.dataformat.MessagePackFactory;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * Stand-in for the ident server's websocket part (outside code that can't be had here): a plain
 * server on 127.0.0.1 at a free port (OkHttp's MockWebServer upgraded to a websocket) that
 * commands the client through an ident session. It decodes the client's frames with the tree's
 * MessagePackHelper and answers with responses built by the tree's ResponseFactory, walking the
 * states of a script file (ident-session.txt beside this file). Its REST part is IdentRestServer.
 *
 * Script: one step a line, "STATE COMMAND -> NEXT [| NEXT_IF_NOT] [key=value ...]", '#' starts a
 * comment. In STATE (the state the server last named) a request of COMMAND is answered with a
 * COMMAND response naming NEXT, or NEXT_IF_NOT when the request says no (tracking or OCR not
 * confirmed, image declined, no face image, wrong code, ...). "-> ERROR text" sends an error frame
 * instead. Keys: corners=auto|none, class=NAME:P, options=Country:CC:TYPE+TYPE,..., ocr=field:text,...,
 * sides=N, document=ID, doctype=T, images=N, fields=type:label,..., otp=code, tries=N,
 * phrases=text|text, feedback=key:arg, version=X.Y.Z (sent as the response's version).
 * Requests that fit no step of the current state (late frames) get no answer; RECONNECT, START
 * (resume: names the current state), HEARTBEAT and ABORT are answered in any state.
 */
public final class IdentSessionServer implements AutoCloseable {

    public static final Path DIR = Paths.get("stubs/hosts/de/valvidex/core/standin");

    private final List<Step> steps = new ArrayList<>();
    private final MockWebServer server = new MockWebServer();
    private final Function<String, String> identOfSession;
    private final List<WebSocket> sockets = Collections.synchronizedList(new ArrayList<>());
    private final ObjectMapper mapper = new ObjectMapper(new MessagePackFactory());

    /** Every request received, as "COMMAND STATE", in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** Every request received, decoded. */
    public final List<WebSocketRequest<?>> requests = Collections.synchronizedList(new ArrayList<>());
    private SessionState current = SessionState.START;
    private int otpTries;
    private int images;
    private boolean faceSeen;

    /**
     * identOfSession, when given (IdentRestServer::identForSession), names the ident of a session
     * key; frames with an unknown key get an error frame.
     */
    public IdentSessionServer(List<String> script, Function<String, String> identOfSession) throws IOException {
        for (String line : script) {
            String s = line.replaceAll("#.*", "").trim();
            if (!s.isEmpty()) {
                steps.add(new Step(s));
            }
        }
        this.identOfSession = identOfSession;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new Listener());
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** Starts with a script file of DIR, e.g. "ident-session.txt". */
    public static IdentSessionServer start(String scriptName, Function<String, String> identOfSession) throws IOException {
        return new IdentSessionServer(Files.readAllLines(DIR.resolve(scriptName), StandardCharsets.UTF_8), identOfSession);
    }

    /** The websocket URL for ServerEnvironment.custom. */
    public String url() {
        return "ws://127.0.0.1:" + server.getPort() + "/";
    }

    public synchronized SessionState state() {
        return current;
    }

    /** Drops the open connections without a close handshake, as a lost network would. */
    public void cut() {
        synchronized (sockets) {
            for (WebSocket ws : sockets) {
                ((RealWebSocket) ws).failWebSocket(new IOException("connection cut"), null);
            }
            sockets.clear();
        }
    }

    /** Closes the open connections with this close code, as a failing server would. */
    public void closeWith(int code) {
        synchronized (sockets) {
            for (WebSocket ws : sockets) {
                ws.close(code, null);
            }
        }
    }

    @Override
    public void close() throws IOException {
        cut();
        server.shutdown();
    }

    private final class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            sockets.add(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            try {
                for (byte[] frame : answer(MessagePackHelper.unpackRequest(bytes.toByteArray()))) {
                    webSocket.send(ByteString.of(frame));
                }
            } catch (IOException | RuntimeException e) {
                send(webSocket, new ErrorResponse(0, "bad request: " + e));
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
            sockets.remove(webSocket);
        }

        private void send(WebSocket ws, ErrorResponse error) {
            try {
                ws.send(ByteString.of(MessagePackHelper.packError(error)));
            } catch (IOException ignored) {
                ws.close(1011, null);
            }
        }
    }

    /** The frames that answer one request, in order. */
    synchronized List<byte[]> answer(WebSocketRequest<?> req) throws IOException {
        Command command = req.getCommand();
        received.add(command + " " + req.getState());
        requests.add(req);
        List<byte[]> out = new ArrayList<>();
        int id = req.getId();
        String token = req.getToken();
        if (identOfSession != null && identOfSession.apply(token) == null) {
            out.add(MessagePackHelper.packError(new ErrorResponse(id, "unknown session " + token)));
            return out;
        }
        Step step = null;
        for (Step s : steps) {
            if (s.state == current && (s.command == command
                    || command == Command.SHOW_INSTRUCTION && s.command.name().startsWith("SHOW_"))) {
                step = s;
                break;
            }
        }
        if (step == null) {
            WebSocketResponse<?> any = null;
            if (command == Command.RECONNECT) {
                any = ResponseFactory.createReconnectResponse(id, token);
            } else if (command == Command.START && current != SessionState.START) {
                any = ResponseFactory.createStartResponse(id, token, current);
            } else if (command == Command.HEARTBEAT) {
                any = ResponseFactory.createHeartbeatResponse(id, token);
            } else if (command == Command.ABORT) {
                current = SessionState.NONE;
                any = ResponseFactory.createAbortResponse(id, token);
            }
            if (any != null) {
                out.add(MessagePackHelper.packResponse(any));
            }
            return out;
        }
        if (step.get("feedback") != null) {
            String[] f = step.get("feedback").split(":", 2);
            out.add(MessagePackHelper.packResponse(ResponseFactory.createUserFeedbackResponse(id, token,
                    Collections.singletonList(new Message(f[0], f.length > 1 ? Arrays.asList(f[1].split(",")) : null)))));
        }
        if (step.error != null) {
            out.add(MessagePackHelper.packError(new ErrorResponse(id, step.error)));
            return out;
        }
        WebSocketResponse<?> response = respond(step, req);
        current = response.getNextState();
        byte[] frame = MessagePackHelper.packResponse(response);
        if (step.get("version") != null) {
            Map<String, Object> map = mapper.readValue(frame, Map.class);
            map.put("version", step.get("version"));
            frame = mapper.writeValueAsBytes(map);
        }
        out.add(frame);
        return out;
    }

    private WebSocketResponse<?> respond(Step step, WebSocketRequest<?> req) {
        int id = req.getId();
        String token = req.getToken();
        SessionState next = step.next;
        Object data = req.getData();
        boolean yes;
        switch (step.command) {
            case START:
                return ResponseFactory.createStartResponse(id, token, next);
            case SEGMENTATION: {
                Corners corners = "none".equals(step.get("corners")) ? null
                        : cardIn(((SegmentationRequest.Data) data).getImage());
                yes = corners != null;
                return ResponseFactory.createSegmentationResponse(id, token, nextOf(step, yes, true), corners);
            }
            case CLASSIFICATION: {
                String[] c = step.get("class", "UNKNOWN:0.0").split(":");
                return ResponseFactory.createClassificationResponse(id, token, next,
                        Collections.singletonList(new ClassificationResult(c[0], Double.parseDouble(c[1]))), options(step.get("options")));
            }
            case MANUAL_CLASSIFICATION: {
                ManualClassificationRequest.Data d = (ManualClassificationRequest.Data) data;
                return ResponseFactory.createManualClassificationResponse(id, token, next,
                        new ClassificationResult(d.getDocumentCountryCode(), String.valueOf(d.getDocumentType()), "1", "true", "true", 1.0));
            }
            case TRACKING_CONFIRMATION:
                yes = flag(data, "isConfirmed");
                return ResponseFactory.createTrackingConfirmationResponse(id, token, nextOf(step, yes, false));
            case DOCUMENT_IMAGE_CAPTURE:
                yes = image(data, "getImage");
                return ResponseFactory.createDocumentImageCaptureResponse(id, token, nextOf(step, yes, false));
            case SHOW_INSTRUCTION:
                return ResponseFactory.createInstructionResponse(id, token, next);
            case SHOW_SECURITY_FEATURE_INSTRUCTION:
                return ResponseFactory.createSecurityFeatureFrontInstructionResponse(id, token, next, Integer.parseInt(step.get("document", "1")));
            case SHOW_FACETEC_INSTRUCTION:
                return ResponseFactory.createShowFacetecInstructionResponse(id, token, next, UUID.randomUUID().toString());
            case OCR: {
                List<OcrResult> results = new ArrayList<>();
                for (Map.Entry<String, String> f : pairs(step.get("ocr")).entrySet()) {
                    results.add(new OcrResult(f.getValue(), f.getKey(), false, true));
                }
                yes = image(data, "getImage");
                return ResponseFactory.createOcrResponse(id, token, nextOf(step, yes, false), yes ? results : new ArrayList<>(), true,
                        Integer.parseInt(step.get("sides", "1")));
            }
            case OCR_CONFIRMATION:
                yes = flag(data, "isConfirmed");
                return ResponseFactory.createOcrConfirmationResponse(id, token, nextOf(step, yes, false));
            case SECURITY_FEATURE:
                yes = image(data, "getImage");
                return ResponseFactory.createSecurityFeatureResponse(id, token, nextOf(step, yes, false), yes);
            case FRONTAL_IMAGE_VERIFICATION:
                faceSeen = yes = image(data, "getImage");
                return ResponseFactory.createFrontalFaceImageVerificationResponse(id, token, nextOf(step, yes, false), yes, yes ? null : "no face image");
            case LOOKLEFT_IMAGE_VERIFICATION:
                yes = image(data, "getImage");
                return ResponseFactory.createLookLeftFaceImageVerificationResponse(id, token, nextOf(step, yes, false), yes, yes ? null : "no face image");
            case LOOKRIGHT_IMAGE_VERIFICATION:
                yes = image(data, "getImage");
                return ResponseFactory.createLookRightFaceImageVerificationResponse(id, token, nextOf(step, yes, false), yes, yes ? null : "no face image");
            case LIVE_DETECTION:
                return ResponseFactory.createLivenessDetectionResponse(id, token, next, true);
            case COMPARISON:
                yes = faceSeen;
                return ResponseFactory.createFaceComparisonResponse(id, token, nextOf(step, yes, false), faceSeen);
            case FACETEC_LIVENESS: {
                FaceTecLivenessRequest.Data d = (FaceTecLivenessRequest.Data) data;
                yes = d.getImage1() != null && d.getImage1().length > 0;
                return ResponseFactory.createFaceTecLivenessResponse(id, token, nextOf(step, yes, false), yes, yes ? null : "E1", yes ? null : "no scan", false);
            }
            case FINISH:
                return ResponseFactory.createFinishResponse(id, token, next, true);
            case START_DOCUMENT_COMPONENT: {
                List<UserInputField> fields = new ArrayList<>();
                for (Map.Entry<String, String> f : pairs(step.get("fields")).entrySet()) {
                    fields.add(new UserInputField(f.getKey(), f.getValue(), false, null));
                }
                images = 0;
                return ResponseFactory.createStartDocumentComponentResponse(id, token, next, step.get("doctype", "document"),
                        Integer.parseInt(step.get("images", "1")), fields.size(), fields);
            }
            case SHOW_DOCUMENT_INSTRUCTION:
                return ResponseFactory.createAdditionalDocumentInstructionResponse(id, token, next);
            case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE:
                yes = image(data, "getImage");
                images += yes ? 1 : 0;
                return ResponseFactory.createAdditionalDocumentImageCaptureResponse(id, token, nextOf(step, yes, false), images);
            case DOCUMENT_IMAGE_CONFIRMATION:
                yes = flag(data, "isApproved");
                return ResponseFactory.createDocumentImageConfirmationResponse(id, token, nextOf(step, yes, false));
            case SUBMIT_DOCUMENT_DATA_INPUT:
                return ResponseFactory.createSaveDocumentDataResponse(id, token, next);
            case FINISH_DOCUMENT_COMPONENT:
                return ResponseFactory.createFinishDocumentComponentResponse(id, token, next);
            case START_NFC_COMPONENT:
                return ResponseFactory.createStartNfcComponentResponse(id, token, next, "http://127.0.0.1/oauth", "client",
                        UUID.randomUUID().toString(), "", "mrz", "image", "{}");
            case NFC_MRZ_SCANNING:
                return ResponseFactory.createNfcMrzScanningResponse(id, token, next);
            case DOCUMENT_SUPPORTS_NFC:
                yes = flag(data, "isDocumentSupportsNfc");
                return ResponseFactory.createDocumentSupportsNfcResponse(id, token, nextOf(step, yes, false));
            case GENERATE_OAUTH_TOKEN:
                return ResponseFactory.createGenerateOauthTokenResponse(id, token, next, UUID.randomUUID().toString());
            case NFC_DATA_VERIFICATION:
                return ResponseFactory.createNfcDataVerificationResponse(id, token, next);
            case START_EMIRATES_NFC_COMPONENT:
                return ResponseFactory.createStartEmiratesNfcComponentResponse(id, token, next, "test", "app", UUID.randomUUID().toString());
            case EMIRATES_NFC_DATA_PROCESS:
                return ResponseFactory.createEmiratesNfcDataProcessResponse(id, token, next);
            case BANKTRANSFER_START:
                return ResponseFactory.createBankTransferStartResponse(id, token, next, new BankTransferStartResponse.Data(UUID.randomUUID().toString()));
            case BANKTRANSFER_END:
                yes = Boolean.TRUE.equals(((BankTransferEndRequest.Data) data).getSuccess());
                return ResponseFactory.createBankTransferEndResponse(id, token, nextOf(step, yes, false));
            case ESIGNING_INPUT_MOBILE_NUMBER: {
                EsigningInputMobileNumberRequest.Data d = (EsigningInputMobileNumberRequest.Data) data;
                return ResponseFactory.createEsigningInputMobileNumberResponse(id, token, next,
                        new EsigningInputMobileNumberResponse.Data(d.getCountryCode() + d.getMobileNumber()));
            }
            case ESIGNING_GET_APPROVAL_PHRASES:
                return ResponseFactory.createEsigningGetApprovalPhrasesResponse(id, token, next, phrases(step.get("phrases", "$(gtu) $(privacy) $(signatureContract)|my data")));
            case ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS:
                yes = flag(data, "isConfirm");
                otpTries = 0;
                return ResponseFactory.createEsigningConsentScreenAndSendOtpSmsResponse(id, token, nextOf(step, yes, false));
            case ESIGNING_ENTER_OTP:
                yes = step.get("otp", "").equals(((EsigningEnterOtpRequest.Data) data).getOtpCode());
                return ResponseFactory.createEsigningEnterOtpResponse(id, token, nextOf(step, yes, false));
            case ESIGNING_SIGNING_SUBMITTED:
                return ResponseFactory.createEsigningSigningSubmittedResponse(id, token, next);
            case ENTER_OTP: {
                EnterOtpRequest.Data d = (EnterOtpRequest.Data) data;
                int max = Integer.parseInt(step.get("tries", "3"));
                OtpAuthResult result;
                if (d.getOtpAuthOperation() == OtpAuthOperation.OTP_RESEND) {
                    result = ++otpTries > max ? OtpAuthResult.RESEND_MAX_TRIES : OtpAuthResult.RESEND_DONE;
                } else if (step.get("otp", "").equals(d.getOtpCode())) {
                    result = OtpAuthResult.OTP_DONE;
                } else {
                    result = ++otpTries >= max ? OtpAuthResult.OTP_MAX_TRIES : OtpAuthResult.OTP_FAILED;
                }
                yes = result == OtpAuthResult.OTP_DONE;
                return ResponseFactory.createEnterOtpResponse(id, token, result, nextOf(step, yes, true));
            }
            default:
                throw new IllegalArgumentException("no answer for " + step.command);
        }
    }

    /** NEXT when the request says yes, else NEXT_IF_NOT, else the same state (stay) or NEXT. */
    private static SessionState nextOf(Step step, boolean yes, boolean stay) {
        return yes ? step.next : step.otherwise != null ? step.otherwise : stay ? step.state : step.next;
    }

    /**
     * Where an ID-1 card held in the capture overlay lies in the image: centred, 80 % of the
     * width. Null when the bytes are not a JPEG with a size.
     */
    static Corners cardIn(byte[] jpeg) {
        int[] size = jpegSize(jpeg);
        if (size == null) {
            return null;
        }
        double w = size[0] * 0.8;
        double h = Math.min(w / 1.586, size[1] * 0.8);
        double x = (size[0] - w) / 2;
        double y = (size[1] - h) / 2;
        return new Corners(x, y, x + w, y, x + w, y + h, x, y + h);
    }

    /** Width and height from the JPEG's start-of-frame segment. */
    static int[] jpegSize(byte[] b) {
        if (b == null || b.length < 4 || (b[0] & 0xff) != 0xff || (b[1] & 0xff) != 0xd8) {
            return null;
        }
        int i = 2;
        while (i + 9 < b.length && (b[i] & 0xff) == 0xff) {
            int marker = b[i + 1] & 0xff;
            int len = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
            if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                int h = ((b[i + 5] & 0xff) << 8) | (b[i + 6] & 0xff);
                int w = ((b[i + 7] & 0xff) << 8) | (b[i + 8] & 0xff);
                return w > 0 && h > 0 ? new int[] {w, h} : null;
            }
            i += 2 + len;
        }
        return null;
    }

    private static boolean flag(Object data, String getter) {
        return Boolean.TRUE.equals(call(data, getter));
    }

    private static boolean image(Object data, String getter) {
        Object image = call(data, getter);
        return image instanceof byte[] && ((byte[]) image).length > 2;
    }

    private static Object call(Object data, String getter) {
        try {
            Method m = data.getClass().getMethod(getter);
            return m.invoke(data);
        } catch (ReflectiveOperationException | NullPointerException e) {
            return null;
        }
    }

    private static Map<String, String> pairs(String spec) {
        Map<String, String> map = new LinkedHashMap<>();
        if (spec != null) {
            for (String p : spec.split(",")) {
                String[] kv = p.split(":", 2);
                map.put(kv[0], kv.length > 1 ? kv[1].replace('_', ' ') : "");
            }
        }
        return map;
    }

    /** "Germany:DE:IDCARD+PASSPORT,..." keyed by the country name the picker shows. */
    private static Map<String, DocumentOption> options(String spec) {
        if (spec == null) {
            return null;
        }
        Map<String, DocumentOption> map = new LinkedHashMap<>();
        for (String c : spec.split(",")) {
            String[] p = c.split(":");
            List<DocumentType> types = new ArrayList<>();
            for (String t : p[2].split("\\+")) {
                types.add(DocumentType.valueOf(t));
            }
            map.put(p[0].replace('_', ' '), new DocumentOption(p[1], types));
        }
        return map;
    }

    /** Two phrases, the first with the gtu, privacy and contract links, the second with myData. */
    private static EsigningGetApprovalPhrasesResponse.Data phrases(String spec) {
        String[] texts = spec.split("\\|");
        String pdf = Base64.getEncoder().encodeToString("%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        Map<String, EsigningGetApprovalPhrasesResponse.Data.ApprovalLink> first = new HashMap<>();
        for (String name : new String[] {"gtu", "privacy", "signatureContract"}) {
            first.put(name, new EsigningGetApprovalPhrasesResponse.Data.ApprovalLink("http://127.0.0.1/" + name, name, pdf));
        }
        Map<String, EsigningGetApprovalPhrasesResponse.Data.ApprovalLink> second = new HashMap<>();
        second.put("myData", new EsigningGetApprovalPhrasesResponse.Data.ApprovalLink("http://127.0.0.1/myData", "myData", pdf));
        return new EsigningGetApprovalPhrasesResponse.Data(Arrays.asList(
                new EsigningGetApprovalPhrasesResponse.Data.ApprovalPhrase(texts[0].replace('_', ' '), first),
                new EsigningGetApprovalPhrasesResponse.Data.ApprovalPhrase(texts.length > 1 ? texts[1].replace('_', ' ') : "", second)),
                Collections.singletonList(new EsigningGetApprovalPhrasesResponse.Data.Document(pdf)));
    }

    private static final class Step {
        final SessionState state;
        final Command command;
        final SessionState next;
        final SessionState otherwise;
        final String error;
        final Map<String, String> keys = new HashMap<>();

        Step(String line) {
            String[] halves = line.split("->", 2);
            String[] head = halves[0].trim().split("\\s+");
            state = SessionState.valueOf(head[0]);
            command = Command.valueOf(head[1]);
            String tail = halves[1].trim();
            if (tail.startsWith("ERROR")) {
                error = tail.substring(5).trim();
                next = otherwise = null;
                return;
            }
            error = null;
            String[] t = tail.split("\\s+");
            int i = 0;
            next = SessionState.valueOf(t[i++]);
            if (i < t.length && t[i].equals("|")) {
                otherwise = SessionState.valueOf(t[i + 1]);
                i += 2;
            } else {
                otherwise = null;
            }
            for (; i < t.length; i++) {
                String[] kv = t[i].split("=", 2);
                keys.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }

        String get(String key) {
            return keys.get(key);
        }

        String get(String key, String fallback) {
            return keys.containsKey(key) ? keys.get(key) : fallback;
        }
    }
}
