/*
 * Public entry point kept as a lazily created singleton: initialize hands the activity and config
 * to the orchestrator, and startIdent checks the ident token, stores it in the orchestrator's
 * shared config and requests client info, with results going to the listener set on the
 * orchestrator. Binding key and unified token are process-wide static strings.
 */
package de.valvidex.core;

import android.app.Activity;
import android.text.TextUtils;

import de.valvidex.core.network.ApiRequests;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.RenderConfig;

public class IDnowSDK {
    public static String sdkVersion = "";
    private static volatile IDnowSDK instance;
    private static String bindingKey = "";
    private static String unifiedToken = "";

    private IDnowSDK() {
        // Throws when an instance already exists, so only the first construction, made through
        // getInstance, succeeds.
        if (CollectionUtils.isNotNull(instance)) {
            throw new RuntimeException("Use the getInstance method to get the instance of SDK");
        }

        if (!RenderConfig.trackingDisabled) {
            // A missing native tracking library is ignored and the SDK is built without it.
            try {
                System.loadLibrary("idnow_tracking");
            } catch (UnsatisfiedLinkError e) {
            }
        }
    }

    public static IDnowSDK getInstance() {
        // Double-checked locking: the unlocked check skips synchronization once created, and the
        // volatile field makes the fully built instance visible to other threads.
        if (instance == null) {
            synchronized (IDnowSDK.class) {
                if (instance == null) {
                    instance = new IDnowSDK();
                }
            }
        }
        return instance;
    }

    public interface IDnowResultListener {
        void onIdentResult(IDnowResult result);
    }

    public void initialize(Activity activity, IDnowConfig config) {
        IDnowOrchestrator.getInstance().initialize(activity, config);
    }

    public void startIdent(String url, IDnowResultListener listener) {
        startIdent(url, Boolean.FALSE, listener);
    }

    private void startIdent(String url, Boolean debugMode, IDnowResultListener listener) {
        IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();
        // Set before validation so an E100 error can reach this listener.
        orchestrator.resultListener = listener;

        if (IDnowCommonUtils.transactionNumberInvalid(url)) {
            // Without a context nothing is reported and the listener is never called.
            if (IDnowOrchestrator.getContext() != null) {
                orchestrator.reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E100"));
            }
        } else {
            IDnowOrchestrator.config.identToken = url;
            IDnowOrchestrator.config.debugMode = debugMode;
            ApiRequests.getClientInfo(url, orchestrator.getStartIdentRequestCallback());
        }
    }

    public static boolean isUnifiedIdent() {
        // TextUtils.isEmpty treats null like an empty string, so a null token also means not
        // unified.
        return !TextUtils.isEmpty(unifiedToken);
    }

    public static String getBindingKey() {
        return bindingKey;
    }

    public static String getUnifiedToken() {
        return unifiedToken;
    }

    public static void setBindingKey(String bindingKey) {
        IDnowSDK.bindingKey = bindingKey;
    }

    public static void setUnifiedToken(String unifiedToken) {
        IDnowSDK.unifiedToken = unifiedToken;
    }
}
