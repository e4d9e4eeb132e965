/*
 * Builds the response map for an EAC1 result: each binary value is hex-encoded and stored under a
 * fixed key in the inherited valueMap. Instances are made only through the package-level factory,
 * which EAC1OutputTypeBuilder calls after checking that every required value is set.
 */
package de.zalvenex.eid.paos.models.output;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.asn1.CertificateHolderAuthorizationTemplate;
import de.zalvenex.eid.card.asn1.EFCardAccess;
import de.zalvenex.eid.card.asn1.ta.CompressedEphemeralPublicKey;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.paos.models.Result;
import org.spongycastle.asn1.eac.CertificationAuthorityReference;
import org.spongycastle.util.encoders.Hex;

import java.io.IOException;
import java.util.List;

public final class EAC1OutputType extends ResultResponse {

  private EAC1OutputType(Result result,
      Optional<CertificateHolderAuthorizationTemplate> chat,
      List<CertificationAuthorityReference> certificationAuthorityReferences,
      EFCardAccess efCardAccess, CompressedEphemeralPublicKey iDPICC,
      ByteArray challenge) throws IOException {
    super(result);

    // An absent template leaves the chat key out of the map entirely, rather than storing an empty
    // string.
    if (chat.isPresent()) {
      valueMap.put("chat", Hex.toHexString(chat.get().toASN1Primitive().getEncoded()));
    }
    String[] tmp = new String[certificationAuthorityReferences.size()];

    for (int i = 0; i < certificationAuthorityReferences.size(); i++) {
      CertificationAuthorityReference c = certificationAuthorityReferences.get(i);
      // Each reference becomes its three parts joined without separators: country code AB,
      // mnemonic XYZ and sequence number 00001 give ABXYZ00001. An empty list stores an empty
      // array.
      tmp[i] = c.getCountryCode() + c.getHolderMnemonic() + c.getSequenceNumber();
    }

    valueMap.put("cars", tmp);
    valueMap.put("efCardAccess", Hex.toHexString(efCardAccess.getASN1Encoded()));
    valueMap.put("idpicc", Hex.toHexString(iDPICC.getCompressedBytes().getBytes()));
    valueMap.put("challenge", Hex.toHexString(challenge.getBytes()));
  }

  static EAC1OutputType eAC1OutputType(Result result,
      Optional<CertificateHolderAuthorizationTemplate> chat,
      List<CertificationAuthorityReference> certificationAuthorityReferences,
      EFCardAccess efCardAccess, CompressedEphemeralPublicKey iDPICC,
      ByteArray challenge) throws IOException {
    return new EAC1OutputType(result, chat, certificationAuthorityReferences, efCardAccess,
        iDPICC, challenge);
  }

}
