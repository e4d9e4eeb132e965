/*
 * Reads an Emirates ID card over NFC by driving an external toolkit library wholly through
 * reflection, so nothing here links against its classes. A singleton owns a background
 * HandlerThread: toolkit construction and card operations are posted to it, and read outcomes
 * return to the main looper through ReadCallback. Outside code must fill libraryPaths and set
 * ready; initToolkit then builds the toolkit asynchronously, and readTag only acts once the
 * toolkit exists. A successful read stores the card's XML for getResult, and release tears down
 * reader, toolkit, thread, static flags and the singleton.
 */
package de.valvidex.core.util;

import android.content.Context;
import android.nfc.Tag;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;

import de.valvidex.ai.websocket.ClassificationResponse;
import de.valvidex.ai.websocket.ClassificationResult;
import de.valvidex.core.dto.IDnowSessionStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Emirates ID NFC toolkit integration
 */

public class EidToolkit {
    private static final String TAG = "EidToolkit";
    /**
     * Outcomes of a started read are posted to the main looper, with onReadStarted posted first,
     * and posts on one looper run in order. The missing-library failure in readTag is instead
     * delivered directly on the caller's thread.
     */
    public interface ReadCallback {
        void onReadStarted();
        void onReadSucceeded();
        void onReadFailed(String errorMessage);
    }

    /**
     * Cleared by release, so the next getInstance builds a fresh instance with a new worker
     * thread.
     */
    private static EidToolkit instance;

    /**
     * Static guards shared by every instance. initializing stops a second toolkit build while one
     * is queued, and reading stops overlapping reads. active is only set and cleared through
     * activate, deactivate and release.
     */
    private static final AtomicBoolean initializing = new AtomicBoolean(false);
    private static final AtomicBoolean reading = new AtomicBoolean(false);
    private static final AtomicBoolean active = new AtomicBoolean(false);
    private final SecureRandom random;

    /**
     * All toolkit and card calls run on this one thread, so posted builds and reads execute one
     * after another.
     */
    private HandlerThread thread;
    private Handler handler;

    /**
     * Held as Object because the toolkit types are only reached by reflection. The reader is kept
     * after a read so the next read can disconnect it first.
     */
    private Object toolkit = null;
    private Object cardReader = null;
    public String xmlResult = null;

    public boolean ready = false;
    public List<String> libraryPaths = new ArrayList<>();

    private EidToolkit() {
        thread = new HandlerThread("ToolkitThread");
        thread.start();
        handler = new Handler(thread.getLooper());
        random = new SecureRandom();
    }

    public static synchronized EidToolkit getInstance() {
        if (instance == null) {
            instance = new EidToolkit();
        }
        return instance;
    }

    /**
     * Only the first classification is inspected. A null response, data, list or first entry, or
     * an empty list, gives false, while a first classification beginning with "AE" gives true.
     */
    public static boolean isEmiratesIdResponse(ClassificationResponse response) {
        if (response != null && response.getData() != null
                && response.getData().getClassifications() != null
                && response.getData().getClassifications().size() > 0
                && response.getData().getClassifications().get(0) != null) {
            String classString = response.getData().getClassifications().get(0).getClassification();
            return classString != null && classString.startsWith("AE");
        }
        return false;
    }

    /**
     * True only when ready is set, at least one library path is recorded and the toolkit class can
     * be loaded.
     */
    public boolean isAvailable() {
        return ready && !libraryPaths.isEmpty() && isToolkitPresent();
    }

