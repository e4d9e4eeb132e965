/*
 * Crops a rectangle, given as fractions of a source bitmap, into a region bitmap and hands it out
 * either unchanged or as an edited copy. The edited copy is built lazily. Setting
 * useBlackAndWhiteVersion or maximumSideLength only marks it stale, and the next read of
 * regionImage rebuilds it through updateEditedImage. Every public width, height and contrast
 * method starts from regionImage, so each of them inherits those edits.
 */
package de.zalvenex.iddocument

import android.graphics.Bitmap
import android.util.Range
import de.zalvenex.iddocument.page.PageImpl
import kotlin.math.ceil
import kotlin.math.floor

/**
 * The primary constructor takes an already cropped region, while the secondary constructor crops
 * one out of a larger image.
 */
class Region(private val originalRegionImage: Bitmap) {

    var page: PageImpl? = null

    /**
     * Stays null when no edit changes the image, and finalRegionImage then falls back to
     * originalRegionImage.
     */
    private var editedRegionImage: Bitmap? = null
    private var editedRegionImageNeedsUpdate = false

    var useBlackAndWhiteVersion: Boolean = false
        set(newValue) {
            field = newValue
            setNeedsUpdateEditedImage()
        }

    /**
     * A value of zero or below turns resizing off.
     */
    var maximumSideLength: Int = 0
        set(newValue) {
            field = newValue
            setNeedsUpdateEditedImage()
        }

    /**
     * Throws when the crop yields null, which happens when the region reaches outside the unit
     * square or when the image has no pixels.
     */
    constructor(image: Bitmap, region: Rect, rotationCw: Double = 0.0) : this(
        createRegionImageFromImage(
            image,
            region,
            rotationCw
        ) ?: throw Exception("Invalid region image")
    )

    val regionImage: Bitmap
        get() {
            return finalRegionImage
        }

    /**
     * Rebuilds the edited image on read, so several setter calls in a row cost only one rebuild.
     */
    private val finalRegionImage: Bitmap
        get() {
            if (editedRegionImageNeedsUpdate) {
                updateEditedImage()
            }
            return editedRegionImage ?: originalRegionImage
        }

    /**
     * Returns null rather than letting createScaledBitmap fail when either side is below 1.
     */
    private fun resizedImageToWidthAndHeight(image: Bitmap, width: Int, height: Int): Bitmap? {
        return if (width < 1 || height < 1) {
            null
        } else {
            Bitmap.createScaledBitmap(image, width, height, true)
        }
    }

    private fun resizeImageToWidth(image: Bitmap, width: Int): Bitmap? {
        // Keeps the aspect ratio, so a 400x300 image asked for width 200 gets height 200/400*300 =
        // 150. A 1000x1 image asked for width 100 gives 0.1, which rounds to 0 and so yields null.
        val height = Math.rint(width.toDouble() / image.width * image.height).toInt()
        return resizedImageToWidthAndHeight(image, width, height)
    }

    private fun resizeImageToHeight(image: Bitmap, height: Int): Bitmap? {
        val width = Math.rint(height.toDouble() / image.height * image.width).toInt()
        return resizedImageToWidthAndHeight(image, width, height)
    }

    /**
     * Only shrinks the image, and it returns the same bitmap when the image is already narrow
     * enough.
     */
    private fun internalImageWithMaxWidth(image: Bitmap, maxWidth: Int): Bitmap? {
        if (image.width > maxWidth) {
            return resizeImageToWidth(image, maxWidth)
        }
        return image
    }

    /**
     * Unlike the max variant, this can also enlarge the image, and it ignores a width of 0 or
     * below.
     */
    private fun internalImageWithWidth(image: Bitmap, newWidth: Int): Bitmap? {
        return if (image.width != newWidth && newWidth > 0) {
            resizeImageToWidth(image, newWidth)
        } else {
            image
        }
    }

    private fun internalImageWithMaxHeight(image: Bitmap, maxHeight: Int): Bitmap? {
        if (image.height > maxHeight) {
            return resizeImageToHeight(image, maxHeight)
        }
        return image
    }

    fun regionImageWithMaxWidth(maxWidth: Int): Bitmap? {
        return internalImageWithMaxWidth(regionImage, maxWidth)
    }

    fun regionImageWithWidth(newWidth: Int): Bitmap? {
        return internalImageWithWidth(regionImage, newWidth)
    }

    fun regionImageWithMaxHeight(maxHeight: Int): Bitmap? {
        return internalImageWithMaxHeight(regionImage, maxHeight)
    }

