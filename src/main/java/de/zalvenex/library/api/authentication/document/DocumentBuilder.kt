/*
 * Declares a factory producing a fresh identity document to fill in.
 */
package de.zalvenex.library.api.authentication.document

interface DocumentBuilder {
    fun createNewDocument(): IdDocument
}
