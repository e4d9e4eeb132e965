package de.zalvenex.eid.card.pwd;

import de.zalvenex.eid.card.CommandAPDUBuilder;
import de.zalvenex.eid.card.Instruction;
import de.zalvenex.eid.card.StatusWordException;
import de.zalvenex.eid.card.api.CLA;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.pace.Secret;

import java.util.Objects;

/**
 * RESET RETRY COUNTER that sets a new PIN; it must be sent in the secure messaging session of a
 * PACE run with the current PIN.
 */
public final class ChangePinBuilder {

    private Secret newSecret;

    public ChangePinBuilder newSecret(Secret newSecret) {
        this.newSecret = Objects.requireNonNull(newSecret, "newSecret");
        return this;
    }

    public CommandAPDU<Void> build() {
        Objects.requireNonNull(newSecret, "newSecret");
        return new CommandAPDUBuilder<Void>()
            .ins(Instruction.RESET_RETRY_COUNTER_CHANGE_PIN)
            .cla(CLA.PLAIN)
            .data(ImmutableByteArray.of(newSecret.getBytes()))
            .responseAPDUHandler(r -> {
                if (r.getSW() != (short) 0x9000) {
                    throw new StatusWordException(r.getSW());
                }
                return null;
            })
            .build();
    }
}
