/*
 * Creates the NFC card provider for an activity. If construction throws an IOException, it logs a
 * warning, calls the optional onNfcNotActivated callback and returns null instead of passing the
 * exception on.
 */
package de.zalvenex.library.api.nfc

import android.app.Activity

import de.zalvenex.eid.card.api.CardProvider
import de.zalvenex.library.api.core.CardProviderFactory
import de.zalvenex.library.api.util.LogUtil

import java.io.IOException

class AndroidNfcCardProviderFactory : CardProviderFactory {
    override fun create(activity: Activity, onNfcNotActivated: (() -> Unit)?): CardProvider? =
        try {
            AndroidCardProvider(activity, 6 * 60_000L, 2000, 5000, 100L)
        } catch (e: IOException) {
            LogUtil.getLogger(this::class.java).warn(e.localizedMessage)
            onNfcNotActivated?.invoke()
            null
        }
}
