/*
 * Wraps a JSON string as an upload task whose size is its UTF-8 byte count.
 */
package de.zalvenex.library.api.network

data class JsonUploadTask(override val path: String, val json: String) : UploadTask() {

  override val size: Int
    get() = json.toByteArray().size
}
