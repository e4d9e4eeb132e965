package de.zalvenex.library.api

enum class UploadTerminationReason {
    /**
     * No upload tries are left for this session.
     */
    NEW_MOBILE_TOKEN_NEEDED
}
