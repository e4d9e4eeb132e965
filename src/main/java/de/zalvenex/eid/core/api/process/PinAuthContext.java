/*
 * Combines AuthContext with a provider of an extended password callback typed to
 * PersonalIdentificationNumber and adds no members of its own.
 */
package de.zalvenex.eid.core.api.process;

import de.zalvenex.eid.core.api.callbacks.ExtendedPasswordCallback;
import de.zalvenex.eid.core.api.callbacks.PasswordCallbackProvider;
import de.zalvenex.eid.core.api.passwords.PersonalIdentificationNumber;

public interface PinAuthContext extends AuthContext, PasswordCallbackProvider<ExtendedPasswordCallback<PersonalIdentificationNumber>> {

}
