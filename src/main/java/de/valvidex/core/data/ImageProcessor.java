package de.valvidex.core.data;

/**
 * Interface for image processing.<br>
 * <p>
 * Implemented by classes providing functionality for image decoding, resizing, cropping, and compression.
 *
 *
 **/
public interface ImageProcessor {


    /**
     * Decodes byte arrays representing YUV-encoded data to a {@link android.graphics.Bitmap Bitmap} object.
     * @param origYuvData Byte array representing the YUV-encoded image data.
     * @param width Image width.
     * @param height Image height.
     * @return A {@link DocumentInfo} object containing the converted bitmap.
     */
    DocumentInfo decodeYuv(byte[] origYuvData, int width, int height);

    /**
     * Resizes the image according to the specified dimensions.
     * @param info {@link DocumentInfo} object containing the image to be resized.
     * @param width Width to resize to.
     * @param height Height to resize to.
     * @return The resized {@link DocumentInfo} or null if an error occurs.
     */
    DocumentInfo resize(DocumentInfo info, int width, int height);

    /**
     * Crops the image and returns a cropped copy of the provided {@link de.valvidex.core.data.DocumentInfo bitmap}.
     * <p>
     * Positions and dimensions are set in pixels.
     * <p>
     * If the coordinates or dimensions are too large for the original bitmap, a null result is returned.
     * @param info {@link DocumentInfo} object containing the image to be cropped.
     * @param left Distance of the crop area from the left edge, in pixels.
     * @param top Distance of the crop area from the top edge, in pixels.
     * @param width Crop width, in pixels.
     * @param height Crop height, in pixels.
     * @return The cropped {@link DocumentInfo} or null if an error occurs.
     */
    DocumentInfo crop(DocumentInfo info, int left, int top, int width, int height);

    /**
     * Compresses the specified {@link DocumentInfo} object.
     * <p>
     * Returns the encoded byte[] array.
     * @param info {@link DocumentInfo} object to be compressed.
     * @param quality Quality indicator (0-100).
     * @return The compressed bitmap as a byte array.
     */
    byte[] compress(DocumentInfo info, int quality);

}
