package de.valvidex.render;

/**
 * Build switches of the render module. With trackingDisabled set, IDnowSDK does not try to load
 * the native tracking library.
 */
public final class RenderConfig {
    public static boolean trackingDisabled = false;

    private RenderConfig() {
    }
}
