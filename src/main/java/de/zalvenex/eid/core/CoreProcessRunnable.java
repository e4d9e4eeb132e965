/*
 * Fixed entry point for process bodies. run calls process, turns a StopException into a stopped
 * callback and any RuntimeException into an error callback, both through the subclass's helper.
 */
package de.zalvenex.eid.core;

import de.zalvenex.eid.core.callback.CallbackHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CoreProcessRunnable implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(CoreProcessRunnable.class);

    @Override
    public final void run() {
        try {
            process();
        } catch (StopException stop) {
            LOGGER.info("Stopping");
            getCallbackHelper().callStopped();
        } catch (RuntimeException e) {
            LOGGER.error("Caught runtime exception", e);
            getCallbackHelper().callError();
        }
    }

    /**
     * Must return a usable helper during run, because it is called whenever either exception is
     * caught.
     */
    abstract CallbackHelper getCallbackHelper();

    abstract void process() throws StopException;
}
