package de.zalvenex.library.api.pinChanger

import android.app.Activity
import de.zalvenex.library.api.CanReceiver
import de.zalvenex.library.api.Stoppable
import de.zalvenex.library.api.authentication.Pin

interface SixDigitPinChanger : CanReceiver, Stoppable {
    /**
     * Replaces the six-digit PIN with a new six-digit PIN.
     */
    fun changeSixDigitPin(oldSixDigitPin: Pin, newSixDigitPin: Pin, activity: Activity, pinChangerCallback: PinChangerCallback)
}
