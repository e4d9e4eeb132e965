/*
 * Timer listener that drives periodic bitmap conversion for a BitmapToNv21Converter.
 */
package de.valvidex.core.capture;

import de.valvidex.core.util.TimerFactory;

final class ConversionCallback implements TimerFactory.TimerListener {

    final FrameCapture.BitmapToNv21Converter converter;

    ConversionCallback(FrameCapture.BitmapToNv21Converter converter) {
        this.converter = converter;
    }

    @Override
    public final void onTick(long tickMs) {
        // Ticks are skipped until a camera frame has set both sizes; the processor gets the
        // converter itself as its BitmapListener, height first.
        if (converter.listener != null && converter.frameCapture.size.width != -1 && converter.frameCapture.size.height != -1) {
            converter.listener.convert(converter, converter.frameCapture.size.height, converter.frameCapture.size.width);
        }
    }

    @Override
    public final void onFinish() {
        converter.task = null;
    }
}
