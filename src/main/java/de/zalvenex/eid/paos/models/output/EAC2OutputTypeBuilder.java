/*
 * Collects the five attributes of an EAC2OutputType and tracks the ones still missing in one bit
 * mask. Each setter first checks that its bit is still set, stores the non-null value and then
 * clears the bit. build() succeeds only when the mask is zero and then hands the values to
 * EAC2OutputType.eAC2OutputType. The Optional attributes must still be set, to Optional.empty()
 * when absent.
 */
package de.zalvenex.eid.paos.models.output;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.asn1.ca.AuthenticationToken;
import de.zalvenex.eid.card.asn1.ca.EFCardSecurity;
import de.zalvenex.eid.card.asn1.ca.Nonce;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.paos.models.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Strict builder: each attribute may be set once only, and build() needs all five of them.
 */
public final class EAC2OutputTypeBuilder {

  /**
   * One bit per attribute; the five bits OR together to 0x1f, the starting value of initBits.
   */
  private static final long INIT_BIT_RESULT = 0x1L;
  private static final long INIT_BIT_EF_CARD_SECURITY = 0x2L;
  private static final long INIT_BIT_AUTHENTICATION_TOKEN = 0x4L;
  private static final long INIT_BIT_NONCE = 0x8L;
  private static final long INIT_BIT_CHALLENGE = 0x10L;
  /**
   * A set bit means the attribute has not been given yet, so 0x1f marks all five as missing.
   */
  private long initBits = 0x1fL;

  private Result result;
  private Optional<EFCardSecurity> efCardSecurity;
  private Optional<AuthenticationToken> authenticationToken;
  private Optional<Nonce> nonce;
  private Optional<ByteArray> challenge;

  public final EAC2OutputTypeBuilder result(Result result) {
    checkNotIsSet(INIT_BIT_RESULT, "result");
    this.result = Objects.requireNonNull(result, "result");
    // The bit is cleared only after requireNonNull, so a null argument leaves it set and the
    // setter may be called again.
    initBits &= ~INIT_BIT_RESULT;
    return this;
  }

  public final EAC2OutputTypeBuilder efCardSecurity(Optional<EFCardSecurity> efCardSecurity) {
    checkNotIsSet(INIT_BIT_EF_CARD_SECURITY, "efCardSecurity");
    this.efCardSecurity = Objects.requireNonNull(efCardSecurity, "efCardSecurity");
    initBits &= ~INIT_BIT_EF_CARD_SECURITY;
    return this;
  }

  public final EAC2OutputTypeBuilder authenticationToken(Optional<AuthenticationToken> authenticationToken) {
    checkNotIsSet(INIT_BIT_AUTHENTICATION_TOKEN, "authenticationToken");
    this.authenticationToken = Objects.requireNonNull(authenticationToken, "authenticationToken");
    initBits &= ~INIT_BIT_AUTHENTICATION_TOKEN;
    return this;
  }

  public final EAC2OutputTypeBuilder nonce(Optional<Nonce> nonce) {
    checkNotIsSet(INIT_BIT_NONCE, "nonce");
    this.nonce = Objects.requireNonNull(nonce, "nonce");
    initBits &= ~INIT_BIT_NONCE;
    return this;
  }

  public final EAC2OutputTypeBuilder challenge(Optional<ByteArray> challenge) {
    checkNotIsSet(INIT_BIT_CHALLENGE, "challenge");
    this.challenge = Objects.requireNonNull(challenge, "challenge");
    initBits &= ~INIT_BIT_CHALLENGE;
    return this;
  }

  public EAC2OutputType build() {
    if (initBits != 0) {
      throw new IllegalStateException(formatRequiredAttributesMessage());
    }
    return EAC2OutputType.eAC2OutputType(result, efCardSecurity, authenticationToken, nonce, challenge);
  }

  private void checkNotIsSet(long bit, String name) {
    // A cleared bit means the setter already ran; for example, initBits 0x1e AND bit 0x1 gives 0,
    // and the call throws.
    if ((initBits & bit) == 0) {
      throw new IllegalStateException("Builder of eAC2OutputType is strict, attribute is already set: ".concat(name));
    }
  }

  /**
   * Lists the names whose bits are still set, in declaration order; for example, initBits 0x18
   * yields [nonce, challenge].
   */
  private String formatRequiredAttributesMessage() {
    List<String> attributes = new ArrayList<>();
    if ((initBits & INIT_BIT_RESULT) != 0) attributes.add("result");
    if ((initBits & INIT_BIT_EF_CARD_SECURITY) != 0) attributes.add("efCardSecurity");
    if ((initBits & INIT_BIT_AUTHENTICATION_TOKEN) != 0) attributes.add("authenticationToken");
    if ((initBits & INIT_BIT_NONCE) != 0) attributes.add("nonce");
    if ((initBits & INIT_BIT_CHALLENGE) != 0) attributes.add("challenge");
    return "Cannot build eAC2OutputType, some of required attributes are not set " + attributes;
  }
}
