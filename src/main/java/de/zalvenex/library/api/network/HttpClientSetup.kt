/*
 * Ktor client configuration for a RestCallerImpl, with expectSuccess off so that non-2xx responses
 * come back as responses instead of exceptions.
 */
package de.zalvenex.library.api.network

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttpConfig

internal class HttpClientSetup(val restCaller: RestCallerImpl) : Function1<HttpClientConfig<OkHttpConfig>, Unit> {

    override fun invoke(clientConfig: HttpClientConfig<OkHttpConfig>) {
        clientConfig.expectSuccess = false;
        clientConfig.engine(OkHttpEngineConfig(this));
    }
}
