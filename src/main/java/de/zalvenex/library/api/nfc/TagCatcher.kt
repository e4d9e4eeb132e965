package de.zalvenex.library.api.nfc

import android.app.Activity
import android.nfc.NfcAdapter
import android.os.Bundle

/**
 * Puts the activity into NFC reader mode for ISO-DEP cards; discovered tags go to the card
 * provider that started listening last. Both calls run on the activity's main thread, in the order
 * they are made.
 */
object TagCatcher {
    private var listeningProvider: AndroidCardProvider? = null

    fun startNfcListener(cardProvider: AndroidCardProvider, activity: Activity) {
        val extras = Bundle().apply { putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, cardProvider.presenceCheckDelayMs) }
        activity.runOnUiThread {
            listeningProvider = cardProvider
            cardProvider.nfcAdapter.enableReaderMode(
                activity,
                cardProvider,
                NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
                extras
            )
        }
    }

    /**
     * Leaves reader mode unless another provider has started listening since.
     */
    fun stopNfcListener(cardProvider: AndroidCardProvider, activity: Activity) {
        activity.runOnUiThread {
            if (listeningProvider === cardProvider) {
                listeningProvider = null
                cardProvider.nfcAdapter.disableReaderMode(activity)
            }
        }
    }
}
