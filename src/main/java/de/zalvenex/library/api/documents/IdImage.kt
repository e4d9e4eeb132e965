/*
 * Pairs a photo identifier with the raw bytes of that image.
 */
package de.zalvenex.library.api.documents

data class IdImage(val photoIdentifier: String, val binaryContent: ByteArray)
