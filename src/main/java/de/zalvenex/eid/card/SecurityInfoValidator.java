/*
 * Subclasses supply the accepted OIDs. firstValid walks the infos in iteration order and returns
 * the first match, or empty when none matches or the iterable is empty.
 */
package de.zalvenex.eid.card;

import de.zalvenex.eid.card.asn1.SecurityInfo;
import de.zalvenex.eid.core.support.Optional;

/**
 * Picks the first SecurityInfo with the supported version and an accepted OID.
 */
public abstract class SecurityInfoValidator<T extends SecurityInfo> {

    private final Iterable<T> allSecurityInfos;
    private final int supportedVersion;

    protected SecurityInfoValidator(Iterable<T> allSecurityInfos, int supportedVersion) {
        this.allSecurityInfos = allSecurityInfos;
        this.supportedVersion = supportedVersion;
    }

    public Optional<T> firstValid() {
        for (T info : allSecurityInfos) {
            if (isValid(info)) {
                return Optional.of(info);
            }
        }
        return Optional.empty();
    }

    /**
     * Both the version and the OID must match, and subclasses may override this to add more rules.
     */
    protected boolean isValid(T info) {
        return info.getVersion() == supportedVersion && hasValidOID(info);
    }

    protected abstract boolean hasValidOID(T info);
}
