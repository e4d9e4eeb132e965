/*
 * Runs one ident session as a process-wide singleton. initialize stores the activity, config and
 * REST client. The client-info callback, requestResources, applyResources, the font and EidToolkit
 * downloads, continueFlow and fetchOriginalData then form a chain of asynchronous callbacks that
 * ends by opening the privacy, ident or QES name-confirm screen. State along that chain lives in
 * instance fields (session key, retry stage, counters, once-only flags) and in static config and
 * singleton stores. Failures go through reportError and finishWithResult, while startService and
 * releaseResources build and tear down the websocket client, tracker and controller thread.
 */
package de.valvidex.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;

import de.valvidex.core.capture.CaptureSize;
import de.valvidex.core.data.ConfigCache;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.DataCenterListener;
import de.valvidex.core.data.ImageProcessor;
import de.valvidex.core.data.RenderScriptImageProcessor;
import de.valvidex.core.data.SecurityFrameListener;
import de.valvidex.core.data.ServiceType;
import de.valvidex.core.data.rest.IDnowCancelRequest;
import de.valvidex.core.data.rest.IDnowClientInfo;
import de.valvidex.core.data.rest.IDnowEmiratesNfcResources;
import de.valvidex.core.data.rest.IDnowOriginalData;
import de.valvidex.core.data.rest.IDnowResources;
import de.valvidex.core.data.rest.IDnowResourcesRequest;
import de.valvidex.core.data.rest.IDnowStartResponse;
import de.valvidex.core.data.rest.StartBodyRequest;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.facetec.FacetecConfig;
import de.valvidex.core.network.ApiRequests;
import de.valvidex.core.network.SessionEventListener;
import de.valvidex.core.network.WebSocketManager;
import de.valvidex.core.nfc.DocumentTypeMapper;
import de.valvidex.core.processing.IDnowFakeTracker;
import de.valvidex.core.processing.IDnowOnTrackingListener;
import de.valvidex.core.processing.IDnowTracker;
import de.valvidex.core.processing.IDnowTrackerInterface;
import de.valvidex.core.services.SessionMessageHandler;
import de.valvidex.core.store.FontLoader;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.consent.IDnowPrivacyActivity;
import de.valvidex.core.ui.main.IdentAbortedFragment;
import de.valvidex.core.ui.main.VideoRecordingFragment;
import de.valvidex.core.ui.qes.IDnowQesNameConfirmingActivity;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.EidToolkit;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.StringListTypeToken;
import de.valvidex.render.RenderFlags;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

public class IDnowOrchestrator {
    public static final String TAG = "IDnowOrchestrator";
    /**
     * Written by ClientInfoCallback with the current time just before the auto-ident start request
     * is sent.
     */
    static long lastStartTime;
    /**
     * volatile is needed for the double-checked locking in getInstance, so that another thread
     * never sees a half-built instance.
     */
    private static volatile IDnowOrchestrator instance;
    /**
     * Set by initialize from the activity's application context. getContext reports E180 whenever
     * it is read while still null.
     */
    public static Context appContext;
    /**
     * Static and replaced on each initialize call. buildStartBody, cancelSession and
     * getServerIdentifier read identToken from it.
     */
    public static IDnowConfig config;
    public SessionEventListener networkClient;
    public DataCenter dataStore;
    public IDnowTrackerInterface tracker;
    public SessionMessageHandler serviceController;
    public ImageProcessor localStorage;
    /**
     * finishWithResult hands it the final result. While it is null, the result is not delivered to
     * anyone.
     */
    public IDnowSDK.IDnowResultListener resultListener;
    /**
     * The REST client of ApiRequests, built by initialize from the config.
     */
    public OkHttpClient apiClient;
    /**
     * The running session as uploads see it: token is the session key of the last start.
     */
    public static final Session session = new Session();
    public CaptureSize captureHelper;
    /**
     * Set from each start response. The resources, font, EidToolkit and original-data requests and
     * WebSocketManager.getInstance all take this key.
     */
    public String sessionKey;
    /**
     * Holds the ident screen that abort, finishActivity and the connection callbacks act on.
     * activity below is the one given to initialize and is used to start every screen.
     */
    public IDnowActivity currentActivity;
    public Activity activity;
    /**
     * Taken from the client info; sent with identToken on both the start and the cancel requests.
     */
    String shortName;
    IDnowClientInfo clientInfo;
    /**
     * Fallback step of requestResources: 0 means the configured language, 1 the device language, 2
     * English.
     */
    int resourcesStage;
    boolean autoIdent;
    /**
     * Installed once on the Application by the first initialize call.
     */
    final CrashHandler appLifecycle = new CrashHandler();

