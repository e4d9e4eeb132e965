/*
 * Holds one recognised text block with its bounds and its lines.
 */
package de.zalvenex.iddocument.ocr

import de.zalvenex.iddocument.Rect

data class TextBlock(val text: String, val boundingBox: Rect, val lines: List<TextLine>)
