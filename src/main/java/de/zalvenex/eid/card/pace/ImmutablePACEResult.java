package de.zalvenex.eid.card.pace;

import de.zalvenex.eid.card.asn1.EFCardAccess;
import de.zalvenex.eid.card.asn1.ta.CompressedEphemeralPublicKey;
import de.zalvenex.eid.card.sm.SMKeys;
import de.zalvenex.eid.core.support.Optional;
import org.spongycastle.asn1.eac.CertificationAuthorityReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Value object for a PACE run. When built through the builder or the with-methods, every attribute
 * is non-null, which equals, hashCode and toString rely on.
 */
public final class ImmutablePACEResult implements PACEResult {
   private final EFCardAccess eFCardAccess;
   private final Optional<CertificationAuthorityReference> newCAR;
   private final Optional<CertificationAuthorityReference> oldCAR;
   private final CompressedEphemeralPublicKey iDPICC;
   private final SMKeys sMKeys;

   private ImmutablePACEResult(
       EFCardAccess eFCardAccess,
       Optional<CertificationAuthorityReference> newCAR,
       Optional<CertificationAuthorityReference> oldCAR,
       CompressedEphemeralPublicKey iDPICC,
       SMKeys sMKeys) {
     this.eFCardAccess = eFCardAccess;
     this.newCAR = newCAR;
     this.oldCAR = oldCAR;
     this.iDPICC = iDPICC;
     this.sMKeys = sMKeys;
   }

   /**
    * @return The value of the {@code eFCardAccess} attribute
    */
   @Override
   public EFCardAccess getEFCardAccess() {
     return eFCardAccess;
   }

   /**
    * @return The value of the {@code iDPICC} attribute
    */
   @Override
   public CompressedEphemeralPublicKey getIDPICC() {
     return iDPICC;
   }

   /**
    * @return The value of the {@code newCAR} attribute
    */
   @Override
   public Optional<CertificationAuthorityReference> getNewCAR() {
     return newCAR;
   }

   /**
    * @return The value of the {@code oldCAR} attribute
    */
   @Override
   public Optional<CertificationAuthorityReference> getOldCAR() {
     return oldCAR;
   }

   /**
    * @return The value of the {@code sMKeys} attribute
    */
   @Override
   public SMKeys getSMKeys() {
     return sMKeys;
   }

   /**
    * Copy the current immutable object by setting a value for the {@link PACEResult#getEFCardAccess() eFCardAccess} attribute.
    * A reference check is used to prevent copying of the same value by returning {@code this}.
    * @param value A new value for eFCardAccess
    * @return A modified copy of the {@code this} object
    */
   public final ImmutablePACEResult withEFCardAccess(EFCardAccess value) {
     // If the field already holds this exact reference, no copy is made. Because fields are never
     // null, a null value passes this check and then fails in requireNonNull.
     if (this.eFCardAccess == value) return this;
     EFCardAccess newValue = Objects.requireNonNull(value, "eFCardAccess");
     return new ImmutablePACEResult(newValue, this.newCAR, this.oldCAR, this.iDPICC, this.sMKeys);
   }

   /**
    * Copy the current immutable object by setting a value for the {@link PACEResult#getNewCAR() newCAR} attribute.
    * A reference check is used to prevent copying of the same value by returning {@code this}.
    * @param value A new value for newCAR
    * @return A modified copy of the {@code this} object
    */
   public final ImmutablePACEResult withNewCAR(Optional<CertificationAuthorityReference> value) {
     // Optionals are compared by reference here, so an equal but distinct Optional still produces
     // a new copy.
     if (this.newCAR == value) return this;
     Optional<CertificationAuthorityReference> newValue = Objects.requireNonNull(value, "newCAR");
     return new ImmutablePACEResult(this.eFCardAccess, newValue, this.oldCAR, this.iDPICC, this.sMKeys);
   }

   /**
    * Copy the current immutable object by setting a value for the {@link PACEResult#getOldCAR() oldCAR} attribute.
    * A reference check is used to prevent copying of the same value by returning {@code this}.
    * @param value A new value for oldCAR
    * @return A modified copy of the {@code this} object
    */
   public final ImmutablePACEResult withOldCAR(Optional<CertificationAuthorityReference> value) {
     if (this.oldCAR == value) return this;
     Optional<CertificationAuthorityReference> newValue = Objects.requireNonNull(value, "oldCAR");
     return new ImmutablePACEResult(this.eFCardAccess, this.newCAR, newValue, this.iDPICC, this.sMKeys);
   }

