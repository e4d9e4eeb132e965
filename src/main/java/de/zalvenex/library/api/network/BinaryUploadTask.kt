/*
 * One upload step that carries JPEG bytes; its size is their byte count.
 */
package de.zalvenex.library.api.network

class BinaryUploadTask(override val path: String, val jpgContent: ByteArray) : UploadTask() {
    override val size: Int
        get() = jpgContent.size
}
