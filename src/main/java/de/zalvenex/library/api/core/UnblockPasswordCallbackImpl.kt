/*
 * Answers the card library's PUK request with the fixed PUK given at construction. It forwards the
 * not-blocked and wrong-PUK outcomes to the two lambdas.
 */
package de.zalvenex.library.api.core

import de.zalvenex.eid.core.api.callbacks.PasswordCallback
import de.zalvenex.eid.core.api.callbacks.UnblockCallback
import de.zalvenex.eid.core.api.passwords.PinUnblockingKey
import de.zalvenex.eid.core.support.Consumer

internal class UnblockPasswordCallbackImpl(
    private val puk: PinUnblockingKey,
    private val wrongPukCallback: () -> Unit,
    private val cardNotBlockedCallback: () -> Unit
) : PasswordCallback<PinUnblockingKey>, UnblockCallback {

    override fun onNotBlocked() {
        cardNotBlockedCallback()
    }

    override fun onWrongPassword(triesLeft: PasswordCallback.TriesLeft, passwordCallback: Consumer<PinUnblockingKey>) {
        // The retry consumer is not used, so no second PUK is sent after a wrong one.
        wrongPukCallback()
    }

    override fun onPasswordRequired(passwordCallback: Consumer<PinUnblockingKey>) {
        passwordCallback.accept(puk)
    }
}
