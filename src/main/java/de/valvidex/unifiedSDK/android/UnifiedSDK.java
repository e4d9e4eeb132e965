/*
 * Entry point a host app uses to start the identification flow: getInstance returns one shared
 * object, initialize binds it to the calling activity and stores the company id, and start stores
 * the transaction token, lets Util_Util choose a server from it and launches EntryUnified_Activity
 * for a result. Company id and token live in static fields that are mirrored into private shared
 * preferences, and each getter reloads a field from there when it is null. getMessages downloads a
 * string map from the selected server's API host on the shared executor and blocks for it. The
 * nested Server enum maps each environment to its API, socket, web, video and STUN hosts, and
 * CUSTOM reads the static hosts set through setCustomHosts. initialize must run before start,
 * because start needs the stored activity and the prepared intent.
 */
package de.valvidex.unifiedSDK.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.messages.MessagesExecutorService;
import de.valvidex.sdk.util.IDnowExternalLog;
import de.valvidex.sdk.util.LogEventTypeEnum;
import de.valvidex.sdk.util.Util_Log;
import de.valvidex.sdk.util.Util_UtilUI;
import de.valvidex.unifiedSDK.android.Activities.EntryUnified_Activity;
import de.valvidex.unifiedSDK.android.utils.Util_Util;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Static fields are shared by the whole process, while the instance fields belong to the single
 * object that getInstance hands out.
 */
public class UnifiedSDK {

    /**
     * Request code given to startActivityForResult, so the host's onActivityResult can tell this
     * flow's result apart from its own.
     */
    public static final int REQUEST_ID_NOW_SDK = 2;
    /**
     * Name of the private shared-preferences file that every setter writes and every lazy getter
     * reads below.
     */
    public static final String SHARED_PREFS_NAME = "de.valvidex";
    private static final String LOGTAG = "IDNOW_SDK_INIT";
    private static final String COMPANY_ID_KEY = "companyId";
    private static final String TRANSACTION_TOKEN_KEY = "transactionToken";
    private static final String CALLED_FROM_ID_NOW_APP_KEY = "calledFromIdNowApp";
    private static UnifiedSDK instance;
    /**
     * Null means the value has not been loaded yet, and getCompanyId then reads it from shared
     * preferences.
     */
    private static String companyId = null;
    private static String transactionToken = null;
    private static Boolean calledFromIDnowApp = false;
    private static final String START = "start";
    /**
     * No code in this class assigns it, so isLoggingEnabled returns true.
     */
    private static boolean LOGGING_ENABLED = true;
    /**
     * Cache for getMessages; it is null until the first successful fetch and goes back to null
     * when a fetch returns nothing.
     */
    public static Map<String, String> messages;
    /**
     * Set from the device locale in initialize and sent as Accept-Language when messages are
     * requested.
     */
    public static String language;
    private static Server environment = null;
    /**
     * The five host fields and stunPort are returned only by Server.CUSTOM; until setCustomHosts
     * runs, CUSTOM yields these defaults.
     */
    private static String apiHost = "";
    private static String websocketHost = "";
    private static String webHost = "";
    private static String videoHost = "";
    private static String stunHost = "";
    private static Integer stunPort = 3478;
    /**
     * Both flags are only stored and returned through their getters here; whatever they affect
     * happens in code that reads the getters.
     */
    private static boolean allowHttpConnections = false;
    private static boolean allowInvalidCertificates = false;
    /**
     * The instance fields are filled by initialize, so they are null on a fresh instance and start
     * refuses to run while callingActivity is null.
     */
    private Activity callingActivity;
    private Context appContext;
    private Intent startIdIntent;
    private MessagesExecutorService messagesExecutorService;

    /**
     * Copies a token from a deep-link URI into the field, taking the last path segment. For
     * example, a path "/x/ABC-" gives "ABC-", which is shown as "ABC".
     */
    public static void fillTokenField(EditText token, Intent intent) {
        if (intent != null && intent.getData() != null && token != null) {
            String uriToken = extractUriToken(intent.getData());
            if (uriToken != null && !uriToken.isEmpty()) {
                token.setText(uriToken);
                // The pattern "-$" removes only one trailing hyphen, so "AB--" becomes "AB-".
                token.setText(uriToken.replaceAll("-$", ""));
            }
        }
    }

