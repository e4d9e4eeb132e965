/*
 * Builds the plain-class, extended-length Verify Certificate command for Terminal Authentication
 * from a CV certificate. It returns nothing on success and throws on any other status word.
 */
package de.zalvenex.eid.card.ta.apdus;

import de.zalvenex.eid.card.CommandAPDUBuilder;
import de.zalvenex.eid.card.Instruction;
import de.zalvenex.eid.card.StatusWordException;
import de.zalvenex.eid.card.api.CLA;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.asn1.CVCertificate;
import org.spongycastle.asn1.ASN1ApplicationSpecific;

final class PSOVerifyCertificateFactory {

    private PSOVerifyCertificateFactory() {
    }

    /**
     * @param certificate a {@link CVCertificate}
     * @return an {@link CommandAPDU} with the {@code Verify Certificate} command
     */
    static CommandAPDU<Void> psoVerifyCertificate(CVCertificate certificate) {
        return new CommandAPDUBuilder<Void>()
                .ins(Instruction.PSO_VERIFY_CERTIFICATE)
                .cla(CLA.PLAIN)
                .extendedLength()
                .data(ImmutableByteArray.of(ASN1ApplicationSpecific.getInstance(certificate.toASN1Primitive()).getContents()))
                .responseAPDUHandler(apdu -> {
                    // status word 0x9000 signals success
                    if (apdu.getSW() != -28672) {
                        throw new StatusWordException(apdu.getSW());
                    }
                    return null;
                })
                .build();
    }
}
