package de.zalvenex.library.api.nfc

import android.app.Activity
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import de.zalvenex.eid.card.TransceiverCard
import de.zalvenex.eid.card.api.Card
import de.zalvenex.eid.card.api.CardProvider
import de.zalvenex.eid.card.api.CardProviderException
import de.zalvenex.eid.card.api.ELNotSupportedException
import de.zalvenex.library.api.util.LogUtil
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Hands out the ID card held to the phone, through NFC reader mode and IsoDep. Each discovered tag
 * is handed out once; a lost card makes the next get() wait for the card to be held again. close()
 * ends a waiting get(), disconnects the card and leaves reader mode; a later get() listens anew.
 *
 * @param cardTimeoutMs how long get() waits for a card
 * @param presenceCheckDelayMs reader mode presence check delay
 * @param isoDepTimeoutMs IsoDep transceive timeout
 * @param pollIntervalMs how often a waiting get() looks whether it was closed
 * @throws IOException when the device has no NFC or NFC is switched off
 */
class AndroidCardProvider @Throws(IOException::class) constructor(
    private val activity: Activity,
    private val cardTimeoutMs: Long,
    internal val presenceCheckDelayMs: Int,
    @Volatile private var isoDepTimeoutMs: Int,
    private val pollIntervalMs: Long
) : CardProvider, NfcAdapter.ReaderCallback {

    private val logger = LogUtil.getLogger(AndroidCardProvider::class.java)

    internal val nfcAdapter: NfcAdapter = NfcAdapter.getDefaultAdapter(activity)?.takeIf { it.isEnabled }
        ?: throw IOException("NFC is not available or not active")

    private val discoveredTags = LinkedBlockingQueue<Tag>()
    private val closeCount = AtomicInteger()

    @Volatile
    private var isoDep: IsoDep? = null

    override fun onTagDiscovered(tag: Tag) {
        logger.info("Tag discovered")
        discoveredTags.offer(tag)
    }

    @Throws(CardProviderException::class, ELNotSupportedException::class)
    override fun get(): Card {
        val closedBefore = closeCount.get()
        TagCatcher.startNfcListener(this, activity)
        val deadline = System.currentTimeMillis() + cardTimeoutMs
        while (true) {
            if (closeCount.get() != closedBefore) throw CardProviderException("Card provider closed")
            if (System.currentTimeMillis() > deadline) throw CardProviderException("No card within $cardTimeoutMs ms")
            val tag = try {
                discoveredTags.poll(pollIntervalMs, TimeUnit.MILLISECONDS)
            } catch (e: InterruptedException) {
                throw CardProviderException("Interrupted while waiting for a card", e)
            } ?: continue
            val dep = IsoDep.get(tag) ?: continue
            try {
                dep.connect()
            } catch (e: IOException) {
                logger.info("Card left before it could be connected")
                continue
            }
            if (!dep.isExtendedLengthApduSupported) {
                try {
                    dep.close()
                } catch (e: IOException) {
                    logger.debug("Failed to close IsoDep", e)
                }
                throw ELNotSupportedException("The NFC reader does not support extended length APDUs")
            }
            dep.timeout = isoDepTimeoutMs
            isoDep = dep
            return TransceiverCard { command -> dep.transceive(command) }
        }
    }

    /**
     * Sets the IsoDep timeout of the current card and of later ones.
     */
    fun setTimeout(timeoutMs: Int) {
        isoDepTimeoutMs = timeoutMs
        isoDep?.timeout = timeoutMs
    }

    override fun close() {
        closeCount.incrementAndGet()
        try {
            isoDep?.close()
        } catch (e: IOException) {
            logger.debug("Failed to close IsoDep", e)
        }
        isoDep = null
        TagCatcher.stopNfcListener(this, activity)
    }
}
