package de.zalvenex.eid.core.api.process;

/**
 * A process of the core that runs on its own thread until it reports its result.
 */
public interface CoreProcess {

    void start();

    void stop();

    boolean isRunning();
}
