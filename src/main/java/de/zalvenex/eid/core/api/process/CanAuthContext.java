/*
 * Authentication context that also supplies a password callback for the card access number.
 */
package de.zalvenex.eid.core.api.process;

import de.zalvenex.eid.core.api.callbacks.PasswordCallback;
import de.zalvenex.eid.core.api.callbacks.PasswordCallbackProvider;
import de.zalvenex.eid.core.api.passwords.CardAccessNumber;

public interface CanAuthContext extends AuthContext, PasswordCallbackProvider<PasswordCallback<CardAccessNumber>> {
}
