/*
 * Builds the key agreement GENERAL AUTHENTICATE command. The given ephemeral EC public key is
 * encoded as the single element of a dynamic authentication data object. The card's reply is
 * parsed back into an ECPublicKeyParameters, using the domain parameters of the key that was sent.
 * baseHandler checks the status word before this parsing, and configBuilder adds the shared
 * command settings.
 */
package de.zalvenex.eid.card.pace.apdus;

import de.zalvenex.eid.card.ApduUtils;
import de.zalvenex.eid.card.CommandAPDUBuilder;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.asn1.DynamicAuthenticationData;
import de.zalvenex.eid.card.asn1.pace.EphemeralPublicKey;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.crypto.params.ECPublicKeyParameters;

import java.io.IOException;

final class GeneralAuthenticateKeyAgreementFactory extends BaseGeneralAuthenticateFactory {

  static CommandAPDU<ECPublicKeyParameters> generalAuthenticateKeyAgreement(final ECPublicKeyParameters ephemeralPublicKey) throws IOException {

    // init cmd
    CommandAPDUBuilder<ECPublicKeyParameters> builder = new CommandAPDUBuilder<>();

    // set data
    ASN1EncodableVector encodableVector = new ASN1EncodableVector();
    // The key is the only element, so the data object holds exactly one entry.
    encodableVector.add(EphemeralPublicKey.fromKeyParameter(ephemeralPublicKey).toASN1Primitive());
    final byte[] data = new DynamicAuthenticationData(encodableVector).toASN1Primitive().getEncoded();
    builder = builder.data(ImmutableByteArray.of(data));

    // set response handler
    builder = builder.responseAPDUHandler(
      BaseGeneralAuthenticateFactory.<ECPublicKeyParameters>baseHandler(
        responseAPDU -> {
          try {
            // The lambda captures ephemeralPublicKey, and its getParameters() supplies the domain
            // parameters for decoding the card's key. Only element 0 of the reply is read.
            return EphemeralPublicKey.getInstance(
              DynamicAuthenticationData.getInstance(
                ApduUtils.extractData(responseAPDU)
              ).getVector().get(0).toASN1Primitive()
            ).getEphemeralPublicKey(ephemeralPublicKey.getParameters());
          } catch (IOException e) {
            // A parsing IOException is wrapped in a CardProcessingException whose message names
            // the key agreement step.
            throw new CardProcessingException(
              "Failed to proceed with step Key Agreement", e
            );
          }
        }
      )
    );

    // The shared instruction, chaining class, extended length and Le are applied just before
    // build.
    return BaseGeneralAuthenticateFactory.configBuilder(builder).build();
  }

  private GeneralAuthenticateKeyAgreementFactory() {
    // static factory methods
  }
}
