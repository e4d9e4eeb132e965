/*
 * Strict builder for the key agreement command. ephemeralPublicKey must be set once before build,
 * and build then passes it to GeneralAuthenticateKeyAgreementFactory. initBits starts with its one
 * required bit raised. Setting the key clears that bit, and build refuses while the bit remains.
 */
package de.zalvenex.eid.card.pace.apdus;

import de.zalvenex.eid.card.api.CommandAPDU;
import org.spongycastle.crypto.params.ECPublicKeyParameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class GeneralAuthenticateKeyAgreementBuilder {
  /**
   * Bit 0x1 of initBits stays raised while the ephemeral key is still missing.
   */
  private static final long INIT_BIT_EPHEMERAL_PUBLIC_KEY = 0x1L;
  private long initBits = 0x1L;

  private ECPublicKeyParameters ephemeralPublicKey;

  public final GeneralAuthenticateKeyAgreementBuilder ephemeralPublicKey(ECPublicKeyParameters ephemeralPublicKey) {
    // A second call throws IllegalStateException instead of replacing the key.
    checkNotIsSet(ephemeralPublicKeyIsSet(), "ephemeralPublicKey");
    // The null check runs before the bit is cleared, so a null argument leaves the builder still
    // unset.
    this.ephemeralPublicKey = Objects.requireNonNull(ephemeralPublicKey, "ephemeralPublicKey");
    initBits &= ~INIT_BIT_EPHEMERAL_PUBLIC_KEY;
    return this;
  }

  public CommandAPDU<ECPublicKeyParameters> build() throws IOException {
    checkRequiredAttributes();
    return GeneralAuthenticateKeyAgreementFactory.generalAuthenticateKeyAgreement(ephemeralPublicKey);
  }

  private static void checkNotIsSet(boolean isSet, String name) {
    if (isSet) {
      throw new IllegalStateException(
        "Builder of generalAuthenticateKeyAgreement is strict, attribute is already set: " + name);
    }
  }

  private void checkRequiredAttributes() {
    // Example: calling build before ephemeralPublicKey leaves initBits at 0x1, so this throws with
    // [ephemeralPublicKey] in the message.
    if (initBits != 0) {
      throw new IllegalStateException(formatRequiredAttributesMessage());
    }
  }

  private String formatRequiredAttributesMessage() {
    List<String> attributes = new ArrayList<>();
    if (!ephemeralPublicKeyIsSet()) {
      attributes.add("ephemeralPublicKey");
    }
    return "Cannot build generalAuthenticateKeyAgreement, some of required attributes are not set " + attributes;
  }

  private boolean ephemeralPublicKeyIsSet() {
    return (initBits & INIT_BIT_EPHEMERAL_PUBLIC_KEY) == 0;
  }
}
