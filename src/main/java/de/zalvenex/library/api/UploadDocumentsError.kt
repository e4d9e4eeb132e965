/*
 * Why a document upload failed: certificate pinning failed, or another HTTP error occurred.
 */
package de.zalvenex.library.api

enum class UploadDocumentsError {
    CERTIFICATE_PINNING_FAILED,
    GENERAL_HTTP_ERROR
}
