/*
 * Parses authenticated auxiliary data given as an application-specific [7] object whose content is
 * a sequence of application-specific [19] (0x13) data objects, each a sequence starting with an
 * object identifier. The constructor does all the parsing and keeps the outer object for
 * toASN1Primitive. Of the data objects, it only interprets the one whose OID equals DATE_OF_BIRTH,
 * reading its date through parseDateOfBirth.
 */
package de.zalvenex.eid.card.asn1.ta;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.asn1.ASN1Utils;
import de.zalvenex.eid.core.support.Optional;
import org.spongycastle.asn1.ASN1ApplicationSpecific;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.BERTags;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class AuthenticatedAuxiliaryData implements ASN1Encodable {
    private static final String DATE_FORMAT = "yyyyMMdd";

    private static final ASN1ObjectIdentifier DATE_OF_BIRTH = new ASN1ObjectIdentifier(
            "0.4.0.127.0.7.3.1.4.1");

    private final ASN1ApplicationSpecific encoded;
    /**
     * Stays null when no data object carries the date-of-birth OID; if several do, the last one
     * parsed wins.
     */
    private Date dateOfBirth;

    public AuthenticatedAuxiliaryData(ByteArray auxiliaryData) throws IOException {
        this.encoded = ASN1ApplicationSpecific.getInstance(auxiliaryData.getBytes());
        ASN1Utils.validateTag(encoded, 0x07);
        ASN1Sequence auxiliaryDataSequence = ASN1Sequence.getInstance(encoded.getObject(
                BERTags.SEQUENCE));

        dateOfBirth = null;
        for (ASN1Encodable encodable : auxiliaryDataSequence.toArray()) {
            ASN1ApplicationSpecific dataObject = ASN1ApplicationSpecific.getInstance(encodable);
            ASN1Utils.validateTag(dataObject, 0x13);
            ASN1Sequence dataObjectSequence = ASN1Sequence.getInstance(dataObject.getObject(
                    BERTags.SEQUENCE));

            // Data objects with any other OID still have their tag and structure checked but are
            // otherwise skipped.
            if (Objects.equals(ASN1ObjectIdentifier.getInstance(dataObjectSequence.getObjectAt(0)),
                    DATE_OF_BIRTH)) {
                dateOfBirth = parseDateOfBirth(dataObjectSequence);
            }
        }
    }

    private Date parseDateOfBirth(ASN1Sequence dataObjectSequence) throws IOException {
        ASN1ApplicationSpecific appSpecific = ASN1ApplicationSpecific.getInstance(
                dataObjectSequence.getObjectAt(1));
        ASN1Utils.validateTag(appSpecific, 0x13);
        // The content bytes are decoded as ISO-8859-1 and read as yyyyMMdd in the default time
        // zone, so 19900115 gives 15 January 1990 at local midnight.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        try {
            return dateFormat.parse(
                    new String(appSpecific.getContents(), StandardCharsets.ISO_8859_1));
        } catch (ParseException e) {
            // A parse failure is rethrown as IOException, so callers of the constructor see a
            // single checked exception type.
            throw new IOException("Failed to parse age verification date of birth", e);
        }
    }

    public Optional<Date> getDateOfBirth() {
        return Optional.ofNullable(dateOfBirth);
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return this.encoded;
    }
}
