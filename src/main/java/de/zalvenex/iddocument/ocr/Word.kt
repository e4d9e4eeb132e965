/*
 * Holds a single recognised word with its bounding rectangle.
 */
package de.zalvenex.iddocument.ocr

import de.zalvenex.iddocument.Rect

data class Word(val boundingBox: Rect, val text: String)
