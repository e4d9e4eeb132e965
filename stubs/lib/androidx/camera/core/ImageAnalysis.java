// Stand-in for the camera library (outside code that can't be had here): hands each new camera
// frame to the analyzer on its executor; while the analyzer still holds an image (not closed),
// frames are dropped, so it always gets the latest one.
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ImageAnalysis extends UseCase {

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Executor executor;
    private Analyzer analyzer;
    private final AtomicBoolean imageOut = new AtomicBoolean(false);

    private ImageAnalysis(Size targetResolution) {
        super(targetResolution);
    }

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public synchronized void clearAnalyzer() {
        executor = null;
        analyzer = null;
    }

    @Override
    void onFrame(PictureCamera camera) {
        final Executor executor;
        final Analyzer analyzer;
        synchronized (this) {
            executor = this.executor;
            analyzer = this.analyzer;
        }
        if (analyzer == null || !imageOut.compareAndSet(false, true)) return;
        ImageProxy image = camera.takeImage(targetResolution, () -> imageOut.set(false));
        if (image == null) {
            imageOut.set(false);
            return;
        }
        executor.execute(() -> analyzer.analyze(image));
    }

    public static final class Builder {
        private Size targetResolution;

        public Builder setTargetResolution(Size resolution) {
            targetResolution = resolution;
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(targetResolution);
        }
    }
}
