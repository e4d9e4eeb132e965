/*
 * Collects the data objects through fluent setters and encodes them only when build is called.
 * Three of them are required and checked at that point, while the auxiliary data defaults to
 * absent. The plain-class command that results succeeds only on status word 9000 and returns no
 * value.
 */
package de.zalvenex.eid.card.ta.apdus;

import de.zalvenex.eid.card.CommandAPDUBuilder;
import de.zalvenex.eid.card.Instruction;
import de.zalvenex.eid.card.StatusWordException;
import de.zalvenex.eid.card.api.CLA;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.asn1.CryptographicMechanismReference;
import de.zalvenex.eid.card.asn1.KeyReference;
import de.zalvenex.eid.card.asn1.ta.AuthenticatedAuxiliaryData;
import de.zalvenex.eid.card.asn1.ta.CompressedEphemeralPublicKey;
import de.zalvenex.eid.core.support.Optional;
import org.spongycastle.asn1.ASN1OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * MSE:Set AT for Terminal Authentication: mechanism (0x80), terminal key by CHR (0x83), the
 * optional auxiliary data (0x67) and the compressed ephemeral key of Chip Authentication (0x91).
 */
public final class MseSetATBuilder {

    private CompressedEphemeralPublicKey compressedEphemeralPublicKey;
    private CryptographicMechanismReference cryptographicMechanismReference;
    private KeyReference publicKeyReference;
    /**
     * Starts empty, so the auxiliary data object is left out of the command unless a caller
     * supplies one.
     */
    private Optional<AuthenticatedAuxiliaryData> auxData = Optional.empty();

    public MseSetATBuilder compressedEphemeralPublicKey(CompressedEphemeralPublicKey compressedEphemeralPublicKey) {
        this.compressedEphemeralPublicKey = Objects.requireNonNull(compressedEphemeralPublicKey, "compressedEphemeralPublicKey");
        return this;
    }

    public MseSetATBuilder cryptographicMechanismReference(CryptographicMechanismReference cryptographicMechanismReference) {
        this.cryptographicMechanismReference = Objects.requireNonNull(cryptographicMechanismReference, "cryptographicMechanismReference");
        return this;
    }

    public MseSetATBuilder publicKeyReference(KeyReference publicKeyReference) {
        this.publicKeyReference = Objects.requireNonNull(publicKeyReference, "publicKeyReference");
        return this;
    }

    /**
     * Passing Optional.empty() clears data set earlier, while null is rejected at once.
     */
    public MseSetATBuilder auxData(Optional<AuthenticatedAuxiliaryData> auxData) {
        this.auxData = Objects.requireNonNull(auxData, "auxData");
        return this;
    }

    /**
     * IOException comes from encoding a data object. Required values are checked only here, so a
     * missing one fails with a NullPointerException naming the field. Mechanism is checked first,
     * then key reference, then the ephemeral key.
     */
    public CommandAPDU<Void> build() throws IOException {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // ASN1OutputStream writes each object's encoding back to back into the buffer, with no
        // outer wrapper. The command data is therefore the plain sequence of objects.
        final ASN1OutputStream out = new ASN1OutputStream(buffer);
        // The write order fixes the order of the data objects in the command: mechanism, key
        // reference, optional auxiliary data, ephemeral key. Reordering these calls changes the
        // command bytes.
        out.writeObject(Objects.requireNonNull(cryptographicMechanismReference, "cryptographicMechanismReference"));
        out.writeObject(Objects.requireNonNull(publicKeyReference, "publicKeyReference"));
        if (auxData.isPresent()) {
            out.writeObject(auxData.get());
        }
        // The ephemeral key is always the last object, whether or not auxiliary data came before
        // it.
        out.writeObject(Objects.requireNonNull(compressedEphemeralPublicKey, "compressedEphemeralPublicKey"));
        return new CommandAPDUBuilder<Void>()
            .ins(Instruction.TA_MSE_SET_AT)
            .cla(CLA.PLAIN)
            .data(ImmutableByteArray.of(buffer.toByteArray()))
            .responseAPDUHandler(r -> {
                if (r.getSW() != (short) 0x9000) {
                    throw new StatusWordException(r.getSW());
                }
                return null;
            })
            .build();
    }
}
