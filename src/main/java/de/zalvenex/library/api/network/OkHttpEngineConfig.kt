/*
 * Bridges the Ktor OkHttp engine config to ClientBuilderConfig, which applies the settings to the
 * OkHttp builder.
 */
package de.zalvenex.library.api.network

import io.ktor.client.engine.okhttp.OkHttpConfig

internal class OkHttpEngineConfig(val clientSetup: HttpClientSetup) : Function1<OkHttpConfig, Unit> {

    override fun invoke(okHttpConfig: OkHttpConfig) {
        okHttpConfig.config(ClientBuilderConfig(this));
    }
}
