/*
 * Builds the MSE Set AT command, whose data is the ASN.1 encoding of the mechanism reference,
 * optionally followed by the parameter id. Its response handler only checks the status word.
 */
package de.zalvenex.eid.card.ca.apdus;

import de.zalvenex.eid.card.CommandAPDUBuilder;
import de.zalvenex.eid.card.Instruction;
import de.zalvenex.eid.card.StatusWordException;
import de.zalvenex.eid.card.api.CLA;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.asn1.CryptographicMechanismReference;
import de.zalvenex.eid.card.asn1.ParameterId;
import de.zalvenex.eid.core.support.Optional;
import org.spongycastle.asn1.ASN1OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class MSESetATFactory {

  private MSESetATFactory() {
  }

  static CommandAPDU<Void> mSESetAT(
      CryptographicMechanismReference cryptographicMechanismReference,
      Optional<ParameterId> caParameterId) throws IOException {

    // Both objects are written into one buffer, mechanism reference first, so the data field is
    // their encodings back to back. 32 is only the starting capacity.
    ByteArrayOutputStream baos = new ByteArrayOutputStream(32);
    ASN1OutputStream asn1OutputStream = new ASN1OutputStream(baos);
    asn1OutputStream.writeObject(cryptographicMechanismReference);
    // An empty Optional leaves the parameter id out of the data entirely.
    if (caParameterId.isPresent()) {
      asn1OutputStream.writeObject(caParameterId.get());
    }

    return new CommandAPDUBuilder<Void>()
        .ins(Instruction.CA_MSE_SET_AT)
        .cla(CLA.PLAIN)
        .data(ImmutableByteArray.of(baos.toByteArray()))
        .responseAPDUHandler(r -> {
          // status word 9000: success
          if (r.getSW() != (short) 0x9000) {
            throw new StatusWordException(r.getSW());
          }
          // On status 9000 there is nothing to parse, so the result is null.
          return null;
        })
        .build();

  }
}
