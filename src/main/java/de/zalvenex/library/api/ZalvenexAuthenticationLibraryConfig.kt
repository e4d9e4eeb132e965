/*
 * Bundles the endpoint, the accepted certificate hashes and the host activity for authentication.
 * The constructor is private, so instances come only from newInstance, which throws
 * MalformedURLException for any endpoint whose protocol is not https.
 */
package de.zalvenex.library.api

import android.app.Activity
import java.net.MalformedURLException
import java.net.URL

class ZalvenexAuthenticationLibraryConfig private constructor(
    val endpoint: URL,
    val certHashes: List<String>,
    val activity: Activity
) {
    companion object {
        /**
         * Wraps the single hash in a one-element list and hands off to the list overload, so the
         * same URL check applies.
         */
        fun newInstance(endpoint: URL, certHash: String, activity: Activity): ZalvenexAuthenticationLibraryConfig {
            return newInstance(endpoint, listOf(certHash), activity)
        }

        fun newInstance(
            endpoint: URL,
            certHash: List<String>,
            activity: Activity
        ): ZalvenexAuthenticationLibraryConfig {
            if (!isUrlValid(endpoint)) {
                throw MalformedURLException("Proper endpoint URL must be provided that starts with https")
            }
            return ZalvenexAuthenticationLibraryConfig(endpoint, certHash, activity)
        }

        private fun isUrlValid(endpoint: URL): Boolean {
            return endpoint.protocol == "https"
        }
    }
}
