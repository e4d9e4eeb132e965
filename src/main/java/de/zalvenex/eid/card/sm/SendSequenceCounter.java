/*
 * Keeps the send sequence counter as a 128-bit unsigned value and caches the 16-byte big-endian
 * encodings of both the current value and the following one, so bytes() and nextBytes() need no
 * computation. increment moves next to current and precomputes the value after it.
 */
package de.zalvenex.eid.card.sm;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import org.spongycastle.util.BigIntegers;

import java.math.BigInteger;

class SendSequenceCounter {

    private static final int SSC_SIZE = 16;
    private static final int OVERFLOW_BIT_INDEX = 128;

    private BigInteger sendSequenceCounter;
    private BigInteger nextSendSequenceCounter;
    private ImmutableByteArray currentBytes;
    private ImmutableByteArray nextBytes;

    SendSequenceCounter() {
        this(BigInteger.ZERO);
    }

    SendSequenceCounter(BigInteger startSSC) {
        this.sendSequenceCounter = startSSC;
        this.currentBytes = ImmutableByteArray.of(BigIntegers.asUnsignedByteArray(SSC_SIZE, startSSC));
        updateNext();
    }

    private void updateNext() {
        var sscInc = sendSequenceCounter.add(BigInteger.ONE);
        // Clearing bit 128 wraps the counter modulo 2^128: from 2^128 - 1 the next value is 0,
        // which keeps it within 16 bytes.
        nextSendSequenceCounter = sscInc.clearBit(OVERFLOW_BIT_INDEX);
        nextBytes = ImmutableByteArray.of(BigIntegers.asUnsignedByteArray(SSC_SIZE, nextSendSequenceCounter));
    }

    void increment() {
        this.sendSequenceCounter = nextSendSequenceCounter;
        this.currentBytes = nextBytes;
        updateNext();
    }

    ByteArray bytes() {
        return currentBytes;
    }
    ByteArray nextBytes() {
        return nextBytes;
    }

}