    /**
     * Makes downloadFonts do its work only once until ClientInfoCallback clears it for a new
     * start.
     */
    boolean fontsRequested;
    /**
     * Raised by FontDownloadCallback on each font success and compared there with the font list
     * size.
     */
    int fontsDownloaded = 0;

    /**
     * Counts saved EidToolkit files, not fonts. continueFlow runs when the count equals
     * libraryPaths.size().
     */
    final AtomicInteger fontCounter = new AtomicInteger(0);
    /**
     * Guards continueFlow so that the next screen opens only once per start.
     */
    final AtomicBoolean bodyStarted = new AtomicBoolean(false);
    /**
     * Keeps E160 to a single report when several EidToolkit downloads fail with HTTP errors.
     */
    final AtomicBoolean fontError = new AtomicBoolean(false);

    /**
     * Instance-wide flag, so repeated initialize calls install the crash handler only once.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    private IDnowOrchestrator() {
        dataStore = new DataCenter();
        // Throws when an instance already exists as CollectionUtils.isValid judges it, so a second
        // object can only appear by bypassing getInstance.
        if (CollectionUtils.isValid(instance)) {
            throw new RuntimeException("Use the getInstance method to get the instance of Orchestrator");
        }
    }

    public static IDnowOrchestrator getInstance() {
        if (instance == null) {
            synchronized (IDnowOrchestrator.class) {
                if (instance == null) {
                    instance = new IDnowOrchestrator();
                }
            }
        }
        return instance;
    }

    /**
     * If the context is still null while the singleton exists, this reports E180 as a side effect
     * and returns null. The many guarded reportError calls therefore end with E180 instead of
     * their own code.
     */
    public static Context getContext() {
        if (appContext == null && instance != null) {
            instance.reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E180"));
        }
        return appContext;
    }

    public void initialize(Activity currentActiv, IDnowConfig config) {
        if (config == null || currentActiv == null) {
            throw new RuntimeException("config/activity is NOT optional!!");
        }
        activity = currentActiv;
        IDnowOrchestrator.config = Objects.requireNonNull(config, "config is NOT optional!!");
        appContext = currentActiv.getApplicationContext();
        IDnowOrchestrator.config = config;
        // A new REST client is built on every call, even when the crash handler is already
        // installed.
        apiClient = ApiRequests.buildClient(config);

        if (!initialized.get()) {
            initialized.set(true);
            appLifecycle.install(currentActiv.getApplication());
        }
    }

    /**
     * Unified ident returns its token. Otherwise this returns the configured identToken, or "-"
     * when config or the token is missing, so that branch never returns null.
     */
    public static String getServerIdentifier() {
        if (IDnowSDK.isUnifiedIdent()) {
            return IDnowSDK.getUnifiedToken();
        } else {
            IDnowConfig nullCheck = IDnowOrchestrator.config;
            if (nullCheck != null) {
                if (nullCheck.identToken == null) {
                    return "-";
                } else {
                    return IDnowOrchestrator.config.identToken;
                }
            } else {
                return "-";
            }
        }
    }

    /**
     * Needs config and activity from initialize. The routed-session flag is set only in debug
     * mode, and the binding key only when it is non-empty.
     */
    final StartBodyRequest buildStartBody() {
        StartBodyRequest startBody = new StartBodyRequest();
        startBody.setToken(config.identToken);
        startBody.setClientInfo(IDnowCommonUtils.buildClientInfo((Context) activity));
        if (config.debugMode) {
            startBody.setRoutedSession(true);
        }
        if (!TextUtils.isEmpty(IDnowSDK.getBindingKey())) {
            startBody.setBindingKey(IDnowSDK.getBindingKey());
        }
        return startBody;
    }

