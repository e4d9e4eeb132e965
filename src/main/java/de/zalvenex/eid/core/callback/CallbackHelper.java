/*
 * Wraps each result and card status callback of a process context in a Runnable. It hands the
 * Runnable to the CallbackManager's notification call, which waits until the callback has run. A
 * stop or timeout only ends the wait and is logged, so none of these methods throws for it. The
 * callback objects are fetched from the context inside each Runnable, so the lookup happens when
 * the dispatcher runs it.
 */
package de.zalvenex.eid.core.callback;

import de.zalvenex.eid.core.api.callbacks.CardStatusCallback;
import de.zalvenex.eid.core.api.callbacks.ResultCallback;
import de.zalvenex.eid.core.api.process.BaseContext;

/**
 * Sends the result and card status callbacks of a process through its callback manager.
 */
public class CallbackHelper {

    private final CallbackManager callbackManager;
    /**
     * The wildcard accepts any context whose result callback type extends ResultCallback, such as
     * the AuthContext passed by AuthenticationCallbackHelper.
     */
    private final BaseContext<? extends ResultCallback> context;

    public CallbackHelper(CallbackManager callbackManager, BaseContext<? extends ResultCallback> context) {
        this.callbackManager = callbackManager;
        this.context = context;
    }

    /**
     * Package-private so subclasses in this package can reach the manager for calls that wait for
     * an answer.
     */
    CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void callDone() {
        callbackManager.call(() -> context.resultCallback().onSuccess());
    }

    public void callError() {
        callbackManager.call(() -> context.resultCallback().onError());
    }

    public void callStopped() {
        callbackManager.call(() -> context.resultCallback().onStopped());
    }

    public void callExtendedLengthNotSupported() {
        callbackManager.call(() -> context.resultCallback().onELNotSupported());
    }

    public void cardFound() {
        callbackManager.call(() -> cardStatus().onCardFound());
    }

    public void waitingForCard() {
        callbackManager.call(() -> cardStatus().onWaitingForCard());
    }

    public void cardLost() {
        callbackManager.call(() -> cardStatus().onCardLost());
    }

    public void wrongCard() {
        callbackManager.call(() -> cardStatus().onWrongCard());
    }

    public void cardBlocked() {
        callbackManager.call(() -> cardStatus().onCardBlocked());
    }

    public void cardDeactivated() {
        callbackManager.call(() -> cardStatus().onCardDeactivated());
    }

    private CardStatusCallback cardStatus() {
        // Fetched anew on every call rather than cached, so each notification uses whatever
        // callback the context returns at that moment.
        return context.cardStatusCallback();
    }
}
