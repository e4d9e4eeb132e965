/*
 * Checks that a Region cuts a bitmap by fractional bounds and scales the cut down to a maximum
 * side length. It also checks the green-channel helpers, which give the value range, a contrast
 * stretch and a black-and-white image. The test image is blank apart from one gray pixel and one
 * white corner pixel.
 */
package de.zalvenex.iddocument

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Range
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class RegionTest {

    @Test
    fun regionCutsByFractionsAndPixelFiltersWork() {
        // A freshly created ARGB_8888 bitmap is all zero (transparent black), so every pixel that
        // is not set below has a green value of 0.
        val image = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)
        image.setPixel(50, 10, Color.rgb(77, 77, 77))
        image.setPixel(99, 49, Color.WHITE)

        // Read as left, top, width and height fractions of 100 by 50, the cut starts at (50, 10)
        // and is 50 by 40. So cut pixel (0, 0) is the gray pixel and (49, 39) is the white corner.
        val region = Region(image, Rect(0.5, 0.2, 0.5, 0.8))
        val cut = region.regionImage
        assertEquals(50 to 40, cut.width to cut.height)
        assertEquals(Color.rgb(77, 77, 77), cut.getPixel(0, 0))
        // A left of 0.6 plus a width of 0.5 reaches past the right edge, and the constructor must
        // reject it.
        assertThrows(Exception::class.java) { Region(image, Rect(0.6, 0.0, 0.5, 1.0)) }
        // The longer side is 50, so a limit of 25 halves both sides and the 40 height becomes 20.
        region.maximumSideLength = 25
        assertEquals(25 to 20, region.regionImage.width to region.regionImage.height)

        // The untouched pixels give 0 and the white corner gives 255.
        assertEquals(Range(0, 255), cut.minAndMaxValuesFromGreenChannel())
        val contrast = cut.adaptivContrastFilterOnGreenChannelWithRange(Range(0, 255))
        assertEquals(Color.rgb(125, 125, 125), contrast.getPixel(0, 0))
        val blackAndWhite = cut.createBlackAndWhite()
        assertEquals(Color.BLACK, blackAndWhite.getPixel(0, 0))
        assertEquals(Color.WHITE, blackAndWhite.getPixel(49, 39))
    }
}
