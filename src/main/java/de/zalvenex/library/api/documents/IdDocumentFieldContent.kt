/*
 * Holds one field value with its source, also stored as the map's only entry.
 */
package de.zalvenex.library.api.documents

class IdDocumentFieldContent(val content: String, val src: FieldSource) : HashMap<FieldSource, String>() {
    init {
        put(src, content)
    }
}