    private static boolean isToolkitPresent() {
        try {
            Class.forName("ae.emiratesid.idcard.toolkit.Toolkit");
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean isActive() {
        return active.get();
    }

    public static void activate() {
        active.set(true);
    }

    public static void deactivate() {
        active.set(false);
    }

    /**
     * Does nothing unless the toolkit is available and is neither built nor already being built.
     * The flag is set before posting, so a repeated call in the meantime returns. The build
     * finishes later on the worker thread, and readTag ignores calls until it does.
     */
    public void initToolkit(Context context) {
        if (!isAvailable()) return;
        if (toolkit != null || initializing.get()) {
            return;
        }
        initializing.set(true);

        handler.post(() -> {
            try {
                Class<?> klass = Class.forName("ae.emiratesid.idcard.toolkit.Toolkit");
                Constructor<?> c = klass.getConstructor(boolean.class, String.class, Object.class);

                boolean isDebug = true;
                String dir = getToolkitDirectory(context);
                // Newline-separated key = value settings. Config and log files go to the toolkit
                // cache directory, and plugins are looked up in the app's native library
                // directory.
                String config = "config_directory = " + dir
                        + "\nlog_directory = " + dir
                        + "\nread_publicdata_offline = true"
                        + "\nplugin_directory_path = " + context.getApplicationInfo().nativeLibraryDir;

                toolkit = c.newInstance(isDebug, config, context);

                // Cleared on both success and failure, so a failed build can be retried by calling
                // initToolkit again.
                initializing.set(false);
            } catch (Exception e) {
                initializing.set(false);
                e.getMessage();
            }
        });
    }

    public void readTag(Tag tag, final ReadCallback callback) {
        if (!isAvailable()) {
            callback.onReadFailed("NFC library is missing");
            return;
        }
        // Returns with no callback when a read is already running or the toolkit is not built yet.
        if (reading.get() || toolkit == null) {
            return;
        }
        // Cleared again on the worker thread in both the normal and the exception path.
        reading.set(true);

        runOnMainThread(() -> {
            if (callback != null) {
                callback.onReadStarted();
            }
        });

        handler.post(() -> {
            try {
                // A reader left connected by an earlier read is disconnected before the NFC mode
                // switches to the new tag.
                if (cardReader != null) {
                    Method isConnected = cardReader.getClass().getMethod("isConnected");
                    Method disconnect = cardReader.getClass().getMethod("disconnect");
                    Boolean b = (Boolean) isConnected.invoke(cardReader);
                    if (b != null && b) {
                        disconnect.invoke(cardReader);
                    }
                }
                Method setNfcMode = toolkit.getClass().getMethod("setNfcMode", Object.class);
                setNfcMode.invoke(toolkit, tag);
                Method listReaders = toolkit.getClass().getMethod("listReaders");

                Object[] l = (Object[]) listReaders.invoke(toolkit);
                // A new CardReader is built from the first listed reader's name. If none is
                // listed, the reader kept from an earlier read is reused.
                if (l != null && l.length > 0) {
                    Class<?> klassCardReader = Class.forName("ae.emiratesid.idcard.toolkit.CardReader");
                    Method getNameMethod = klassCardReader.getMethod("getName");
                    Constructor<?> c = klassCardReader.getConstructor(String.class);
                    String name = (String) getNameMethod.invoke(l[0]);
                    cardReader = c.newInstance(name);
                }

                if (cardReader != null) {
                    Method connect = cardReader.getClass().getMethod("connect");
                    connect.invoke(cardReader);

                    Method setAuthParamsMethod = cardReader.getClass().getMethod("setNfcAuthenticationParameters", String.class, String.class, String.class);
                    // The card number, birth date and expiry date from the session store are
                    // passed, in that order, as the three authentication strings.
                    setAuthParamsMethod.invoke(cardReader, IDnowSessionStore.getInstance().emiratesCardNumber, IDnowSessionStore.getInstance().emiratesBirthDate, IDnowSessionStore.getInstance().emiratesExpiryDate);

                    Method readPublicData = cardReader.getClass().getMethod("readPublicData", String.class, boolean.class, boolean.class, boolean.class, boolean.class, boolean.class);
                    // 40 random bytes Base64-encoded without line breaks give a 56-character
                    // nonce, fresh for every read.
                    byte[] bytes = new byte[40];
                    random.nextBytes(bytes);
                    String nonce = Base64.encodeToString(bytes, Base64.NO_WRAP);
                    Object response = readPublicData.invoke(cardReader, nonce, true, true, true, true, true);

                    // The status check runs on the main thread after the call. SUCCESS is resolved
                    // by name from the toolkit's enum and compared by identity, which works
                    // because each enum constant is a single instance.
                    runOnMainThread(() -> {
                        if (callback != null) {
                            Enum statusEnum;
                            try {
                                Class<?> klassResponseStatus = Class.forName("ae.emiratesid.idcard.toolkit.datamodel.ResponseStatus");
                                statusEnum = Enum.valueOf((Class<Enum>)klassResponseStatus, "SUCCESS");
                            } catch (Exception e) {
                                callback.onReadFailed(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.uae.errorPopup.message.generic", "Error reading tag. Please try again."));
                                return;
                            }
                            if (response != null) {
                                try {
                                    Method getResponseStatusMethod = response.getClass().getMethod("getResponseStatus");
                                    Object responseStatus = getResponseStatusMethod.invoke(response);
                                    if (responseStatus == statusEnum) {
                                        Method toXmlStringMethod = response.getClass().getMethod("toXmlString");
                                        xmlResult = (String) toXmlStringMethod.invoke(response);
                                        callback.onReadSucceeded();
                                    } else {
                                        callback.onReadFailed(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.uae.errorPopup.message.generic", "Error reading tag. Please try again."));
                                    }
                                    // Returning after either outcome means the generic failure
                                    // below is reached only for a null response or a reflection
                                    // error.
                                    return;
                                } catch (Exception e) {
                                }
                            }
                            callback.onReadFailed(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.nfc.uae.errorPopup.message.generic", "Error reading tag. Please try again."));
                        }
                    });
                }
                // Cleared before the final disconnect, while the posted result callback may still
                // be pending on the main thread. The disconnect after every read means no
                // connection outlasts one read.
                reading.set(false);

                if (cardReader != null) {
                    try {
                        Method disconnect = cardReader.getClass().getMethod("disconnect");
                        disconnect.invoke(cardReader);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (final Exception e) {
                runOnMainThread(() -> {
                    String message = "Error reading tag. Please try again.";
                    if (callback != null) {
                        try {
                            // A ToolkitException thrown inside an invoked method arrives wrapped
                            // in InvocationTargetException, and only that exact class is mapped,
                            // not subclasses. Its code picks a localized key: code 5 looks up
                            // idnow.platform.nfc.uae.errorPopup.message.5. A missing or empty
                            // string, or one equal to the code, falls back to the exception text
                            // plus the code.
                            if (e instanceof InvocationTargetException) {
                                Throwable t = ((InvocationTargetException) e).getTargetException();
                                Class<?> klassToolkitException = Class.forName("ae.emiratesid.idcard.toolkit.ToolkitException");
                                if (t.getClass() == klassToolkitException) {
                                    Method getCodeMethod = klassToolkitException.getMethod("getCode");
                                    Long code = (Long) getCodeMethod.invoke(t);
                                    String m = LocalizedStrings.getLocalizedString("idnow.platform.nfc.uae.errorPopup.message." + code);
                                    if (m != null && !m.isEmpty() && !m.equals(code.toString())) {
                                        message = m;
                                    } else {
                                        String errorMessage = t.getMessage();
                                        message = "Error reading tag.\n" + errorMessage + "\nCODE = " + code;
                                    }
                                }
                            }
                        } catch (Exception te) {
                        }
                        callback.onReadFailed(message);
                    }
                });

                // Cleared on the failure path too, so a later readTag can start.
                reading.set(false);
            }
        });
    }

    private static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Deletes regular files other than .log files in the toolkit directory, leaving subdirectories
     * and ignoring each delete's result. Returns true when the directory exists afterwards,
     * creating it if needed.
     */
    public static boolean clearCacheDir(Context context) {
        boolean cleared;

        File cacheDir = new File(getToolkitDirectory(context));
        try {
            if (cacheDir.exists()) {
                File[] files = cacheDir.listFiles();
                if (files != null) {
                    for (File c : files) {
                        if (c.isFile() && !c.getName().endsWith(".log")) {
                            c.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cleared = cacheDir.exists();
        if (!cacheDir.exists()) {
            cleared = cacheDir.mkdirs();
        }

        return cleared;
    }

    /**
     * Path under the app's external cache directory, ending in a slash.
     */
    private static String getToolkitDirectory(Context context) {
        return context.getExternalCacheDir().getAbsolutePath() + "/EIDAToolkit/";
    }

    /**
     * Copies the stream in 4096-byte chunks to a file of that name in the toolkit directory, and
     * closes the given stream as well. The directory is not created here, so if it is missing,
     * opening the output fails and false is returned. clearCacheDir can create it.
     */
    public static boolean saveStreamToFile(Context context, InputStream inputStream, String fileName) {
        InputStream fin = null;
        OutputStream out = null;
        boolean copied = false;
        try {
            File dest = new File(getToolkitDirectory(context), fileName);
            fin = inputStream;
            out = new FileOutputStream(dest);

            int count;
            byte[] buffer = new byte[4096];

            while ((count = fin.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }

            out.flush();
            copied = true;
        } catch (Exception e) {
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
                if (out != null) out.close();
            } catch (Exception e) {
                // a failure while closing counts as a failed copy
                return false;
            }
        }

        return copied;
    }

    /**
     * Runs on the calling thread, not the worker thread. Afterwards this instance has no handler
     * or thread, so callers must obtain a new instance from getInstance.
     */
    public void release() {
        if (cardReader != null) {
            try {
                Method isConnected = cardReader.getClass().getMethod("isConnected");
                Boolean b = ((Boolean) isConnected.invoke(cardReader)).booleanValue();
                if (b != null && b) {
                    Method disconnect = cardReader.getClass().getMethod("disconnect");
                    disconnect.invoke(cardReader);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (toolkit != null) {
            try {
                Method cleanup = toolkit.getClass().getMethod("cleanup");
                cleanup.invoke(toolkit);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cardReader = null;
        handler = null;
        if (thread != null) {
            thread.quit();
        }
        thread = null;
        toolkit = null;
        xmlResult = null;
        initializing.set(false);
        reading.set(false);
        active.set(false);
        instance = null;
    }

    /**
     * Empty string until a read succeeds. A later failed read does not clear the previous XML.
     */
    public String getResult() {
        return xmlResult != null ? xmlResult : "";
    }
}
