/*
 * Carries what a password change needs: the result callback and settings of BaseContext, the
 * callback that asks for the current password P, and the callback that asks for the new PIN.
 */
package de.zalvenex.eid.core.api.process;

import de.zalvenex.eid.core.api.callbacks.ExtendedPasswordCallback;
import de.zalvenex.eid.core.api.callbacks.NewPinCallback;
import de.zalvenex.eid.core.api.callbacks.PasswordCallbackProvider;
import de.zalvenex.eid.core.api.callbacks.ResultCallback;
import de.zalvenex.eid.core.api.passwords.ChangeablePassword;

/**
 * Context of changing the password P to a new PIN.
 */
public interface ChangePasswordContext<P extends ChangeablePassword>
        extends BaseContext<ResultCallback>, PasswordCallbackProvider<ExtendedPasswordCallback<P>> {

    NewPinCallback newPinCallback();
}
