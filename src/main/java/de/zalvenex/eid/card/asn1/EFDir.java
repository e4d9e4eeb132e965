/*
 * Collects application file identifiers from the top-level objects of a directory file as
 * upper-case hex strings, so contains can look one up regardless of letter case.
 */
package de.zalvenex.eid.card.asn1;

import org.spongycastle.asn1.ASN1ApplicationSpecific;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.util.Strings;
import org.spongycastle.util.encoders.Hex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class EFDir {
    private final List<String> directories;

    private EFDir(List<String> directories) {
        this.directories = directories;
    }

    public boolean contains(String directory) {
        return directories.contains(Strings.toUpperCase(directory));
    }

    public static EFDir getInstance(ASN1InputStream asn1InputStream) throws IOException {
        ArrayList<String> directories = new ArrayList<>();
        // Reads until the stream reports no bytes left. Objects with an application tag other than
        // 1 are skipped, and duplicates are kept.
        while (asn1InputStream.available() > 0) {
            ASN1ApplicationSpecific asn1ApplicationSpecific = ASN1ApplicationSpecific.getInstance(asn1InputStream.readObject());
            if (asn1ApplicationSpecific.getApplicationTag() == 0x01) {
                ASN1Sequence asn1Sequence = ASN1Sequence.getInstance(asn1ApplicationSpecific.getObject(16));
                ASN1ApplicationSpecific appFileId = ASN1ApplicationSpecific.getInstance(asn1Sequence.getObjectAt(0));
                ASN1Utils.validateTag(appFileId, 0x0F);
                // Hex output is lower case, so it is upper-cased to match contains; contents 0xA0
                // 0x01 are stored as A001.
                directories.add(Strings.toUpperCase(Hex.toHexString(appFileId.getContents())));
            }
        }
        return new EFDir(directories);
    }
}
