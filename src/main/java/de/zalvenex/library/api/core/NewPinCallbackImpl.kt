package de.zalvenex.library.api.core

import de.zalvenex.eid.core.api.callbacks.NewPinCallback
import de.zalvenex.eid.core.api.passwords.PersonalIdentificationNumber
import de.zalvenex.eid.core.support.Consumer
import de.zalvenex.library.api.util.LogUtil

/**
 * Custom [NewPinCallback] which hands the given [newPinObject] to the card when a new PIN is required.
 */
class NewPinCallbackImpl(private val newPinObject: PersonalIdentificationNumber) : NewPinCallback {
    private val logger = LogUtil.getLogger(this::class.java)

    /**
     * The same object given at construction is supplied on every request.
     */
    override fun onNewPinRequired(pinConsumer: Consumer<PersonalIdentificationNumber>) {
        logger.info("onNewPinRequired, will proceed with new pin")
        pinConsumer.accept(newPinObject)
    }
}
