package de.zalvenex.library.api.authentication;

import android.app.Activity;
import android.app.Application;

import de.zalvenex.eid.callback.AndroidCallbackDispatcher;
import de.zalvenex.eid.core.api.passwords.CardAccessNumber;
import de.zalvenex.library.api.Can;
import de.zalvenex.library.api.CheckFailedReason;
import de.zalvenex.library.api.IdentKodeinSetup;
import de.zalvenex.library.api.StartOnlyBackendCallback;
import de.zalvenex.library.api.StartOnlyBackendTerminationReason;
import de.zalvenex.library.api.UploadAdditionalDataTerminationReason;
import de.zalvenex.library.api.UploadDocumentsError;
import de.zalvenex.library.api.UploadTerminationReason;
import de.zalvenex.library.api.authentication.document.IdDocument;
import de.zalvenex.library.api.core.CoreCommunicator;
import de.zalvenex.library.api.core.SecretGenerator;
import de.zalvenex.library.api.document.FieldId;
import de.zalvenex.library.api.model.RefreshAddress;
import de.zalvenex.library.api.nfc.AndroidCardProvider;
import de.zalvenex.library.api.RequiredData;
import de.zalvenex.library.api.SecretWrong;
import de.zalvenex.library.api.ZalvenexAuthenticationLibrary;
import de.zalvenex.library.api.ZalvenexAuthenticationLibraryConfig;
import de.zalvenex.library.api.authentication.document.DocumentBuilder;
import de.zalvenex.standin.card.StandInCard;
import de.zalvenex.standin.card.StandInIsoDep;
import de.zalvenex.standin.card.StandInNfc;
import de.zalvenex.standin.hosts.EidHosts;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = StandInIsoDep.class)
public class AuthenticationTest {

    /**
     * Static, because the hosts live across every test in the class and are closed only once all
     * of them are done.
     */
    private static EidHosts hosts;

    private Activity activity;
    /**
     * JUnit builds a new test instance per test, so each test starts with an empty event list.
     */
    private final Events events = new Events();

    @BeforeClass
    public static void startHosts() throws Exception {
        hosts = EidHosts.start();
    }

    @AfterClass
    public static void stopHosts() {
        hosts.close();
    }

    @Before
    public void setUp() {
        // NFC is on before setup runs what an earlier test's card work left on the main looper
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        StandInNfc.enable(controller.get());
        // setup() runs only after NFC is enabled on the same activity instance.
        activity = controller.setup().get();
    }

    @Test
    public void startThenPinAuthenticationEndsWithTheResultToken() {
        StandInCard card = new StandInCard("123456", "654321", "1234567890");
        Authentication authentication = authentication();

        authentication.start("MT-EID", events);
        StandInNfc.idleUntil(() -> events.contains("start success"), 60_000);
        // The host returns the business use case as part of the start result, and start success
        // must be the first event recorded.
        assertEquals("start success Kontoeröffnung", events.list.get(0));

        authentication.pinAuthentication(new Pin(new int[] {1, 2, 3, 4, 5, 6}), events);
        // The card is needed only for the PIN step, so it is presented here and not during start.
        StandInNfc.holdUntil(activity, card, () -> events.contains("success RESULT-EID"), 60_000);

        assertEquals("ID", hosts.session("MT-EID").documentType());
        assertEquals("MUSTERMANN", hosts.session("MT-EID").familyNames());
        // The list text is the failure message, and 86 must be one of the progress values reported
        // along the way.
        assertTrue(events.list.toString(), events.list.contains("progress 86"));
    }

    @Test
    public void wrongPinReportsTheTriesLeftAndTheNextPinGoesOn() {
        StandInCard card = new StandInCard("123456", "654321", "1234567890");
        Authentication authentication = authentication();
        authentication.start("MT-EID", events);
        StandInNfc.idleUntil(() -> events.contains("start success"), 60_000);

        authentication.pinAuthentication(new Pin(new int[] {9, 9, 9, 9, 9, 9}), events);
        StandInNfc.holdUntil(activity, card, () -> events.contains("wrong"), 60_000);
        // The card starts with three tries, and one wrong PIN leaves two, which both the event and
        // the counter show.
        assertTrue(events.contains("wrong PIN_WRONG_TWO_PIN_TRIES_LEFT_PIN_REQUIRED"));
        assertEquals(2, card.getPinRetryCounter());

        authentication.pinAuthentication(new Pin(new int[] {1, 2, 3, 4, 5, 6}), events);
        // No new hold is made here. The counter reset asserted next shows that the card from the
        // previous hold is still reached.
        StandInNfc.idleUntil(() -> events.contains("success RESULT-EID"), 60_000);
        // A correct PIN restores the retry counter to 3.
        assertEquals(3, card.getPinRetryCounter());
    }

