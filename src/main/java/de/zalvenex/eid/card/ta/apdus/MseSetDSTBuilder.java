/*
 * Fluent builder holding one key reference. build encodes that reference as the whole data field
 * of a plain-class MSE:Set DST command, whose response handler accepts only status word 9000.
 */
package de.zalvenex.eid.card.ta.apdus;

import de.zalvenex.eid.card.CommandAPDUBuilder;
import de.zalvenex.eid.card.Instruction;
import de.zalvenex.eid.card.StatusWordException;
import de.zalvenex.eid.card.api.CLA;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.asn1.KeyReference;

import java.io.IOException;
import java.util.Objects;

/**
 * MSE:Set DST that selects the public key (by its CAR) the card verifies the next certificate
 * with.
 */
public final class MseSetDSTBuilder {

    private KeyReference publicKeyReference;

    public MseSetDSTBuilder publicKeyReference(KeyReference publicKeyReference) {
        this.publicKeyReference = Objects.requireNonNull(publicKeyReference, "publicKeyReference");
        return this;
    }

    /**
     * IOException comes from getEncoded on the ASN.1 form of the key reference.
     */
    public CommandAPDU<Void> build() throws IOException {
        // A setter that was never called fails here, naming the field, before any encoding is
        // attempted.
        Objects.requireNonNull(publicKeyReference, "publicKeyReference");
        return new CommandAPDUBuilder<Void>()
            .ins(Instruction.MSE_SET_DST)
            .cla(CLA.PLAIN)
            .data(ImmutableByteArray.of(publicKeyReference.toASN1Primitive().getEncoded()))
            .responseAPDUHandler(r -> {
                if (r.getSW() != (short) 0x9000) {
                    throw new StatusWordException(r.getSW());
                }
                return null;
            })
            .build();
    }
}