    /**
     * Returns the text after the last slash. "/x/ABC" splits into ["", "x", "ABC"] and gives
     * "ABC". A path of "/" splits into an empty array (split drops trailing empty strings) and
     * gives null. An empty path gives "", which fillTokenField ignores.
     */
    private static String extractUriToken(Uri uri) {
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        String[] pathSegments = path.split("/");
        if (pathSegments.length == 0) {
            return null;
        }
        String token = pathSegments[pathSegments.length - 1];
        return token.replaceFirst("/", "");
    }

    /**
     * The first call creates the instance and later calls return that same object, so state set by
     * initialize is still there when start runs.
     */
    public static UnifiedSDK getInstance() {
        if (instance == null) {
            instance = new UnifiedSDK();
        }
        return instance;
    }

    /**
     * Fields are assigned first because checkParameters and setCompanyId read appContext, and
     * start later relies on callingActivity and startIdIntent.
     */
    public void initialize(Activity callingActivity, String companyId) throws Exception {
        this.callingActivity = callingActivity;
        this.appContext = callingActivity.getApplicationContext();
        language = Locale.getDefault().getLanguage();
        this.messagesExecutorService = MessagesExecutorService.getInstance();

        // At this point the company id checked is the one already stored from an earlier call,
        // since setCompanyId comes after. With this calledFrom value, checkParameters does not
        // throw.
        checkParameters("initialize()");
        // Clears the Config flags to their defaults so that values from an earlier run do not
        // carry into the new one.
        resetStaticFields();
        setCompanyId(companyId, this.appContext);
        // The intent is built once here and reused by start, so calling start before initialize
        // fails the null check at its top.
        startIdIntent = new Intent(this.callingActivity.getBaseContext(), EntryUnified_Activity.class);
    }

    /**
     * Stores the token before server selection and validation, because both read it back through
     * getTransactionToken. A null token removes the preference key, so the getter reads back the
     * empty default and checkParameters throws.
     */
    public void start(String transactionToken) throws Exception {
        if (this.callingActivity == null) {
            throw new Exception("Called from: " + START + "()\n" +
                    " Passed invalid context to SDK. \n");

        }
        setTransactionToken(transactionToken, this.appContext);
        Util_Util.handleServerselection(getTransactionToken(this.appContext));
        checkParameters(START + "()");

        // The host app's package name decides the flag below. It is set to true only when the
        // package is exactly "de.valvidex".
        Config.APP_ID = this.callingActivity.getPackageName();
        if (Config.APP_ID.equals("de.valvidex")) {
            setCalledFromIDnowApp(true, this.appContext);
        }
        // The outcome comes back to the calling activity's onActivityResult with
        // REQUEST_ID_NOW_SDK as the request code.
        this.callingActivity.startActivityForResult(startIdIntent, REQUEST_ID_NOW_SDK);
    }

    /**
     * Builds an error text, but throws only on the start() path when the token is null or empty.
     * If the company id is empty too, its line is also part of the message. For example, an empty
     * id and an empty token give one exception that mentions both.
     */
    private void checkParameters(String calledFrom) throws Exception {
        StringBuilder message = new StringBuilder();
        message.append("Called from: " + calledFrom + "\n" +
                " Passed wrong values to SDK! \n");

        if (getCompanyId(this.appContext) == null || getCompanyId(this.appContext).equals("")) {
            message.append("companyId: " + getCompanyId(this.appContext) + " shouldn't be null, after calling initialize()\n");
        }
        if (calledFrom.equals(START + "()")) {
            if (getTransactionToken(this.appContext) == null || getTransactionToken(this.appContext).equals("")) {
                message.append("\n TOKEN: " + getTransactionToken(this.appContext) + "shouldn't be null if you already called " + START + ". ");
                throw new Exception(message.toString());
            }
        }

    }