    void requestResources(final String lang, final String sessionKey) {
        String langCode = lang;
        // A null language falls back to the device locale's language code.
        if (lang == null) {
            langCode = Locale.getDefault().getLanguage();
        }

        IDnowResourcesRequest request = new IDnowResourcesRequest(sessionKey, langCode);
        ApiRequests.getResources(request, new ApiRequests.ApiCallback() {
            @Override
            public final void onSuccess(Object obj) {

                IDnowResources res = (IDnowResources) obj;
                if (CollectionUtils.isValid(res)) {
                    // At stage 2 the English request was the last try, so a null message map ends
                    // the session with E130.
                    if (resourcesStage == 2 && res.getMessages() == null) {
                        reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E130"));
                    } else if (CollectionUtils.isValid(res.getMessages())) {
                        applyResources(res);
                        List<String> fonts = res.getFonts();

                        // With no fonts there is nothing to wait for, so the flow moves on to the
                        // EidToolkit step at once.
                        if (CollectionUtils.isEmpty(fonts)) {
                            downloadFonts();
                        } else {
                            for (String font : fonts) {
                                // Each callback receives the full list, so each one compares the
                                // shared count with the same total.
                                ApiRequests.getFont(IDnowOrchestrator.this.sessionKey, font, new FontDownloadCallback(IDnowOrchestrator.this, font, fonts));
                            }
                        }
                    } else {
                        // Retry with the device language first, then fall back to English
                        if (resourcesStage == 0) {
                            // Example: configured "fr" without messages leads to stage 1 with the
                            // device language; if that also has none, stage 2 requests "en".
                            resourcesStage = 1;
                            Locale.getDefault().getLanguage();
                            requestResources(Locale.getDefault().getLanguage(), sessionKey);
                        } else {
                            resourcesStage = 2;
                            requestResources("en", sessionKey);
                        }
                    }
                } else {
                    // An invalid resources object ends with E130; network failures give E131, HTTP
                    // errors E130.
                    if ((getContext()) != null) {
                        reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E130"));
                    }
                }
            }

            @Override
            public final void onNetworkFailure() {
                if ((getContext()) != null) {
                    reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E131"));
                }
            }

            @Override
            public final void onHttpError(int httpcode) {
                if ((getContext()) != null) {
                    reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E130"));
                }
            }
        });
    }

    /**
     * The request is sent and forgotten: all three callbacks are empty, so a failed cancel leaves
     * no trace here.
     */
    public final void cancelSession(String reason) {
        IDnowCancelRequest cancelRequest = new IDnowCancelRequest(reason);
        ApiRequests.cancelIdent(config.identToken, shortName, cancelRequest, new ApiRequests.ApiCallback() {
            @Override
            public final void onSuccess(Object response) {
            }

            @Override
            public final void onNetworkFailure() {
            }

            @Override
            public final void onHttpError(int httpcode) {
            }
        });
    }

    /**
     * Only reached when signingFlow is non-empty. If both first and last name are empty, the
     * session ends with E142.
     */
    private void fetchOriginalData() {
        ApiRequests.getQesOriginalData(sessionKey, new ApiRequests.ApiCallback() {
            @Override
            public final void onSuccess(Object obj) {
                IDnowOriginalData origData = (IDnowOriginalData) obj;
                // An invalid object or any HTTP error gives E140; a network failure gives E141.
                if (CollectionUtils.isValid(origData)) {
                    if (CollectionUtils.isNullOrEmpty(origData.getFirstname())
                            && CollectionUtils.isNullOrEmpty(origData.getLastname())) {
                        if ((getContext()) != null) {
                            reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E142"));
                        }
                    } else {
                        IDnowSessionStore.getInstance().userEmail = origData.getFullname();
                        String flowToken = IDnowSessionStore.getInstance().signingFlow;
                        CustomerConfig config = CustomerConfig.getInstance();
                        // analyticsEnabled is filled in applyResources from the NameConfirmScreen
                        // key. Null or true allows the name-confirm screen; false skips it and
                        // goes to showNextScreen.
                        if (config.analyticsEnabled == null || config.analyticsEnabled) {
                            // flowToken is non-null here because continueFlow calls this method
                            // only for a non-empty signingFlow. A switch on a null String would
                            // throw NullPointerException.
                            switch (flowToken) {
                                case "QES_ONLY":
                                    InsightsTracker.recordEvent("QES only flow started");
                                    openQesNameConfirm();
                                    break;
                                case "CONTRACT":
                                    InsightsTracker.recordEvent("QES contract flow started");
                                    openQesNameConfirm();
                                    break;
                                default:
                                    showNextScreen();
                                    break;
                            }
                        } else {
                            showNextScreen();
                        }
                    }
                } else {
                    if ((getContext()) != null) {
                        reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E140"));
                    }
                }
            }

            @Override
            public final void onNetworkFailure() {
                if ((getContext()) != null) {
                    reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E141"));
                }
            }

            @Override
            public final void onHttpError(int httpcode) {
                if ((getContext()) != null) {
                    reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E140"));
                }
            }
        });
    }

