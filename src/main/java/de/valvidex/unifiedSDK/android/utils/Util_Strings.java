/*
 * Resolves user-facing texts for the unified chooser screens. Each text has a server message key,
 * which is looked up first in the message map from UnifiedSDK, and an Android string resource id,
 * which is used when that message is missing or empty. The int constants hold the resource
 * fallbacks and the String constants the matching message keys, paired by name. The four-argument
 * variant also fills {placeholder} fields after resolving the text and strips any that were not
 * filled.
 */
package de.valvidex.unifiedSDK.android.utils;

import android.content.Context;
import android.text.TextUtils;

import de.valvidex.sdk.R;
import de.valvidex.unifiedSDK.android.UnifiedSDK;

import java.util.HashMap;
import java.util.Map;

public class Util_Strings {

    /**
     * Resource ids used as fallbacks. The first comes from the de.valvidex.sdk resource class and
     * the rest from the unifiedSDK one.
     */
    public static final int LOCAL_KEY_UNIFIED_CHOOSER_PAGE_TITLE = R.string.title_text_chooser_page;
    public static final int LOCAL_KEY_UNIFIED_CHOOSER_AI_BANK_TRANSFER_TITLE = de.valvidex.unifiedSDK.android.R.string.title_ai_bank_text_unified_chooser_page;
    public static final int LOCAL_KEY_UNIFIED_CHOOSER_AI_PHOTO_TITLE = de.valvidex.unifiedSDK.android.R.string.title_ai_photo_text_unified_chooser_page;
    public static final int LOCAL_KEY_UNIFIED_CHOOSER_VI_TITLE = de.valvidex.unifiedSDK.android.R.string.title_vi_text_unified_chooser_page;
    public static final int LOCAL_KEY_UNIFIED_CHOOSER_EID_TITLE = de.valvidex.unifiedSDK.android.R.string.title_eid_text_unified_chooser_page;

    public static final int LOCAL_KEY_UNIFIED_CHOOSER_AI_BANK_TRANSFER_TIME = de.valvidex.unifiedSDK.android.R.string.title_ai_bank_text_unified_chooser_page_time;
    public static final int LOCAL_KEY_UNIFIED_CHOOSER_AI_PHOTO_TIME = de.valvidex.unifiedSDK.android.R.string.title_ai_photo_text_unified_chooser_page_time;
    public static final int LOCAL_KEY_UNIFIED_CHOOSER_VI_TIME = de.valvidex.unifiedSDK.android.R.string.title_vi_text_unified_chooser_page_time;
    public static final int LOCAL_KEY_UNIFIED_CHOOSER_EID_TIME = de.valvidex.unifiedSDK.android.R.string.title_eid_text_unified_chooser_page_time;

    public static final int LOCAL_KEY_UNIFIED_CHOOSER_EID_HELP = de.valvidex.unifiedSDK.android.R.string.title_text_unified_chooser_help;

    public static final int LOCAL_KEY_UNIFIED_PREFERED_PRODUCT = de.valvidex.unifiedSDK.android.R.string.prefered;

    public static final int LOCAL_KEY_UNIFIED_CHOOSER_HELP_DESC = de.valvidex.unifiedSDK.android.R.string.unified_chooser_help_desc;
    public static final int LOCAL_KEY_UNIFIED_CHOOSER_HELP_AI_BANK_DESC = de.valvidex.unifiedSDK.android.R.string.unified_chooser_help_ai_bank_desc;
    public static final int LOCAL_KEY_UNIFIED_CHOOSER_HELP_AI_PHOTO_DESC = de.valvidex.unifiedSDK.android.R.string.unified_chooser_help_ai_photo_desc;
    public static final int LOCAL_KEY_UNIFIED_CHOOSER_HELP_VI_DESC = de.valvidex.unifiedSDK.android.R.string.unified_chooser_help_vi_bank_desc;
    public static final int LOCAL_KEY_UNIFIED_CHOOSER_HELP_EID_DESC = de.valvidex.unifiedSDK.android.R.string.unified_chooser_help_eid_bank_desc;