   /**
    * Copy the current immutable object by setting a value for the {@link PACEResult#getIDPICC() iDPICC} attribute.
    * A reference check is used to prevent copying of the same value by returning {@code this}.
    * @param value A new value for iDPICC
    * @return A modified copy of the {@code this} object
    */
   public final ImmutablePACEResult withIDPICC(CompressedEphemeralPublicKey value) {
     if (this.iDPICC == value) return this;
     CompressedEphemeralPublicKey newValue = Objects.requireNonNull(value, "iDPICC");
     return new ImmutablePACEResult(this.eFCardAccess, this.newCAR, this.oldCAR, newValue, this.sMKeys);
   }

   /**
    * Copy the current immutable object by setting a value for the {@link PACEResult#getSMKeys() sMKeys} attribute.
    * A reference check is used to prevent copying of the same value by returning {@code this}.
    * @param value A new value for sMKeys
    * @return A modified copy of the {@code this} object
    */
   public final ImmutablePACEResult withSMKeys(SMKeys value) {
     if (this.sMKeys == value) return this;
     SMKeys newValue = Objects.requireNonNull(value, "sMKeys");
     return new ImmutablePACEResult(this.eFCardAccess, this.newCAR, this.oldCAR, this.iDPICC, newValue);
   }

   /**
    * This instance is equal to all instances of {@code ImmutablePACEResult} that have equal attribute values.
    * @return {@code true} if {@code this} is equal to {@code another} instance
    */
   @Override
   public boolean equals(Object another) {
     if (this == another) return true;
     return another instanceof ImmutablePACEResult
         && equalTo((ImmutablePACEResult) another);
   }

   private boolean equalTo(ImmutablePACEResult another) {
     // No null checks are needed because every field is guaranteed non-null.
     return eFCardAccess.equals(another.eFCardAccess)
         && newCAR.equals(another.newCAR)
         && oldCAR.equals(another.oldCAR)
         && iDPICC.equals(another.iDPICC)
         && sMKeys.equals(another.sMKeys);
   }

   /**
    * Computes a hash code from attributes: {@code eFCardAccess}, {@code newCAR}, {@code oldCAR}, {@code iDPICC}, {@code sMKeys}.
    * @return hashCode value
    */
   @Override
   public int hashCode() {
     // Each step computes h = 33·h + fieldHash, starting at 5381; the first step gives 177573 +
     // eFCardAccess.hashCode(). Overflow wraps silently, as int arithmetic does.
     int h = 5381;
     h += (h << 5) + eFCardAccess.hashCode();
     h += (h << 5) + newCAR.hashCode();
     h += (h << 5) + oldCAR.hashCode();
     h += (h << 5) + iDPICC.hashCode();
     h += (h << 5) + sMKeys.hashCode();
     return h;
   }

   /**
    * Prints the immutable value {@code PACEResult} with attribute values.
    * @return A string representation of the value
    */
   @Override
   public String toString() {
     return "PACEResult{"
         + "eFCardAccess=" + eFCardAccess
         + ", newCAR=" + newCAR
         + ", oldCAR=" + oldCAR
         + ", iDPICC=" + iDPICC
         + ", sMKeys=" + sMKeys
         + "}";
   }

   /**
    * Creates an immutable copy of a {@link PACEResult} value.
    * Uses accessors to get values to initialize the new immutable instance.
    * If an instance is already immutable, it is returned as is.
    * @param instance The instance to copy
    * @return A copied immutable ImmutablePACEResult instance
    */
   public static ImmutablePACEResult copyOf(PACEResult instance) {
     // An existing immutable instance is returned without copying. A null instance fails in the
     // builder's from().
     if (instance instanceof ImmutablePACEResult) {
       return (ImmutablePACEResult) instance;
     }
     return ImmutablePACEResult.builder()
         .from(instance)
         .build();
   }

   /**
    * Creates a builder for {@link ImmutablePACEResult ImmutablePACEResult}.
    * @return A new ImmutablePACEResult builder
    */
   public static ImmutablePACEResult.Builder builder() {
     return new ImmutablePACEResult.Builder();
   }

   /**
    * Builds instances of type {@link ImmutablePACEResult ImmutablePACEResult}.
    * Initialize attributes and then invoke the {@link #build()} method to create an
    * immutable instance.
    * {@code ImmutablePACEResult.Builder} is not thread-safe and generally should not be stored in a field or collection,
    * but instead used immediately to create instances.
    */
   public static final class Builder {
     /**
      * Each required attribute has one bit; a setter clears its bit.
      */
     private static final long INIT_BIT_E_F_CARD_ACCESS = 0x1L;
     private static final long INIT_BIT_NEW_C_A_R = 0x2L;
     private static final long INIT_BIT_OLD_C_A_R = 0x4L;
     private static final long INIT_BIT_I_D_P_I_C_C = 0x8L;
     private static final long INIT_BIT_S_M_KEYS = 0x10L;
     /**
      * 0x1f is binary 11111, so all five attributes start out missing and build() succeeds only
      * once every bit is cleared.
      */
     private long initBits = 0x1f;

