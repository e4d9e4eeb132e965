/*
 * Declares how a five-digit PIN is replaced by a six-digit one, alongside the CanReceiver and
 * Stoppable contracts.
 */
package de.zalvenex.library.api.pinChanger

import android.app.Activity

import de.zalvenex.library.api.CanReceiver
import de.zalvenex.library.api.Stoppable
import de.zalvenex.library.api.authentication.Pin

interface PinChanger : CanReceiver, Stoppable {
    fun changeFiveDigitPin(
        oldFiveDigitPin: TPin,
        newSixDigitPin: Pin,
        activity: Activity,
        pinChangerCallback: PinChangerCallback
    )
}
