package de.zalvenex.eid.card.pace;

import java.util.Arrays;

/**
 * The array is copied on the way in and on the way out, so no caller can change the stored bytes.
 */
public final class ImmutableSecret implements Secret {
   private final byte[] bytes;

   private ImmutableSecret(byte[] bytes) {
     // Later changes to the caller's array do not reach this instance. A null array throws
     // NullPointerException.
     this.bytes = bytes.clone();
   }

   /**
    * @return A cloned {@code byte[] bytes} array
    */
   @Override
   public byte[] getBytes() {
     // Each call returns a fresh copy; a caller may overwrite it without affecting this instance.
     return bytes.clone();
   }

   /**
    * This instance is equal to all instances of {@code ImmutableSecret} that have equal attribute values.
    * @return {@code true} if {@code this} is equal to {@code another} instance
    */
   @Override
   public boolean equals(Object another) {
     if (this == another) return true;
     return another instanceof ImmutableSecret
         && equalTo((ImmutableSecret) another);
   }

   private boolean equalTo(ImmutableSecret another) {
     // Equality is by content, not by array reference.
     return Arrays.equals(bytes, another.bytes);
   }

   /**
    * Computes a hash code from attributes: {@code bytes}.
    * @return hashCode value
    */
   @Override
   public int hashCode() {
     int h = 5381;
     h += (h << 5) + Arrays.hashCode(bytes);
     return h;
   }

   /**
    * Prints the immutable value {@code Secret} with attribute values.
    * @return A string representation of the value
    */
   @Override
   public String toString() {
     return "Secret{"
         + "bytes=" + Arrays.toString(bytes)
         + "}";
   }

   /**
    * Construct a new immutable {@code ImmutableSecret} instance.
    * @param bytes The value for the {@code bytes} attribute
    * @return An immutable ImmutableSecret instance
    */
   public static ImmutableSecret of(byte[] bytes) {
     return new ImmutableSecret(bytes);
   }
}
