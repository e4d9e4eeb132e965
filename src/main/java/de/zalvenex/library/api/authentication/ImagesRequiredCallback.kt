/*
 * Gives the app a DocumentBuilder when document images are needed.
 */
package de.zalvenex.library.api.authentication

import de.zalvenex.library.api.authentication.document.DocumentBuilder

interface ImagesRequiredCallback {
    fun onImagesRequired(documentBuilder: DocumentBuilder)
}
