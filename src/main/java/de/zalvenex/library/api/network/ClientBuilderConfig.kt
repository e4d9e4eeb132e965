/*
 * Applies the OkHttp settings for a RestCallerImpl's client in this order: the caller's TLS setup,
 * certificate pins for the endpoint host unless a "*" hash is listed, 60-second connect and read
 * timeouts with retry on connection failure, BASIC logging through ClientLogger and a User-Agent
 * network interceptor. Both interceptors reach the caller through this object's engineConfig
 * chain.
 */
package de.zalvenex.library.api.network

import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import java.util.concurrent.TimeUnit

internal class ClientBuilderConfig(val engineConfig: OkHttpEngineConfig) : Function1<OkHttpClient.Builder, Unit> {

    override fun invoke(builder: OkHttpClient.Builder) {
        engineConfig.clientSetup.restCaller.configureBcTls(builder);

        // A "*" entry disables certificate pinning
        if (!engineConfig.clientSetup.restCaller.certHashes.contains("*")) {
            val pinnerBuilder = CertificatePinner.Builder();

            for (hash in engineConfig.clientSetup.restCaller.certHashes) {
                // All hashes pin the same host, and CertificatePinner throws on a hash without a
                // sha256/ or sha1/ prefix.
                pinnerBuilder.add(engineConfig.clientSetup.restCaller.endpoint.getHost(), hash);
            }

            builder.certificatePinner(pinnerBuilder.build());
        }

        builder.connectTimeout(60L, TimeUnit.SECONDS);
        builder.readTimeout(60L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        val logging = HttpLoggingInterceptor(ClientLogger(this));
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        builder.addInterceptor(logging);
        builder.addNetworkInterceptor(UserAgentInterceptor(this));
    }
}
