/*
 * A network interceptor that replaces the User-Agent header on every outgoing request with the
 * caller's userAgentInfo text after removeNonAsciiCharacters, because OkHttp rejects header values
 * that contain non-ASCII characters.
 */
package de.zalvenex.library.api.network

import okhttp3.Interceptor
import okhttp3.Response

internal class UserAgentInterceptor(private val builderConfig: ClientBuilderConfig) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val adaptedRequest = chain.request().newBuilder().header("User-Agent", builderConfig.engineConfig.clientSetup.restCaller.removeNonAsciiCharacters(builderConfig.engineConfig.clientSetup.restCaller.userAgentInfo.toString())).build();
        return chain.proceed(adaptedRequest);
    }
}
