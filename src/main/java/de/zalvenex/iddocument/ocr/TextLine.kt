/*
 * Holds one recognised line of text with its bounds and its words.
 */
package de.zalvenex.iddocument.ocr

import de.zalvenex.iddocument.Rect

data class TextLine(val boundingBox: Rect, val text: String, val words: List<Word>)
