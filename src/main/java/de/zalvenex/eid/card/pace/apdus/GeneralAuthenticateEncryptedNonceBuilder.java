/*
 * Public entry point for the encrypted nonce command. It takes no inputs, and each build call asks
 * the factory for a new command.
 */
package de.zalvenex.eid.card.pace.apdus;

import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.asn1.pace.EncryptedNonce;

import java.io.IOException;

public final class GeneralAuthenticateEncryptedNonceBuilder {
  public CommandAPDU<EncryptedNonce> build() throws IOException {
    return GeneralAuthenticateEncryptedNonceFactory.generalAuthenticateEncryptedNonce();
  }
}
