package de.zalvenex.eid.card.ta.apdus;

import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.asn1.CVCertificate;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Builder of instance of {@link CommandAPDU} which represents {@code Verify Certificate} command
 * in context of Terminal Authentication.
 */

public final class PsoVerifyCertificateBuilder {
    private static final long INIT_BIT_CV_CERTIFICATE = 0x1L;

    /**
     * A set bit means the attribute is still missing. The setter clears it, and build succeeds
     * only once initBits is 0.
     */
    private long initBits = 0x1L;

    private CVCertificate cvCertificate;

    public PsoVerifyCertificateBuilder() {
    }

    /**
     * Sets value for the required attribute cvCertificate
     *
     * @param cvCertificate certificate to be verified on card
     */
    public final PsoVerifyCertificateBuilder cvCertificate(CVCertificate cvCertificate) {
        // The builder is strict: a second call throws IllegalStateException and null throws
        // NullPointerException, before any state changes.
        checkNotIsSet(cvCertificateIsSet(), "cvCertificate");
        this.cvCertificate = Objects.requireNonNull(cvCertificate, "cvCertificate");
        initBits &= ~INIT_BIT_CV_CERTIFICATE;
        return this;
    }


    /**
     * Builds the most appropriate implementation of command APDU
     * which represents {@code Verify Certificate} command in context of Terminal Authentication.
     *
     * @return command APDU fulfills all required and optional parameters
     */
    public CommandAPDU<Void> build() {
        // Building without a certificate throws IllegalStateException naming the missing
        // attributes.
        checkRequiredAttributes();
        return PSOVerifyCertificateFactory.psoVerifyCertificate(cvCertificate);
    }

    private static void checkNotIsSet(boolean isSet, String name) {
        if (isSet) {
            throw new IllegalStateException("Builder of psoVerifyCertificate is strict, attribute is already set: " + name);
        }
    }

    private void checkRequiredAttributes() {
        if (initBits != 0) {
            throw new IllegalStateException(formatRequiredAttributesMessage());
        }
    }

    private String formatRequiredAttributesMessage() {
        List<String> attributes = new ArrayList<String>();
        if (!cvCertificateIsSet()) {
            attributes.add("cvCertificate");
        }
        return "Cannot build psoVerifyCertificate, some of required attributes are not set " + attributes;
    }

    /**
     * Set means the bit has been cleared.
     */
    private boolean cvCertificateIsSet() {
        return (initBits & INIT_BIT_CV_CERTIFICATE) == 0;
    }
}
