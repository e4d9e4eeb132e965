package de.zalvenex.eid.core.callback;

import de.zalvenex.eid.callback.CallbackDispatcher;
import de.zalvenex.eid.core.StopException;
import de.zalvenex.eid.core.support.Consumer;
import de.zalvenex.eid.core.support.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands callbacks to the dispatcher and lets the process thread wait for them: for an answer the
 * app gives through a consumer, or for a plain notification to have run. The wait ends with the
 * answer, with stop() (StopException) or after the callback timeout (CallbackException).
 */
public class CallbackManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(CallbackManager.class);

    private final long timeoutMs;
    private final CallbackDispatcher callbackDispatcher;
    private final Object lock = new Object();
    private boolean stopped;

    public CallbackManager(long timeoutMs, CallbackDispatcher callbackDispatcher) {
        this.timeoutMs = timeoutMs;
        this.callbackDispatcher = callbackDispatcher;
    }

    /**
     * Dispatches the callback that the function builds around the answer consumer and waits for
     * the first answer.
     */
    public <T> T call(Function<Consumer<T>, Runnable> callback) throws StopException, CallbackException {
        final Answer<T> answer = new Answer<>();
        callbackDispatcher.dispatch(callback.apply(answer::set));
        final long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (lock) {
            while (!answer.isSet()) {
                if (stopped) {
                    throw new StopException();
                }
                final long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new CallbackException("Callback timed out");
                }
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new StopException();
                }
            }
            return answer.value;
        }
    }

    /**
     * Dispatches a notification and waits until it has run, so notifications reach the app in the
     * order the process sends them. A stop or timeout ends only the wait.
     */
    public void call(Runnable notification) {
        try {
            this.<Boolean>call(done -> () -> {
                notification.run();
                done.accept(Boolean.TRUE);
            });
        } catch (StopException | CallbackException e) {
            LOGGER.info("Notification not confirmed: {}", e.getMessage());
        }
    }

    /**
     * Ends every current and future wait with StopException.
     */
    public void stop() {
        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
        }
    }

    private final class Answer<T> {
        private T value;
        private boolean set;

        void set(T newValue) {
            synchronized (lock) {
                if (!set) {
                    value = newValue;
                    set = true;
                    lock.notifyAll();
                }
            }
        }

        boolean isSet() {
            return set;
        }
    }
}
