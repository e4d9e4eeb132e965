/*
 * Collects a cryptographic mechanism reference and an optional parameter id, each exactly once,
 * then asks the factory for the MSE Set AT command. That command's response handler returns no
 * value.
 */
package de.zalvenex.eid.card.ca.apdus;

import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.asn1.CryptographicMechanismReference;
import de.zalvenex.eid.card.asn1.ParameterId;
import de.zalvenex.eid.core.support.Optional;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class MSESetATBuilder {
  private static final long INIT_BIT_CRYPTOGRAPHIC_MECHANISM_REFERENCE = 0x1L;
  private static final long INIT_BIT_CA_PARAMETER_ID = 0x2L;
  /**
   * There is one bit per attribute, and a set bit means still missing. 0x3 means neither is given,
   * and build needs zero.
   */
  private long initBits = 0x3L;

  private CryptographicMechanismReference cryptographicMechanismReference;
  private Optional<ParameterId> caParameterId;

  public final MSESetATBuilder cryptographicMechanismReference(CryptographicMechanismReference cryptographicMechanismReference) {
    checkNotIsSet(cryptographicMechanismReferenceIsSet(), "cryptographicMechanismReference");
    this.cryptographicMechanismReference = Objects.requireNonNull(cryptographicMechanismReference, "cryptographicMechanismReference");
    initBits &= ~INIT_BIT_CRYPTOGRAPHIC_MECHANISM_REFERENCE;
    return this;
  }

  /**
   * The Optional wrapper itself is required even though its content may be absent. An empty
   * Optional counts as set, while null throws NullPointerException.
   */
  public final MSESetATBuilder caParameterId(Optional<ParameterId> caParameterId) {
    // This setter is strict like the mechanism setter: a second call throws IllegalStateException.
    checkNotIsSet(caParameterIdIsSet(), "caParameterId");
    this.caParameterId = Objects.requireNonNull(caParameterId, "caParameterId");
    initBits &= ~INIT_BIT_CA_PARAMETER_ID;
    return this;
  }

  public CommandAPDU<Void> build() throws IOException {
    checkRequiredAttributes();
    return MSESetATFactory.mSESetAT(cryptographicMechanismReference, caParameterId);
  }

  private static void checkNotIsSet(boolean isSet, String name) {
    if (isSet) throw new IllegalStateException("Builder of " + "mSESetAT"+ " is strict, attribute is already set: ".concat(name));
  }

  private void checkRequiredAttributes() {
    if (initBits != 0) {
      throw new IllegalStateException(formatRequiredAttributesMessage());
    }
  }

  /**
   * Missing names are listed in fixed order. For example, with only the mechanism set, initBits is
   * 0x2 and the message ends in [caParameterId].
   */
  private String formatRequiredAttributesMessage() {
    List<String> attributes = new ArrayList<>();
    if (!cryptographicMechanismReferenceIsSet()) attributes.add("cryptographicMechanismReference");
    if (!caParameterIdIsSet()) attributes.add("caParameterId");
    return "Cannot build mSESetAT, some of required attributes are not set " + attributes;
  }

  private boolean caParameterIdIsSet() {
    return (initBits & INIT_BIT_CA_PARAMETER_ID) == 0;
  }

  private boolean cryptographicMechanismReferenceIsSet() {
    return (initBits & INIT_BIT_CRYPTOGRAPHIC_MECHANISM_REFERENCE) == 0;
  }
}