    /**
     * Called once the fonts are handled, from FontDownloadCallback or requestResources. When
     * EidToolkit is available, each file in libraryPaths is fetched before continueFlow; otherwise
     * continueFlow runs at once.
     */
    final void downloadFonts() {
        if (!fontsRequested) {
            if (EidToolkit.getInstance().isAvailable()) {
                final EidToolkit emiratesNfc = EidToolkit.getInstance();
                // The cache directory is cleared before the new files are written, so files from
                // an earlier session do not remain.
                emiratesNfc.clearCacheDir(getContext());

                for (final String fileName : EidToolkit.getInstance().libraryPaths) {
                    ApiRequests.getEmiratesConfig(sessionKey, fileName, new ApiRequests.ApiCallback() {
                        @Override
                        public final void onSuccess(Object res) {
                            ResponseBody body = (ResponseBody) res;
                            emiratesNfc.saveStreamToFile(getContext(), body.byteStream(), fileName);
                            // incrementAndGet keeps the count right when callbacks overlap.
                            // Example: with two paths, only the second save makes the count 2 and
                            // calls continueFlow.
                            if (EidToolkit.getInstance().libraryPaths.size() == fontCounter.incrementAndGet()) {
                                continueFlow();
                            }
                        }

                        @Override
                        public final void onNetworkFailure() {
                            // Every network failure reports E161; no flag limits this one to a
                            // single report.
                            if ((getContext()) != null) {
                                reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E161"));
                            }
                        }

                        @Override
                        public final void onHttpError(int httpcode) {
                            // Only the first HTTP error reports E160; later ones find fontError
                            // set and do nothing.
                            if (!fontError.get()) {
                                fontError.set(true);
                                if ((getContext()) != null) {
                                    reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E160"));
                                }
                            }
                        }
                    });
                }
            } else {
                continueFlow();
            }
            // Set after all requests are issued, not when they finish, so later calls from
            // FontDownloadCallback return at once.
            fontsRequested = true;
        }
    }

    /**
     * bodyStarted makes this run once per session. With a signing flow in signingFlow, the
     * original data is fetched first; without one, the next screen opens directly.
     */
    private void continueFlow() {
        if (!bodyStarted.get()) {
            if (!TextUtils.isEmpty(IDnowSessionStore.getInstance().signingFlow)) {
                fetchOriginalData();
            } else {
                showNextScreen();
            }
            bodyStarted.set(true);
        }
    }

    private void showNextScreen() {
        // A true isLiveCheck opens the privacy screen first; otherwise the ident screen opens
        // directly.
        if (CustomerConfig.getInstance().isLiveCheck()) {
            openPrivacyScreen();
        } else {
            openIdentScreen();
        }
    }

