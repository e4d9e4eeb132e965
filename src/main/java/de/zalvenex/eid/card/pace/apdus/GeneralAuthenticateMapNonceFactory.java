/*
 * Builds the map nonce GENERAL AUTHENTICATE command. The given EC public key is wrapped as
 * MappingData and sent as the only dynamic authentication data element. The card's reply is read
 * back as MappingData and converted to ECPublicKeyParameters, using the domain parameters of the
 * key that was sent. baseHandler checks the status word before parsing, and configBuilder adds the
 * shared settings.
 */
package de.zalvenex.eid.card.pace.apdus;

import de.zalvenex.eid.card.ApduUtils;
import de.zalvenex.eid.card.CommandAPDUBuilder;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.asn1.DynamicAuthenticationData;
import de.zalvenex.eid.card.asn1.pace.MappingData;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.crypto.params.ECPublicKeyParameters;

import java.io.IOException;

final class GeneralAuthenticateMapNonceFactory extends BaseGeneralAuthenticateFactory {

  static CommandAPDU<ECPublicKeyParameters> generalAuthenticateMapNonce(final ECPublicKeyParameters ecPublicKeyParameters) throws IOException {

    // init cmd
    CommandAPDUBuilder<ECPublicKeyParameters> builder = new CommandAPDUBuilder<>();

    // set data
    ASN1EncodableVector encodableVector = new ASN1EncodableVector();
    // The mapping data is the only element placed in the data object.
    encodableVector.add(MappingData.fromKeyParameter(ecPublicKeyParameters).toASN1Primitive());
    final byte[] data = new DynamicAuthenticationData(encodableVector).toASN1Primitive().getEncoded();
    builder = builder.data(ImmutableByteArray.of(data));

    // set response handler
    builder = builder.responseAPDUHandler(
      BaseGeneralAuthenticateFactory.<ECPublicKeyParameters>baseHandler(
        responseAPDU -> {
          try {
            // The lambda captures ecPublicKeyParameters so that its getParameters() can decode the
            // card's key. Only element 0 of the reply is parsed.
            return MappingData.getInstance(
              DynamicAuthenticationData.getInstance(
                ApduUtils.extractData(responseAPDU)
              ).getVector().get(0).toASN1Primitive()
            ).getECPublicKeyParameters(ecPublicKeyParameters.getParameters());
          } catch (IOException e) {
            // A parsing IOException is wrapped in a CardProcessingException whose message names
            // the map nonce step.
            throw new CardProcessingException(
              "Failed to proceed with step Map Nonce", e
            );
          }
        }
      )
    );

    // The shared instruction, chaining class, extended length and Le are applied just before
    // build.
    return BaseGeneralAuthenticateFactory.configBuilder(builder).build();
  }


  private GeneralAuthenticateMapNonceFactory() {
    // static factory methods
  }
}
