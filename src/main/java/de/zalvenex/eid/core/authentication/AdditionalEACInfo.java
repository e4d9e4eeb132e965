/*
 * Read-only view of a subject URL, a list of certificate hashes and a digest; the nested
 * annotation marks parameters that accept null in the immutable implementation.
 */
package de.zalvenex.eid.core.authentication;

import de.zalvenex.eid.card.api.ByteArray;
import org.spongycastle.crypto.Digest;

import java.net.URL;
import java.util.List;

public interface AdditionalEACInfo {

    URL getSubjectURL();

    List<ByteArray> getCertificateHashes();

    Digest getDigest();

    @interface Nullable {
    }

}
