package de.zalvenex.library.api.core

import de.zalvenex.eid.core.api.callbacks.AuthenticationCallback
import de.zalvenex.library.api.GlobalKodein
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.instance

/**
 * Progress Calculator will calculate new progress for ident process by [reportNewProgress]
 * new Progress can be set by Callbacks, ping a card or checks if a new state is reached
 */
internal class ProgressCalculator: KodeinAware {

    override val kodein: Kodein by lazy { GlobalKodein.kodein }
    private val progressReceiver: ProgressReceiver by instance()
    /**
     * Starting at -1 lets the initial 0 pass the strictly-greater check in reportNewProgress.
     */
    private var lastReportedProgress = -1

    fun start() {
        // The reset lets a new run report 0 again after an earlier run reached a higher value.
        lastReportedProgress = -1
        reportNewProgress(newProgress = 0)
    }

    /**
     * Internal function to report back about a new progress
     */
    private fun reportNewProgress(newProgress: Int) {
        // Progress only rises. An equal or lower value is dropped, so after 46 (TA_COMPLETED) a
        // later pingingCompleted (16) or PACE_COMPLETED (31) reports nothing.
        if (newProgress > lastReportedProgress) {
            lastReportedProgress = newProgress
            progressReceiver.onNewProgress(newProgress)
        }
    }

    /**
     * After the pinging of a card has completed the progress will be set to 16.
     */
    fun pingingCompleted() {
        reportNewProgress(16)
    }

    /**
     * This function needs to be called by the specific callbacks to calculate a new progress value
     */
    fun calculateNewProgressBasedOnState(newState: AuthenticationCallback.State) {
        // States not listed here leave the progress unchanged.
        when (newState) {
            AuthenticationCallback.State.PACE_COMPLETED    -> reportNewProgress(31)
            AuthenticationCallback.State.TA_COMPLETED      -> reportNewProgress(46)
            AuthenticationCallback.State.CA_COMPLETED      -> reportNewProgress(55)
            AuthenticationCallback.State.TRANSMITTED       -> reportNewProgress(76)
            AuthenticationCallback.State.PAOS_COMPLETED    -> reportNewProgress(79)
            AuthenticationCallback.State.REFRESHADDRESS_VALIDATED -> reportNewProgress(86)
            else -> {}
        }
    }

    interface ProgressReceiver {
        fun onNewProgress(newProgress: Int)
    }
}
