package de.valvidex.sdk.util;

import de.valvidex.sdk.R;

/**
 * Local defaults of the SDK's own texts. The lookup, server message first and then the local
 * string, is the unified SDK's Util_Strings.getStringWithDefault, which callers of this name reach.
 */
public class Util_Strings extends de.valvidex.unifiedSDK.android.utils.Util_Strings {

    public static final int LOCAL_KEY_VIDEO_IDENT_ERROR_500 = R.string.sdk_error_500;
    public static final int LOCAL_EID_NFC_REQUIRED_TITLE = R.string.sdk_eid_nfc_required_title;
    public static final int LOCAL_EID_NFC_REQUIRED_MESSAGE = R.string.sdk_eid_nfc_required_message;
    public static final int LOCAL_EID_NFC_REQUIRED_BUTTON_NEXT = R.string.sdk_eid_nfc_required_button;
}
