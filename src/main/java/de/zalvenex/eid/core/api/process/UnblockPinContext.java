/*
 * Combines BaseContext, typed with ResultCallback, with a provider of a PinUnblockingKey password
 * callback, and adds an accessor for the unblock callback.
 */
package de.zalvenex.eid.core.api.process;

import de.zalvenex.eid.core.api.callbacks.PasswordCallback;
import de.zalvenex.eid.core.api.callbacks.PasswordCallbackProvider;
import de.zalvenex.eid.core.api.callbacks.ResultCallback;
import de.zalvenex.eid.core.api.callbacks.UnblockCallback;
import de.zalvenex.eid.core.api.passwords.PinUnblockingKey;

public interface UnblockPinContext extends BaseContext<ResultCallback>, PasswordCallbackProvider<PasswordCallback<PinUnblockingKey>> {

	UnblockCallback unblockCallback();

}
