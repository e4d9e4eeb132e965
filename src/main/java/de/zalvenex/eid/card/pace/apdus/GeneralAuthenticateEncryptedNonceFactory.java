/*
 * Builds the GENERAL AUTHENTICATE command that sends an empty dynamic authentication data object
 * and parses the card's reply as an EncryptedNonce. The parser is wrapped by baseHandler, so
 * failing status words are turned into exceptions before any parsing is tried. configBuilder then
 * adds the shared instruction, class and length settings.
 */
package de.zalvenex.eid.card.pace.apdus;

import de.zalvenex.eid.card.ApduUtils;
import de.zalvenex.eid.card.CommandAPDUBuilder;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.asn1.DynamicAuthenticationData;
import de.zalvenex.eid.card.asn1.pace.EncryptedNonce;
import org.spongycastle.asn1.ASN1EncodableVector;

import java.io.IOException;

final class GeneralAuthenticateEncryptedNonceFactory extends BaseGeneralAuthenticateFactory {

  static CommandAPDU<EncryptedNonce> generalAuthenticateEncryptedNonce() throws IOException {

    // init cmd
    CommandAPDUBuilder<EncryptedNonce> builder = new CommandAPDUBuilder<>();

    // set data
    byte[] data =
      new DynamicAuthenticationData(new ASN1EncodableVector())
        .toASN1Primitive()
        .getEncoded();
    // The vector is empty, so no element goes into the data object.
    builder = builder.data(ImmutableByteArray.of(data));

    // set response handler
    builder = builder.responseAPDUHandler(
      BaseGeneralAuthenticateFactory.<EncryptedNonce>baseHandler(
        responseAPDU -> {
          try {
            // Only element 0 of the reply's dynamic authentication data is parsed, and any further
            // elements are ignored.
            return EncryptedNonce.getInstance(
              DynamicAuthenticationData.getInstance(
                ApduUtils.extractData(responseAPDU)
              ).getVector().get(0).toASN1Primitive()
            );
          } catch (IOException e) {
            // A parsing IOException is wrapped in a CardProcessingException whose message names
            // this step.
            throw new CardProcessingException(
              "Failed to proceed with step Encrypted Nonce", e
            );
          }
        }
      )
    );

    // The shared instruction, chaining class, extended length and Le are applied just before
    // build.
    return BaseGeneralAuthenticateFactory.configBuilder(builder).build();
  }

  private GeneralAuthenticateEncryptedNonceFactory() {
    // static factory methods
  }
}