    @Test
    public void suspendedPinGoesOnOnceTheCanIsGiven() {
        StandInCard card = new StandInCard("123456", "654321", "1234567890");
        // With a single try left, the PIN is suspended and the card asks for the CAN before it
        // accepts a PIN.
        card.setPinRetryCounter(1);
        Authentication authentication = authentication();
        authentication.start("MT-EID", events);
        StandInNfc.idleUntil(() -> events.contains("start success"), 60_000);
        authentication.pinAuthentication(new Pin(new int[] {1, 2, 3, 4, 5, 6}), events);
        StandInNfc.holdUntil(activity, card, () -> events.contains("check failed ONE_PIN_TRY_LEFT_CAN_PIN_REQUIRED"), 60_000);

        // The CAN matches the card's second constructor argument. Once it is set, the same PIN
        // succeeds and the counter returns to 3.
        authentication.setCan(new Can(new int[] {6, 5, 4, 3, 2, 1}));
        authentication.pinAuthentication(new Pin(new int[] {1, 2, 3, 4, 5, 6}), events);
        StandInNfc.idleUntil(() -> events.contains("success RESULT-EID"), 60_000);
        assertEquals(3, card.getPinRetryCounter());
    }

    @Test
    public void birthNameIsAskedForOnCardsOfFaultySignersAndUploaded() {
        StandInCard card = new StandInCard("123456", "654321", "1234567890");
        // With this document signer serial the card counts as coming from a faulty signer, and
        // that makes the MT-DEFECT session ask for the birth name.
        card.setDocumentSignerSerial(100);
        Authentication authentication = authentication();
        authentication.start("MT-DEFECT", events);
        StandInNfc.idleUntil(() -> events.contains("start success"), 60_000);
        authentication.pinAuthentication(new Pin(new int[] {1, 2, 3, 4, 5, 6}), events);
        StandInNfc.holdUntil(activity, card, () -> events.contains("additional data"), 60_000);
        assertTrue(events.contains("additional data BIRTH_NAME"));

        // The birth name is uploaded with a null second argument. The host stores it among the
        // session's defect fields, which the last assertion checks.
        authentication.uploadAdditionalData("Gabler", null, events);
        StandInNfc.idleUntil(() -> events.contains("success RESULT-DEFECT"), 60_000);
        assertTrue(hosts.session("MT-DEFECT").defectFields(), hosts.session("MT-DEFECT").defectFields().contains("Gabler"));
    }

