package de.zalvenex.standin.card;

import de.zalvenex.standin.eac.StandInEac;
import de.zalvenex.standin.eac.Tlv;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.asn1.cms.IssuerAndSerialNumber;
import org.spongycastle.asn1.cms.SignedData;
import org.spongycastle.asn1.cms.SignerIdentifier;
import org.spongycastle.asn1.cms.SignerInfo;
import org.spongycastle.asn1.nist.NISTNamedCurves;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.teletrust.TeleTrusTObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.asn1.x9.X9ObjectIdentifiers;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.math.ec.ECPoint;
import org.spongycastle.util.Arrays;
import org.spongycastle.util.BigIntegers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the German ID card (a device that can't be had here): a plain chip that answers the
 * APDUs of the eID library. It holds a PIN (or a five digit transport PIN), a CAN and a PUK, a PIN
 * retry counter of three (one left: the PIN is suspended until a PACE with the CAN; none left:
 * blocked) and can be deactivated. It speaks the chip's side of PACE (ECDH, generic mapping,
 * AES-128) on the curve its EF.CardAccess names, secure messaging, change PIN and unblock with
 * RESET RETRY COUNTER, Terminal Authentication version 2 against the stand-in CVCA and Chip
 * Authentication version 2, and reads EF.CardAccess, EF.CardSecurity, EF.DIR and a few data
 * groups of the eID application.
 */
public final class StandInCard {

    private static final int SW_OK = 0x9000;
    private static final int SW_WRONG_LENGTH = 0x6700;
    private static final int SW_SECURITY_STATUS = 0x6982;
    private static final int SW_CONDITIONS = 0x6985;
    private static final int SW_SM_MISSING = 0x6987;
    private static final int SW_SM_WRONG = 0x6988;
    private static final int SW_WRONG_DATA = 0x6a80;
    private static final int SW_NOT_FOUND = 0x6a82;
    private static final int SW_REF_NOT_FOUND = 0x6a88;
    private static final int SW_INS_UNKNOWN = 0x6d00;

    private static final int READ_CHUNK = 200;
    private static final ASN1ObjectIdentifier ID_PACE_ECDH_GM_AES_CBC_CMAC_128 = new ASN1ObjectIdentifier("0.4.0.127.0.7.2.2.4.2.2");
    private static final ASN1ObjectIdentifier ID_TA = new ASN1ObjectIdentifier("0.4.0.127.0.7.2.2.2");
    private static final ASN1ObjectIdentifier ID_SECURITY_OBJECT = new ASN1ObjectIdentifier("0.4.0.127.0.7.3.2.1");
    private static final byte[] EID_AID = {(byte) 0xe8, 0x07, 0x04, 0x00, 0x7f, 0x00, 0x07, 0x03, 0x02};

    private static final int KEY_CAN = 2;
    private static final int KEY_PIN = 3;
    private static final int KEY_PUK = 4;

    private final String can;
    private final String puk;
    private String pin;
    private int pinRetryCounter = 3;
    private boolean deactivated;
    private boolean removed;
    private int commandsUntilRemoved = -1;
    private boolean corruptMacs;
    private boolean eidApplication = true;
    private int documentSignerSerial = 200;
    private String documentType = "ID";
    private final int parameterId;
    private final ECDomainParameters domain;
    private final AsymmetricCipherKeyPair chipAuthenticationKey;

    // PACE
    private int selectedPassword;
    private byte[] paceChat;
    private byte[] nonce;
    private AsymmetricCipherKeyPair mappingKey;
    private ECDomainParameters ephemeralDomain;
    private AsymmetricCipherKeyPair ephemeralKey;
    private ECPoint terminalEphemeralKey;
    private byte[] pendingKEnc;
    private byte[] pendingKMac;
    private int authenticatedWith;
    private byte[] idPicc;

    // secure messaging
    private byte[] kEnc;
    private byte[] kMac;
    private BigInteger ssc;

