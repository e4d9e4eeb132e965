/*
 * Strict builder for the mutual authentication command. authenticationToken must be set once
 * before build, and build then passes it to GeneralAuthenticateMutualAuthenticationFactory.
 * initBits starts at 0x1. Setting the token clears that bit, and build throws
 * IllegalStateException while the bit remains.
 */
package de.zalvenex.eid.card.pace.apdus;

import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.asn1.pace.AuthenticationToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class GeneralAuthenticateMutualAuthenticationBuilder {
  /**
   * Bit 0x1 of initBits stays raised while the token is still missing.
   */
  private static final long INIT_BIT_AUTHENTICATION_TOKEN = 0x1L;
  private long initBits = 0x1L;

  private AuthenticationToken authenticationToken;

  public final GeneralAuthenticateMutualAuthenticationBuilder authenticationToken(AuthenticationToken authenticationToken) {
    // A second call throws IllegalStateException rather than overwriting the token.
    checkNotIsSet(authenticationTokenIsSet(), "authenticationToken");
    // The null check runs before the bit is cleared, so a null token leaves the builder still
    // incomplete.
    this.authenticationToken = Objects.requireNonNull(authenticationToken, "authenticationToken");
    initBits &= ~INIT_BIT_AUTHENTICATION_TOKEN;
    return this;
  }

  public CommandAPDU<MutualAuthenticationResult> build() throws IOException {
    checkRequiredAttributes();
    return GeneralAuthenticateMutualAuthenticationFactory.generalAuthenticateMutualAuthentication(authenticationToken);
  }

  private static void checkNotIsSet(boolean isSet, String name) {
    if (isSet) {
      throw new IllegalStateException(
        "Builder of generalAuthenticateMutualAuthentication is strict, attribute is already set: " + name);
    }
  }

  private void checkRequiredAttributes() {
    // Example: calling build without a token sees initBits 0x1 and throws with
    // [authenticationToken] in the message.
    if (initBits != 0) {
      throw new IllegalStateException(formatRequiredAttributesMessage());
    }
  }

  private String formatRequiredAttributesMessage() {
    List<String> attributes = new ArrayList<>();
    if (!authenticationTokenIsSet()) {
      attributes.add("authenticationToken");
    }
    return "Cannot build generalAuthenticateMutualAuthentication, some of required attributes are not set " + attributes;
  }

  private boolean authenticationTokenIsSet() {
    return (initBits & INIT_BIT_AUTHENTICATION_TOKEN) == 0;
  }
}
