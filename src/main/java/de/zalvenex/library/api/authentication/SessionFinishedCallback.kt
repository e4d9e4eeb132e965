package de.zalvenex.library.api.authentication

import de.zalvenex.library.api.ConnectionTimeoutCallback
import java.net.URL

/**
 * Indicates an atomic unit of an authentication session call has finished successfully
 * using the different entry points possible.
 */
interface SessionFinishedCallback: ConnectionTimeoutCallback {
    /**
     * Final callback call related with the finishing of an atomic unit of work within an ZALVENEX
     * authentication session.
     *
     * <pre>
     * resultToken   the result token of the session.
     * </pre>
     */
    fun onSuccess(resultToken: String)

    /**
     * Called with a return URL.
     */
    fun onReturnUrl(url: URL){
        // Empty implementation to simplify implementing this interface for derived interfaces
    }
}