    static boolean saveFontFile(ResponseBody body, String fontName) {
        try {
            // If the context is null, this throws NullPointerException, which the outer catch
            // turns into false.
            File filesDir = getContext().getFilesDir();
            // java.io.File keeps a child path with a leading slash under the parent. The name
            // still goes through the canonical check below, since the font name comes from the
            // server.
            File fontFile = new File(filesDir, "/" + fontName + ".otf");
            if (!isInsideDir(filesDir, fontFile)) {
                return false;
            }

            InputStream is = null;
            OutputStream os = null;

            try {
                // Copies the body in 4096-byte chunks until read returns -1.
                byte[] fileReader = new byte[4096];
                is = body.byteStream();
                os = new FileOutputStream(fontFile);

                int bytesRead;
                while ((bytesRead = is.read(fileReader)) != -1) {
                    os.write(fileReader, 0, bytesRead);
                }
                os.flush();
                return true;
            } catch (Exception error) {
                return false;
            } finally {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            }
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String basePath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator keeps siblings and the directory itself out. Example: base "/a/files"
        // rejects "/a/files2/x.otf" and "/a/x.otf", which "../x" resolves to, and accepts
        // "/a/files/x.otf".
        return filePath.startsWith(basePath + File.separator);
    }

    /**
     * getCustomizations must not be null, since get is called on it without a check. A non-numeric
     * value for any Integer key throws NumberFormatException and leaves the remaining settings
     * unapplied.
     */
    public static void applyResources(IDnowResources resources) {
        IDnowSessionStore sessionStore = IDnowSessionStore.getInstance();
        CustomerConfig customerConfig = CustomerConfig.getInstance();

        Map<String, String> customization = resources.getCustomizations();

        // Only these Booleans and maxAttempts go back to defaults. The Integer, String and other
        // fields below keep their earlier value when their key is missing.
        customerConfig.videoIdenEnabled = Boolean.FALSE;
        customerConfig.liveCheck = Boolean.FALSE;
        customerConfig.debugMode = Boolean.TRUE;
        customerConfig.nfcEnabled = Boolean.TRUE;
        customerConfig.selfieRequired = Boolean.FALSE;
        customerConfig.autoCapture = Boolean.FALSE;
        customerConfig.skipIntro = Boolean.FALSE;
        customerConfig.frontCamera = Boolean.FALSE;
        customerConfig.flashEnabled = Boolean.FALSE;
        customerConfig.offlineMode = Boolean.FALSE;
        // maxAttempts is reset to 0 on every resources load.
        customerConfig.maxAttempts = 0;

        if (customization.get("public.idnow.platform.ratingAfterSuccess") != null) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other present
            // value gives false.
            customerConfig.videoIdenEnabled = Boolean.valueOf(customization.get("public.idnow.platform.ratingAfterSuccess"));
        }
        if (customization.get("public.idnow.platform.consentScreen") != null) {
            customerConfig.liveCheck = Boolean.valueOf(customization.get("public.idnow.platform.consentScreen"));
        }
        if (customization.get("public.idnow.platform.rating.waitingtime") != null) {
            customerConfig.maxRetries = Integer.valueOf(customization.get("public.idnow.platform.rating.waitingtime"));
        }
        if (customization.get("public.idnow.platform.liveness.turningface.waitingtime") != null) {
            customerConfig.readTimeout = Integer.valueOf(customization.get("public.idnow.platform.liveness.turningface.waitingtime"));
        }
        if (customization.get("public.idnow.platform.showFinishScreen") != null) {
            customerConfig.debugMode = Boolean.valueOf(customization.get("public.idnow.platform.showFinishScreen"));
        }
        if (customization.get("public.idnow.platform.imageQuality") != null) {
            customerConfig.qualityThreshold = Integer.valueOf(customization.get("public.idnow.platform.imageQuality"));
        }
        if (customization.get("public.idnow.platform.session.timeout") != null) {
            customerConfig.sessionDurationSec = Integer.valueOf(customization.get("public.idnow.platform.session.timeout"));
        }
        if (customization.get("public.idnow.platform.button.corner.radius") != null) {
            customerConfig.compressionLimit = Integer.valueOf(customization.get("public.idnow.platform.button.corner.radius"));
        }
        if (customization.get("public.idnow.platform.enableIntroScreen") != null) {
            customerConfig.nfcEnabled = Boolean.valueOf(customization.get("public.idnow.platform.enableIntroScreen"));
        }
        if (customization.get("public.idnow.platform.isFullFrameForSecurityFeature") != null) {
            customerConfig.selfieRequired = Boolean.valueOf(customization.get("public.idnow.platform.isFullFrameForSecurityFeature"));
        }
        if (customization.get("public.idnow.platform.facecomparison.first.image.delay") != null) {
            customerConfig.connectTimeout = Integer.valueOf(customization.get("public.idnow.platform.facecomparison.first.image.delay"));
        }
        if (customization.get("public.idnow.platform.shouldSelfieSelectByUser") != null) {
            customerConfig.autoCapture = Boolean.valueOf(customization.get("public.idnow.platform.shouldSelfieSelectByUser"));
        }
        if (customization.get("public.idnow.platform.enableManualCaptureApp") != null) {
            customerConfig.skipIntro = Boolean.valueOf(customization.get("public.idnow.platform.enableManualCaptureApp"));
        }
        if (customization.get("public.idnow.platform.abort.ident.choose.reason") != null) {
            customerConfig.frontCamera = Boolean.valueOf(customization.get("public.idnow.platform.abort.ident.choose.reason"));
        }
        if (customization.get("public.idnow.platform.abort.ident.choose.reasonIsMandatory") != null) {
            customerConfig.flashEnabled = Boolean.valueOf(customization.get("public.idnow.platform.abort.ident.choose.reasonIsMandatory"));
        }
        if (customization.get("public.idnow.platform.security.feature.disable.flashlight") != null) {
            customerConfig.offlineMode = Boolean.valueOf(customization.get("public.idnow.platform.security.feature.disable.flashlight"));
        }
        if (customization.get("public.idnow.platform.android.enabledRatingApp") != null) {
            // configName is a static field, so its value outlives this CustomerConfig instance.
            CustomerConfig.configName = customization.get("public.idnow.platform.android.enabledRatingApp");
        }
        if (customization.get("public.idnow.platform.delayBeforeAutoCaptureApp") != null) {
            customerConfig.timeoutSeconds = Integer.valueOf(customization.get("public.idnow.platform.delayBeforeAutoCaptureApp"));
        }
        if (customization.get("public.idnow.platform.redirectLink") != null) {
            customerConfig.locale = customization.get("public.idnow.platform.redirectLink");
        }
        if (customization.get("public.idnow.platform.app.finishScreenButtonvisible") != null) {
            customerConfig.testMode = Boolean.valueOf(customization.get("public.idnow.platform.app.finishScreenButtonvisible"));
        }
        if (customization.get("public.android.successURL") != null) {
            customerConfig.apiBaseUrl = customization.get("public.android.successURL");
        }
        if (customization.get("public.idnow.platform.app.delayBeforeUrlAutoRedirect") != null) {
            customerConfig.uploadTimeout = Integer.valueOf(customization.get("public.idnow.platform.app.delayBeforeUrlAutoRedirect"));
        }
        if (customization.get("public.idnow.platform.app.reconnectTimeout") != null) {
            customerConfig.maxFileSizeKb = Integer.valueOf(customization.get("public.idnow.platform.app.reconnectTimeout"));
        }
        if (customization.get("public.idnow.platform.app.nfcRetryCount") != null) {
            customerConfig.retryLimit = Integer.valueOf(customization.get("public.idnow.platform.app.nfcRetryCount"));
        }
        if (customization.get("public.idnow.platform.app.NameConfirmScreen") != null) {
            customerConfig.analyticsEnabled = Boolean.valueOf(customization.get("public.idnow.platform.app.NameConfirmScreen"));
        }
        if (customization.get("public.idnow.platform.app.autoHideInstruction") != null) {
            customerConfig.webRtcEnabled = Boolean.valueOf(customization.get("public.idnow.platform.app.autoHideInstruction"));
        }
        if (customization.get("public.idnow.platform.app.instructionShowTime") != null) {
            customerConfig.socketTimeout = Integer.valueOf(customization.get("public.idnow.platform.app.instructionShowTime"));
        }
        // Gson parses the JSON into a list using the type token from StringListTypeToken.
        if (customization.get("idnow.platform.components") != null) {
            Type type = new StringListTypeToken(customerConfig).getType();
            // supportedLanguages is replaced only when the components key is present.
            customerConfig.supportedLanguages = (List) new Gson().fromJson(customization.get("idnow.platform.components"), type);
        }

        // ThemeColors reads the whole customization map, including keys not handled above.
        ThemeColors.applyCustomColors(resources.getCustomizations());
        LocalizedStrings.setOverrides(resources.getMessages());

        Map<String, String> relinkedCookie = resources.getFacetecLicense();
        if (relinkedCookie != null) {
            // A missing key in either map gives null for that field.
            FacetecConfig.deviceKeyIdentifier = relinkedCookie.get("device.license.identifier");
            FacetecConfig.licenseText = relinkedCookie.get("license.txt");
        }

        Map<String, String> readid = resources.getReadidNfc();
        if (readid != null) {
            DocumentTypeMapper.cachedValue = readid.get("readid_base_url");
        }

        EidToolkit emiratesNfc = EidToolkit.getInstance();
        IDnowEmiratesNfcResources nfcResources = resources.getEmiratesNfcResources();
        if (nfcResources != null && nfcResources.getConfigFileNames() != null) {
            emiratesNfc.ready = nfcResources.isEnabled();
            // Without NFC resources or file names, only ready is cleared; libraryPaths keeps the
            // list from before, which downloadFonts iterates.
            emiratesNfc.libraryPaths = nfcResources.getConfigFileNames();
        } else {
            emiratesNfc.ready = false;
        }

        if (resources.getVersions() != null) {
            sessionStore.captureMode = resources.getVersions().get("server.websocket.version");
        }
        sessionStore.introItems = resources.getIntroItemDatas();

        ConfigCache.setCache(resources.getAnimations());

        // Runs before the requested font files are saved, because getFont is only called after
        // applyResources returns.
        FontLoader.registerFonts(resources.getFonts());
        sessionStore.recording = resources.getRecording();
    }

