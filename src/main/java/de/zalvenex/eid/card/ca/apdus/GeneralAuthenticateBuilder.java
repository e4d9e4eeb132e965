/*
 * Collects the single required ephemeral public key and passes it to the factory, which builds the
 * General Authenticate command typed to yield a GeneralAuthenticationResult. Build fails until the
 * key is set.
 */
package de.zalvenex.eid.card.ca.apdus;

import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.asn1.ca.EphemeralPublicKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class GeneralAuthenticateBuilder {
  private static final long INIT_BIT_EPHEMERAL_PUBLIC_KEY = 0x1L;
  /**
   * A set bit means the key is still missing. Starting at 0x1 marks it unset, and build requires
   * zero.
   */
  private long initBits = 0x1L;

  private EphemeralPublicKey ephemeralPublicKey;

  public final GeneralAuthenticateBuilder ephemeralPublicKey(EphemeralPublicKey ephemeralPublicKey) {
    // This setter is strict. A second call throws IllegalStateException even with the same key. A
    // null key on the first call throws NullPointerException and leaves the bit set.
    checkNotIsSet(ephemeralPublicKeyIsSet(), "ephemeralPublicKey");
    this.ephemeralPublicKey = Objects.requireNonNull(ephemeralPublicKey, "ephemeralPublicKey");
    initBits &= ~INIT_BIT_EPHEMERAL_PUBLIC_KEY;
    return this;
  }

  public CommandAPDU<GeneralAuthenticationResult> build() throws IOException {
    checkRequiredAttributes();
    return GeneralAuthenticateFactory.generalAuthenticate(ephemeralPublicKey);
  }

  private static void checkNotIsSet(boolean isSet, String name) {
    if (isSet) throw new IllegalStateException("Builder of " + "generalAuthenticate"+ " is strict, attribute is already set: ".concat(name));
  }

  private void checkRequiredAttributes() {
    if (initBits != 0) {
      throw new IllegalStateException(formatRequiredAttributesMessage());
    }
  }

  private String formatRequiredAttributesMessage() {
    List<String> attributes = new ArrayList<>();
    // The key is the only attribute, so a failed build always names ephemeralPublicKey here.
    if (!ephemeralPublicKeyIsSet()) attributes.add("ephemeralPublicKey");
    return "Cannot build generalAuthenticate, some of required attributes are not set " + attributes;
  }

  private boolean ephemeralPublicKeyIsSet() {
    return (initBits & INIT_BIT_EPHEMERAL_PUBLIC_KEY) == 0;
  }
}
