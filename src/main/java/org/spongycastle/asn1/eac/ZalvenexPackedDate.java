package org.spongycastle.asn1.eac;

/**
 * Lives in the library's own package to reach its package-private constructor that takes the six
 * packed date digits (YYMMDD) of a card verifiable certificate.
 */
public class ZalvenexPackedDate extends PackedDate {

    public ZalvenexPackedDate(byte[] contents) {
        super(contents);
    }
}