    @Test
    public void documentsAreUploadedWithProgressWhenImagesAreRequired() {
        StandInCard card = new StandInCard("123456", "654321", "1234567890");
        Authentication authentication = authentication();
        authentication.start("MT-DOCUMENTS", events);
        StandInNfc.idleUntil(() -> events.contains("start success"), 60_000);
        authentication.pinAuthentication(new Pin(new int[] {1, 2, 3, 4, 5, 6}), events);
        // onImagesRequired adds nothing to the list and only stores the builder, so the wait polls
        // the volatile field.
        StandInNfc.holdUntil(activity, card, () -> events.documentBuilder != null, 60_000);

        IdDocument document = events.documentBuilder.createNewDocument();
        // The callback is a Kotlin function returning Unit, so from Java it has to return
        // Unit.INSTANCE.
        document.setDocumentType("ID_D_2010", () -> Unit.INSTANCE);
        document.setOcrEntryForField(FieldId.SURNAME, "MUSTERMANN", null);
        document.setPictureForPage("FRONT", new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        authentication.uploadDocuments(document, events);
        StandInNfc.idleUntil(() -> events.contains("success RESULT-DOCUMENTS"), 60_000);

        assertTrue(hosts.session("MT-DOCUMENTS").documentData().contains("MUSTERMANN"));
        // The host must receive exactly the four bytes set for the FRONT page.
        assertEquals(4, hosts.session("MT-DOCUMENTS").images().get("FRONT").length);
        assertTrue(events.list.toString(), events.contains("upload progress 90"));
    }

    @Test
    public void backendOnlyStartOpensTheSession() {
        // The internal implementation is built directly, because the backend-only start is called
        // on it and not on an Authentication.
        ZalvenexInternalAuthenticationImpl internal = new ZalvenexInternalAuthenticationImpl(
            ZalvenexAuthenticationLibraryConfig.Companion.newInstance(hosts.endpoint(), hosts.certificateHash(), activity));
        internal.startOnlyBackendSession("MT-EID", events);
        // The no-argument onSuccess belongs to StartOnlyBackendCallback and is recorded as
        // "backend success".
        StandInNfc.idleUntil(() -> events.contains("backend success"), 60_000);
    }

    @Test
    public void canAuthenticationRunsTheEidPartWithTheCan() throws Exception {
        // Only the refresh address is recorded, and the test waits on that field.
        CoreCallback callback = new CoreCallback();
        // The setup gets the same callback that the communicator is built with below.
        IdentKodeinSetup.INSTANCE.setup(
            ZalvenexAuthenticationLibraryConfig.Companion.newInstance(hosts.endpoint(), hosts.certificateHash(), activity), callback);
        CoreCommunicator<CardAccessNumber> communicator = new CoreCommunicator<>(callback);
        StandInCard card = new StandInCard("123456", "654321", "1234567890");

        // The CAN is set before the start, so the card step can use it as soon as the card is
        // found.
        communicator.setPasswordAndProceedIfPossible(SecretGenerator.INSTANCE.canFromIntArray(new int[] {6, 5, 4, 3, 2, 1}));
        communicator.startCanAuthenticate(hosts.tcTokenUrl("MT-CAN"), new AndroidCardProvider(activity, 60_000L, 2000, 5000, 100L),
            new AndroidCallbackDispatcher());
        StandInNfc.holdUntil(activity, card, () -> callback.refreshAddress != null, 60_000);

        // The refresh address carries the eID result as a query parameter, and that result must be
        // ok.
        assertTrue(callback.refreshAddress, callback.refreshAddress.contains("ResultMajor=ok"));
        assertTrue(hosts.session("MT-CAN").isEidDone());
    }

    @Test
    public void backendRejectionsEndTheStartWithTheirReason() throws Exception {
        // All four starts share one Events and may finish in any order. The test therefore waits
        // for four entries and compares them as a set.
        authentication().start("MT-UNKNOWN", events);
        authentication().start("MT-USED-UP", events);
        authentication().start("MT-CAN", events);
        ZalvenexAuthenticationLibrary.INSTANCE.authenticate(ZalvenexAuthenticationLibraryConfig.Companion.newInstance(
            hosts.endpoint(), "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=", activity)).start("MT-EID", events);
        StandInNfc.idleUntil(() -> events.list.size() == 4, 60_000);

        // Set.copyOf drops duplicates, so together with the count of four, each reason must appear
        // exactly once.
        assertEquals(Set.of("start terminated INVALID_MOBILE_TOKEN", "start terminated NEW_MOBILE_TOKEN_NEEDED",
            "start terminated INVALID_PROCESS_REQUIREMENTS", "start terminated CERTIFICATE_PINNING_FAILED"), Set.copyOf(events.list));
    }

    @Test
    public void unreachableBackendIsAConnectionTimeout() throws Exception {
        int closedPort;
        // Binding to port 0 makes the system pick a free port. The socket closes at the end of the
        // block, so nothing listens on that port afterwards.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        // Connecting to the closed port must be reported as onConnectionTimeout.
        ZalvenexAuthenticationLibrary.INSTANCE.authenticate(ZalvenexAuthenticationLibraryConfig.Companion.newInstance(
            new URL("https://127.0.0.1:" + closedPort + "/"), hosts.certificateHash(), activity)).start("MT-EID", events);
        StandInNfc.idleUntil(() -> events.contains("timeout"), 60_000);
    }

    @Test
    public void eidServerErrorTerminatesTheAuthentication() {
        StandInCard card = new StandInCard("123456", "654321", "1234567890");
        Authentication authentication = authentication();
        authentication.start("MT-EID-SERVER-ERROR", events);
        StandInNfc.idleUntil(() -> events.contains("start success"), 60_000);
        authentication.pinAuthentication(new Pin(new int[] {1, 2, 3, 4, 5, 6}), events);
        // The prefix "terminated" matches only the PIN-step termination, because start and upload
        // terminations are recorded with their own leading words.
        StandInNfc.holdUntil(activity, card, () -> events.contains("terminated"), 60_000);

        assertTrue(events.list.toString(), events.contains("terminated EID_AUTHENTICATE_ERROR"));
    }

    /**
     * Each call builds a new Authentication against the shared hosts, with their certificate hash
     * and this test's activity.
     */
    private Authentication authentication() {
        return ZalvenexAuthenticationLibrary.INSTANCE.authenticate(
            ZalvenexAuthenticationLibraryConfig.Companion.newInstance(hosts.endpoint(), hosts.certificateHash(), activity));
    }

    /**
     * One recorder for all five callback interfaces. Each call becomes a string with a fixed
     * leading word, so the tests can tell the overloaded onSuccess and onProcessTerminated methods
     * apart.
     */
    static final class Events implements StartCallback, AuthenticationCallback, AdditionalDataCallback, DocumentsCallback,
            StartOnlyBackendCallback {
        /**
         * A thread-safe list, so callbacks can append while a wait lambda streams over it.
         */
        final List<String> list = new CopyOnWriteArrayList<>();
        /**
         * volatile, so a builder stored by onImagesRequired is seen by the polling lambda.
         */
        volatile DocumentBuilder documentBuilder;

        boolean contains(String event) {
            // Prefix match: "wrong" matches "wrong PIN_WRONG_TWO_PIN_TRIES_LEFT_PIN_REQUIRED",
            // while "success" does not match "start success".
            return list.stream().anyMatch(e -> e.startsWith(event));
        }

        @Override
        public void onSuccess(String businessUseCase, HashMap<String, String> certificateInfo, String[] dataToBeRead) {
            list.add("start success " + businessUseCase);
        }

        @Override
        public void onProcessTerminated(StartTerminationReason terminationReason) {
            list.add("start terminated " + terminationReason);
        }

        @Override
        public void onConnectionTimeout() {
            list.add("timeout");
        }

        @Override
        public void onProcessTerminated(PinTerminationReason terminationReason) {
            list.add("terminated " + terminationReason);
        }

        @Override
        public void onSuccess(String resultToken) {
            list.add("success " + resultToken);
        }

        @Override
        public void onReturnUrl(URL url) {
            list.add("return url " + url);
        }

        @Override
        public void onSecretWrong(SecretWrong triesLeft) {
            list.add("wrong " + triesLeft);
        }

        @Override
        public void onEidCardCheckFailed(CheckFailedReason failedReason) {
            list.add("check failed " + failedReason);
        }

        @Override
        public void onEidCardFound() {
            list.add("found");
        }

        @Override
        public void onEidCardLost() {
            list.add("lost");
        }

        @Override
        public void onAuthenticationProgress(int percentage) {
            list.add("progress " + percentage);
        }

        @Override
        public void onAdditionalDataRequired(RequiredData requiredData) {
            list.add("additional data " + requiredData);
        }

        @Override
        public void onImagesRequired(DocumentBuilder documentBuilder) {
            this.documentBuilder = documentBuilder;
        }

        /**
         * Both upload termination kinds share the "upload terminated" prefix and differ only in
         * the reason text.
         */
        @Override
        public void onProcessTerminated(UploadAdditionalDataTerminationReason reason) {
            list.add("upload terminated " + reason);
        }

        @Override
        public void onProcessTerminated(UploadTerminationReason reason) {
            list.add("upload terminated " + reason);
        }

        @Override
        public void onError(UploadDocumentsError error) {
            list.add("upload error " + error);
        }

        @Override
        public void onUploadProgress(int percentage) {
            list.add("upload progress " + percentage);
        }

        @Override
        public void onSuccess() {
            list.add("backend success");
        }

        @Override
        public void onProcessTerminated(StartOnlyBackendTerminationReason reason) {
            list.add("backend terminated " + reason);
        }
    }

    /**
     * Records only the refresh address. Every other core event is ignored, so a test using it can
     * only wait for that address.
     */
    static final class CoreCallback implements CoreCommunicator.CoreCommunicatorCallback {
        volatile String refreshAddress;

        @Override
        public void onRefreshAddressDetermined(RefreshAddress address, Integer certificateSerialNumber) {
            // toExternalForm gives the full URL text, including the query that the test inspects.
            refreshAddress = address.getUrl().toExternalForm();
        }

        @Override
        public void onCardBlockedError() {
        }

        @Override
        public void onCardDeactivated() {
        }

        @Override
        public void onChatAndCertAvailable(HashMap<String, String> certificateInfo, String[] dataToBeRead) {
        }

        @Override
        public void onConnectionTimeout() {
        }

        @Override
        public void onCorePaosError() {
        }

        @Override
        public void onEidCardFound() {
        }

        @Override
        public void onEidCardLost() {
        }

        @Override
        public void onEidCardPermanentlyLostError() {
        }

        @Override
        public void onElNotSupportedError() {
        }

        @Override
        public void onProgressChanged(int newProgress) {
        }

        @Override
        public void onReadyToScan() {
        }

        @Override
        public void onWrongCard() {
        }
    }
}
