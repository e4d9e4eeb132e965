/*
 * Collects an APDU's parts through chained setters. build then writes the header, Lc with the
 * data, and Le in the short or extended layout, and picks the ISO case from which of data and Le
 * are present. Instruction and response handler are required, and the class defaults to PLAIN.
 */
package de.zalvenex.eid.card;

import de.zalvenex.eid.card.api.CLA;
import de.zalvenex.eid.card.api.Case;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.api.ImmutableCommandAPDU;
import de.zalvenex.eid.card.api.ResponseAPDUHandler;

import java.io.ByteArrayOutputStream;
import java.util.Objects;

/**
 * Builds the bytes of a command APDU from its instruction, class, optional data and optional Le.
 * Le -1 asks for the maximum (00 short, 0000 extended).
 */
public class CommandAPDUBuilder<R> {

    private Instruction instruction;
    private CLA cla = CLA.PLAIN;
    private byte[] data;
    private boolean extendedLength;
    private Short le;
    private ResponseAPDUHandler<R> responseAPDUHandler;

    public CommandAPDUBuilder<R> ins(Instruction instruction) {
        this.instruction = Objects.requireNonNull(instruction, "instruction");
        return this;
    }

    public CommandAPDUBuilder<R> cla(CLA cla) {
        this.cla = Objects.requireNonNull(cla, "cla");
        return this;
    }

    public CommandAPDUBuilder<R> data(ImmutableByteArray data) {
        this.data = data.getBytes();
        return this;
    }

    public CommandAPDUBuilder<R> extendedLength() {
        this.extendedLength = true;
        return this;
    }

    public CommandAPDUBuilder<R> le(short le) {
        this.le = le;
        return this;
    }

    public CommandAPDUBuilder<R> responseAPDUHandler(ResponseAPDUHandler<R> responseAPDUHandler) {
        this.responseAPDUHandler = Objects.requireNonNull(responseAPDUHandler, "responseAPDUHandler");
        return this;
    }

    public CommandAPDU<R> build() {
        Objects.requireNonNull(instruction, "instruction");
        Objects.requireNonNull(responseAPDUHandler, "responseAPDUHandler");
        // An empty array counts as no data, so no Lc is written for it.
        final boolean hasData = data != null && data.length > 0;
        final boolean hasLe = le != null;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cla.getClassByte());
        out.write(instruction.getInstructionByte());
        out.write(instruction.getP1());
        out.write(instruction.getP2());
        if (hasData) {
            // Extended Lc is 00 followed by two length bytes, so 300 bytes of data write 00 01 2C,
            // while the short form writes only the low byte.
            if (extendedLength) {
                out.write(0);
                out.write(data.length >> 8);
            }
            out.write(data.length);
            out.write(data, 0, data.length);
        }
        if (hasLe) {
            // Le -1 becomes 0, which the card reads as the maximum: one 00 byte in short form, two
            // 00 bytes in extended form.
            int value = le == -1 ? 0 : le;
            if (extendedLength) {
                // With data present the extended Lc already began with 00, so Le is two bytes.
                // Without data Le needs its own leading 00, which gives 00 00 00 for Le -1.
                if (!hasData) {
                    out.write(0);
                }
                out.write(value >> 8);
            }
            out.write(value);
        }
        return ImmutableCommandAPDU.<R>builder()
            .isExtendedLength(extendedLength)
            .getCase(hasData ? (hasLe ? Case.TRANSCEIVING_DATA : Case.SENDING_DATA) : (hasLe ? Case.RECEIVING_DATA : Case.NO_DATA))
            .cLA(cla)
            .bytes(ImmutableByteArray.of(out.toByteArray()))
            .responseHandler(responseAPDUHandler)
            .build();
    }
}
