/*
 * Data class wrapping one java.net.URL, with generated equals and copy.
 */
package de.zalvenex.library.api.model

import java.net.URL

data class RefreshAddress(
    val url: URL
)
