/*
 * Builds the General Authenticate command, which sends the ephemeral public key wrapped in dynamic
 * authentication data. It attaches a response handler that turns the card's reply into a nonce and
 * an authentication token, or throws on a bad status or a malformed body.
 */
package de.zalvenex.eid.card.ca.apdus;

import de.zalvenex.eid.card.ApduUtils;
import de.zalvenex.eid.card.CommandAPDUBuilder;
import de.zalvenex.eid.card.Instruction;
import de.zalvenex.eid.card.StatusWordException;
import de.zalvenex.eid.card.api.CLA;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.asn1.DynamicAuthenticationData;
import de.zalvenex.eid.card.asn1.ca.AuthenticationToken;
import de.zalvenex.eid.card.asn1.ca.EphemeralPublicKey;
import de.zalvenex.eid.card.asn1.ca.Nonce;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1EncodableVector;

import java.io.IOException;

final class GeneralAuthenticateFactory {

  private GeneralAuthenticateFactory() {
  }

  static CommandAPDU<GeneralAuthenticationResult> generalAuthenticate(EphemeralPublicKey ephemeralPublicKey) throws IOException {

    ASN1EncodableVector v = new ASN1EncodableVector();
    // The key is the only element of the vector, so the dynamic authentication data wraps just
    // that key.
    v.add(ephemeralPublicKey.toASN1Primitive());

    ASN1Encodable dataField = new DynamicAuthenticationData(v);

    // The command is marked extended length, and the encoded bytes of the wrapper object become
    // its data field.
    return new CommandAPDUBuilder<GeneralAuthenticationResult>()
        .ins(Instruction.GENERAL_AUTHENTICATE)
        .cla(CLA.PLAIN)
        .extendedLength()
        .le((short) -1)
        .data(ImmutableByteArray.of(dataField.toASN1Primitive().getEncoded()))
        .responseAPDUHandler(r -> {
          // status word 9000: success
          if (r.getSW() != (short) 0x9000) {
            // Any status word other than 9000 stops here with StatusWordException, before the body
            // is parsed.
            throw new StatusWordException(r.getSW());
          }
          try {
            ASN1EncodableVector asn1EncodableVector =
                DynamicAuthenticationData.getInstance(ApduUtils.extractData(r)).getVector();
            // The reply must hold exactly two objects: element 0 is read as the nonce and element
            // 1 as the authentication token. An empty, shorter or longer vector is rejected with
            // CardProcessingException.
            if (asn1EncodableVector.size() != 2) {
              throw new CardProcessingException("Empty dynamic authentication data object or incorrect number of objects");
            }

            return ImmutableGeneralAuthenticationResult.builder()
                .nonce(Nonce.getInstance(asn1EncodableVector.get(0).toASN1Primitive()))
                .authenticationToken(AuthenticationToken.getInstance(asn1EncodableVector.get(1).toASN1Primitive()))
                .build();
          } catch (IOException e) {
            // An IOException while reading or parsing the response data is rethrown as
            // CardProcessingException, keeping the original as its cause.
            throw new CardProcessingException("Failed to process response apdu data", e);
          }
        })
        .build();
  }
}
