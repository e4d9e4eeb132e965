/*
 * Mutable location and length pair, defaulting to location -1, length 0.
 */
package de.zalvenex.iddocument

data class IdDocumentRange(
    var location: Int = -1,
    var length: Int = 0
)
