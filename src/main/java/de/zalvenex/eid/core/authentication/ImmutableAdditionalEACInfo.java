package de.zalvenex.eid.core.authentication;

import de.zalvenex.eid.card.api.ByteArray;
import org.spongycastle.crypto.Digest;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Immutable implementation of {@link AdditionalEACInfo}.
 */
public final class ImmutableAdditionalEACInfo implements AdditionalEACInfo {

    /**
     * Null here means no hashes were ever set, which is distinct from an empty list. Equality and
     * hashing treat it null-safely.
     */
    private final List<ByteArray> certificateHashes;
    private final Digest digest;
    private final URL subjectURL;

    /**
     * References are stored as given, so every caller passes a list that is already unmodifiable.
     */
    private ImmutableAdditionalEACInfo(
            URL subjectURL,
            List<ByteArray> certificateHashes,
            Digest digest) {
        this.subjectURL = subjectURL;
        this.certificateHashes = certificateHashes;
        this.digest = digest;
    }

    /**
     * Returns a modified copy of this instance with the given value for the {@link AdditionalEACInfo#getSubjectURL() subjectURL} attribute.
     * A reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for subjectURL
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableAdditionalEACInfo withSubjectURL(URL value) {
        // This is a reference check only, so an equal but distinct URL still creates a copy. Null
        // is accepted because the attribute is optional.
        if (subjectURL == value) return this;
        return new ImmutableAdditionalEACInfo(value, this.certificateHashes, this.digest);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link AdditionalEACInfo#getCertificateHashes() certificateHashes} attribute.
     * @param elements The elements to set
     * @return A modified copy of {@code this} object
     */
    public final ImmutableAdditionalEACInfo withCertificateHashes(@Nullable ByteArray... elements) {
        // There is no identity shortcut here, so a new instance is always returned. A null array
        // gives a null list, and a null element throws NullPointerException.
        @Nullable List<ByteArray> newValue = elements == null ? null : createUnmodifiableList(false, createSafeList(Arrays.asList(elements), true, false));
        return new ImmutableAdditionalEACInfo(this.subjectURL, newValue, this.digest);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link AdditionalEACInfo#getCertificateHashes() certificateHashes} attribute.
     * A reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param elements An iterable of certificateHashes elements to set
     * @return A modified copy of {@code this} object
     */
    public final ImmutableAdditionalEACInfo withCertificateHashes(@Nullable Iterable<? extends ByteArray> elements) {
        // The stored list is an unmodifiable wrapper, so this shortcut normally fires only when
        // the value from getCertificateHashes is passed back.
        if (this.certificateHashes == elements) return this;
        @Nullable List<ByteArray> newValue = elements == null ? null : createUnmodifiableList(false, createSafeList(elements, true, false));
        return new ImmutableAdditionalEACInfo(this.subjectURL, newValue, this.digest);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link AdditionalEACInfo#getDigest() digest} attribute.
     * A reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for digest
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableAdditionalEACInfo withDigest(Digest value) {
        if (this.digest == value) return this;
        // The digest is required, so null throws.
        Digest newValue = Objects.requireNonNull(value, "digest");
        return new ImmutableAdditionalEACInfo(this.subjectURL, this.certificateHashes, newValue);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableAdditionalEACInfo} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(Object another) {
        if (this == another) return true;
        return another instanceof ImmutableAdditionalEACInfo
            && equalTo((ImmutableAdditionalEACInfo) another);
    }

    private boolean equalTo(ImmutableAdditionalEACInfo another) {
        // Digest needs no null guard because the builder and withDigest both reject null.
        return Objects.equals(subjectURL, another.subjectURL)
            && Objects.equals(certificateHashes, another.certificateHashes)
            && digest.equals(another.digest);
    }

    /**
     * Computes a hash code from attributes: {@code subjectURL}, {@code certificateHashes}, {@code digest}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        // Each step computes h = 33 * h + hash. With all attribute hashes 0 the result is 5381 ->
        // 177573 -> 5859909 -> 193376997. Larger values wrap silently on int overflow.
        int h = 5381;
        h += (h << 5) + Objects.hashCode(subjectURL);
        h += (h << 5) + Objects.hashCode(certificateHashes);
        h += (h << 5) + digest.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code AdditionalEACInfo} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "AdditionalEACInfo{"
            + "subjectURL=" + subjectURL
            + ", certificateHashes=" + certificateHashes
            + ", digest=" + digest
            + "}";
    }

    /**
     * Creates an immutable copy of an {@code AdditionalEACInfo} value.
     * @param instance The instance to copy
     * @return An immutable instance of AdditionalEACInfo
     */
    public static ImmutableAdditionalEACInfo copyOf(AdditionalEACInfo instance) {
        // An instance that is already immutable is returned as is, without copying.
        if (instance instanceof ImmutableAdditionalEACInfo) {
            return (ImmutableAdditionalEACInfo) instance;
        }
        return ImmutableAdditionalEACInfo.builder()
            .from(instance)
            .build();
    }

    /**
     * Creates a builder for {@link ImmutableAdditionalEACInfo ImmutableAdditionalEACInfo}.
     * <pre>
     * ImmutableAdditionalEACInfo.builder()
     *    .subjectURL(java.net.URL) // optional {@link AdditionalEACInfo#getSubjectURL() subjectURL}
     *    .addCertificateHashes|addAllCertificateHashes(de.zalvenex.eid.card.api.ByteArray) // {@link AdditionalEACInfo#getCertificateHashes() certificateHashes} elements
     *    .digest(org.spongycastle.crypto.Digest) // required {@link AdditionalEACInfo#getDigest() digest}
     *    .build();
     * </pre>
     * @return A new ImmutableAdditionalEACInfo builder
     */
    public static ImmutableAdditionalEACInfo.Builder builder() {
        return new ImmutableAdditionalEACInfo.Builder();
    }

    @Override
    public List<ByteArray> getCertificateHashes() {
        return certificateHashes;
    }

    @Override
    public Digest getDigest() {
        return digest;
    }

    @Override
    public URL getSubjectURL() {
        return subjectURL;
    }

    /**
     * Builds instances of type {@link ImmutableAdditionalEACInfo ImmutableAdditionalEACInfo}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    public static final class Builder {
        /**
         * There is one bit per required attribute, and build() demands that all bits are cleared.
         * Only digest is required.
         */
        private static final long INIT_BIT_DIGEST = 0x1L;
        private long initBits = 0x1L;

        private URL subjectURL;
        /**
         * The list stays null until some hash method is called, and build() then yields a null
         * list rather than an empty one.
         */
        private List<ByteArray> certificateHashes = null;
        private Digest digest;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code AdditionalEACInfo} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Absent optional values will not replace present values.
         * Collection elements and entries will be added, not replaced.
         */
        public final Builder from(AdditionalEACInfo instance) {
            // Absent subjectURL or hashes leave builder values untouched. Hashes are appended to
            // any already added, while digest is always replaced and must be non-null.
            Objects.requireNonNull(instance, "instance");
            URL subjectURLValue = instance.getSubjectURL();
            if (subjectURLValue != null) {
                subjectURL(subjectURLValue);
            }
            @Nullable List<ByteArray> certificateHashesValue = instance.getCertificateHashes();
            if (certificateHashesValue != null) {
                addAllCertificateHashes(certificateHashesValue);
            }
            digest(instance.getDigest());
            return this;
        }

        /**
         * Initializes the value for the {@link AdditionalEACInfo#getSubjectURL() subjectURL} attribute.
         * @param subjectURL The value for subjectURL 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder subjectURL(URL subjectURL) {
            this.subjectURL = subjectURL;
            return this;
        }

        /**
         * Adds one element to {@link AdditionalEACInfo#getCertificateHashes() certificateHashes} list.
         * @param element A certificateHashes element
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder addCertificateHashe(ByteArray element) {
            // The list is created on first use, and a null element throws before being stored.
            if (this.certificateHashes == null) {
                this.certificateHashes = new ArrayList<ByteArray>();
            }
            this.certificateHashes.add(Objects.requireNonNull(element, "certificateHashes element"));
            return this;
        }

        /**
         * Adds elements to {@link AdditionalEACInfo#getCertificateHashes() certificateHashes} list.
         * @param elements An array of certificateHashes elements
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder addCertificateHashes(ByteArray... elements) {
            if (this.certificateHashes == null) {
                this.certificateHashes = new ArrayList<ByteArray>();
            }
            // A null element throws after the earlier elements were already added, leaving the
            // builder partly filled.
            for (ByteArray element : elements) {
                this.certificateHashes.add(Objects.requireNonNull(element, "certificateHashes element"));
            }
            return this;
        }


        /**
         * Sets or replaces all elements for {@link AdditionalEACInfo#getCertificateHashes() certificateHashes} list.
         * @param elements An iterable of certificateHashes elements
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder certificateHashes(@Nullable Iterable<? extends ByteArray> elements) {
            // Null resets the attribute to absent, while a non-null iterable replaces all earlier
            // elements.
            if (elements == null) {
                this.certificateHashes = null;
                return this;
            }
            this.certificateHashes = new ArrayList<ByteArray>();
            return addAllCertificateHashes(elements);
        }

        /**
         * Adds elements to {@link AdditionalEACInfo#getCertificateHashes() certificateHashes} list.
         * @param elements An iterable of certificateHashes elements
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder addAllCertificateHashes(Iterable<? extends ByteArray> elements) {
            // A null iterable is rejected here, unlike in certificateHashes(null).
            Objects.requireNonNull(elements, "certificateHashes element");
            if (this.certificateHashes == null) {
                this.certificateHashes = new ArrayList<ByteArray>();
            }
            for (ByteArray element : elements) {
                this.certificateHashes.add(Objects.requireNonNull(element, "certificateHashes element"));
            }
            return this;
        }


        /**
         * Initializes the value for the {@link AdditionalEACInfo#getDigest() digest} attribute.
         * @param digest The value for digest 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder digest(Digest digest) {
            this.digest = Objects.requireNonNull(digest, "digest");
            // Clearing the bit marks digest as set. This builder is not strict, so a later call
            // overwrites the value.
            initBits &= ~INIT_BIT_DIGEST;
            return this;
        }

        /**
         * Builds a new {@link ImmutableAdditionalEACInfo ImmutableAdditionalEACInfo}.
         * @return An immutable instance of AdditionalEACInfo
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableAdditionalEACInfo build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            // Clone is true so that later changes to this builder cannot reach the built instance.
            return new ImmutableAdditionalEACInfo(subjectURL,
                    certificateHashes == null ? null : createUnmodifiableList(true, certificateHashes), digest);
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<String>();
            if ((initBits & INIT_BIT_DIGEST) != 0) attributes.add("digest");
            return "Cannot build AdditionalEACInfo, some of required attributes are not set " + attributes;
        }
    }

    /**
     * An empty Collection returns the shared empty list, while other iterables are always copied.
     * With skipNulls, nulls are dropped before checkNulls can reject them.
     */
    private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
        ArrayList<T> list;
        if (iterable instanceof Collection<?>) {
            int size = ((Collection<?>) iterable).size();
            if (size == 0) return Collections.emptyList();
            list = new ArrayList<T>();
        } else {
            list = new ArrayList<T>();
        }
        for (T element : iterable) {
            if (skipNulls && element == null) continue;
            if (checkNulls) Objects.requireNonNull(element, "element");
            list.add(element);
        }
        return list;
    }

    /**
     * Sizes 0 and 1 map to emptyList and singletonList whatever clone says. With clone false, the
     * given list is wrapped directly, so the caller must not keep or change it.
     */
    private static <T> List<T> createUnmodifiableList(boolean clone, List<T> list) {
        switch(list.size()) {
        case 0: return Collections.emptyList();
        case 1: return Collections.singletonList(list.get(0));
        default:
            if (clone) {
                return Collections.unmodifiableList(new ArrayList<T>(list));
            } else {
                if (list instanceof ArrayList<?>) {
                    ((ArrayList<?>) list).trimToSize();
                }
                return Collections.unmodifiableList(list);
            }
        }
    }
}
