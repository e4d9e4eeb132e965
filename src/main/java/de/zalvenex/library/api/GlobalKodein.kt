/*
 * Provides the process-wide dependency container: a reusable basic module binds the card provider
 * factory, progress calculator, callback dispatcher and a coroutine scope as singletons, and the
 * default container imports only that module.
 */
package de.zalvenex.library.api

import de.zalvenex.eid.callback.AndroidCallbackDispatcher
import de.zalvenex.eid.callback.CallbackDispatcher
import de.zalvenex.library.api.core.CardProviderFactory
import de.zalvenex.library.api.core.ProgressCalculator
import de.zalvenex.library.api.nfc.AndroidNfcCardProviderFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.singleton
import java.util.concurrent.Executors

object GlobalKodein {

    var basicModule = Kodein.Module("basic") {
        bind<CardProviderFactory>() with singleton { AndroidNfcCardProviderFactory() }
        bind<ProgressCalculator>() with singleton { ProgressCalculator() }
        bind<CallbackDispatcher>() with singleton { AndroidCallbackDispatcher() }
        bind<CoroutineScope>() with singleton {
            // Coroutines in this scope share one thread and never run in parallel; each container
            // creates its own executor on first lookup.
            val executorService = Executors.newSingleThreadExecutor()
            CoroutineScope(executorService.asCoroutineDispatcher())
        }
    }

    /**
     * The property is a var because setup code replaces the container at runtime.
     */
    var kodein = Kodein {
        import(basicModule)
    }
}
