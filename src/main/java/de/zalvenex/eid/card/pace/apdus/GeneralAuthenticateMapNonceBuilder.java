/*
 * Strict builder for the map nonce command. ecPublicKeyParameters must be set once before build,
 * and build then passes it to GeneralAuthenticateMapNonceFactory. initBits starts with its one
 * required bit raised. Setting the key clears that bit, and build throws IllegalStateException
 * while the bit remains.
 */
package de.zalvenex.eid.card.pace.apdus;

import de.zalvenex.eid.card.api.CommandAPDU;
import org.spongycastle.crypto.params.ECPublicKeyParameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class GeneralAuthenticateMapNonceBuilder {
  /**
   * Bit 0x1 of initBits stays raised until ecPublicKeyParameters has been given.
   */
  private static final long INIT_BIT_EC_PUBLIC_KEY_PARAMETERS = 0x1L;
  private long initBits = 0x1L;

  private ECPublicKeyParameters ecPublicKeyParameters;

  public final GeneralAuthenticateMapNonceBuilder ecPublicKeyParameters(ECPublicKeyParameters ecPublicKeyParameters) {
    // A second call throws instead of replacing the value already held.
    checkNotIsSet(ecPublicKeyParametersIsSet(), "ecPublicKeyParameters");
    // The null check runs before the bit is cleared, so a rejected null leaves the attribute
    // counted as missing.
    this.ecPublicKeyParameters = Objects.requireNonNull(ecPublicKeyParameters, "ecPublicKeyParameters");
    initBits &= ~INIT_BIT_EC_PUBLIC_KEY_PARAMETERS;
    return this;
  }

  public CommandAPDU<ECPublicKeyParameters> build() throws IOException {
    checkRequiredAttributes();
    return GeneralAuthenticateMapNonceFactory.generalAuthenticateMapNonce(ecPublicKeyParameters);
  }

  private static void checkNotIsSet(boolean isSet, String name) {
    if (isSet) {
      throw new IllegalStateException(
        "Builder of generalAuthenticateMapNonce is strict, attribute is already set: " + name);
    }
  }

  private void checkRequiredAttributes() {
    // Example: calling build on a fresh builder sees initBits 0x1 and throws with
    // [ecPublicKeyParameters] in the message.
    if (initBits != 0) {
      throw new IllegalStateException(formatRequiredAttributesMessage());
    }
  }

  private String formatRequiredAttributesMessage() {
    List<String> attributes = new ArrayList<>();
    if (!ecPublicKeyParametersIsSet()) {
      attributes.add("ecPublicKeyParameters");
    }
    return "Cannot build generalAuthenticateMapNonce, some of required attributes are not set " + attributes;
  }

  private boolean ecPublicKeyParametersIsSet() {
    return (initBits & INIT_BIT_EC_PUBLIC_KEY_PARAMETERS) == 0;
  }
}
