/*
 * Encodes a Bitmap as JPEG at the given quality into an in-memory stream and returns the bytes.
 */
package de.valvidex.core.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public final class BitmapCompressor {
  public static byte[] compressToJpeg(Bitmap bitmap, int quality) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    return stream.toByteArray();
  }
}
