/*
 * Builds the mutual authentication GENERAL AUTHENTICATE command. The given authentication token is
 * sent as the only dynamic authentication data element, and the reply is turned into a
 * MutualAuthenticationResult. Reply element 0 must be a token. Elements 1 and 2, when present, are
 * read by extractCAR into the first and second certification authority references, each under its
 * own tag number. Unlike the other three factories here, this one sends the command with CLA.PLAIN
 * instead of the chaining class.
 */
package de.zalvenex.eid.card.pace.apdus;

import de.zalvenex.eid.card.ApduUtils;
import de.zalvenex.eid.card.CommandAPDUBuilder;
import de.zalvenex.eid.card.api.CLA;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.asn1.DynamicAuthenticationData;
import de.zalvenex.eid.card.asn1.pace.AuthenticationToken;
import de.zalvenex.eid.core.support.Optional;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1TaggedObject;
import org.spongycastle.asn1.eac.ZalvenexCertificationAuthorityReference;
import org.spongycastle.asn1.eac.CertificationAuthorityReference;

import java.io.IOException;

final class GeneralAuthenticateMutualAuthenticationFactory extends BaseGeneralAuthenticateFactory {

  static CommandAPDU<MutualAuthenticationResult> generalAuthenticateMutualAuthentication(final AuthenticationToken authenticationToken) throws IOException {

    // init cmd
    CommandAPDUBuilder<MutualAuthenticationResult> builder = new CommandAPDUBuilder<>();

    // set data
    ASN1EncodableVector encodableVector = new ASN1EncodableVector();
    encodableVector.add(authenticationToken.toASN1Primitive());
    byte[] data = new DynamicAuthenticationData(encodableVector).toASN1Primitive().getEncoded();
    builder = builder.data(ImmutableByteArray.of(data));

    // set response handler
    builder = builder.responseAPDUHandler(
      BaseGeneralAuthenticateFactory.<MutualAuthenticationResult>baseHandler(
        responseAPDU -> {
          try {
            ASN1EncodableVector dynamicAuthData = DynamicAuthenticationData.getInstance(ApduUtils.extractData(responseAPDU)).getVector();
            // An empty reply is rejected first, because element 0 is required while elements 1 and
            // 2 are optional.
            if (dynamicAuthData.size() <= 0) {
              throw new CardProcessingException("Empty dynamic authentication data object");
            }

            // Element 0 is parsed as the token. The references are read from index 1 with tag 7
            // and index 2 with tag 8. Example: a two-element reply gives a present first reference
            // and an empty second one.
            return ImmutableMutualAuthenticationResult.builder()
              .authenticationToken(AuthenticationToken.getInstance(dynamicAuthData.get(0).toASN1Primitive()))
              .firstReference(extractCAR(dynamicAuthData, 1, 7))
              .secondReference(extractCAR(dynamicAuthData, 2, 8))
              .build();
          } catch (IOException e) {
            // An IOException, including an invalid tag from extractCAR, is wrapped in a
            // CardProcessingException whose message names this step.
            throw new CardProcessingException(
              "Failed to proceed with step Mutual Authentication", e
            );
          }
        }
      )
    );

    CommandAPDUBuilder<MutualAuthenticationResult> configuredBuilder = BaseGeneralAuthenticateFactory.configBuilder(builder);

    // configBuilder set the chaining class, and this call replaces it with CLA.PLAIN. The override
    // has to come after configBuilder, otherwise configBuilder would set the chaining class again.
    return configuredBuilder
      .cla(CLA.PLAIN)
      .build();
  }

  /**
   * Reads index loa only when the vector is long enough. Example: with size 2 and loa 2 the result
   * is empty, while with size 3 index 2 is read. A present element with a different tag number
   * throws IOException.
   */
  private static Optional<CertificationAuthorityReference> extractCAR(ASN1EncodableVector dynamicAuthData, int loa, int tag) throws IOException {
    if (dynamicAuthData.size() >= loa + 1) {
      ASN1TaggedObject objectToTest = ASN1TaggedObject.getInstance(dynamicAuthData.get(loa).toASN1Primitive());
      if (objectToTest.getTagNo() != tag) {
        throw new IOException("Invalid tag");
      }
      // The tagged object's content must be an octet string, and its bytes become the reference.
      return Optional.of(new ZalvenexCertificationAuthorityReference(ASN1OctetString.getInstance(objectToTest.getObject()).getOctets()));
    }
    return Optional.empty();
  }

  private GeneralAuthenticateMutualAuthenticationFactory() {
    // static factory methods
  }
}
