package de.valvidex.sdk.util;

/**
 * The SDK's log wrappers are the same as the unified SDK's Util_Log (i, e, d, v, w, gated by the
 * same logging switch): callers of this name reach those.
 */
public class Util_Log extends de.valvidex.unifiedSDK.android.utils.Util_Log {
}