    public static String getCompanyId(Context context) {
        // The shared preferences are read only when the field is null. Because the field starts as
        // null, a fresh process loads the stored value. The context is used only on that
        // null path.
        if (companyId == null) {
            companyId = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getString(COMPANY_ID_KEY, "");
        }
        return companyId;
    }

    /**
     * The static field is updated at once, and apply writes the preference in memory right away
     * and to disk later. A null value removes the key, so the next getCompanyId after a restart
     * returns "".
     */
    public static void setCompanyId(String newCompanyId, Context context) {
        companyId = newCompanyId;
        context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit().putString(COMPANY_ID_KEY, companyId).apply();
    }

    /**
     * Same lazy pattern as getCompanyId: the context is used only when the field is null, and the
     * default is "".
     */
    public static String getTransactionToken(Context context) {
        if (transactionToken == null) {
            transactionToken = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getString(TRANSACTION_TOKEN_KEY, "");
        }
        return transactionToken;
    }

    public static void setTransactionToken(String newTransactionToken, Context context) {
        transactionToken = newTransactionToken;
        context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit().putString(TRANSACTION_TOKEN_KEY, transactionToken).apply();
    }

    /**
     * Package-private, and in this class it is called only from start when the package check
     * matches.
     */
    static void setCalledFromIDnowApp(Boolean newValue, Context context) {
        calledFromIDnowApp = newValue;
        context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(CALLED_FROM_ID_NOW_APP_KEY, calledFromIDnowApp).apply();
    }

    /**
     * The methods down to bringUpActiveSession pass straight through to IDnowSDK or Util_UtilUI
     * and add no logic here.
     */
    public static void setNewBrand(Boolean setNewBrand) {
        IDnowSDK.setNewBrand(setNewBrand);
    }

    public static void setProceedButtonBackgroundSelector(Button button) {
        Util_UtilUI.setProceedButtonBackgroundSelector(button);
    }

    public boolean isSessionActive() {
        return IDnowSDK.getInstance().isSessionActive();
    }

    public void bringUpActiveSession(Activity activity, Intent intent) {
        IDnowSDK.getInstance().bringUpActiveSession(activity, intent);
    }


    public static Boolean isLoggingEnabled() {
        return LOGGING_ENABLED;
    }

    /**
     * Resets only Config values. Company id, token, environment, custom hosts and the two allow
     * flags are left as they are.
     */
    public static void resetStaticFields() {
        Config.E_SIGNING_SECRET = "";
        Config.NFC_SUPPORT = false;
        Config.EID_CONFIG = false;
        Config.IS_Auto_Ident = false;
        Config.AI_QES_BANKTRANSFER = false;
        Config.VI_CONFIG = false;
        Config.ENABLE_QES_EID = false;
        Config.ENABLE_ID_CAPTURE_EID = false;
        Config.VIDEO_IDENT_PLUS_SEGMENTATIONANDCLASSIFICATION = false;
        Config.EID_REROUTING = false;
        Config.OFFICE_HOUR = false;
        Config.CUSTOM_LOG_APPKEY = "";
        Config.CUSTOM_LOG_URL = "";
        Config.USER_PHONE_NO = "";
        Config.ONLY_ONE_PRODUCT = false;
        Config.LASTPRODUCT = false;
        Config.CALLBACK_AI = "";
    }

    //    load messages
    public Map<String, String> getMessages(boolean forceUpdate, Context context) {
        if (messages != null && !forceUpdate)
            return messages;
        FutureTask<Map<String, String>> futureTask = loadMessages(context);
        // Null is returned without fetching when the context is null or the app's package info
        // cannot be read (loadMessages returns null), or when initialize never ran and there is no
        // executor.
        if (futureTask == null)
            return null;
        if (messagesExecutorService == null)
            return null;
        messagesExecutorService.execute(futureTask);

        try {
            // get waits for the HTTP call to finish. If the task returns null after a non-2xx
            // response or an IOException, the cache becomes null and the next call fetches again.
            messages = futureTask.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            IDnowExternalLog.logExternally(context, "Failed to get messages : " + e.getMessage(), LogEventTypeEnum.ERROR.get());
            IDnowExternalLog.logExternally(context, "Failed to get messages : " + e.getMessage(), LogEventTypeEnum.INFO.get());
        } catch (InterruptedException e) {
            e.printStackTrace();
            IDnowExternalLog.logExternally(context, "Failed to get messages : " + e.getMessage(), LogEventTypeEnum.ERROR.get());
            IDnowExternalLog.logExternally(context, "Failed to get messages : " + e.getMessage(), LogEventTypeEnum.INFO.get());
        }

        return messages;

    }

