/*
 * Computes a PACE authentication token. It builds a DER structure from a protocol identifier and
 * an EC public key, then AES-128 CMACs that structure with the session key given at construction.
 */
package de.zalvenex.eid.card.pace.crypto;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.asn1.pace.AuthenticationToken;
import de.zalvenex.eid.card.crypto.AES128Cmac;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DERApplicationSpecific;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.util.Encodable;

import java.io.IOException;

public final class AuthenticationTokenGenerator {
  private final AES128Cmac cmac;

  public AuthenticationTokenGenerator(CipherParameters sessionKey) {
    cmac = new AES128Cmac(sessionKey);
  }

  public AuthenticationToken generate(ASN1ObjectIdentifier protocol, ECPublicKeyParameters keyParameters) throws IOException {
    var list = new ASN1EncodableVector();
    list.add(protocol);
    // The point is encoded uncompressed, because getEncoded(false) is used. It is wrapped as an
    // octet string under implicit context tag 6, so the tag replaces the octet string tag.
    list.add(new DERTaggedObject(false, 6, new DEROctetString(keyParameters.getQ().getEncoded(false))));
    // Application tag 73 wraps the protocol OID and the tagged point. The complete DER encoding of
    // this wrapper, tag and length included, is the CMAC input.
    Encodable input = new DERApplicationSpecific(73, list);
    ByteArray MAC = cmac.generate(ImmutableByteArray.of(input.getEncoded()));
    return new AuthenticationToken(MAC);
  }
}