    private fun setNeedsUpdateEditedImage() {
        editedRegionImage = null
        editedRegionImageNeedsUpdate = true
    }

    /**
     * The longer side decides the resize branch. For example, with a limit of 1000, a 3000x2000
     * image becomes 1000x667 (666.67 rounded), while square images take the height branch.
     * Grayscale runs after the resize, so it works on the smaller bitmap.
     */
    private fun updateEditedImage() {
        editedRegionImage = null

        var newImage: Bitmap? = originalRegionImage
        val imageWidth = originalRegionImage.width
        val imageHeight = originalRegionImage.height

        val sideMax = maximumSideLength
        if (sideMax > 0 && (imageWidth > sideMax || imageHeight > sideMax) && newImage != null) {
            // resize image to maximumSideLength
            if (imageWidth > imageHeight) {
                newImage = internalImageWithMaxWidth(newImage, sideMax)
            } else {
                newImage = internalImageWithMaxHeight(newImage, sideMax)
            }
        }
        if (useBlackAndWhiteVersion && newImage != null) {
            newImage = newImage.grayscaleImage()
        }

        // When neither edit applied, newImage is still the original, and the cache stays null.
        if (newImage != originalRegionImage)
            editedRegionImage = newImage

        editedRegionImageNeedsUpdate = false
    }

    /**
     * Converts to grayscale only when regionImage is not already the black-and-white version. The
     * result is null when the resize gives a side below 1.
     */
    fun contrastImageWithWidth(widthInPixel: Int): Bitmap? {
        var image = resizeImageToWidth(regionImage, widthInPixel)
        if (!useBlackAndWhiteVersion) {
            image = image?.let { it.grayscaleImage() }
        }
        image = image?.let { it.changeContrastBrightness(1.5f, 30f) }
        return image
    }

    fun adaptivContrastImageWithWidth(widthInPixel : Int): Bitmap? {
        var image = resizeImageToWidth(regionImage, widthInPixel)
        if (!useBlackAndWhiteVersion) {
            image = image?.let { it.grayscaleImage() }
        }
        // The returns inside the inline let leave the whole method, so the final return is only
        // reached when the resize gave null. The green-channel range is taken from a 32x32 copy to
        // keep the scan small.
        image = image?.let {
            var rangeGreenChannel = resizedImageToWidthAndHeight(it, 32, 32)?.let { smallImage ->
                smallImage.minAndMaxValuesFromGreenChannel()
            }
            if(rangeGreenChannel == null){
                rangeGreenChannel = Range(0, 0);
            }
            if(rangeGreenChannel.lower < 0){
                return null;
            }
            return it.adaptivContrastFilterOnGreenChannelWithRange(rangeGreenChannel)
        }
        return image
    }

    companion object {
        /**
         * Expects region x, y, width and height as fractions of the image size, each between 0 and
         * 1.
         */
        private fun createRegionImageFromImage(image: Bitmap, region: Rect, rotationCw: Double): Bitmap? {
            val normalizedOriginX = region.x
            val normalizedOriginY = region.y
            if (normalizedOriginX < 0 || normalizedOriginX > 1 || normalizedOriginY < 0 || normalizedOriginY > 1) {
                return null
            }

            val normalizedWidth = region.width
            val normalizedHeight = region.height

            if (normalizedWidth < 0 || normalizedOriginX + normalizedWidth > 1 || normalizedHeight < 0 || normalizedOriginY + normalizedHeight > 1) {
                return null
            }

            val imageWidth = image.width
            val imageHeight = image.height
            if (imageWidth.toDouble() < 1 || imageHeight.toDouble() < 1) {
                return null
            }

            // Rounds the origin down and the size up. On an image 101 wide, x 0.25 and width 0.5
            // give x = floor(25.25) = 25 and width = ceil(50.5) = 51.
            val thisRegionX = floor(normalizedOriginX * imageWidth.toDouble()).toInt()
            val thisRegionY = floor(normalizedOriginY * imageHeight.toDouble()).toInt()
            val thisRegionWidth = ceil(normalizedWidth.toDouble() * imageWidth.toDouble()).toInt()
            val thisRegionHeight = ceil(normalizedHeight.toDouble() * imageHeight.toDouble()).toInt()

            // That rounding can push the crop past the image edge, and this check returns null
            // instead of letting createBitmap throw.
            if (thisRegionX + thisRegionWidth > imageWidth || thisRegionY + thisRegionHeight > imageHeight) return null

            return Bitmap.createBitmap(image, thisRegionX, thisRegionY, thisRegionWidth, thisRegionHeight)
        }
    }

}
