/*
 * Why an additional-data upload ended: certificate pinning failed, or another HTTP error occurred.
 */
package de.zalvenex.library.api

enum class UploadAdditionalDataTerminationReason {
    CERTIFICATE_PINNING_FAILED,
    GENERAL_HTTP_ERROR
}
