/*
 * Adds internal-only entry points to the authentication implementation, each delegating to the
 * superclass. Starting a backend-only session first wraps the caller's callback with
 * MainThreadSwitcher, using the injected dispatcher, and passes the wrapper on. The
 * detected-document-type query passes straight through.
 */
package de.zalvenex.library.api.authentication

import de.zalvenex.eid.callback.CallbackDispatcher
import de.zalvenex.library.api.ZalvenexAuthenticationLibraryConfig
import de.zalvenex.library.api.ZalvenexInternalAuthentication
import de.zalvenex.library.api.StartOnlyBackendCallback
import de.zalvenex.library.api.util.MainThreadSwitcher
import org.kodein.di.generic.instance

@Suppress("unused")
internal class ZalvenexInternalAuthenticationImpl(aalConfig: ZalvenexAuthenticationLibraryConfig) : AuthenticationImpl(aalConfig),
    ZalvenexInternalAuthentication {
    /**
     * Resolved by the Kodein instance() delegate on first access rather than at construction.
     */
    private val callbackDispatcher: CallbackDispatcher by instance()

    override fun startOnlyBackendSession(
        mobileTokenString: String,
        startOnlyBackendCallback: StartOnlyBackendCallback
    ) {
        // callbacks are forwarded on the main thread
        super.startOnlyBackendSession(
            mobileTokenString, MainThreadSwitcher.wrapStartOnlyBackendCallbackCallsInMainThread(
                callbackDispatcher, startOnlyBackendCallback
            )
        )
    }

    /**
     * Returns the superclass result unchanged, including null.
     */
    override fun getDetectedDocumentTypeDetectedDuringNfc(): String? {
        return super.getDetectedDocumentTypeDetectedDuringNfc()
    }
}
