/*
 * Collects the values for an EAC1OutputType and creates it once all required values are present.
 * Five values are required, and each may be set only once. A bitmask starts with one bit per
 * required value, each setter clears its bit, and build refuses to run while any bit remains.
 * Certification authority references are optional and accumulate across any number of add calls.
 */
package de.zalvenex.eid.paos.models.output;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.asn1.CertificateHolderAuthorizationTemplate;
import de.zalvenex.eid.card.asn1.EFCardAccess;
import de.zalvenex.eid.card.asn1.ta.CompressedEphemeralPublicKey;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.paos.models.Result;
import org.spongycastle.asn1.eac.CertificationAuthorityReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class EAC1OutputTypeBuilder {

  private static final long INIT_BIT_RESULT = 0x1L;
  private static final long INIT_BIT_CERTIFICATE_HOLDER_AUTHORIZATION_TEMPLATE = 0x2L;
  private static final long INIT_BIT_EF_CARD_ACCESS = 0x4L;
  private static final long INIT_BIT_I_D_P_I_C_C = 0x8L;
  private static final long INIT_BIT_CHALLENGE = 0x10L;
  /**
   * 0x1f has the five low bits set, one per INIT_BIT constant, so a value of zero means every
   * required attribute has been supplied.
   */
  private long initBits = 0x1fL;

  private Result result;
  private Optional<CertificateHolderAuthorizationTemplate>
      certificateHolderAuthorizationTemplate;
  private final List<CertificationAuthorityReference> certificationAuthorityReferences =
      new ArrayList<>();
  private EFCardAccess efCardAccess;
  private CompressedEphemeralPublicKey iDPICC;
  private ByteArray challenge;

  public final EAC1OutputTypeBuilder result(Result result) {
    // The builder is strict: calling a setter a second time throws IllegalStateException instead
    // of overwriting the earlier value.
    checkNotIsSet(resultIsSet(), "result");
    this.result = Objects.requireNonNull(result, "result");
    initBits &= ~INIT_BIT_RESULT;
    return this;
  }

  public final EAC1OutputTypeBuilder certificateHolderAuthorizationTemplate(
      Optional<CertificateHolderAuthorizationTemplate> certificateHolderAuthorizationTemplate) {
    checkNotIsSet(certificateHolderAuthorizationTemplateIsSet(),
        "certificateHolderAuthorizationTemplate");
    // The template is required even though it is wrapped: an absent Optional counts as set, while
    // a null Optional is rejected.
    this.certificateHolderAuthorizationTemplate =
        Objects.requireNonNull(certificateHolderAuthorizationTemplate,
            "certificateHolderAuthorizationTemplate");
    initBits &= ~INIT_BIT_CERTIFICATE_HOLDER_AUTHORIZATION_TEMPLATE;
    return this;
  }

  public final EAC1OutputTypeBuilder addCertificationAuthorityReference(
      CertificationAuthorityReference element) {
    this.certificationAuthorityReferences.add(
        Objects.requireNonNull(element, "certificationAuthorityReferences element"));
    return this;
  }

  public final EAC1OutputTypeBuilder addCertificationAuthorityReferences(
      CertificationAuthorityReference... elements) {
    // A null element throws NullPointerException partway through, but the elements before it have
    // already been added and stay in the list.
    for (CertificationAuthorityReference element : elements) {
      this.certificationAuthorityReferences.add(
          Objects.requireNonNull(element, "certificationAuthorityReferences element"));
    }
    return this;
  }

  public final EAC1OutputTypeBuilder addAllCertificationAuthorityReferences(
      Iterable<? extends CertificationAuthorityReference> elements) {
    for (CertificationAuthorityReference element : elements) {
      this.certificationAuthorityReferences.add(
          Objects.requireNonNull(element, "certificationAuthorityReferences element"));
    }
    return this;
  }

  public final EAC1OutputTypeBuilder efCardAccess(EFCardAccess efCardAccess) {
    checkNotIsSet(efCardAccessIsSet(), "efCardAccess");
    this.efCardAccess = Objects.requireNonNull(efCardAccess, "efCardAccess");
    initBits &= ~INIT_BIT_EF_CARD_ACCESS;
    return this;
  }

  public final EAC1OutputTypeBuilder iDPICC(CompressedEphemeralPublicKey iDPICC) {
    checkNotIsSet(iDPICCIsSet(), "iDPICC");
    this.iDPICC = Objects.requireNonNull(iDPICC, "iDPICC");
    initBits &= ~INIT_BIT_I_D_P_I_C_C;
    return this;
  }

  public final EAC1OutputTypeBuilder challenge(ByteArray challenge) {
    checkNotIsSet(challengeIsSet(), "challenge");
    this.challenge = Objects.requireNonNull(challenge, "challenge");
    initBits &= ~INIT_BIT_CHALLENGE;
    return this;
  }

  public EAC1OutputType build() throws IOException {
    checkRequiredAttributes();
    // build may be called again after a success; references added in between appear only in the
    // later result, because each build passes its own copy of the list.
    return EAC1OutputType.eAC1OutputType(result, certificateHolderAuthorizationTemplate,
        createUnmodifiableList(true, certificationAuthorityReferences),
        efCardAccess, iDPICC, challenge);
  }

  private static void checkNotIsSet(boolean isSet, String name) {
    if (isSet) {
      // The message names the attribute; for example, it ends in efCardAccess when that setter is
      // called twice.
      throw new IllegalStateException("Builder of eAC1OutputType is strict, attribute is already set: ".concat(name));
    }
  }

  private void checkRequiredAttributes() {
    if (initBits != 0) {
      throw new IllegalStateException(formatRequiredAttributesMessage());
    }
  }

  /**
   * With only result and challenge set, initBits is 0x1f with bits 0x1 and 0x10 cleared, which
   * leaves 0x0e, so the message lists certificateHolderAuthorizationTemplate, efCardAccess and
   * iDPICC.
   */
  private String formatRequiredAttributesMessage() {
    List<String> attributes = new ArrayList<>();
    if (!resultIsSet()) {
      attributes.add("result");
    }
    if (!certificateHolderAuthorizationTemplateIsSet()) {
      attributes.add("certificateHolderAuthorizationTemplate");
    }
    if (!efCardAccessIsSet()) {
      attributes.add("efCardAccess");
    }
    if (!iDPICCIsSet()) {
      attributes.add("iDPICC");
    }
    if (!challengeIsSet()) {
      attributes.add("challenge");
    }
    return "Cannot build eAC1OutputType, some of required attributes are not set " + attributes;
  }

  private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls,
      boolean skipNulls) {
    ArrayList<T> list;
    if (iterable instanceof Collection<?>) {
      int size = ((Collection<?>) iterable).size();
      if (size == 0) {
        return Collections.emptyList();
      }
      list = new ArrayList<>();
    } else {
      list = new ArrayList<>();
    }
    for (T element : iterable) {
      if (skipNulls && element == null) {
        continue;
      }
      if (checkNulls) {
        Objects.requireNonNull(element, "element");
      }
      list.add(element);
    }
    return list;
  }

  /**
   * Returns a list the caller cannot modify: zero elements give the shared empty list, one gives a
   * singleton, and more give a read-only wrapper around either a copy (clone true) or the trimmed
   * original. build always passes true, so the builder's own list is never exposed.
   */
  private static <T> List<T> createUnmodifiableList(boolean clone, List<T> list) {
    switch (list.size()) {
      case 0:
        return Collections.emptyList();
      case 1:
        return Collections.singletonList(list.get(0));
      default:
        if (clone) {
          return Collections.unmodifiableList(new ArrayList<>(list));
        } else {
          if (list instanceof ArrayList<?>) {
            ((ArrayList<?>) list).trimToSize();
          }
          return Collections.unmodifiableList(list);
        }
    }
  }

  /**
   * Each IsSet check tests whether the attribute's bit has been cleared from initBits; these
   * checks drive both the strict setters and the missing-attributes message.
   */
  private boolean certificateHolderAuthorizationTemplateIsSet() {
    return (initBits & INIT_BIT_CERTIFICATE_HOLDER_AUTHORIZATION_TEMPLATE) == 0;
  }

  private boolean challengeIsSet() {
    return (initBits & INIT_BIT_CHALLENGE) == 0;
  }

  private boolean efCardAccessIsSet() {
    return (initBits & INIT_BIT_EF_CARD_ACCESS) == 0;
  }

  private boolean iDPICCIsSet() {
    return (initBits & INIT_BIT_I_D_P_I_C_C) == 0;
  }

  private boolean resultIsSet() {
    return (initBits & INIT_BIT_RESULT) == 0;
  }
}