    public static final String KEY_UNIFIED_CHOOSER_PAGE_TITLE = "js.mobile.unified.chooser.page.title";
    public static final String KEY_UNIFIED_CHOOSER_AI_BANK_TRANSFER_TITLE = "js.mobile.unified.chooser.ai.bank.title";
    public static final String KEY_UNIFIED_CHOOSER_AI_PHOTO_TITLE = "js.mobile.unified.chooser.ai.photo.title";
    public static final String KEY_UNIFIED_CHOOSER_VI_TITLE = "js.mobile.unified.chooser.vi.title";
    public static final String KEY_UNIFIED_CHOOSER_EID_TITLE = "js.mobile.unified.chooser.eid.title";

    public static final String KEY_UNIFIED_CHOOSER_AI_BANK_TRANSFER_TIME = "js.mobile.unified.chooser.ai.bank.time";
    public static final String KEY_UNIFIED_CHOOSER_AI_PHOTO_TIME = "js.mobile.unified.chooser.ai.photo.time";
    public static final String KEY_UNIFIED_CHOOSER_VI_TIME = "js.mobile.unified.chooser.vi.time";
    public static final String KEY_UNIFIED_CHOOSER_EID_TIME = "js.mobile.unified.chooser.eid.time";

    public static final String KEY_UNIFIED_CHOOSER_HELP = "js.mobile.unified.chooser.help";

    public static final String KEY_UNIFIED_PREFERED_PRODUCT = "js.mobile.unified.prefered.product";

    public static final String KEY_UNIFIED_CHOOSER_HELP_DESC = "js.mobile.unified.chooser.help.desc";
    public static final String KEY_UNIFIED_CHOOSER_HELP_AI_BANK_DESC = "js.mobile.unified.help.ai.bank";
    public static final String KEY_UNIFIED_CHOOSER_HELP_AI_PHOTO_DESC = "js.mobile.unified.help.ai.photo";
    public static final String KEY_UNIFIED_CHOOSER_HELP_VI_DESC = "js.mobile.unified.help.vi";
    public static final String KEY_UNIFIED_CHOOSER_HELP_EID_DESC = "js.mobile.unified.help.eid";


    /**
     * Returns the first non-empty value among the message for key, the resource string for def,
     * and "". A null or empty key skips the map, and a null def skips the resource. A def that
     * names no resource makes context.getString throw Resources.NotFoundException.
     */
    public static String getStringWithDefault(Context context, String key, Integer def) {
        // The map is fetched on every call, and a null map is handled the same way as a missing
        // key.
        Map<String, String> messages = UnifiedSDK.getInstance().getMessages(false, context);

        if (messages != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(messages.get(key))) {
            return messages.get(key);
        } else if (def != null && !TextUtils.isEmpty(context.getString(def))) {
            // The fallback is logged through de.valvidex.sdk.util.Util_Log rather than this
            // package's Util_Log.
            de.valvidex.sdk.util.Util_Log.i("ACME_UTILSTRINGS", "Messages key " + key + " not found, falling back to default.");
            return context.getString(def);
        }
        return "";
    }

    /**
     * Resolves the text as above, then replaces each {name} whose name is a key of params with
     * that key's value, and erases every other {...}. For example, "Takes {min} min, {x}" with
     * params {min=5} becomes "Takes 5 min, ".
     */
    static String getStringWithDefault(Context context, String key, int def, HashMap<String, String> params) {
        String defaultString = getStringWithDefault(context, key, def);
        for (String placeholder : params.keySet()){
            // Both the placeholder name and its value are passed to replaceAll. Regex characters
            // in a name, and $ or \ in a value, are therefore read as pattern and group syntax
            // rather than literally, and a null value throws NullPointerException.
            defaultString = defaultString.replaceAll("\\{(" + placeholder + ")\\}", params.get(placeholder));
        }
        //Remove remaining placeholders
        defaultString = defaultString.replaceAll("\\{(.*?)\\}","");
        // The lazy .*? above removes each {...} on its own, so text between two brace groups is
        // kept; for example, "{a}b{c}" becomes "b".
        return defaultString;
    }
}
