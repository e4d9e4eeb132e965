package de.zalvenex.eid.card;

import de.zalvenex.eid.card.api.ResponseAPDU;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DERApplicationSpecific;

import java.io.IOException;

/**
 * Helpers for reading response data.
 */
public final class ApduUtils {

    private ApduUtils() {
    }

    /**
     * Parses the response data as one application specific object, such as the dynamic
     * authentication data (tag 0x7C) of GENERAL AUTHENTICATE.
     */
    public static DERApplicationSpecific extractData(ResponseAPDU responseAPDU) throws IOException {
        byte[] data = responseAPDU.getData().orElseThrow(() -> new IOException("Response carries no data"));
        ASN1Primitive primitive = ASN1Primitive.fromByteArray(data);
        if (!(primitive instanceof DERApplicationSpecific)) {
            throw new IOException("Response data is no application specific object");
        }
        return (DERApplicationSpecific) primitive;
    }
}
