/*
 * Each construction makes a new RSA-2048 key and a self-signed certificate valid from one day
 * before to 30 days after creation, so pinHash() and certificateHash() differ from run to run and
 * must be read from the same instance that the hosts use. trust() writes the default anchors plus
 * this certificate to a temporary keystore and points the javax.net.ssl trust store properties at
 * it, so it reaches only TLS setups that read those properties after the call.
 */
package de.zalvenex.standin.hosts;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.crypto.params.AsymmetricKeyParameter;
import org.spongycastle.crypto.util.PrivateKeyFactory;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.tls.Certificate;
import org.spongycastle.tls.crypto.TlsCertificate;
import org.spongycastle.tls.crypto.impl.bc.BcTlsCertificate;
import org.spongycastle.tls.crypto.impl.bc.BcTlsCrypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;


/**
 * Part of the stand-in eID hosts (servers that can't be had here): one RSA key and a self-signed
 * certificate for 127.0.0.1, made for the run and shared by the backend, the eService and the eID
 * server. The library pins it by the hash its config gets, and the eService's certificate
 * description lists its hash.
 */
public final class StandInTls {

    private static final char[] PASSWORD = "standin".toCharArray();

    private final KeyPair keyPair;
    private final X509Certificate certificate;

    StandInTls() throws IOException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, new SecureRandom());
            keyPair = generator.generateKeyPair();
            X500Name name = new X500Name("CN=127.0.0.1, O=Stand-in eID hosts");
            long now = System.currentTimeMillis();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 86_400_000L),
                new Date(now + 30 * 86_400_000L), name, keyPair.getPublic());
            builder.addExtension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName[] {new GeneralName(GeneralName.iPAddress, "127.0.0.1"),
                    new GeneralName(GeneralName.dNSName, "localhost")}));
            X509CertificateHolder holder = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()));
            certificate = new JcaX509CertificateConverter().getCertificate(holder);
        } catch (GeneralSecurityException | org.spongycastle.operator.OperatorCreationException e) {
            throw new IOException("Cannot make the stand-in certificate", e);
        }
    }

    /**
     * Base64 SHA-256 of the public key, as the library's config takes it for pinning.
     */
    public String pinHash() {
        return Base64.getEncoder().encodeToString(sha256(certificate.getPublicKey().getEncoded()));
    }

    /**
     * SHA-256 of the certificate, as a certificate description lists it.
     */
    byte[] certificateHash() {
        try {
            return sha256(certificate.getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    Certificate tlsCertificate(BcTlsCrypto crypto) throws IOException {
        try {
            return new Certificate(new TlsCertificate[] {new BcTlsCertificate(crypto, certificate.getEncoded())});
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    AsymmetricKeyParameter privateKey() throws IOException {
        return PrivateKeyFactory.createKey(keyPair.getPrivate().getEncoded());
    }

    /**
     * Lets the platform trust the certificate, as a device trusts an installed CA: the JVM's trust
     * store becomes the default anchors plus this certificate.
     */
    void trust() throws IOException {
        try {
            KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            String current = System.getProperty("javax.net.ssl.trustStore");
            File defaults = current != null ? new File(current)
                : new File(System.getProperty("java.home"), "lib/security/cacerts");
            if (defaults.isFile()) {
                try (InputStream in = new FileInputStream(defaults)) {
                    trust.load(in, current != null ? passwordOf() : "changeit".toCharArray());
                } catch (IOException | GeneralSecurityException e) {
                    trust.load(null, null);
                }
            } else {
                trust.load(null, null);
            }
            trust.setCertificateEntry("standin-" + certificate.getSerialNumber(), certificate);
            File file = File.createTempFile("standin-trust", ".jks");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                trust.store(out, PASSWORD);
            }
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static char[] passwordOf() {
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        return password == null ? null : password.toCharArray();
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
