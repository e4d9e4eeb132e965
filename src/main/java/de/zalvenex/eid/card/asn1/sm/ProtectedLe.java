package de.zalvenex.eid.card.asn1.sm;

import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.util.Encodable;

import java.io.IOException;

/**
 * Protected Le SMDO used in secure messaging.
 */
public final class ProtectedLe implements Encodable {
    private final DERTaggedObject derTaggedObject;

    /**
     * This constructor is supposed to be used for creating a {@link ProtectedLe} SMDO.
     *
     * @param leBytes the bytes of le (to be protected) with a length of either
     *                1 or 2
     * @throws IOException if the length of le is neither 1 nor 2
     */
    public ProtectedLe(byte[] leBytes) throws IOException {
        // A short Le takes one byte and an extended Le takes two. A null array fails here with
        // NullPointerException.
        if (leBytes.length != 1 && leBytes.length != 2) {
            throw new IOException("Invalid length of ProtectedLe SMDO");
        }
        DEROctetString derOctetString = new DEROctetString(leBytes);
        // Implicit context tag 0x17, so the DER encoding starts with byte 0x97.
        this.derTaggedObject = new DERTaggedObject(false, 0x17, derOctetString);
    }

    @Override
    public byte[] getEncoded() throws IOException {
        return derTaggedObject.getEncoded();
    }
}