    // TA and CA
    private final Map<String, ECPublicKeyParameters> publicKeys = new HashMap<>();
    private final Map<String, byte[]> rights = new HashMap<>();
    private String selectedKey;
    private String terminalReference;
    private byte[] terminalAuxData;
    private byte[] terminalCompressedKey;
    private byte[] challenge;
    private boolean terminalAuthenticated;
    private boolean eidSelected;
    private int currentFile;
    private byte[] efCardSecurity;

    /**
     * A card on brainpoolP256r1 (PACE parameter id 13).
     */
    public StandInCard(String pin, String can, String puk) {
        this(pin, can, puk, 13);
    }

    /**
     * @param parameterId standardized PACE domain parameters: 12 (NIST P-256) or 13 (brainpoolP256r1)
     */
    public StandInCard(String pin, String can, String puk, int parameterId) {
        this.pin = pin;
        this.can = can;
        this.puk = puk;
        this.parameterId = parameterId;
        X9ECParameters params = parameterId == 12 ? NISTNamedCurves.getByName("P-256")
            : org.spongycastle.asn1.teletrust.TeleTrusTNamedCurves.getByName("brainpoolP256r1");
        this.domain = new ECDomainParameters(params.getCurve(), params.getG(), params.getN(), params.getH(), params.getSeed());
        this.chipAuthenticationKey = StandInEac.generateKeyPair(domain);
        publicKeys.put(StandInEac.CVCA_REFERENCE, StandInEac.cvcaPublicKey());
        rights.put(StandInEac.CVCA_REFERENCE, new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff});
    }

    public synchronized String getPin() {
        return pin;
    }

    public synchronized int getPinRetryCounter() {
        return pinRetryCounter;
    }

    public synchronized void setPinRetryCounter(int pinRetryCounter) {
        this.pinRetryCounter = pinRetryCounter;
    }

    public synchronized void setDeactivated(boolean deactivated) {
        this.deactivated = deactivated;
    }

    /**
     * Serial number of the document signer that signed EF.CardSecurity.
     */
    public synchronized void setDocumentSignerSerial(int documentSignerSerial) {
        this.documentSignerSerial = documentSignerSerial;
        this.efCardSecurity = null;
    }

    public synchronized void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    /**
     * Takes the card out of the field: every command fails until it is held to the reader again.
     */
    public synchronized void remove() {
        removed = true;
    }

    /**
     * Holds the card to the reader again; the chip starts fresh, without any session.
     */
    public synchronized void reset() {
        removed = false;
        endSession();
        selectedPassword = 0;
        authenticatedWith = 0;
    }

    /**
     * The card leaves the field after the given number of further commands.
     */
    public synchronized void removeAfter(int commands) {
        commandsUntilRemoved = commands;
    }

    /**
     * Every protected response carries a wrong MAC from now on.
     */
    public synchronized void corruptResponseMacs() {
        corruptMacs = true;
    }

    /**
     * Makes this a card without the eID application in EF.DIR.
     */
    public synchronized void removeEidApplication() {
        eidApplication = false;
    }

    public synchronized boolean isRemoved() {
        return removed;
    }

    /**
     * One command APDU in, one response APDU out.
     */
    public synchronized byte[] transceive(byte[] apdu) throws IOException {
        if (commandsUntilRemoved == 0) {
            commandsUntilRemoved = -1;
            removed = true;
        }
        if (removed) {
            throw new IOException("Card removed");
        }
        if (commandsUntilRemoved > 0) {
            commandsUntilRemoved--;
        }
        Command command;
        try {
            command = Command.parse(apdu);
        } catch (RuntimeException e) {
            return sw(SW_WRONG_LENGTH);
        }
        if ((command.cla & 0x0c) == 0x0c) {
            return secure(command);
        }
        if (kEnc != null) {
            // a plain command ends the secure messaging session
            endSession();
        }
        Response response = process(command, false);
        return Arrays.concatenate(response.data, sw(response.sw));
    }

    // ------------------------------------------------------------------ secure messaging

    private byte[] secure(Command command) {
        if (kEnc == null) {
            return sw(SW_SM_MISSING);
        }
        ssc = ssc.add(BigInteger.ONE);
        Tlv do87 = Tlv.find(command.data, 0x87);
        Tlv do97 = Tlv.find(command.data, 0x97);
        Tlv do8e = Tlv.find(command.data, 0x8e);
        if (do8e == null) {
            endSession();
            return sw(SW_SM_MISSING);
        }
        byte[] header = {(byte) command.cla, (byte) command.ins, (byte) command.p1, (byte) command.p2};
        ByteArrayOutputStream macInput = new ByteArrayOutputStream();
        macInput.write(sscBytes(), 0, 16);
        byte[] headerPart = StandInEac.pad(header);
        macInput.write(headerPart, 0, headerPart.length);
        if (do87 != null) {
            macInput.write(do87.encoded, 0, do87.encoded.length);
        }
        if (do97 != null) {
            macInput.write(do97.encoded, 0, do97.encoded.length);
        }
        if (!java.util.Arrays.equals(StandInEac.cmac8(kMac, StandInEac.pad(macInput.toByteArray())), do8e.value)) {
            endSession();
            return sw(SW_SM_WRONG);
        }
        byte[] data = new byte[0];
        if (do87 != null) {
            data = StandInEac.unpad(StandInEac.aesCbc(false, kEnc, iv(), Arrays.copyOfRange(do87.value, 1, do87.value.length)));
        }
        Command plain = new Command(command.cla & ~0x0c, command.ins, command.p1, command.p2, data, do97 != null);
        byte[] sessionEnc = kEnc;
        byte[] sessionMac = kMac;
        Response response = process(plain, true);
        return wrap(response, sessionEnc, sessionMac);
    }

    /**
     * Protects the response with the keys of the session the command came in, even when the
     * command started a new session.
     */
    private byte[] wrap(Response response, byte[] enc, byte[] mac) {
        byte[] currentEnc = kEnc;
        byte[] currentMac = kMac;
        BigInteger currentSsc = ssc;
        if (enc != currentEnc) {
            // the session changed in this command: answer in the old one, then start the new one
            kEnc = enc;
            kMac = mac;
            ssc = previousSsc;
        }
        ssc = ssc.add(BigInteger.ONE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (response.data.length > 0) {
            byte[] cryptogram = StandInEac.aesCbc(true, kEnc, iv(), StandInEac.pad(response.data));
            byte[] do87 = Tlv.encode(0x87, new byte[] {1}, cryptogram);
            out.write(do87, 0, do87.length);
        }
        byte[] do99 = Tlv.encode(0x99, Arrays.copyOfRange(sw(response.sw), 0, 2));
        out.write(do99, 0, do99.length);
        byte[] checksum = StandInEac.cmac8(kMac, StandInEac.pad(Arrays.concatenate(sscBytes(), out.toByteArray())));
        if (corruptMacs) {
            checksum[0] ^= 1;
        }
        byte[] do8e = Tlv.encode(0x8e, checksum);
        out.write(do8e, 0, do8e.length);
        if (enc != currentEnc) {
            kEnc = currentEnc;
            kMac = currentMac;
            ssc = currentSsc;
        }
        return Arrays.concatenate(out.toByteArray(), sw(response.sw));
    }

    private BigInteger previousSsc;

    private void startSession(byte[] enc, byte[] mac) {
        previousSsc = ssc;
        kEnc = enc;
        kMac = mac;
        ssc = BigInteger.ZERO;
    }

    private void endSession() {
        kEnc = null;
        kMac = null;
        ssc = null;
        terminalAuthenticated = false;
        eidSelected = false;
    }

    private byte[] sscBytes() {
        return BigIntegers.asUnsignedByteArray(16, ssc);
    }

    private byte[] iv() {
        return StandInEac.aesCbc(true, kEnc, new byte[16], sscBytes());
    }

    // ------------------------------------------------------------------ commands

    private Response process(Command c, boolean secure) {
        switch (c.ins) {
            case 0xa4:
                return select(c);
            case 0xb0:
                return readBinary(c, secure);
            case 0x22:
                return manageSecurityEnvironment(c, secure);
            case 0x86:
                return generalAuthenticate(c, secure);
            case 0x2a:
                return verifyCertificate(c, secure);
            case 0x84:
                return getChallenge(secure);
            case 0x82:
                return externalAuthenticate(c, secure);
            case 0x2c:
                return resetRetryCounter(c, secure);
            default:
                return new Response(SW_INS_UNKNOWN);
        }
    }

    /**
     * SELECT with any P1 other than 0x04 answers 9000, ignores the file identifier in its data and
     * never makes an EF current. A later READ BINARY without a short file identifier therefore
     * reads whichever file the last short-file-identifier read chose. A card that follows ISO
     * 7816-4 makes the selected EF current, and answers 6A82 for a file it does not have.
     */
    private Response select(Command c) {
        if (c.p1 == 0x04) {
            eidSelected = java.util.Arrays.equals(c.data, EID_AID);
            return new Response(eidSelected ? SW_OK : SW_NOT_FOUND);
        }
        // SELECT MF
        eidSelected = false;
        return new Response(SW_OK);
    }

    private Response readBinary(Command c, boolean secure) {
        final int sfi;
        final int offset;
        if ((c.p1 & 0x80) != 0) {
            sfi = c.p1 & 0x1f;
            offset = c.p2;
            currentFile = sfi;
        } else {
            sfi = currentFile;
            offset = (c.p1 << 8) | c.p2;
        }
        byte[] file;
        if (eidSelected) {
            file = dataGroup(sfi);
        } else if (sfi == 0x1c) {
            file = efCardAccess();
        } else if (sfi == 0x1e) {
            file = Tlv.encode(0x61, Tlv.encode(0x4f, eidApplication ? EID_AID : new byte[] {(byte) 0xa0, 0, 0, 2, 0x47, 0x10, 1}));
        } else if (sfi == 0x1d && secure) {
            if (efCardSecurity == null) {
                efCardSecurity = efCardSecurity();
            }
            file = efCardSecurity;
        } else if (sfi == 0x1d) {
            return new Response(SW_SECURITY_STATUS);
        } else {
            return new Response(SW_NOT_FOUND);
        }
        if (file == null) {
            return new Response(SW_SECURITY_STATUS);
        }
        if (offset >= file.length) {
            return new Response(new byte[0], SW_OK);
        }
        return new Response(Arrays.copyOfRange(file, offset, Math.min(file.length, offset + READ_CHUNK)), SW_OK);
    }

    /**
     * DG1 document type, DG4 given names, DG5 family names; each readable only after Terminal and
     * Chip Authentication by a terminal with the right.
     */
    private byte[] dataGroup(int sfi) {
        if (!terminalAuthenticated) {
            return null;
        }
        byte[] effective = effectiveRights();
        switch (sfi) {
            case 1:
                return bit(effective, 8) ? Tlv.encode(0x61, Tlv.encode(0x13, documentType.getBytes(StandardCharsets.US_ASCII))) : null;
            case 4:
                // DG4 and DG5 are fixed texts, the same for every card object, where a real German
                // ID card returns the names of its holder.
                return bit(effective, 11) ? Tlv.encode(0x64, Tlv.encode(0x0c, "ERIKA".getBytes(StandardCharsets.UTF_8))) : null;
            case 5:
                return bit(effective, 12) ? Tlv.encode(0x65, Tlv.encode(0x0c, "MUSTERMANN".getBytes(StandardCharsets.UTF_8))) : null;
            default:
                return null;
        }
    }

    /**
     * The effective rights here are only the AND of the CHAT sent in PACE and the CHAT of the
     * terminal certificate. The DV certificate's CHAT is stored but left out. A real German ID
     * card also ANDs in the CHATs of the rest of the certificate chain.
     */
    private byte[] effectiveRights() {
        byte[] terminal = rights.get(terminalReference);
        byte[] result = new byte[5];
        for (int i = 0; i < 5; i++) {
            result[i] = (byte) (paceChat[i] & terminal[i]);
        }
        return result;
    }

    private static boolean bit(byte[] chat, int bit) {
        return (chat[4 - bit / 8] & (1 << (bit % 8))) != 0;
    }

    private Response manageSecurityEnvironment(Command c, boolean secure) {
        if (c.p1 == 0xc1 && c.p2 == 0xa4) {
            return msePace(c);
        }
        if (c.p1 == 0x81 && c.p2 == 0xb6) {
            Tlv car = Tlv.find(c.data, 0x83);
            if (!secure || car == null || !publicKeys.containsKey(ascii(car.value))) {
                return new Response(SW_REF_NOT_FOUND);
            }
            selectedKey = ascii(car.value);
            return new Response(SW_OK);
        }
        if (c.p1 == 0x81 && c.p2 == 0xa4) {
            Tlv chr = Tlv.find(c.data, 0x83);
            Tlv key = Tlv.find(c.data, 0x91);
            Tlv aux = Tlv.find(c.data, 0x67);
            if (!secure || chr == null || key == null || !publicKeys.containsKey(ascii(chr.value))) {
                return new Response(SW_REF_NOT_FOUND);
            }
            terminalReference = ascii(chr.value);
            terminalCompressedKey = key.value;
            terminalAuxData = aux == null ? new byte[0] : aux.encoded;
            return new Response(SW_OK);
        }
        // MSE:Set AT for Chip Authentication only checks secure messaging and the Terminal
        // Authentication state. It ignores the protocol identifier and key reference in its data,
        // where a real card rejects a protocol or key it does not have.
        if (c.p1 == 0x41 && c.p2 == 0xa4) {
            return new Response(secure && terminalAuthenticated ? SW_OK : SW_CONDITIONS);
        }
        return new Response(SW_WRONG_DATA);
    }

    private Response msePace(Command c) {
        Tlv keyReference = Tlv.find(c.data, 0x83);
        Tlv chat = Tlv.find(c.data, 0x7f4c);
        if (keyReference == null) {
            return new Response(SW_WRONG_DATA);
        }
        selectedPassword = keyReference.value[0];
        paceChat = chat == null ? null : chat.child(0x53).value;
        nonce = null;
        if (deactivated && selectedPassword != KEY_CAN) {
            return new Response(0x6283);
        }
        if (selectedPassword == KEY_PIN) {
            return new Response(pinRetryCounter == 3 ? SW_OK : 0x63c0 | pinRetryCounter);
        }
        return new Response(SW_OK);
    }

    private Response generalAuthenticate(Command c, boolean secure) {
        Tlv data = Tlv.first(c.data);
        if (data.tag != 0x7c) {
            return new Response(SW_WRONG_DATA);
        }
        if (data.value.length == 0) {
            return paceNonce();
        }
        Tlv object = Tlv.first(data.value);
        switch (object.tag) {
            case 0x81:
                return paceMap(object.value);
            case 0x83:
                return paceKeyAgreement(object.value);
            case 0x85:
                return paceMutualAuthentication(object.value);
            case 0x80:
                return chipAuthentication(object.value, secure);
            default:
                return new Response(SW_WRONG_DATA);
        }
    }

    private Response paceNonce() {
        if (selectedPassword == KEY_PIN && pinRetryCounter == 1 && authenticatedWith != KEY_CAN) {
            // suspended PIN: only after a PACE with the CAN
            return new Response(SW_CONDITIONS);
        }
        if (selectedPassword == KEY_PIN && pinRetryCounter == 0) {
            return new Response(0x63c0);
        }
        nonce = new byte[16];
        StandInEac.RANDOM.nextBytes(nonce);
        byte[] kPi = StandInEac.kdf(password(selectedPassword), 3);
        byte[] encrypted = StandInEac.aesCbc(true, kPi, new byte[16], nonce);
        return new Response(Tlv.encode(0x7c, Tlv.encode(0x80, encrypted)), SW_OK);
    }

    private Response paceMap(byte[] terminalMappingKey) {
        if (nonce == null) {
            return new Response(SW_CONDITIONS);
        }
        mappingKey = StandInEac.generateKeyPair(domain);
        ECPoint h = domain.getCurve().decodePoint(terminalMappingKey).multiply(StandInEac.privateKey(mappingKey).getD());
        ECPoint g = domain.getG().multiply(new BigInteger(1, nonce)).add(h).normalize();
        ephemeralDomain = new ECDomainParameters(domain.getCurve(), g, domain.getN(), domain.getH());
        return new Response(Tlv.encode(0x7c, Tlv.encode(0x82, StandInEac.publicKey(mappingKey).getQ().getEncoded(false))), SW_OK);
    }

    private Response paceKeyAgreement(byte[] terminalKey) {
        if (ephemeralDomain == null) {
            return new Response(SW_CONDITIONS);
        }
        ephemeralKey = StandInEac.generateKeyPair(ephemeralDomain);
        terminalEphemeralKey = domain.getCurve().decodePoint(terminalKey);
        byte[] secret = StandInEac.x(terminalEphemeralKey.multiply(StandInEac.privateKey(ephemeralKey).getD()));
        pendingKEnc = StandInEac.kdf(secret, 1);
        pendingKMac = StandInEac.kdf(secret, 2);
        return new Response(Tlv.encode(0x7c, Tlv.encode(0x84, StandInEac.publicKey(ephemeralKey).getQ().getEncoded(false))), SW_OK);
    }

    private Response paceMutualAuthentication(byte[] terminalToken) {
        if (pendingKMac == null) {
            return new Response(SW_CONDITIONS);
        }
        ECPoint chipKey = StandInEac.publicKey(ephemeralKey).getQ();
        byte[] expected = StandInEac.authenticationToken(pendingKMac, ID_PACE_ECDH_GM_AES_CBC_CMAC_128, chipKey);
        byte[] enc = pendingKEnc;
        byte[] mac = pendingKMac;
        pendingKEnc = null;
        pendingKMac = null;
        ephemeralDomain = null;
        nonce = null;
        if (!java.util.Arrays.equals(expected, terminalToken)) {
            return new Response(wrongPassword());
        }
        if (selectedPassword == KEY_PIN) {
            pinRetryCounter = 3;
        }
        authenticatedWith = selectedPassword;
        idPicc = StandInEac.x(chipKey);
        byte[] token = StandInEac.authenticationToken(mac, ID_PACE_ECDH_GM_AES_CBC_CMAC_128, terminalEphemeralKey);
        byte[] cars = paceChat == null ? new byte[0] : Tlv.encode(0x87, StandInEac.ascii(StandInEac.CVCA_REFERENCE));
        startSession(enc, mac);
        terminalAuthenticated = false;
        return new Response(Tlv.encode(0x7c, Tlv.encode(0x86, token), cars), SW_OK);
    }

    private int wrongPassword() {
        if (selectedPassword == KEY_PIN) {
            pinRetryCounter = Math.max(0, pinRetryCounter - 1);
            return 0x63c0 | pinRetryCounter;
        }
        return 0x6300;
    }

    private byte[] password(int reference) {
        String value = reference == KEY_PIN ? pin : reference == KEY_CAN ? can : reference == KEY_PUK ? puk : "";
        return value.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * A certificate is accepted on its issuer reference and signature alone. Its effective and
     * expiration dates and its role in the chain are not checked. A real German ID card rejects an
     * expired certificate.
     */
    private Response verifyCertificate(Command c, boolean secure) {
        if (!secure || selectedKey == null || paceChat == null) {
            return new Response(SW_CONDITIONS);
        }
        Tlv body = Tlv.find(c.data, 0x7f4e);
        Tlv signature = Tlv.find(c.data, 0x5f37);
        if (body == null || signature == null) {
            return new Response(SW_WRONG_DATA);
        }
        String car = ascii(body.child(0x42).value);
        if (!car.equals(selectedKey)
                || !StandInEac.verifyPlain(publicKeys.get(selectedKey), body.encoded, signature.value)) {
            return new Response(0x6300);
        }
        byte[] point = body.child(0x7f49).child(0x86).value;
        String chr = ascii(body.child(0x5f20).value);
        publicKeys.put(chr, new ECPublicKeyParameters(StandInEac.CURVE.getCurve().decodePoint(point), StandInEac.CURVE));
        rights.put(chr, body.child(0x7f4c).child(0x53).value);
        return new Response(SW_OK);
    }

    private Response getChallenge(boolean secure) {
        if (!secure) {
            return new Response(SW_CONDITIONS);
        }
        challenge = new byte[8];
        StandInEac.RANDOM.nextBytes(challenge);
        return new Response(challenge.clone(), SW_OK);
    }

    private Response externalAuthenticate(Command c, boolean secure) {
        if (!secure || challenge == null || terminalReference == null) {
            return new Response(SW_CONDITIONS);
        }
        byte[] signed = Arrays.concatenate(Arrays.concatenate(idPicc, challenge), terminalCompressedKey, terminalAuxData);
        challenge = null;
        if (!StandInEac.verifyPlain(publicKeys.get(terminalReference), signed, c.data)) {
            return new Response(0x6300);
        }
        terminalAuthenticated = true;
        return new Response(SW_OK);
    }

    private Response chipAuthentication(byte[] terminalKey, boolean secure) {
        if (!secure || !terminalAuthenticated) {
            return new Response(SW_CONDITIONS);
        }
        ECPoint point = domain.getCurve().decodePoint(terminalKey);
        if (!java.util.Arrays.equals(StandInEac.x(point), terminalCompressedKey)) {
            return new Response(SW_SECURITY_STATUS);
        }
        byte[] secret = StandInEac.x(point.multiply(StandInEac.privateKey(chipAuthenticationKey).getD()));
        byte[] r = new byte[8];
        StandInEac.RANDOM.nextBytes(r);
        byte[] enc = StandInEac.kdf(Arrays.concatenate(secret, r), 1);
        byte[] mac = StandInEac.kdf(Arrays.concatenate(secret, r), 2);
        byte[] token = StandInEac.authenticationToken(mac, StandInEac.ID_CA_ECDH_AES_CBC_CMAC_128, point);
        startSession(enc, mac);
        terminalAuthenticated = true;
        return new Response(Tlv.encode(0x7c, Tlv.encode(0x81, r), Tlv.encode(0x82, token)), SW_OK);
    }

    private Response resetRetryCounter(Command c, boolean secure) {
        if (!secure) {
            return new Response(SW_SECURITY_STATUS);
        }
        if (c.p1 == 0x02 && c.p2 == 0x03) {
            if (authenticatedWith != KEY_PIN || c.data.length != 6) {
                return new Response(SW_SECURITY_STATUS);
            }
            pin = new String(c.data, StandardCharsets.US_ASCII);
            pinRetryCounter = 3;
            return new Response(SW_OK);
        }
        if (c.p1 == 0x03 && c.p2 == 0x03) {
            if (authenticatedWith != KEY_PUK) {
                return new Response(SW_SECURITY_STATUS);
            }
            pinRetryCounter = 3;
            return new Response(SW_OK);
        }
        return new Response(SW_WRONG_DATA);
    }

    // ------------------------------------------------------------------ files

    private byte[] efCardAccess() {
        try {
            ASN1EncodableVector infos = new ASN1EncodableVector();
            infos.add(new DERSequence(new org.spongycastle.asn1.ASN1Encodable[] {ID_TA, new ASN1Integer(2)}));
            infos.add(new DERSequence(new org.spongycastle.asn1.ASN1Encodable[] {
                ID_PACE_ECDH_GM_AES_CBC_CMAC_128, new ASN1Integer(2), new ASN1Integer(parameterId)}));
            return new DERSet(infos).getEncoded();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * CMS SignedData over the SecurityInfos (CAInfo and the chip authentication public key),
     * signed by a document signer with the configured serial number.
     */
    private byte[] efCardSecurity() {
        try {
            ASN1EncodableVector infos = new ASN1EncodableVector();
            infos.add(new DERSequence(new org.spongycastle.asn1.ASN1Encodable[] {
                StandInEac.ID_CA_ECDH_AES_CBC_CMAC_128, new ASN1Integer(2)}));
            ASN1ObjectIdentifier curve = parameterId == 12 ? X9ObjectIdentifiers.prime256v1 : TeleTrusTObjectIdentifiers.brainpoolP256r1;
            SubjectPublicKeyInfo key = new SubjectPublicKeyInfo(new AlgorithmIdentifier(StandInEac.ID_PK_ECDH, curve),
                StandInEac.publicKey(chipAuthenticationKey).getQ().getEncoded(false));
            infos.add(new DERSequence(new org.spongycastle.asn1.ASN1Encodable[] {StandInEac.ID_PK_ECDH, key}));
            byte[] content = new DERSet(infos).getEncoded();

            AsymmetricCipherKeyPair signer = StandInEac.generateKeyPair(domain);
            byte[] signature = StandInEac.signPlain(StandInEac.privateKey(signer), content);
            AlgorithmIdentifier sha256 = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
            SignerInfo signerInfo = new SignerInfo(
                new SignerIdentifier(new IssuerAndSerialNumber(new X500Name("CN=Stand-in Document Signer, C=DE"),
                    BigInteger.valueOf(documentSignerSerial))),
                sha256, (ASN1Set) null, new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256),
                new DEROctetString(signature), (ASN1Set) null);
            SignedData signedData = new SignedData(new DERSet(sha256), new ContentInfo(ID_SECURITY_OBJECT, new DEROctetString(content)),
                null, null, new DERSet(signerInfo));
            return new ContentInfo(org.spongycastle.asn1.cms.CMSObjectIdentifiers.signedData, signedData).getEncoded("DER");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static String ascii(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    private static byte[] sw(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    private static final class Response {
        final byte[] data;
        final int sw;

        Response(int sw) {
            this(new byte[0], sw);
        }

        Response(byte[] data, int sw) {
            this.data = data;
            this.sw = sw;
        }
    }

    /**
     * A parsed command APDU in short or extended length.
     */
    static final class Command {
        final int cla;
        final int ins;
        final int p1;
        final int p2;
        final byte[] data;
        final boolean hasLe;

        Command(int cla, int ins, int p1, int p2, byte[] data, boolean hasLe) {
            this.cla = cla;
            this.ins = ins;
            this.p1 = p1;
            this.p2 = p2;
            this.data = data;
            this.hasLe = hasLe;
        }

        static Command parse(byte[] apdu) {
            int cla = apdu[0] & 0xff;
            int ins = apdu[1] & 0xff;
            int p1 = apdu[2] & 0xff;
            int p2 = apdu[3] & 0xff;
            byte[] data = new byte[0];
            boolean hasLe = false;
            if (apdu.length == 5) {
                hasLe = true;
            } else if (apdu.length > 5 && apdu[4] == 0 && apdu.length >= 7) {
                if (apdu.length == 7) {
                    hasLe = true;
                } else {
                    int lc = ((apdu[5] & 0xff) << 8) | (apdu[6] & 0xff);
                    data = Arrays.copyOfRange(apdu, 7, 7 + lc);
                    hasLe = apdu.length > 7 + lc;
                }
            } else if (apdu.length > 5) {
                int lc = apdu[4] & 0xff;
                data = Arrays.copyOfRange(apdu, 5, 5 + lc);
                hasLe = apdu.length > 5 + lc;
            }
            return new Command(cla, ins, p1, p2, data, hasLe);
        }
    }
}
