package de.zalvenex.eid.card.pwd;

import de.zalvenex.eid.card.CommandAPDUBuilder;
import de.zalvenex.eid.card.Instruction;
import de.zalvenex.eid.card.StatusWordException;
import de.zalvenex.eid.card.api.CLA;
import de.zalvenex.eid.card.api.CommandAPDU;

/**
 * RESET RETRY COUNTER that resets the PIN's retry counter; it must be sent in the secure messaging
 * session of a PACE run with the PUK.
 */
public final class UnblockPinBuilder {

    public CommandAPDU<Void> build() {
        return new CommandAPDUBuilder<Void>()
            .ins(Instruction.RESET_RETRY_COUNTER_UNBLOCK_PIN)
            .cla(CLA.PLAIN)
            .responseAPDUHandler(r -> {
                if (r.getSW() != (short) 0x9000) {
                    throw new StatusWordException(r.getSW());
                }
                return null;
            })
            .build();
    }
}