    /**
     * Only builds the task; the caller decides where it runs. The version name is read now on the
     * calling thread and captured for use inside the task.
     */
    private FutureTask<Map<String, String>> loadMessages(Context context) {
        if (context == null)
            return null;

        if (context instanceof EntryUnified_Activity) {
            ((EntryUnified_Activity) context).isFinishing();
        }

        // Package name and version are final so that the anonymous Callable can use them when it
        // runs later.
        final String packageName = context.getPackageName();

        final String clientVersion;

        try {
            clientVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            IDnowExternalLog.logExternally(context, "error : " + e.getMessage(), LogEventTypeEnum.ERROR.get());
            IDnowExternalLog.logExternally(context, "error : " + e.getMessage(), LogEventTypeEnum.INFO.get());
            return null;
        }

        FutureTask<Map<String, String>> futureTask = new FutureTask<Map<String, String>>(
                new Callable<Map<String, String>>() {
                    @Override
                    public Map<String, String> call() {
                        // A new client is created for every fetch and is not shared with other
                        // requests.
                        final OkHttpClient client = new OkHttpClient();

                        String messageURL = Config.CURRENT_SERVER.getApiHost(getTransactionToken(context)) + "/assets/messages.json?shortName=" + getCompanyId(appContext);

                        Request request = new Request.Builder()
                                .url(messageURL)
                                .addHeader("Accept", "application/json")
                                .addHeader("X-Client-Version", packageName + ".android-" + clientVersion)
                                .addHeader("X-Client-Secret", Config.E_SIGNING_SECRET)
                                .addHeader("Accept-Language", (language != null && !language.isEmpty()) ? language : Locale.getDefault().getLanguage())
                                .build();

                        try {
                            Response response = client.newCall(request).execute();
                            // A non-2xx response is closed and the task returns null. A successful
                            // body is parsed by Gson as a JSON object of string values into a
                            // Map<String, String>.
                            if (response.isSuccessful()) {
                                Util_Log.i(LOGTAG, "Successfully requested messages: " + messageURL);
                                Gson gson = new Gson();
                                Type type = new TypeToken<Map<String, String>>() {
                                }.getType();
                                return gson.fromJson(response.body().string(),
                                        type);
                            }
                            response.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            IDnowExternalLog.logExternally(context, "error : " + e.getMessage(), LogEventTypeEnum.ERROR.get());
                            IDnowExternalLog.logExternally(context, "error : " + e.getMessage(), LogEventTypeEnum.INFO.get());
                        }
                        return null;
                    }
                });

        return futureTask;

    }

    public static boolean getAllowHttpConnections() {
        return allowHttpConnections;
    }

    public static boolean getAllowInvalidCertificates() {
        return allowInvalidCertificates;
    }

    /**
     * Returns whatever setEnvironment last stored, which starts as null.
     */
    public static Server getEnvironment() {
        return environment;
    }

    public static void setAllowHttpConnections(boolean allowHttpConnections) {
        UnifiedSDK.allowHttpConnections = allowHttpConnections;
    }

    public static void setAllowInvalidCertificates(boolean allowInvalidCertificates) {
        UnifiedSDK.allowInvalidCertificates = allowInvalidCertificates;
    }

    /**
     * An environment set here wins over the token prefix in server selection; null selects by
     * prefix again.
     */
    public static void setEnvironment(Server newEnvironment) {
        environment = newEnvironment;
    }

