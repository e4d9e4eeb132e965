package de.zalvenex.library.api.unblock

import android.app.Activity
import de.zalvenex.library.api.Stoppable

interface Unblocker : Stoppable {
    /**
     * Unblocks the blocked PIN with the PUK.
     */
    fun unblock(puk: Puk, activity: Activity, unblockerCallback: UnblockerCallback)
}
