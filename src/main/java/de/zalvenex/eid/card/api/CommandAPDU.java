/*
 * Carries a command's bytes and settings together with a response handler that yields R.
 */
package de.zalvenex.eid.card.api;

public interface CommandAPDU<R> {
    ByteArray getBytes();
    CLA getCLA();
    Case getCase();
    ResponseAPDUHandler<R> getResponseHandler();
    boolean isExtendedLength();

}
