package de.zalvenex.library.api

/**
 * Takes the CAN when the card asks for it before the last PIN try.
 */
interface CanReceiver {
    fun setCan(can: Can)
}