    private void openPrivacyScreen() {
        Intent privacyIntent = new Intent(activity, IDnowPrivacyActivity.class);
        // NO_HISTORY keeps the screen out of the back stack once the user leaves it. All screens
        // are started with request code 0.
        privacyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivityForResult(privacyIntent, 0);
    }

    private void openIdentScreen() {
        activity.startActivityForResult(new Intent(activity, IDnowActivity.class), 0);
    }

    private void openQesNameConfirm() {
        Intent intent = new Intent(activity, IDnowQesNameConfirmingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Unified ident finishes at once with the result. Otherwise the aborted screen offers a retry
     * or dismissal.
     */
    public final void handleResult(final Activity activity, int previousCode, final IDnowResult result) {
        if (IDnowSDK.isUnifiedIdent()) {
            finishWithResult(activity, result);
        } else {
            IdentAbortedFragment fragment = IdentAbortedFragment.find((BaseActivity) activity);
            // A visible aborted fragment is left alone, so repeated results do not stack dialogs.
            if (fragment == null || !fragment.isVisible()) {
                IdentAbortedFragment.show((BaseActivity) activity, previousCode, new IdentAbortedFragment.IdentAbortedListener() {
                    @Override
                    public final void onRetry() {
                        // Retry sends a new start with the same token and shortName, but does not
                        // request resources again or reset the font flags. It opens the screens
                        // with the settings already applied.
                        StartBodyRequest startBody = buildStartBody();
                        ApiRequests.startIdent(config.identToken, shortName, startBody, new ApiRequests.ApiCallback() {
                            @Override
                            public final void onSuccess(Object obj) {
                                IDnowStartResponse startResponse = (IDnowStartResponse) obj;
                                if (CollectionUtils.isValid(startResponse)) {
                                    sessionKey = startResponse.getSessionKey();
                                    session.token = sessionKey;
                                    // As in ClientInfoCallback, the empty key is already stored
                                    // before E152 is reported.
                                    if (CollectionUtils.isNullOrEmpty(sessionKey)) {
                                        if ((getContext()) != null) {
                                            reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E152"));
                                        }
                                        return;
                                    } else if (!TextUtils.isEmpty(IDnowSessionStore.getInstance().signingFlow)) {
                                        String flowToken = IDnowSessionStore.getInstance().signingFlow;
                                        CustomerConfig config = CustomerConfig.getInstance();
                                        if (config.analyticsEnabled == null || config.analyticsEnabled) {
                                            switch (flowToken) {
                                                case "CONTRACT":
                                                    InsightsTracker.recordEvent("QES contract flow started");
                                                    openQesNameConfirm();
                                                    break;
                                                case "QES_ONLY":
                                                    InsightsTracker.recordEvent("QES only flow started");
                                                    openQesNameConfirm();
                                                    break;
                                                default:
                                                    showNextScreen();
                                                    break;
                                            }
                                        } else {
                                            showNextScreen();
                                        }
                                    } else {
                                        showNextScreen();
                                    }
                                    // Runs after the next screen was started. finishActivity also
                                    // deletes the font files and ends the insights session.
                                    finishActivity(activity);
                                } else {
                                    if ((getContext()) != null) {
                                        reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E150"));
                                    }
                                }
                            }

                            @Override
                            public final void onNetworkFailure() {
                                if ((getContext()) != null) {
                                    reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E151"));
                                }
                            }

                            @Override
                            public final void onHttpError(int httpcode) {
                                // Status 412 gives E103; any other status gives E150.
                                if (httpcode == 412) {
                                    if ((getContext()) != null) {
                                        reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E103"));
                                    }
                                } else if ((getContext()) != null) {
                                    reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E150"));
                                }
                            }
                        });
                    }

                    @Override
                    public final void onDismiss() {
                        // Dismissing passes on the result this method received, not a new one.
                        finishWithResult(activity, result);
                    }
                });
            }
        }
    }

    public final void finishWithSuccess(Activity activity) {
        // Reports FINISHED with an empty second argument through the same path as errors.
        finishWithResult(activity, new IDnowResult(IDnowResult.ResultType.FINISHED, ""));
    }

    public final void reportError(Activity activity, IDnowResult error) {
        // The calls to this method in this class pass a null activity, so finishActivity only
        // cleans up and finishes no screen.
        InsightsTracker.recordEvent("IDnow SDK Error - " + error.getStatusCode());
        finishWithResult(activity, error);
    }

    private void finishWithResult(Activity activity, IDnowResult result) {
        // getStatusCode must be non-null, or equals throws. The response code and its extra are
        // both set to 7.
        if (result.getStatusCode().equals("USER_CANCELLATION_TRY_ALTERNATIVE_METHOD") && activity != null) {
            Intent intent = new Intent();
            intent.putExtra("response_code", 7);
            activity.setResult(7, intent);
        }

        // EidToolkit is released before the listener hears the result.
        EidToolkit.getInstance().release();

        if (resultListener != null) {
            resultListener.onIdentResult(result);
        }
        finishActivity(activity);
    }

    private void finishActivity(Activity activity) {
        // Font files are deleted and the insights session ends on every finish, even when activity
        // is null.
        FontLoader.deleteFontFiles();
        InsightsTracker.endSession();

        if (activity != null) {
            activity.finish();
        }

        // Compares simple class names. Finishing IDnowActivity itself leaves currentActivity
        // alone; finishing another class also finishes and clears currentActivity. With a null
        // activity, neither is finished.
        if (currentActivity != null
                && activity != null
                && !activity.getClass().getSimpleName().equals(currentActivity.getClass().getSimpleName())) {
            currentActivity.finish();
            currentActivity = null;
        }
    }

    public final void addTrackingListener(IDnowOnTrackingListener listener) {
        // Does nothing before startService creates a tracker or after releaseResources clears it.
        if (tracker != null) tracker.addOnTrackingListener(listener);
    }

    /**
     * Existing networkClient, tracker and localStorage are reused, but both queues are always
     * emptied. tracker must implement SecurityFrameListener and DataCenterListener, or the casts
     * below throw ClassCastException.
     */
    public final void startService() {
        if (networkClient == null) {
            // Uses the sessionKey stored by the last start, so the start response must arrive
            // first.
            networkClient = WebSocketManager.getInstance(sessionKey);
        }

        DataCenter store = dataStore;
        // Each buffer is cleared under its own lock, so another thread holding that lock never
        // sees it half-cleared.
        synchronized (store.primaryLock) {
            store.primaryBuffer.clearRecent();
        }
        synchronized (store.secondaryLock) {
            store.secondaryBuffer.clearRecent();
        }

        if (tracker == null) {
            // RenderFlags.useFakeTracker decides the tracker type only when none exists yet.
            if (RenderFlags.useFakeTracker) {
                tracker = new IDnowFakeTracker(dataStore);
            } else {
                tracker = new IDnowTracker(dataStore);
            }
        }

        if (localStorage == null) {
            localStorage = new RenderScriptImageProcessor(appContext);
        }

        dataStore.securityListener = (SecurityFrameListener) tracker;
        dataStore.addListener(ServiceType.PLANE_SERVICE, (DataCenterListener) tracker);

        // Each call creates a new handler and thread; the previous serviceController is replaced
        // without resetServices.
        serviceController = new SessionMessageHandler(networkClient, dataStore, tracker, localStorage);
        Thread controllerThread = new Thread(serviceController, "SERVICE_CONTROLLER_THREAD");
        controllerThread.setPriority(Thread.MAX_PRIORITY);
        controllerThread.start();

        // The socket opens only after the controller thread has started.
        networkClient.openSocket();
    }

    /**
     * The socket is closed first, then the tracker and the controller. Each is set to null so the
     * next startService builds it again; localStorage is kept.
     */
    public final void releaseResources() {
        if (networkClient != null) {
            networkClient.closeSocket();
            networkClient = null;
        }
        if (tracker != null) {
            tracker.stopTracking();
            tracker.releaseListener();
            tracker = null;
        }
        if (serviceController != null) {
            serviceController.resetServices();
            serviceController = null;
        }
    }

    public final void stopService() {
        // Unlike releaseResources, this keeps the controller, socket and tracker references.
        if (serviceController != null) {
            serviceController.resetServices();
        }
    }

    public final void abort() {
        // The screen's state handler gets a message with what 2 before the services are torn down.
        if (currentActivity != null && currentActivity.stateHandler != null) {
            Message msg = Message.obtain();
            msg.what = 2;
            currentActivity.stateHandler.sendMessage(msg);
        }
        releaseResources();
    }

    public final void stopTracking() {
        if (tracker != null) {
            tracker.stopTracking();
        }
    }

    public final void pauseService() {
        if (serviceController != null) {
            serviceController.securityService.pause();
        }
    }

    public final void sendMessage(StartStateData data) {
        // Dropped when no controller is running. The message carries what 2 and the state data.
        if (serviceController != null) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = data;
            serviceController.dispatchMessage(msg);
        }
    }

    public final void showWaitScreen() {
        // Does nothing when no ident screen is registered.
        if (currentActivity != null) {
            VideoRecordingFragment.showForType(currentActivity, VideoRecordingFragment.FRAGMENT_TYPE_ERROR);
        }
    }

    public final boolean isActivityGone() {
        // True until an ident screen registers itself in currentActivity.
        return currentActivity == null;
    }

    /**
     * Handles the client-info answer of IDnowSDK.startIdent.
     */
    final ApiRequests.ApiCallback getStartIdentRequestCallback() {
        return new ClientInfoCallback(this);
    }

    /**
     * The ident id shown on the finish and aborted screens.
     */
    public final String getIdentId() {
        return getServerIdentifier();
    }

    /**
     * The websocket stayed down past the reconnect timeout, or the server closed it: the session
     * is aborted.
     */
    public final void onConnectionLost() {
        abort();
    }

    /**
     * A websocket attempt failed (the manager retries by itself): the current screen is told the
     * connection is down, on the main thread.
     */
    public final void onConnectionFailure() {
        // Posted to the main looper because the listener updates UI, while this callback can
        // arrive on another thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            // The field is read once inside the posted task, so a screen cleared in the meantime
            // is skipped.
            IDnowActivity current = currentActivity;
            if (current != null && current.connectivityListener != null) {
                current.connectivityListener.onDisconnected();
            }
        });
    }

    /**
     * A recording ended without a successful upload: the flow goes on as after an upload.
     */
    public final void onRecordingDone() {
        // Unlike onConnectionFailure, this runs on the caller's thread. progressDialog must be
        // non-null.
        IDnowActivity current = currentActivity;
        if (current != null) {
            current.progressDialog.dismiss();
            current.continueFlow(current.currentState);
        }
    }

    public static final class Session {
        /**
         * volatile lets threads other than the one handling the start response read the latest
         * token.
         */
        public volatile String token;
    }
}
