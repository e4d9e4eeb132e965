package de.zalvenex.eid.card.sm;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.asn1.sm.CryptographicChecksum;
import de.zalvenex.eid.card.asn1.sm.PaddingContentIndicatorWithCryptogram;
import de.zalvenex.eid.card.crypto.AES128CBCCipher;
import de.zalvenex.eid.card.crypto.AES128CBCWithPaddingCipher;
import de.zalvenex.eid.card.crypto.AES128CmacWithPadding;
import de.zalvenex.eid.card.crypto.CryptoUtils;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.paddings.ISO7816d4Padding;
import org.spongycastle.util.Arrays;

/**
 * AES secure messaging crypto of one session: the data is enciphered with K_ENC in CBC mode under
 * the IV E(K_ENC, SSC), the MAC is an AES CMAC with K_MAC over SSC and the padded data.
 */
class SMCryptoProvider {

    private static final int BLOCK_SIZE = 16;

    private final SMKeys smKeys;
    private final SendSequenceCounter sendSequenceCounter = new SendSequenceCounter();

    SMCryptoProvider(SMKeys smKeys) {
        this.smKeys = smKeys;
    }

    SendSequenceCounter getSendSequenceCounter() {
        return sendSequenceCounter;
    }

    byte[] padHeader(byte[] header) {
        return CryptoUtils.addPadding(header, new ISO7816d4Padding(), BLOCK_SIZE);
    }

    /**
     * Enciphers command data with the counter value the command is sent with.
     */
    PaddingContentIndicatorWithCryptogram computeCryptogram(byte[] data) throws InvalidCipherTextException {
        AES128CBCWithPaddingCipher cipher = new AES128CBCWithPaddingCipher(new ISO7816d4Padding());
        cipher.init(smKeys.getKENC(), iv(sendSequenceCounter.nextBytes()));
        return new PaddingContentIndicatorWithCryptogram(cipher.encrypt(ImmutableByteArray.of(data)));
    }

    /**
     * Deciphers response data with the counter value the response was checked with.
     */
    ByteArray decryptCryptogram(PaddingContentIndicatorWithCryptogram cryptogram) throws InvalidCipherTextException {
        AES128CBCWithPaddingCipher cipher = new AES128CBCWithPaddingCipher(new ISO7816d4Padding());
        cipher.init(smKeys.getKENC(), iv(sendSequenceCounter.bytes()));
        return cipher.decrypt(cryptogram.getCryptogram());
    }

    CryptographicChecksum calcChecksum(ByteArray ssc, byte[] data) {
        AES128CmacWithPadding cmac = new AES128CmacWithPadding(smKeys.getKMAC(), new ISO7816d4Padding());
        return new CryptographicChecksum(cmac.generate(ImmutableByteArray.of(Arrays.concatenate(ssc.getBytes(), data))));
    }

    private ByteArray iv(ByteArray ssc) throws InvalidCipherTextException {
        AES128CBCCipher ivCipher = new AES128CBCCipher();
        ivCipher.init(smKeys.getKENC());
        return ivCipher.encrypt(ssc);
    }
}
