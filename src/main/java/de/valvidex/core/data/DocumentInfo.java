package de.valvidex.core.data;

import android.graphics.Bitmap;

/**
 * An image passed between the ImageProcessor steps.
 */
public class DocumentInfo {
    public Bitmap bitmap;

    public DocumentInfo(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
