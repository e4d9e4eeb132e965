/*
 * Collects the four inputs of an MSE Set AT command and turns them into a command APDU through
 * MSESetATFactory. Each setter records its value and clears one bit in initBits. build() refuses
 * to run until all four bits are clear. Each attribute may be set only once, so the builder is
 * meant to be filled once and then built.
 */
package de.zalvenex.eid.card.pace.apdus;

import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.asn1.CertificateHolderAuthorizationTemplate;
import de.zalvenex.eid.card.asn1.CryptographicMechanismReference;
import de.zalvenex.eid.card.asn1.ParameterId;
import de.zalvenex.eid.card.asn1.pace.UserSecretType;
import de.zalvenex.eid.card.pace.SecretState;
import de.zalvenex.eid.core.support.Optional;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class MSESetATBuilder {
  /**
   * Each required attribute owns one bit of initBits, and a set bit means the attribute is still
   * missing.
   */
  private static final long INIT_BIT_CHAT = 0x8L;
  private static final long INIT_BIT_CRYPTOGRAPHIC_MECHANISM_REFERENCE = 0x1L;
  private static final long INIT_BIT_PACE_PARAMETER_ID = 0x4L;
  private static final long INIT_BIT_SECRET = 0x2L;
  private Optional<CertificateHolderAuthorizationTemplate> chat;
  private CryptographicMechanismReference cryptographicMechanismReference;
  private Optional<ParameterId> paceParameterId;
  private UserSecretType secret;

  /**
   * Starts at 0xf, with all four bits set. Every setter clears its own bit, so initBits reaches 0
   * only after all four setters have run.
   */
  private long initBits = 0xfL;

  /**
   * A second call throws IllegalStateException. A null argument throws from requireNonNull before
   * the bit is cleared, so the attribute stays unset and can still be supplied.
   */
  public final MSESetATBuilder cryptographicMechanismReference(CryptographicMechanismReference cryptographicMechanismReference) {
    checkNotIsSet(cryptographicMechanismReferenceIsSet(), "cryptographicMechanismReference");
    this.cryptographicMechanismReference = Objects.requireNonNull(cryptographicMechanismReference, "cryptographicMechanismReference");
    initBits &= ~INIT_BIT_CRYPTOGRAPHIC_MECHANISM_REFERENCE;
    return this;
  }

  public final MSESetATBuilder secret(UserSecretType secret) {
    checkNotIsSet(secretIsSet(), "secret");
    this.secret = Objects.requireNonNull(secret, "secret");
    initBits &= ~INIT_BIT_SECRET;
    return this;
  }

  /**
   * Required even though the value is an Optional. An empty Optional counts as set, and the
   * factory then simply omits the parameter id.
   */
  public final MSESetATBuilder paceParameterId(Optional<ParameterId> paceParameterId) {
    checkNotIsSet(paceParameterIdIsSet(), "paceParameterId");
    this.paceParameterId = Objects.requireNonNull(paceParameterId, "paceParameterId");
    initBits &= ~INIT_BIT_PACE_PARAMETER_ID;
    return this;
  }

  /**
   * Like paceParameterId, passing an empty Optional satisfies the requirement and leaves the
   * template out of the encoded data.
   */
  public final MSESetATBuilder chat(Optional<CertificateHolderAuthorizationTemplate> chat) {
    checkNotIsSet(chatIsSet(), "chat");
    this.chat = Objects.requireNonNull(chat, "chat");
    initBits &= ~INIT_BIT_CHAT;
    return this;
  }

  /**
   * Fails with IllegalStateException before any encoding if a setter was skipped. IOException can
   * only come from the ASN.1 writing in the factory.
   */
  public CommandAPDU<SecretState> build() throws IOException {
    checkRequiredAttributes();
    return MSESetATFactory.mSESetAT(cryptographicMechanismReference, secret, paceParameterId, chat);
  }

  private static void checkNotIsSet(boolean isSet, String name) {
    if (isSet) {
      throw new IllegalStateException("Builder of mSESetAT is strict, attribute is already set: " + name);
    }
  }

  private void checkRequiredAttributes() {
    if (initBits != 0) {
      throw new IllegalStateException(formatRequiredAttributesMessage());
    }
  }

  /**
   * Lists only the missing names, in a fixed order. For example, if only secret was set, initBits
   * is 0xf & ~0x2 = 0xd, and the message names cryptographicMechanismReference, paceParameterId
   * and chat.
   */
  private String formatRequiredAttributesMessage() {
    List<String> attributes = new ArrayList<>();
    if (!cryptographicMechanismReferenceIsSet()) attributes.add("cryptographicMechanismReference");
    if (!secretIsSet()) attributes.add("secret");
    if (!paceParameterIdIsSet()) attributes.add("paceParameterId");
    if (!chatIsSet()) attributes.add("chat");
    return "Cannot build mSESetAT, some of required attributes are not set " + attributes;
  }

  private boolean chatIsSet() {
    return (initBits & INIT_BIT_CHAT) == 0;
  }

  private boolean cryptographicMechanismReferenceIsSet() {
    return (initBits & INIT_BIT_CRYPTOGRAPHIC_MECHANISM_REFERENCE) == 0;
  }

  private boolean paceParameterIdIsSet() {
    return (initBits & INIT_BIT_PACE_PARAMETER_ID) == 0;
  }

  private boolean secretIsSet() {
    return (initBits & INIT_BIT_SECRET) == 0;
  }
}
