/*
 * Owns one background thread for a core process and serves as that process's stop flag. The
 * constructor builds the ProcessContext, holding this object as the Stoppable, a callback manager
 * with the configured timeout, and the random source. It then gets the runnable from the given
 * function and wraps it in a thread that closes the card provider once the runnable returns. start
 * launches that thread when it is not alive. stop sets the flag, closes the card provider, stops
 * the callback manager and interrupts the thread.
 */
package de.zalvenex.eid.core;

import de.zalvenex.eid.core.api.callbacks.ResultCallback;
import de.zalvenex.eid.core.api.process.BaseContext;
import de.zalvenex.eid.core.api.process.CoreProcess;
import de.zalvenex.eid.core.callback.CallbackManager;
import de.zalvenex.eid.core.support.Function;

import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CoreProcessImpl extends Stoppable implements CoreProcess {

    private static final Logger LOGGER = LoggerFactory.getLogger(CoreProcessImpl.class);

    private final ProcessContext processContext;
    private final BaseContext<? extends ResultCallback> context;

    private final Thread thread;

    public CoreProcessImpl(final BaseContext<? extends ResultCallback> context, final Function<ProcessContext, CoreProcessRunnable> f) {
        // The public constructor supplies a fresh SecureRandom; the package-private one accepts
        // any source.
        this(context, f, new SecureRandom());
    }

    CoreProcessImpl(final BaseContext<? extends ResultCallback> context, final Function<ProcessContext, CoreProcessRunnable> f,
                    final SecureRandom secureRandom) {
        processContext = new ProcessContext(this,
                new CallbackManager(context.config().getCallbackTimeoutMs(), context.callbackHandler()), secureRandom);
        this.context = context;

        // The runnable is created before the thread exists and receives a context whose Stoppable
        // is this process.
        CoreProcessRunnable coreProcessRunnable = f.apply(processContext);

        thread = new Thread(() -> {
            coreProcessRunnable.run();
            // Runs after every return from run, including after error and stop callbacks, because
            // run catches StopException and RuntimeException.
            context.cardProvider().close();
        });
    }

    @Override
    public void start() {
        if (thread.isAlive()) {
            LOGGER.info("EidProcess already started");
        } else {
            LOGGER.info("Starting EidProcess");
            thread.start();
        }
    }

    @Override
    public void stop() {
        // A second stop call only logs.
        if (isStop()) {
            LOGGER.info("EidProcess already stopped");
        } else {
            LOGGER.info("Stopping EidProcess");
            // first set stop variable, then close card provider and interrupt thread !
            super.stop();
            context.cardProvider().close();
            processContext.getCallbackManager().stop();
            // Interrupted last, after the flag is set, so code woken by the interrupt already sees
            // isStop return true.
            thread.interrupt();
        }
    }

    @Override
    public boolean isRunning() {
        // Returns false both before start and after the thread has finished.
        return thread.isAlive();
    }

    /**
     * Bundle shared by the runnable and its executors. Its constructor is private, so only
     * CoreProcessImpl creates instances.
     */
    public static final class ProcessContext {
        private final Stoppable stoppable;
        private final CallbackManager callbackManager;
        private final SecureRandom secureRandom;

        private ProcessContext(final Stoppable stoppable, final CallbackManager callbackManager, final SecureRandom secureRandom) {
            this.stoppable = stoppable;
            this.callbackManager = callbackManager;
            this.secureRandom = secureRandom;
        }

        public CallbackManager getCallbackManager() {
            return callbackManager;
        }

        public SecureRandom getSecureRandom() {
            return secureRandom;
        }

        public Stoppable getStoppable() {
            return stoppable;
        }
    }


}
