/*
 * Extends Authentication with starting a backend-only session from a token string and with reading
 * the document type detected during NFC, which may be null.
 */
package de.zalvenex.library.api

import de.zalvenex.library.api.authentication.Authentication

interface ZalvenexInternalAuthentication : Authentication {
    fun startOnlyBackendSession(mobileTokenString: String, startOnlyBackendCallback: StartOnlyBackendCallback)
    fun getDetectedDocumentTypeDetectedDuringNfc(): String?
}
