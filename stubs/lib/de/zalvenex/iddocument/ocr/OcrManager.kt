package de.zalvenex.iddocument.ocr

import android.graphics.Bitmap
import de.zalvenex.iddocument.Rect
import de.zalvenex.iddocument.Region

/**
 * Stand-in for the OCR engine behind IdDocumentImpl.ocrManager (outside code that can't be had
 * here). It recognises no glyphs: its user tells it which text is printed where on a page image
 * (printText), and an image cut from that page at that place reads as that text.
 */
class OcrManager {

    private class Printed(val image: Bitmap, val text: String)

    private val printed = mutableListOf<Printed>()

    fun printText(pageImage: Bitmap, rect: Rect, text: String) {
        printed.add(Printed(Region(pageImage, rect).regionImage, text))
    }

    /** The texts printed at this image's place, one per line; null when there is none. */
    fun primitiveTextForImage(image: Bitmap): String? =
        printed.filter { samePixels(it.image, image) }.joinToString("\n") { it.text }.ifEmpty { null }

    /** The region read as printed; the engine's contrast passes at contrastImageWidth need no doing here. */
    fun multipleOCRResultsAsStringForRegion(region: Region, uppercaseResult: Boolean, contrastImageWidth: Int): String? =
        primitiveTextForImage(region.regionImage)?.let { if (uppercaseResult) it.uppercase() else it }

    private fun samePixels(a: Bitmap, b: Bitmap): Boolean {
        if (a.width != b.width || a.height != b.height) return false
        val pixelsA = IntArray(a.width * a.height)
        val pixelsB = IntArray(b.width * b.height)
        a.getPixels(pixelsA, 0, a.width, 0, 0, a.width, a.height)
        b.getPixels(pixelsB, 0, b.width, 0, 0, b.width, b.height)
        return pixelsA.contentEquals(pixelsB)
    }
}
