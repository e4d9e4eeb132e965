/*
 * Builds a plain-class GET CHALLENGE command that asks for eight bytes. The response handler
 * checks the status word and hands back the response data as the challenge.
 */
package de.zalvenex.eid.card.ta.apdus;

import de.zalvenex.eid.card.CommandAPDUBuilder;
import de.zalvenex.eid.card.Instruction;
import de.zalvenex.eid.card.StatusWordException;
import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.CLA;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ImmutableByteArray;

/**
 * GET CHALLENGE for the eight byte challenge of Terminal Authentication.
 */
public final class GetChallengeBuilder {

    private static final short CHALLENGE_LENGTH = 8;

    public CommandAPDU<ByteArray> build() {
        return new CommandAPDUBuilder<ByteArray>()
            .ins(Instruction.GET_CHALLENGE)
            .cla(CLA.PLAIN)
            .le(CHALLENGE_LENGTH)
            .responseAPDUHandler(r -> {
                if (r.getSW() != (short) 0x9000) {
                    throw new StatusWordException(r.getSW());
                }
                // A success status without response data is treated as an error rather than
                // turning into an empty challenge.
                return ImmutableByteArray.of(r.getData().orElseThrow(() -> new CardProcessingException("Missing challenge")));
            })
            .build();
    }
}
