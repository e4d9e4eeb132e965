/*
 * Represents the processing status data object of a secure messaging response, an implicitly
 * tagged context-specific [25] (0x19) octet string holding a two-byte status word. getInstance
 * checks the tag and the length and decodes the status word. It keeps the original octets so that
 * getEncoded reproduces them unchanged.
 */
package de.zalvenex.eid.card.asn1.sm;

import de.zalvenex.eid.card.asn1.ASN1Utils;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1TaggedObject;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.util.Encodable;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Processing status SMDO carrying the status word of a response.
 */
public final class ProcessingStatus implements Encodable {

    private final DERTaggedObject derTaggedObject;

    /**
     * Stored as a signed short, so status words of 0x8000 and above read as negative values.
     */
    private final short statusWord;

    ProcessingStatus(short statusWord, byte[] plainBytes) {
        this.statusWord = statusWord;
        this.derTaggedObject = new DERTaggedObject(false, 0x19, new DEROctetString(plainBytes));
    }

    public static ProcessingStatus getInstance(ASN1Primitive asn1Primitive) throws IOException {
        ASN1TaggedObject taggedObject = ASN1TaggedObject.getInstance(asn1Primitive);
        ASN1Utils.validateTag(taggedObject, 0x19);
        byte[] octets = ASN1OctetString.getInstance(taggedObject.getObject()).getOctets();
        // Exactly two bytes are required; one byte or three bytes are both rejected before the
        // buffer is filled.
        if (octets.length != 2) {
            throw new IOException("Invalid status word size in ProcessingStatus SMDO");
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(2);
        byteBuffer.put(octets);
        // ByteBuffer is big-endian by default: octets 90 00 give 0x9000, which as a short is
        // -28672.
        short statusWord = byteBuffer.getShort(0);
        return new ProcessingStatus(statusWord, octets);
    }

    @Override
    public byte[] getEncoded() throws IOException {
        return derTaggedObject.getEncoded();
    }

    /**
     * @return the status word held by this SMDO
     */
    public short getStatusWord() {
        return statusWord;
    }
}
