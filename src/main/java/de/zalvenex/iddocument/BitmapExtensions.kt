/*
 * Bitmap extension functions that each return a processed image: desaturation, two ways of turning
 * an image into black and white, a green-channel min/max scan, a contrast stretch driven by such a
 * range, scaling and a linear contrast/brightness filter. The scan and the stretch pair up: the
 * stretch takes the scan's range and returns the source unchanged for the (-1, -1) the scan gives
 * on an empty bitmap.
 */
package de.zalvenex.iddocument

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.util.Range

fun Bitmap.grayscaleImage(): Bitmap {
    // The result keeps the source size and config; config!! throws when the source has no config.
    val grayscaleBitmap = Bitmap.createBitmap(width, height, config!!)
    val canvas = Canvas(grayscaleBitmap)

    val paint = Paint()
    val colorMatrix = ColorMatrix()
    colorMatrix.setSaturation(0f)
    paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
    canvas.drawBitmap(this, 0f, 0f, paint)
    return grayscaleBitmap
}

fun Bitmap.createBlackAndWhite(): Bitmap {
    val bmpMonochrome = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val pixels = IntArray(width * height)
    val pixelsBNW = IntArray(width * height)

    this.getPixels(pixels, 0, width, 0, 0, width, height)

    val border = 0.4

    for (i in pixels.indices) {
        val pixel = pixels[i]
        val red = pixel shr 16 and 0xff
        val green = pixel shr 8 and 0xff
        val blue = pixel and 0xff
        // Each channel is weighted 0.23, so grey spans 0 to 0.69; mid grey 128,128,128 gives about
        // 0.35 and turns black, while a channel sum of 444 or more clears 0.4 and turns white.
        // Alpha is ignored.
        val grey = red * 0.23f / 255 + green * 0.23f / 255 + blue * 0.23f / 255

        if (grey > border) {
            pixelsBNW[i] = Color.WHITE
        } else {
            pixelsBNW[i] = Color.BLACK
        }
    }
    bmpMonochrome.setPixels(pixelsBNW, 0, width, 0, 0, width, height)

    return bmpMonochrome
}

fun Bitmap.minAndMaxValuesFromGreenChannel(): Range<Int> {
    var minValue = 255
    var maxValue = 0
    for (x in 0 until width) {
        for (y in 0 until height) {
            val color = getPixel(x, y)
            val green = color shr 8 and 0xff

            if (green > maxValue) {
                maxValue = green
            }
            if (green < minValue) {
                minValue = green
            }

        }
    }
    // Min starts at 255 and max at 0, so they stay crossed only when the bitmap has no pixels.
    if (minValue > maxValue) {
        return Range(-1, -1)
    }
    return Range(minValue, maxValue)
}

fun Bitmap.adaptivContrastFilterOnGreenChannelWithRange(range: Range<Int>): Bitmap {
    // Bounds outside 0..255, including the (-1, -1) marker, or equal bounds return the receiver
    // itself, not a copy.
    if (range.lower < 0 || range.lower > 255 ||
        range.upper < 0 || range.upper > 255 ||
        range.upper <= range.lower) {
        return this
    }
    val monochromeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val pixels = IntArray(width * height)
    val pixelsBNW = IntArray(width * height)

    val diff = range.upper.toFloat() / 255 - range.lower.toFloat() / 255

    // Thresholds sit 23% and 37.6% of the span above lower; for range 0..255, green up to 58
    // becomes black, 96 and up becomes white, and values between are stretched linearly, e.g. 77
    // gives about 125.
    val borderThreshold = range.lower.toFloat() / 255 + diff * 0.23f
    val maxThreshold = range.lower.toFloat() / 255 + diff * 0.376f
    val diffMaxBorder = maxThreshold - borderThreshold

    this.getPixels(pixels, 0, width, 0, 0, width, height)

    for (i in pixels.indices) {
        val green = pixels[i] shr 8 and 0xff
        val greyValueNormalized =  green.toFloat() / 255
        val grayValue: Int
        if (greyValueNormalized <= borderThreshold) {
            grayValue = 0
        } else if (greyValueNormalized >= maxThreshold) {
            grayValue = 255
        } else {
            grayValue = (((greyValueNormalized - borderThreshold) / diffMaxBorder) * 255).toInt()
        }
        // -0x1000000 sets full alpha, so each pixel becomes opaque grey with the value in red,
        // green and blue.
        pixelsBNW[i] = (-0x1000000
                or (grayValue shl 16)
                or (grayValue shl 8)
                or grayValue)
    }

    monochromeBitmap.setPixels(pixelsBNW, 0, width, 0, 0, width, height)
    return monochromeBitmap
}


/**
 * One given size derives the other from the aspect ratio, truncating: 400x200 with targetWidth 100
 * gives 100x50. Passing neither returns the receiver itself.
 */
fun Bitmap.resize(targetWidth: Int? = null, targetHeight: Int? = null): Bitmap {
    return if (targetWidth != null && targetHeight != null) {
        Bitmap.createScaledBitmap(this, targetWidth, targetHeight, true)
    } else if (targetWidth != null) {
        val ratio: Float = this.width.toFloat() / this.height.toFloat()
        val height = (targetWidth / ratio).toInt()
        Bitmap.createScaledBitmap(this, targetWidth, height, true)
    } else if (targetHeight != null) {
        val ratio: Float = this.height.toFloat() / this.width.toFloat()
        val width = (targetHeight / ratio).toInt()
        Bitmap.createScaledBitmap(this, width, targetHeight, true)
    } else {
        this
    }
}

fun Bitmap.changeContrastBrightness(contrast: Float, brightness: Float): Bitmap {
    // Each colour channel becomes contrast * value + brightness on the 0..255 scale, clamped by
    // the filter, with alpha passed through; contrast 1.5 and brightness -20 turn 100 into 130.
    val matrix = ColorMatrix(floatArrayOf(
        contrast, 0f, 0f, 0f, brightness,
        0f, contrast, 0f, 0f, brightness,
        0f, 0f, contrast, 0f, brightness,
        0f, 0f, 0f, 1f, 0f
    ))
    val result = Bitmap.createBitmap(width, height, this.config!!)

    val canvas = Canvas(result)
    val paint = Paint()

    paint.colorFilter = ColorMatrixColorFilter(matrix)
    canvas.drawBitmap(this, 0f, 0f, paint)

    return result
}
