/*
 * Builds the response map for an EAC2 result, hex-encoding each present value into the inherited
 * valueMap.
 */
package de.zalvenex.eid.paos.models.output;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.asn1.ca.AuthenticationToken;
import de.zalvenex.eid.card.asn1.ca.EFCardSecurity;
import de.zalvenex.eid.card.asn1.ca.Nonce;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.paos.models.Result;
import org.spongycastle.util.encoders.Hex;

public final class EAC2OutputType extends ResultResponse {

  private EAC2OutputType(Result result, Optional<EFCardSecurity> efCardSecurity,
      Optional<AuthenticationToken> authenticationToken, Optional<Nonce> nonce,
      Optional<ByteArray> challenge) {
    super(result);

    // When a challenge is present, it is the only value written, and the card security data,
    // authentication token and nonce are left out even if present. Without a challenge, each of
    // those three appears only when present.
    if (challenge.isPresent()) {
      valueMap.put("challenge", Hex.toHexString(challenge.get().getBytes()));
    } else {
      efCardSecurity.ifPresent(
          c -> valueMap.put("efCardSecurity", Hex.toHexString(c.getASN1Encoded())));
      authenticationToken.ifPresent(
          c -> valueMap.put("authenticationToken", Hex.toHexString(c.getBytes().getBytes())));
      nonce.ifPresent(n -> valueMap.put("nonce", Hex.toHexString(n.getBytes().getBytes())));
    }
  }

  static EAC2OutputType eAC2OutputType(Result result, Optional<EFCardSecurity> efCardSecurity,
      Optional<AuthenticationToken> authenticationToken, Optional<Nonce> nonce,
      Optional<ByteArray> challenge) {
    return new EAC2OutputType(result, efCardSecurity, authenticationToken, nonce, challenge);
  }

}
