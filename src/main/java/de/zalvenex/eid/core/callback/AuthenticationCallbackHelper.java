/*
 * Sends the authentication-specific callbacks of an AuthContext through the CallbackManager
 * inherited from CallbackHelper. Every method except askForAccessRights passes a Runnable to the
 * notification form of call. That form returns once the callback has run, or after a stop or
 * timeout, without throwing. askForAccessRights uses the answer-bearing form and blocks until the
 * app supplies a CHAT.
 */
package de.zalvenex.eid.core.callback;

import de.zalvenex.eid.core.StopException;
import de.zalvenex.eid.core.api.callbacks.AuthenticationCallback;
import de.zalvenex.eid.core.api.callbacks.CertificateDescription;
import de.zalvenex.eid.core.api.chat.CHAT;
import de.zalvenex.eid.core.api.process.AuthContext;
import de.zalvenex.eid.core.support.Optional;

import java.util.Date;

/**
 * Adds the authentication callbacks and the authentication results to CallbackHelper.
 */
public class AuthenticationCallbackHelper extends CallbackHelper {

    /**
     * Kept here with its full AuthContext type, because the copy held by CallbackHelper is
     * private.
     */
    private final AuthContext authContext;

    public AuthenticationCallbackHelper(CallbackManager callbackManager, AuthContext authContext) {
        super(callbackManager, authContext);
        this.authContext = authContext;
    }

    public void fireStateChanged(AuthenticationCallback.State state) {
        // The callback object is fetched from authContext inside the lambda, so the lookup happens
        // when the dispatcher runs it, not when this method is called.
        getCallbackManager().call(() -> authContext.getAuthenticationCallback().onStateChanged(state));
    }

    public void connectionError() {
        getCallbackManager().call(() -> authContext.resultCallback().onConnectionError());
    }

    public void cardUnrecoverablyLost() {
        getCallbackManager().call(() -> authContext.resultCallback().onCardUnrecoverablyLost());
    }

    public void showCertificateAndAccessRights(CertificateDescription certificateDescription, CHAT chat,
            Optional<Date> dateOfBirth) {
        getCallbackManager().call(() -> authContext.getAuthenticationCallback()
            .onShowCertificateAndAccessRights(certificateDescription, chat, dateOfBirth));
    }

    /**
     * Returns the CHAT with the optional rights the user kept.
     */
    public CHAT askForAccessRights() throws StopException, CallbackException {
        // The function receives the answer consumer as chat and returns a Runnable that hands it
        // to onAccessRightsRequired. The first value the app passes to that consumer is returned.
        // Stop or interruption raises StopException, and no answer before the timeout raises
        // CallbackException.
        return getCallbackManager().call(chat -> () -> authContext.getAuthenticationCallback().onAccessRightsRequired(chat));
    }

    public void certificateSerialNumberDetermined(Optional<Integer> serialNumber) {
        getCallbackManager().call(() -> authContext.getAuthenticationCallback().onCertificateSerialNumberDetermined(serialNumber));
    }
}