     private EFCardAccess eFCardAccess;
     private Optional<CertificationAuthorityReference> newCAR;
     private Optional<CertificationAuthorityReference> oldCAR;
     private CompressedEphemeralPublicKey iDPICC;
     private SMKeys sMKeys;

     private Builder() {
     }

     /**
      * Fill a builder with attribute values from the provided {@code PACEResult} instance.
      * Regular attribute values will be replaced with those from the given instance.
      * @param instance The instance from which to copy values
      * @return {@code this} builder for use in a chained invocation
      */
     public final Builder from(PACEResult instance) {
       Objects.requireNonNull(instance, "instance");
       // from() sets all five attributes, so the result is buildable unless a getter returns null,
       // which throws NullPointerException here.
       eFCardAccess(instance.getEFCardAccess());
       newCAR(instance.getNewCAR());
       oldCAR(instance.getOldCAR());
       iDPICC(instance.getIDPICC());
       sMKeys(instance.getSMKeys());
       return this;
     }

     /**
      * Initializes the value for the {@link PACEResult#getEFCardAccess() eFCardAccess} attribute.
      * @param eFCardAccess The value for eFCardAccess 
      * @return {@code this} builder for use in a chained invocation
      */
     public final Builder eFCardAccess(EFCardAccess eFCardAccess) {
       this.eFCardAccess = Objects.requireNonNull(eFCardAccess, "eFCardAccess");
       // Calling a setter again overwrites the value; the bit stays cleared.
       initBits &= ~INIT_BIT_E_F_CARD_ACCESS;
       return this;
     }

     /**
      * Initializes the value for the {@link PACEResult#getNewCAR() newCAR} attribute.
      * @param newCAR The value for newCAR 
      * @return {@code this} builder for use in a chained invocation
      */
     public final Builder newCAR(Optional<CertificationAuthorityReference> newCAR) {
       this.newCAR = Objects.requireNonNull(newCAR, "newCAR");
       initBits &= ~INIT_BIT_NEW_C_A_R;
       return this;
     }

     /**
      * Initializes the value for the {@link PACEResult#getOldCAR() oldCAR} attribute.
      * @param oldCAR The value for oldCAR 
      * @return {@code this} builder for use in a chained invocation
      */
     public final Builder oldCAR(Optional<CertificationAuthorityReference> oldCAR) {
       this.oldCAR = Objects.requireNonNull(oldCAR, "oldCAR");
       initBits &= ~INIT_BIT_OLD_C_A_R;
       return this;
     }

     /**
      * Initializes the value for the {@link PACEResult#getIDPICC() iDPICC} attribute.
      * @param iDPICC The value for iDPICC 
      * @return {@code this} builder for use in a chained invocation
      */
     public final Builder iDPICC(CompressedEphemeralPublicKey iDPICC) {
       this.iDPICC = Objects.requireNonNull(iDPICC, "iDPICC");
       initBits &= ~INIT_BIT_I_D_P_I_C_C;
       return this;
     }

     /**
      * Initializes the value for the {@link PACEResult#getSMKeys() sMKeys} attribute.
      * @param sMKeys The value for sMKeys 
      * @return {@code this} builder for use in a chained invocation
      */
     public final Builder sMKeys(SMKeys sMKeys) {
       this.sMKeys = Objects.requireNonNull(sMKeys, "sMKeys");
       initBits &= ~INIT_BIT_S_M_KEYS;
       return this;
     }

     /**
      * Builds a new {@link ImmutablePACEResult ImmutablePACEResult}.
      * @return An immutable instance of PACEResult
      * @throws IllegalStateException if any required attributes are missing
      */
     public ImmutablePACEResult build() {
       // Any remaining bit means that attribute was never set.
       if (initBits != 0) {
         throw new IllegalStateException(formatRequiredAttributesMessage());
       }
       return new ImmutablePACEResult(eFCardAccess, newCAR, oldCAR, iDPICC, sMKeys);
     }

     private String formatRequiredAttributesMessage() {
       List<String> attributes = new ArrayList<>();
       // Missing names are listed in bit order.
       if ((initBits & INIT_BIT_E_F_CARD_ACCESS) != 0) attributes.add("eFCardAccess");
       if ((initBits & INIT_BIT_NEW_C_A_R) != 0) attributes.add("newCAR");
       if ((initBits & INIT_BIT_OLD_C_A_R) != 0) attributes.add("oldCAR");
       if ((initBits & INIT_BIT_I_D_P_I_C_C) != 0) attributes.add("iDPICC");
       if ((initBits & INIT_BIT_S_M_KEYS) != 0) attributes.add("sMKeys");
       return "Cannot build PACEResult, some of required attributes are not set " + attributes;
     }
   }
}
