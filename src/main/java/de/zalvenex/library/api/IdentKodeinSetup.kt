/*
 * Builds the dependency container for a PIN-based identification from the caller's configuration
 * and callback, and installs it as the global container. A backend module binds the communicator
 * with the configured endpoint, certificate hashes, PIN access type and device info. The new
 * container also imports the basic module and adds the core communicator.
 */
package de.zalvenex.library.api

import de.zalvenex.eid.core.api.passwords.PersonalIdentificationNumber
import de.zalvenex.library.api.core.CoreCommunicator
import de.zalvenex.library.api.core.ProgressCalculator
import de.zalvenex.library.api.network.BackendCommunicator
import de.zalvenex.library.api.network.BackendCommunicatorImpl
import de.zalvenex.library.api.network.RefreshAddressWithErrorCaller
import de.zalvenex.library.api.network.UserAgentInfo
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

object IdentKodeinSetup {

    fun setup(
        aalConfig: ZalvenexAuthenticationLibraryConfig,
        coreCommunicatorCallback: CoreCommunicator.CoreCommunicatorCallback
    ): Kodein {
        // Device info is read once, when setup is called, rather than when the communicator is
        // first requested.
        val deviceInfo = UserAgentInfo.getDeviceInfo(aalConfig.activity)
        val module = Kodein.Module("backendCommunicator") {
            bind<BackendCommunicator>() with singleton {
                BackendCommunicatorImpl(
                    aalConfig.endpoint,
                    aalConfig.certHashes,
                    BackendCommunicatorImpl.Companion.EidAccessType.PIN,
                    deviceInfo
                )
            }
         }
        // Each call builds a fresh container, so singletons from an earlier container, including
        // its single-thread scope, are not reused.
        GlobalKodein.kodein = Kodein {
            import(GlobalKodein.basicModule)
            import(module)
            bind<CoreCommunicator<PersonalIdentificationNumber>>() with singleton {
                CoreCommunicator(
                    coreCommunicatorCallback
                )
            }
            // Resolving this type returns the same singleton communicator.
            bind<RefreshAddressWithErrorCaller>() with singleton { instance<BackendCommunicator>() }
            // The progress receiver and the core communicator therefore share one object.
            bind<ProgressCalculator.ProgressReceiver>() with singleton {
                instance<CoreCommunicator<PersonalIdentificationNumber>>()
            }
        }
        return GlobalKodein.kodein
    }

}
