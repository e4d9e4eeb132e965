/*
 * Stop flag shared by a process and its workers. stop sets it for good, and isStop reads it from
 * any thread through an AtomicBoolean. StopReceiver turns a set flag into a StopException.
 */
package de.zalvenex.eid.core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Stoppable {

    private final AtomicBoolean stop = new AtomicBoolean(false);

    /**
     * The constructor and stop are package-private, so only classes in this package can subclass
     * Stoppable and set the flag.
     */
    Stoppable() { // don't create Stoppable outside this package
    }

    void stop() {
        stop.set(true);
    }

    public boolean isStop() {
        return stop.get();
    }

    public abstract static class StopReceiver {

        private final de.zalvenex.eid.core.support.Supplier<Boolean> stopSupplier;

        protected StopReceiver(final Stoppable stoppable) {
            this.stopSupplier = stoppable::isStop;
        }

        /**
         * Lets a receiver poll any stop source, not only a Stoppable.
         */
        protected StopReceiver(final de.zalvenex.eid.core.support.Supplier<Boolean> stopSupplier) {
            this.stopSupplier = stopSupplier;
        }

        /**
         * Either returns false or throws; it never returns true.
         */
        public boolean shouldStop() throws StopException {
            if (stopSupplier.get()) {
                throw new StopException();
            }
            return false;
        }
    }

}
