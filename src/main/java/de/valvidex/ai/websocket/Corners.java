/*
 * Holds eight immutable doubles that Jackson reads and writes under the keys x1 to y4.
 * RequestFactory passes it inside the classification, document capture, OCR and security-feature
 * requests.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The four corner points of a document in an image, in pixels.
 */
public class Corners {
    @JsonProperty("x1") private final double x1;
    @JsonProperty("y1") private final double y1;
    @JsonProperty("x2") private final double x2;
    @JsonProperty("y2") private final double y2;
    @JsonProperty("x3") private final double x3;
    @JsonProperty("y3") private final double y3;
    @JsonProperty("x4") private final double x4;
    @JsonProperty("y4") private final double y4;

    /**
     * Jackson builds the object through this constructor, matching each key to its parameter. With
     * default settings a missing key leaves that coordinate at 0.0. This class does not ignore
     * unknown properties, so an extra key inside the corners object fails deserialization.
     */
    @JsonCreator
    public Corners(@JsonProperty("x1") double x1, @JsonProperty("y1") double y1,
                   @JsonProperty("x2") double x2, @JsonProperty("y2") double y2,
                   @JsonProperty("x3") double x3, @JsonProperty("y3") double y3,
                   @JsonProperty("x4") double x4, @JsonProperty("y4") double y4) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.x3 = x3;
        this.y3 = y3;
        this.x4 = x4;
        this.y4 = y4;
    }

    public double getX1() { return x1; }
    public double getY1() { return y1; }
    public double getX2() { return x2; }
    public double getY2() { return y2; }
    public double getX3() { return x3; }
    public double getY3() { return y3; }
    public double getX4() { return x4; }
    public double getY4() { return y4; }

    @Override
    public String toString() {
        // Points are printed as pairs in order 1 to 4. For x1=10 and y1=20 the first pair reads
        // (10.0,20.0), because doubles print with a decimal part.
        return "Corners{(" + x1 + "," + y1 + "), (" + x2 + "," + y2 + "), ("
                + x3 + "," + y3 + "), (" + x4 + "," + y4 + ")}";
    }
}
