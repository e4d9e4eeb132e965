package de.zalvenex.library.api.network

/**
 * One POST of an upload chain: where it goes and how big it is.
 */
abstract class UploadTask {
    abstract val path: String
    abstract val size: Int
}
