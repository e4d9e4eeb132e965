/*
 * Holds the outcome of chip authentication: the card security file, the nonce and the
 * authentication token.
 */
package de.zalvenex.eid.card.ca;

import de.zalvenex.eid.card.asn1.ca.AuthenticationToken;
import de.zalvenex.eid.card.asn1.ca.EFCardSecurity;
import de.zalvenex.eid.card.asn1.ca.Nonce;

public interface ChipAuthenticationResult {

  EFCardSecurity getEFCardSecurity();

  Nonce getNonce();

  AuthenticationToken getAuthenticationToken();

}