    /**
     * The hosts that Server.CUSTOM returns.
     */
    public static void setCustomHosts(String newApiHost, String newWebsocketHost, String newWebHost, String newVideoHost, String newStunHost, Integer newStunPort) {
        apiHost = newApiHost;
        websocketHost = newWebsocketHost;
        webHost = newWebHost;
        videoHost = newVideoHost;
        stunHost = newStunHost;
        stunPort = newStunPort;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Product kinds; nothing in this class reads them.
     */
    public enum Product {
        AI, AI_QES_BANKTRANSFER, VI, EID
    }

    /**
     * Each getter maps the constant to a host. For TEST, it checks the length of the string
     * argument: exactly 13 characters, as in "ABCDEFGHIJKLM", picks the -alt host family, and a
     * null argument throws NullPointerException there. Other constants ignore the argument.
     */
    public enum Server {

        DEV, DEV2, TEST, TEST1, TEST2, TEST3, LIVE, CUSTOM, INT, DV3, DV4, DV5, DV7, DV0, DV1, SG1;

        /**
         * In loadMessages the argument passed here is the transaction token, so for TEST the
         * token's length decides the host.
         */
        public String getApiHost(String companyId) {
            switch (this) {
                case DEV:
                    return "https://api.dev.sdk-backend.example";
                case DEV2:
                    return "https://api.dev2.sdk-backend.example";
                case DV3:
                    return "https://api.dev3.sdk-backend.example";
                case DV4:
                    return "https://api.dev4.sdk-backend.example";
                case DV5:
                    return "https://api.dev5.sdk-backend.example";
                case DV7:
                    return "https://api.dev7.sdk-backend.example";
                case DV0:
                    return "https://api.dev0.sdk-backend.example";
                case DV1:
                    return "https://api.dev1.sdk-backend.example";
                case TEST:
                    if (companyId.length() == 13) {
                        return "https://api.test.sdk-backend-alt.example";
                    } else {
                        return "https://api.test.sdk-backend.example";
                    }
                case TEST1:
                    return "https://api.test1.sdk-backend.example";
                case TEST2:
                    return "https://api.test2.sdk-backend.example";
                case TEST3:
                    return "https://api.test3.sdk-backend.example";
                case LIVE:
                    return "https://api.sdk-backend.example";
                case INT:
                    return "https://api.sdk-backend-alt.example";
                case CUSTOM:
                    return apiHost;
                case SG1:
                    return "https://api.staging1.sdk-backend.example";
                default:
                    return "";
            }
        }

        /**
         * Except for CUSTOM, which returns websocketHost, each constant returns the same https
         * host as getApiHost.
         */
        public String getSocketHost(String companyId) {
            switch (this) {
                case DEV:
                    return "https://api.dev.sdk-backend.example";
                case DEV2:
                    return "https://api.dev2.sdk-backend.example";
                case DV3:
                    return "https://api.dev3.sdk-backend.example";
                case DV4:
                    return "https://api.dev4.sdk-backend.example";
                case DV5:
                    return "https://api.dev5.sdk-backend.example";
                case DV7:
                    return "https://api.dev7.sdk-backend.example";
                case DV0:
                    return "https://api.dev0.sdk-backend.example";
                case DV1:
                    return "https://api.dev1.sdk-backend.example";
                case TEST:
                    if (companyId.length() == 13) {
                        return "https://api.test.sdk-backend-alt.example";
                    } else {
                        return "https://api.test.sdk-backend.example";
                    }
                case TEST1:
                    return "https://api.test1.sdk-backend.example";
                case TEST2:
                    return "https://api.test2.sdk-backend.example";
                case TEST3:
                    return "https://api.test3.sdk-backend.example";
                case LIVE:
                    return "https://api.sdk-backend.example";
                case INT:
                    return "https://api.sdk-backend-alt.example";
                case CUSTOM:
                    return websocketHost;
                case SG1:
                    return "https://api.staging1.sdk-backend.example";
                default:
                    return "";
            }
        }

        /**
         * Web hosts use the "go." prefix and follow the same constant-to-host pattern, including
         * the 13-character test for TEST.
         */
        public String getWebHost(String companyId) {
            switch (this) {
                case DV3:
                    return "https://go.dev3.sdk-backend.example";
                case DV4:
                    return "https://go.dev4.sdk-backend.example";
                case DV5:
                    return "https://go.dev5.sdk-backend.example";
                case DV7:
                    return "https://go.dev7.sdk-backend.example";
                case DV0:
                    return "https://go.dev0.sdk-backend.example";
                case DV1:
                    return "https://go.dev1.sdk-backend.example";
                case DEV:
                    return "https://go.dev.sdk-backend.example";
                case DEV2:
                    return "https://go.dev2.sdk-backend.example";
                case TEST:
                    if (companyId.length() == 13) {
                        return "https://go.test.sdk-backend-alt.example";
                    } else {
                        return "https://go.test.sdk-backend.example";
                    }
                case TEST1:
                    return "https://go.test1.sdk-backend.example";
                case TEST2:
                    return "https://go.test2.sdk-backend.example";
                case TEST3:
                    return "https://go.test3.sdk-backend.example";
                case LIVE:
                    return "https://go.sdk-backend.example";
                case INT:
                    return "https://go.sdk-backend-alt.example";
                case CUSTOM:
                    return webHost;
                case SG1:
                    return "https://go.staging1.sdk-backend.example";
                default:
                    return "";
            }
        }

        public String getVideoHost(String companyId) {
            switch (this) {
                case DEV:
                    return "https://video.dev.sdk-backend.example";
                case DEV2:
                    return "https://video.dev2.sdk-backend.example";
                case DV3:
                    return "https://video.dev3.sdk-backend.example";
                case DV4:
                    return "https://video.dev4.sdk-backend.example";
                case DV5:
                    return "https://video.dev5.sdk-backend.example";
                case DV7:
                    return "https://video.dev7.sdk-backend.example";
                case DV0:
                    return "https://video.dev0.sdk-backend.example";
                case DV1:
                    return "https://video.dev1.sdk-backend.example";
                case TEST:
                    if (companyId.length() == 13) {
                        return "https://video.test.sdk-backend-alt.example";
                    } else {
                        return "https://video.test.sdk-backend.example";
                    }
                case TEST1:
                    return "https://video.test1.sdk-backend.example";
                case TEST2:
                    return "https://video.test2.sdk-backend.example";
                case TEST3:
                    return "https://video.test3.sdk-backend.example";
                case LIVE:
                    return "https://video.sdk-backend.example";
                case INT:
                    return "https://video.sdk-backend-alt.example";
                case CUSTOM:
                    return videoHost;
                case SG1:
                    return "https://video.staging1.sdk-backend.example";
                default:
                    return "";
            }
        }

        /**
         * Returns a bare host name without a scheme, unlike the other getters, so it can be paired
         * with getStunPort.
         */
        public String getStunHost(String companyId) {
            switch (this) {
                case DEV:
                    return "video.dev.sdk-backend.example";
                case DEV2:
                    return "video.dev2.sdk-backend.example";
                case DV3:
                    return "video.dev3.sdk-backend.example";
                case DV4:
                    return "video.dev4.sdk-backend.example";
                case DV5:
                    return "video.dev5.sdk-backend.example";
                case DV7:
                    return "video.dev7.sdk-backend.example";
                case DV0:
                    return "video.dev0.sdk-backend.example";
                case DV1:
                    return "video.dev1.sdk-backend.example";
                case TEST:
                    if (companyId.length() == 13) {
                        return "video.test.sdk-backend-alt.example";
                    } else {
                        return "video.test.sdk-backend.example";
                    }
                case TEST1:
                    return "video.test1.sdk-backend.example";
                case TEST2:
                    return "video.test2.sdk-backend.example";
                case TEST3:
                    return "video.test3.sdk-backend.example";
                case LIVE:
                    return "video.sdk-backend.example";
                case INT:
                    return "video.sdk-backend-alt.example";
                case CUSTOM:
                    return stunHost;
                case SG1:
                    return "video.staging1.sdk-backend.example";
                default:
                    return "";
            }
        }

        /**
         * Every constant except CUSTOM returns 3478. CUSTOM returns the port stored by
         * setCustomHosts, which may be null.
         */
        public Integer getStunPort() {
            switch (this) {
                case CUSTOM:
                    return stunPort;
                default:
                    return 3478;
            }
        }


    }

}
