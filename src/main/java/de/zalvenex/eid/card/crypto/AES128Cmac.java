/*
 * Computes an AES-based CMAC with an 8-byte tag, keyed once in the constructor. generate feeds the
 * whole input, then doFinal writes the tag and resets the MAC, so each call is independent under
 * the same key. getBlockSize exposes the AES block size for the padding subclass.
 */
package de.zalvenex.eid.card.crypto;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.macs.CMac;

/**
 * AES-128-CMAC with a 64 bit MAC. Capable of generating MAC.
 */
public class AES128Cmac {

    private final AESEngine cipher = new AESEngine();
    private final CMac cMac = new CMac(cipher, 64);

    public AES128Cmac(CipherParameters cP) {
        cMac.init(cP);
    }

    public ByteArray generate(ByteArray array) {
        cMac.update(array.getBytes(), 0, array.size());
        byte[] mac = new byte[cMac.getMacSize()];
        cMac.doFinal(mac, 0);
        return ImmutableByteArray.of(mac);
    }

    public int getBlockSize() {
        return cipher.getBlockSize();
    }
}
