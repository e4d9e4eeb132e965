package de.zalvenex.iddocument

/**
 * A rectangle in fractions (0..1) of a page or image: origin x/y from the top left, then size.
 */
data class Rect(val x: Double, val y: Double, val width: Double, val height: Double)
