/*
 * Holds an optional, mutable forbidden-word list, null by default.
 */
package de.zalvenex.iddocument

data class OcrContextInfo(
    var forbiddenWords: List<String>? = null
)
