/*
 * Value holder for TAContext that can only be made through the nested Builder. The builder tracks
 * unset attributes in a bit mask and refuses to build until all four are given. equals, hashCode
 * and toString each cover all four fields in declaration order.
 */
package de.zalvenex.eid.card.ta;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.asn1.CVCertificate;
import de.zalvenex.eid.card.asn1.ta.AuthenticatedAuxiliaryData;
import de.zalvenex.eid.card.asn1.ta.TAInfo;
import de.zalvenex.eid.core.support.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Immutable TAContext. The builder rejects null, so no value is ever null; the TAInfo list is
 * copied and read-only.
 */
@SuppressWarnings({"all"})
public final class ImmutableTAContext implements TAContext {
  private final Card card;
  private final List<TAInfo> tAInfos;
  private final CVCertificate terminalCertificate;
  // Absent auxiliary data is an empty Optional, never null, so equals and hashCode can call
  // methods on it directly.
  private final Optional<AuthenticatedAuxiliaryData> authenticatedAuxiliaryData;

  private ImmutableTAContext(
      Card card,
      List<TAInfo> tAInfos,
      CVCertificate terminalCertificate,
      Optional<AuthenticatedAuxiliaryData> authenticatedAuxiliaryData) {
    this.card = card;
    this.tAInfos = tAInfos;
    this.terminalCertificate = terminalCertificate;
    this.authenticatedAuxiliaryData = authenticatedAuxiliaryData;
  }

  @Override
  public Card getCard() {
    return card;
  }

  @Override
  public List<TAInfo> getTAInfos() {
    return tAInfos;
  }

  @Override
  public CVCertificate getTerminalCertificate() {
    return terminalCertificate;
  }

  @Override
  public Optional<AuthenticatedAuxiliaryData> getAuthenticatedAuxiliaryData() {
    return authenticatedAuxiliaryData;
  }

  @Override
  public boolean equals(Object another) {
    // The identity check is a shortcut. instanceof also rejects null, because null is never an
    // instance.
    if (this == another) return true;
    return another instanceof ImmutableTAContext
        && equalTo((ImmutableTAContext) another);
  }

  private boolean equalTo(ImmutableTAContext another) {
    // No null guards are needed here, since every field went through requireNonNull in the builder
    // before the private constructor ran.
    return card.equals(another.card)
        && tAInfos.equals(another.tAInfos)
        && terminalCertificate.equals(another.terminalCertificate)
        && authenticatedAuxiliaryData.equals(another.authenticatedAuxiliaryData);
  }

  /**
   * h = h * 33 + field hash for each field in declaration order, starting at 5381.
   */
  @Override
  public int hashCode() {
    int h = 5381;
    // h << 5 is 32h, so adding it and the hash gives h*33 plus the hash. For example, starting at
    // 5381 with a card hash of 1 gives 5381*33 + 1 = 177574. Overflow simply wraps around.
    h += (h << 5) + card.hashCode();
    h += (h << 5) + tAInfos.hashCode();
    h += (h << 5) + terminalCertificate.hashCode();
    h += (h << 5) + authenticatedAuxiliaryData.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "TAContext{"
        + "card=" + card
        + ", tAInfos=" + tAInfos
        + ", terminalCertificate=" + terminalCertificate
        + ", authenticatedAuxiliaryData=" + authenticatedAuxiliaryData
        + "}";
  }

  /**
   * Creates a builder for {@link ImmutableTAContext ImmutableTAContext}.
   * <pre>
   * ImmutableTAContext.builder()
   *    .card(Card) // required
   *    .tAInfos(List&lt;TAInfo&gt;) // required
   *    .terminalCertificate(CVCertificate) // required
   *    .authenticatedAuxiliaryData(Optional&lt;AuthenticatedAuxiliaryData&gt;) // required
   *    .build();
   * </pre>
   */
  public static ImmutableTAContext.Builder builder() {
    return new ImmutableTAContext.Builder();
  }

  /**
   * Builds instances of {@link ImmutableTAContext}. Setters may be called again; the later value
   * wins.
   */
  public static final class Builder {
    /**
     * One bit per required attribute. initBits starts with all four bits set (0xf), and each
     * setter clears its own bit.
     */
    private static final long INIT_BIT_CARD = 0x1L;
    private static final long INIT_BIT_T_A_INFOS = 0x2L;
    private static final long INIT_BIT_TERMINAL_CERTIFICATE = 0x4L;
    private static final long INIT_BIT_AUTHENTICATED_AUXILIARY_DATA = 0x8L;
    private long initBits = 0xfL;

    private Card card;
    private List<TAInfo> tAInfos;
    private CVCertificate terminalCertificate;
    private Optional<AuthenticatedAuxiliaryData> authenticatedAuxiliaryData;

    private Builder() {
    }

    public final Builder card(Card card) {
      this.card = Objects.requireNonNull(card, "card");
      // Clearing a bit that is already clear changes nothing, so a second call to a setter only
      // replaces the value.
      initBits &= ~INIT_BIT_CARD;
      return this;
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the built context.
     */
    public final Builder tAInfos(List<TAInfo> tAInfos) {
      // The null check runs before copying, so a null list fails with the message tAInfos. The
      // unmodifiable wrapper makes getTAInfos hand out a read-only list.
      this.tAInfos = Collections.unmodifiableList(new ArrayList<>(Objects.requireNonNull(tAInfos, "tAInfos")));
      initBits &= ~INIT_BIT_T_A_INFOS;
      return this;
    }

    public final Builder terminalCertificate(CVCertificate terminalCertificate) {
      this.terminalCertificate = Objects.requireNonNull(terminalCertificate, "terminalCertificate");
      initBits &= ~INIT_BIT_TERMINAL_CERTIFICATE;
      return this;
    }

    public final Builder authenticatedAuxiliaryData(Optional<AuthenticatedAuxiliaryData> authenticatedAuxiliaryData) {
      this.authenticatedAuxiliaryData = Objects.requireNonNull(authenticatedAuxiliaryData, "authenticatedAuxiliaryData");
      initBits &= ~INIT_BIT_AUTHENTICATED_AUXILIARY_DATA;
      return this;
    }

    /**
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableTAContext build() {
      // Any bit still set means a required setter was never called. For example, with only card
      // and tAInfos set, initBits is 0xc and the message names terminalCertificate and
      // authenticatedAuxiliaryData.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableTAContext(card, tAInfos, terminalCertificate, authenticatedAuxiliaryData);
    }

    /**
     * Lists each attribute whose bit is still set, in declaration order, so the message names
     * exactly what is missing.
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_CARD) != 0) attributes.add("card");
      if ((initBits & INIT_BIT_T_A_INFOS) != 0) attributes.add("tAInfos");
      if ((initBits & INIT_BIT_TERMINAL_CERTIFICATE) != 0) attributes.add("terminalCertificate");
      if ((initBits & INIT_BIT_AUTHENTICATED_AUXILIARY_DATA) != 0) attributes.add("authenticatedAuxiliaryData");
      return "Cannot build TAContext, some of required attributes are not set " + attributes;
    }
  }
}
