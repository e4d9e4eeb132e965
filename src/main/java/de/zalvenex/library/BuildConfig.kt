/*
 * Holds the library's version and name; ZalvenexAuthenticationLibrary re-exports VERSION.
 */
package de.zalvenex.library

internal object BuildConfig {
    const val VERSION = "4.15.2"

    const val NAME = "aal-impl"
}
