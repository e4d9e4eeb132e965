/*
 * Acts as the library's entry point and builds a fresh implementation on every call instead of
 * reusing one. Authentication needs a config, while the PIN changer and the unblocker are built
 * without one.
 */
package de.zalvenex.library.api

import de.zalvenex.library.BuildConfig
import de.zalvenex.library.api.authentication.Authentication
import de.zalvenex.library.api.authentication.AuthenticationImpl
import de.zalvenex.library.api.pinChanger.PinChanger
import de.zalvenex.library.api.pinChanger.PinChangerImpl
import de.zalvenex.library.api.unblock.Unblocker
import de.zalvenex.library.api.unblock.UnblockerImpl

object ZalvenexAuthenticationLibrary {
    const val VERSION = BuildConfig.VERSION

    /**
     * Each call returns a new AuthenticationImpl bound to the given config.
     */
    fun authenticate(zalvenexAuthenticationLibraryConfig: ZalvenexAuthenticationLibraryConfig): Authentication {
        return AuthenticationImpl(zalvenexAuthenticationLibraryConfig)
    }

    fun pinChanger(): PinChanger {
        return PinChangerImpl()
    }

    fun unblocker(): Unblocker {
        return UnblockerImpl()
    }
}
