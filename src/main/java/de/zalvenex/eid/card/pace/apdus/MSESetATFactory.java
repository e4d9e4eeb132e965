/*
 * DER-encodes the MSE Set AT parameters into the command data and attaches a handler that turns
 * the card's status word into a SecretState. The resulting APDU is sent elsewhere, and its result
 * tells how many secret attempts remain.
 */
package de.zalvenex.eid.card.pace.apdus;

import de.zalvenex.eid.card.CommandAPDUBuilder;
import de.zalvenex.eid.card.Instruction;
import de.zalvenex.eid.card.StatusWordException;
import de.zalvenex.eid.card.api.CLA;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.asn1.CertificateHolderAuthorizationTemplate;
import de.zalvenex.eid.card.asn1.CryptographicMechanismReference;
import de.zalvenex.eid.card.asn1.ParameterId;
import de.zalvenex.eid.card.asn1.pace.UserSecretType;
import de.zalvenex.eid.card.pace.SecretState;
import de.zalvenex.eid.core.support.Optional;
import org.spongycastle.asn1.ASN1OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class MSESetATFactory {
  private MSESetATFactory() {
  }

  static CommandAPDU<SecretState> mSESetAT(CryptographicMechanismReference cryptographicMechanismReference, UserSecretType secret, Optional<ParameterId> paceParameterId, Optional<CertificateHolderAuthorizationTemplate> chat) throws IOException {
    // The capacity of 32 is only an initial size, and the stream grows if the encoded objects are
    // longer.
    var buffer = new ByteArrayOutputStream(32);
    var asn1OutputStream = new ASN1OutputStream(buffer);
    // The write order sets the order of the objects in the command data: mechanism reference,
    // secret, then the optional parameter id and template. An absent Optional adds no bytes.
    asn1OutputStream.writeObject(cryptographicMechanismReference);
    asn1OutputStream.writeObject(secret);
    if (paceParameterId.isPresent()) {
      asn1OutputStream.writeObject(paceParameterId.get());
    }
    if (chat.isPresent()) {
      asn1OutputStream.writeObject(chat.get());
    }
    return new CommandAPDUBuilder<SecretState>()
            .ins(Instruction.PACE_MSE_SET_AT)
            .cla(CLA.PLAIN)
            .data(ImmutableByteArray.of(buffer.toByteArray()))
            .responseAPDUHandler(responseApdu -> {
              // The low nibble of 0x63Cx maps to the tries left: C0 gives BLOCKED, C1 gives
              // ONE_TRY, C2 gives TWO_TRIES. C3 is treated like success.
              switch (responseApdu.getSW()) {
                // 0x9000 needs the short cast because it lies above the positive short range. The
                // other constants fit without a cast.
                case (short) 0x9000:
                case 0x63C3:
                  return SecretState.OK;
                case 0x63C0:
                  return SecretState.BLOCKED;
                case 0x63C1:
                  return SecretState.ONE_TRY;
                case 0x63C2:
                  return SecretState.TWO_TRIES;
                case 0x6283:
                  return SecretState.DEACTIVATED;
                // Any status word not listed, including other 0x63xx values, surfaces as
                // StatusWordException carrying the raw word.
                default:
                  throw new StatusWordException(responseApdu.getSW());
              }
            })
            .build();
  }
}
