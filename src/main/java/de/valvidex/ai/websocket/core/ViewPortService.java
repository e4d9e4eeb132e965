package de.valvidex.ai.websocket.core;

import org.msgpack.jackson.dataformat.Tuple;

public class ViewPortService {

    private static final double minMarginW = 20;
    private static final double minMarginH = 20;
    private static final double maxAreaRatio = 0.85;

    public ViewPortService() {}

    /**
     * The last argument is image area over screen area. For example, a 1000×1000 screen and a
     * 100×100 image give 0.01. At 0.85 the scale is √85 ≈ 9.22, a 922×922 viewport with 39 on each
     * side, which is accepted.
     */
    public Tuple<Double, Double> calculateViewPort(double screenWidth, double screenHeight, int imageWidth, int imageHeight) {
        return calculate(screenWidth, screenHeight, imageWidth, imageHeight, maxAreaRatio, imageWidth * imageHeight / (screenWidth * screenHeight));
    }

    // Shrinks the area ratio in 0.05 steps, then by halving once it is small, until the viewport leaves enough margin on both sides
    private Tuple<Double, Double> calculate(double screenWidth, double screenHeight, int imageWidth, int imageHeight, double areaRatio, double imageRatio) {
        double unit = calculateUnit(areaRatio, imageRatio);
        double viewportWidth = unit * imageWidth;
        double viewportHeight = unit * imageHeight;
        if(isGoodEnough(screenWidth, screenHeight, viewportWidth, viewportHeight)) {
            return new Tuple<>(viewportWidth, viewportHeight);
        }else {
            double nextAreaRatio = areaRatio > 2 * 0.05 ? areaRatio - 0.05 : areaRatio / 2;
            if (!(nextAreaRatio > 0)) {
                throw new IllegalArgumentException("No viewport leaves the required margins on this screen");
            }
            return calculate(screenWidth, screenHeight, imageWidth, imageHeight, nextAreaRatio, imageRatio);
        }
    }

    private double calculateUnit(double areaRatio, double imageRatio) {
        // Scaling both sides by this factor keeps the image's aspect ratio and makes the viewport
        // cover areaRatio of the screen area.
        return Math.sqrt(areaRatio/imageRatio);
    }

    private boolean isGoodEnough(double screenWidth, double screenHeight, double viewportWidth, double viewportHeight) {
        // The margins must be strictly greater, so exactly 20 is rejected. A viewport can only be
        // accepted if each screen side exceeds 40.
        return ((screenWidth - viewportWidth) / 2 > minMarginW) && ((screenHeight - viewportHeight) / 2 > minMarginH);
    }

}
