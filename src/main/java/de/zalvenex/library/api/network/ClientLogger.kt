/*
 * Forwards each line that the HTTP logging interceptor emits to the rest caller's logger at info
 * level.
 */
package de.zalvenex.library.api.network

import okhttp3.logging.HttpLoggingInterceptor

internal class ClientLogger(private val builderConfig: ClientBuilderConfig) : HttpLoggingInterceptor.Logger {

    override fun log(message: String) {
        builderConfig.engineConfig.clientSetup.restCaller.logger.info(message);
    }
}
