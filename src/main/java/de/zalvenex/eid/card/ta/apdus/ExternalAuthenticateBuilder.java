/*
 * Fluent builder whose only setter stores the signature. build turns it into a plain-class command
 * whose response handler accepts only status word 9000 and yields no value.
 */
package de.zalvenex.eid.card.ta.apdus;

import de.zalvenex.eid.card.CommandAPDUBuilder;
import de.zalvenex.eid.card.Instruction;
import de.zalvenex.eid.card.StatusWordException;
import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.CLA;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ImmutableByteArray;

import java.util.Objects;

/**
 * EXTERNAL AUTHENTICATE with the terminal's signature over the card's challenge.
 */
public final class ExternalAuthenticateBuilder {

    private ByteArray signatureBytes;

    public ExternalAuthenticateBuilder signatureBytes(ByteArray signatureBytes) {
        this.signatureBytes = Objects.requireNonNull(signatureBytes, "signatureBytes");
        return this;
    }

    public CommandAPDU<Void> build() {
        // Checked again here because the field starts null when the setter was never called.
        Objects.requireNonNull(signatureBytes, "signatureBytes");
        return new CommandAPDUBuilder<Void>()
            .ins(Instruction.EXTERNAL_AUTHENTICATE)
            .cla(CLA.PLAIN)
            .data(ImmutableByteArray.of(signatureBytes.getBytes()))
            .responseAPDUHandler(r -> {
                // Every other status word, including warnings, is thrown as a StatusWordException
                // carrying that word.
                if (r.getSW() != (short) 0x9000) {
                    throw new StatusWordException(r.getSW());
                }
                return null;
            })
            .build();
    }
}
