/*
 * Static helpers for keyboard control, checks on transaction numbers and version strings, device
 * and network details for a client-info request, screen and unit math, drawable styling, message
 * formatting and setup of e-signing approval phrases. The e-signing path starts PdfDownloadTask
 * instances that decode base64 PDFs to app storage on a background thread. Back on the main
 * thread, each task writes the resulting link or file path into the session store singleton and
 * then reports to a SigningCallback. Several helpers read shared singletons (the orchestrator
 * config and context, the customer config, the session store), so their results depend on how
 * those are set up.
 */
package de.valvidex.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.rest.StartBodyClientInfo;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.network.ServerEnvironment;
import de.valvidex.core.store.FontLoader;
import de.valvidex.render.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

public class IDnowCommonUtils {
   public static boolean isEnabled(){
       return false;
   }

    /**
     * Flag 1 is InputMethodManager.SHOW_IMPLICIT.
     */
    public static void showSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 1);
    }

    /**
     * Uses the view's window token, so the view has to be attached to a window; 0 passes no extra
     * flags.
     */
    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns true, meaning invalid, when CollectionUtils.isEmpty reports the number as empty.
     * Otherwise it strips every character other than letters, digits and '-' and accepts the
     * result if any known server's hostPattern matches it. For example "ab c-12" is reduced to
     * "abc-12" before matching.
     */
    public static boolean transactionNumberInvalid(String transactionNumber) {
        if (CollectionUtils.isEmpty(transactionNumber)) {
            return true;
        }

        // allow all alphanumerical + dashes
        String strippedTransactionId = transactionNumber.replaceAll("[^a-zA-Z0-9-]+", "");

        // With a custom server configured, only the configured servers are tried and the built-in
        // environments are never consulted.
        if (IDnowOrchestrator.config.isCustomServer()) {
            for (ServerEnvironment e : IDnowOrchestrator.config.servers) {
                // matches() requires the whole stripped string to fit the pattern, not just a part
                // of it.
                if (e.hostPattern.matcher(strippedTransactionId).matches()) {
                    return false;
                }
            }
            return true;
        }

        for (Map.Entry<ServerEnvironment.Environment, ServerEnvironment> entry : ServerEnvironment.environments.entrySet()) {
            ServerEnvironment value = entry.getValue();
            if (value.hostPattern.matcher(strippedTransactionId).matches()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts exactly three dot-separated numbers and compares them left to right against 2.12.0;
     * the first part that differs decides, and an equal version passes. So 2.12.0 and 3.0.0 return
     * true, while 2.11.9 and "2.12" return false, and so does "2.x.0" after its parse error is
     * printed.
     */
    public static boolean isSupportedVersion(String versionNr) {
        if (CollectionUtils.isEmpty(versionNr)) {
            return false;
        }
        try {
            String[] parts = versionNr.split("\\.");

            if (parts != null && parts.length == 3) {
                int[] sdkVersionNr = {2, 12, 0};
                for (int i = 0; i < 3; i++) {
                    int p = Integer.parseInt(parts[i]);
                    int sdkP = sdkVersionNr[i];

                    if (p != sdkP) {
                        return p > sdkP;
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when the connectivity service is unavailable, so each caller has to handle
     * null.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            return connManager.getActiveNetworkInfo();
        }
        return null;
    }

    /**
     * False for a null context, for no active network, or for a network that is not connected.
     */
    public static boolean isNetworkConnected(Context ctx) {
        if (ctx == null) {
            return false;
        } else {
            NetworkInfo activeNetworkInfo = getActiveNetworkInfo(ctx);
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }

    /**
     * Adding 0.5 before the cast rounds non-negative results to the nearest pixel: at density
     * 2.625, 10 dp gives 26.25 + 0.5 = 26.75, which is cast to 26.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (density * (float) dp + 0.5f);
    }

    /**
     * The context is cast to Activity to reach the display, so a context that is not an Activity
     * throws ClassCastException. getSize gives the app's usable area, unlike the getRealSize that
     * getScreenAspectRatio uses.
     */
    public static StartBodyClientInfo buildClientInfo(Context context) {

        // lang holds only the language code, while simLocale is the full locale string, such as
        // de_DE.
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        String simLocale = context.getResources().getConfiguration().locale.toString();

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        String screenWidth = String.valueOf(size.x);
        String screenHeight = String.valueOf(size.y);

        PackageManager manager = context.getPackageManager();
        boolean flashAvail = manager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);

        // The UNKNOWN label is used when there is no connected network, for networks that are
        // neither Wi-Fi nor mobile, and for mobile subtypes not listed below.
        String networkType;
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            int type = activeNetworkInfo.getType();
            int subType = activeNetworkInfo.getSubtype();

            // The value sent is the constant's name as text, not its numeric code.
            if (type == ConnectivityManager.TYPE_WIFI) {
                networkType = "ConnectivityManager.TYPE_WIFI";
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        networkType = "TelephonyManager.NETWORK_TYPE_1xRTT";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        networkType = "TelephonyManager.NETWORK_TYPE_CDMA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        networkType = "TelephonyManager.NETWORK_TYPE_EDGE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        networkType = "TelephonyManager.NETWORK_TYPE_EVDO_0";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        networkType = "TelephonyManager.NETWORK_TYPE_EVDO_A";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        networkType = "TelephonyManager.NETWORK_TYPE_EVDO_B";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        networkType = "TelephonyManager.NETWORK_TYPE_GPRS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        networkType = "TelephonyManager.NETWORK_TYPE_HSDPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        networkType = "TelephonyManager.NETWORK_TYPE_HSUPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        networkType = "TelephonyManager.NETWORK_TYPE_HSPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = "TelephonyManager.NETWORK_TYPE_IDEN";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = "TelephonyManager.NETWORK_TYPE_LTE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        networkType = "TelephonyManager.NETWORK_TYPE_UMTS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        networkType = "TelephonyManager.NETWORK_TYPE_EHRPD";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkType = "TelephonyManager.NETWORK_TYPE_HSPAP";
                        break;
                    default:
                        networkType = "TelephonyManager.NETWORK_TYPE_UNKNOWN";
                        break;
                }
            } else {
                networkType = "TelephonyManager.NETWORK_TYPE_UNKNOWN";
            }
        } else {
            networkType = "TelephonyManager.NETWORK_TYPE_UNKNOWN";
        }

        // SDK info
        String osVersion = String.valueOf(Build.VERSION.SDK_INT);

        // Holds Build.MODEL alone; the manufacturer is not included.
        String manufacturerInfo = Build.MODEL;

        String description = "ANDROIDSDK,5.0.1";

        // The four empty strings fill constructor parameters this helper does not supply, and the
        // argument order has to match that constructor exactly.
        StartBodyClientInfo clientInfo = new StartBodyClientInfo(lang,
                simLocale,
                screenWidth,
                screenHeight,
                description,
                "",
                "",
                "",
                "",
                flashAvail,
                networkType,
                osVersion,
                manufacturerInfo);
        return clientInfo;
    }

    /**
     * Height divided by width of the full physical display, so the result depends on orientation:
     * a 1080x2340 screen gives about 2.17 in portrait and about 0.46 in landscape.
     */
    public static float getScreenAspectRatio(Activity activity) {
        Display display= activity.getWindowManager().getDefaultDisplay();
        Point sizeReal = new Point();
        display.getRealSize(sizeReal);
        return (float) sizeReal.y / sizeReal.x;
    }

    public static void setButtonTint(Button button, ColorStateList tintList) {
        ViewCompat.setBackgroundTintList(button, tintList);
    }

   /**
    * When FontLoader returns null the view keeps its current typeface.
    */
   public static void applyTypeface(Context context, TextView textView, String fontId) {
        Typeface tf = FontLoader.loadTypeface(context, fontId);
        if (tf != null) {
            textView.setTypeface(tf);
        }
    }

    /**
     * Returns 1.1 only when the screen is more than 1.8 times taller than it is wide, for example
     * 2.17 on a 1080x2340 portrait display; otherwise it returns 1, which includes every landscape
     * screen.
     */
    public static float getScaleFactor(Activity activity) {
        float scaleFactor = 1f;

        if (IDnowCommonUtils.getScreenAspectRatio(activity) > 1.8) {
            scaleFactor = 1.1f;
        }
        return scaleFactor;
    }

    /**
     * A null type yields false rather than throwing.
     */
    public static boolean isPaperDocument(DocumentType documentType) {
        return documentType != null &&
                (documentType.equals(DocumentType.DRIVERS_LICENSE_PAPER) ||
                documentType.equals(DocumentType.IDCARD_PAPER) ||
                documentType.equals(DocumentType.RESIDENCE_PERMIT_PAPER));
    }

    /**
     * Expects a StateListDrawable background whose first two children are GradientDrawables; any
     * other background throws ClassCastException. Both children get the same radius: the customer
     * config's compression limit, 25 when unset, converted from dp to pixels.
     */
    public static void setStateCornerRadius(Context context, View v) {
        StateListDrawable stateListDrawable = (StateListDrawable)v.getBackground();
        DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
        Drawable[] children = containerState.getChildren();

        if (children.length >= 2) {
            GradientDrawable enabled = (GradientDrawable)children[0];
            GradientDrawable disabled = (GradientDrawable)children[1];
            if (disabled != null && enabled != null) {
                disabled.setCornerRadius(IDnowCommonUtils.dpToPx(context, CustomerConfig.getInstance().getCompressionLimit()));
                enabled.setCornerRadius(IDnowCommonUtils.dpToPx(context, CustomerConfig.getInstance().getCompressionLimit()));
            }
        }
    }

    /**
     * Only a GradientDrawable background is changed; any other background is left as it is. The
     * stroke width of 1 is in pixels, not dp.
     */
    public static void styleSearchField(Context context, View view) {
        Drawable viewBackground = view.getBackground();

        if (viewBackground instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable)viewBackground;
            gradientDrawable.setCornerRadius(IDnowCommonUtils.dpToPx(context, CustomerConfig.getInstance().getCompressionLimit()));
            gradientDrawable.setColor(ContextCompat.getColor(context, R.color.idnow_seach_field_bg));
            gradientDrawable.setStroke(1, ContextCompat.getColor(context, R.color.idnow_dark_gray));
        }
    }

    /**
     * Android 10 (API 29) and later use BlendModeColorFilter, and older versions use the
     * PorterDuff overload. Both use SRC_ATOP, so the tint colours only the drawable's opaque
     * pixels.
     */
    public static void setTintColor(Drawable drawable, int tintColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.setColorFilter((new BlendModeColorFilter(tintColor, BlendMode.SRC_ATOP)));
        } else {
            drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * A null argument list skips MessageFormat and returns the localized text unchanged. With
     * arguments, an empty message gives "", and otherwise {0}, {1} and so on are filled from the
     * list, so "Step {0}" with ["2"] gives "Step 2". Single quotes in the text act as
     * MessageFormat escapes.
     */
    public static String formatMessage(String message, List<String> arguments) {
        if (arguments == null) {
            return LocalizedStrings.getLocalizedString(message);
        }
        if (!TextUtils.isEmpty(message)) {
            return MessageFormat.format(LocalizedStrings.getLocalizedString(message), arguments.toArray());
        }
        return "";
    }

    /**
     * For example ("Terms", "/x.pdf") gives <a href="/x.pdf">Terms</a>.
     */
    public static String buildLink(String title, String url) {
        return "<a href=\"" + url + "\">" + title + "</a>";
    }

    /**
     * Needs at least two phrases, and fewer produces a single onFailure and nothing else, as does
     * a missing link in the first phrase. Past those checks, the callback is called once per
     * finished download task.
     */
    public static void processApprovalPhrases(List<EsigningGetApprovalPhrasesResponse.Data.ApprovalPhrase> approvalPhrases,
                                       List<EsigningGetApprovalPhrasesResponse.Data.Document> documents,
                                       SigningCallback callback) {
        if (approvalPhrases.size() < 2) {
            callback.onFailure();
            return;
        }
        // GTU and Privacy link from first phrase
        EsigningGetApprovalPhrasesResponse.Data.ApprovalPhrase phrase0 = approvalPhrases.get(0);
        // identRef starts as the first phrase's text and has $(gtu) and then $(privacy) replaced;
        // $(signatureContract) is left for the contract download task to fill.
        String identRef = phrase0.getTranslatedText();

        // A phrase without a links map throws NullPointerException at the first get.
        Map<String, EsigningGetApprovalPhrasesResponse.Data.ApprovalLink> links = phrase0.getLinks();

            EsigningGetApprovalPhrasesResponse.Data.ApprovalLink gtuLink = links.get("gtu");
            if (gtuLink != null ) {
                String link = buildLink(gtuLink.getTranslatedText(), gtuLink.getLink());
                identRef = identRef.replace("$(gtu)", link);
                IDnowSessionStore.getInstance().gtuUrl = gtuLink.getLink();
            } else {
                // This early return happens before any download has started, so onFailure is the
                // only report.
                callback.onFailure();
                return;
            }
            EsigningGetApprovalPhrasesResponse.Data.ApprovalLink privacyLink = links.get("privacy");
            if (privacyLink != null) {
                String link = buildLink(privacyLink.getTranslatedText(), privacyLink.getLink());
                identRef = identRef.replace("$(privacy)", link);
                IDnowSessionStore.getInstance().privacyUrl = privacyLink.getLink();
            } else {
                callback.onFailure();
                return;
            }
            EsigningGetApprovalPhrasesResponse.Data.ApprovalLink contractLink = links.get("signatureContract");
            if (contractLink != null) {
                // The task runs asynchronously and the method goes on, possibly starting more
                // tasks before this one reports. The callback can therefore receive onSuccess and
                // onFailure in any order.
                PdfDownloadTask downloadTask = new PdfDownloadTask(contractLink.getBinaryBase64Content(), "qes_contract.pdf", identRef, contractLink.getTranslatedText(), callback);
                // AsyncTask.execute has to be called from the main thread, and each task instance
                // can run only once.
                downloadTask.execute();
            } else {
                callback.onFailure();
                return;
            }
        // Only a QES_ONLY session downloads the second phrase's myData document. Otherwise the
        // second phrase's text is stored as secondApprovalPhrase without placeholder replacement.
        if (IDnowSessionStore.getInstance().signingFlow.equals("QES_ONLY")) {
            EsigningGetApprovalPhrasesResponse.Data.ApprovalPhrase phraseMydata = approvalPhrases.get(1);
            String text = phraseMydata.getTranslatedText();
            EsigningGetApprovalPhrasesResponse.Data.ApprovalLink myDataLink = phraseMydata.getLinks().get("myData");
            if (myDataLink != null) {
                PdfDownloadTask task = new PdfDownloadTask(myDataLink.getBinaryBase64Content(), "qes_my_data_doc.pdf", text, myDataLink.getTranslatedText(), callback);
                task.execute();
            } else {
                // This failure does not stop the contract task that has already started, which can
                // still report onSuccess later.
                callback.onFailure();
            }
        } else {
            //MyData phrase as secondApprovalPhrase
            IDnowSessionStore.getInstance().secondApprovalPhrase = approvalPhrases.get(1).getTranslatedText();
        }
        // Only the first document is saved. Its callback does nothing, so the result shows only as
        // the file path stored in signDocumentPath.
        if (!CollectionUtils.isEmpty(documents)) {
            EsigningGetApprovalPhrasesResponse.Data.Document document = documents.get(0);
            String base64Content = document.getBinaryBase64Content();
            // Catches exceptions thrown while creating or starting the task, such as a rejected
            // execute; errors in the task itself end in its own onPostExecute.
            try {
                // The template and link text are empty because for this file name onPostExecute
                // only stores the path.
                new PdfDownloadTask(base64Content, "qes_sign_doc.pdf", "", "", new SigningCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure() {

                    }
                }).execute();
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the base64 content in the background and writes it to the app's internal files
     * directory, replacing any earlier file with the same name. onPostExecute runs on the main
     * thread and uses fileName to decide which session field to fill.
     */
    public static final class PdfDownloadTask extends AsyncTask<Void, Integer, String> {

        private SigningCallback callback;
        private String base64Content;
        private String fileName;
        private String linkText;
        private String template;

        public PdfDownloadTask(String content, String fileName, String template, String linkText, SigningCallback callback) {
            this.base64Content = content;
            this.fileName = fileName;
            this.callback = callback;
            this.template = template;
            this.linkText = linkText;
        }

        @Override
        protected final String doInBackground(Void... voids) {
            // Returns the file's absolute path, or null when decoding or writing failed.
            return saveBase64ToFile();
        }

        @Override
        protected final void onPostExecute(String path) {
            // A null path only triggers onFailure, and no session field changes.
            if (path != null) {
                if (fileName.equals("qes_contract.pdf")) {
                    String link = buildLink(linkText, path);
                    IDnowSessionStore.getInstance().firstApprovalPhrase = template.replace("$(signatureContract)", link);
                } else if (fileName.equals("qes_my_data_doc.pdf")) {
                    String link = buildLink(linkText, path);
                    IDnowSessionStore.getInstance().secondApprovalPhrase = template.replace("$(myData)", link);
                } else if (fileName.equals("qes_sign_doc.pdf")) {
                    IDnowSessionStore.getInstance().signDocumentPath = path;
                }
                // A file name other than the three above stores nothing but still reports
                // onSuccess.
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }

        private String saveBase64ToFile() {
            try {
                // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which
                // the catch below turns into null.
                byte[] binaryContent = Base64.decode(this.base64Content, 0);
                // Uses the orchestrator's stored context rather than one passed in; if this lookup
                // or the write throws, the catch returns null and the task reports onFailure.
                File pdfFile = new File(IDnowOrchestrator.getContext().getFilesDir(), this.fileName);
                // false means overwrite rather than append, and try-with-resources closes the
                // stream even when write throws.
                try (FileOutputStream fos = new FileOutputStream(pdfFile, false)) {
                    fos.write(binaryContent);
                    fos.flush();
                }
                return pdfFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * PdfDownloadTask calls these on the main thread, while processApprovalPhrases calls onFailure
     * directly on the caller's thread for its early failures.
     */
    public interface SigningCallback {
        void onSuccess();
        void onFailure();

    }

}
