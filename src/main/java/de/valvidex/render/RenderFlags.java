package de.valvidex.render;

/**
 * Runtime switches of the render module. With useFakeTracker set, IDnowOrchestrator.startService
 * builds IDnowFakeTracker instead of the native IDnowTracker.
 */
public final class RenderFlags {
    public static boolean useFakeTracker = false;

    private RenderFlags() {
    }
}
