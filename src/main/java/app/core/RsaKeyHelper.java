/*
 * Manages one RSA key pair in the Android keystore under a fixed alias, plus a preferences file
 * cleared along with it. isSupported has to succeed first: it loads the keystore, creates the
 * shared OAEP cipher and generates the key if absent, filling the static fields that initCipher
 * and its helpers read. Encryption uses the public key without user interaction; decryption uses
 * the cipher from getCryptoObject, which the caller has the user authenticate with a fingerprint
 * and then passes to decrypt. isSupported replaces the static fields on every call.
 */
package app.core;

import android.content.Context;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public abstract class RsaKeyHelper {
    public static KeyStore keyStore;
    public static KeyPairGenerator keyPairGenerator;
    public static Cipher cipher;

    /**
     * Wipes the whole preferences file, opened in private mode (0); deleteKey calls it so the
     * preferences and the key are dropped together.
     */
    public static void clearPrefs(Context context) {
        context.getSharedPreferences("PrefFinesTicket", 0).edit().clear().apply();
    }

    /**
     * Expects a cipher already initialized for decryption, such as the one wrapped by
     * getCryptoObject; input is Base64 with flag 2 (NO_WRAP). Returns the plaintext, null on
     * padding or block-size errors, or the marker string when the keystore reports the user not
     * authenticated, in which case the key is also deleted, so callers must tell that marker apart
     * from real plaintext.
     */
    public static String decrypt(Context context, String base64, Cipher cipher2) {
        try {
            return new String(cipher2.doFinal(Base64.decode(base64, 2)));
        } catch (BadPaddingException e) {
            return null;
        } catch (IllegalBlockSizeException e2) {
            if (e2.getCause() != null) {
                if (e2.getCause().getMessage() != null) {
                    if (e2.getCause().getMessage().equals("Key user not authenticated")) {
                        deleteKey(context);
                        return "userNotAuthenticated";
                    }
                }
            }
            return null;
        }
    }

    /**
     * Reloads the keystore itself, so it works even when isSupported was never called; a failed
     * load does nothing.
     */
    public static void deleteKey(Context context) {
        if (loadKeyStore()) {
            try {
                keyStore.deleteEntry("rph_fines_pay_card");
                clearPrefs(context);
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns NO_WRAP Base64 ciphertext, or null when setup, cipher init or encryption fails. Mode
     * 1 is Cipher.ENCRYPT_MODE, which initCipher maps to the public key; bytes use the platform
     * default charset, as does decrypt.
     */
    public static String encrypt(Context context, String data) {
        try {
            if (isSupported()) {
                if (initCipher(context, 1)) {
                    return Base64.encodeToString(cipher.doFinal(data.getBytes()), 2);
                }
            }
            return null;
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean generateKeyPair() {
        if (initKeyPairGenerator()) {
            try {
                // Purpose 3 combines encrypt (1) and decrypt (2); requiring user authentication
                // restricts private-key use to after the user authenticates, which is why
                // decryption goes through getCryptoObject.
                keyPairGenerator.initialize(new KeyGenParameterSpec.Builder("rph_fines_pay_card", 3).setDigests("SHA-256", "SHA-512").setEncryptionPaddings("OAEPPadding").setUserAuthenticationRequired(true).build());
                keyPairGenerator.generateKeyPair();
                return true;
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public static boolean createCipher() {
        try {
            cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            return true;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public static FingerprintManagerCompat.CryptoObject getCryptoObject(Context context) {
        // Mode 2 is Cipher.DECRYPT_MODE, so the wrapped cipher holds the private key; null means
        // setup failed or the key was missing or invalidated.
        if (!isSupported() || !initCipher(context, 2)) {
            return null;
        }
        return new FingerprintManagerCompat.CryptoObject(cipher);
    }

    public static boolean initKeyPairGenerator() {
        try {
            keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            return true;
        } catch (NoSuchAlgorithmException | NoSuchProviderException e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public static boolean loadKeyStore() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return true;
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Precondition: keyStore is non-null, that is, loadKeyStore has run. A permanently invalidated
     * or unrecoverable key is deleted, so the next isSupported generates a fresh pair; other
     * failures and unknown modes return false and leave the key in place.
     */
    public static boolean initCipher(Context context, int mode) {
        try {
            keyStore.load(null);
            switch (mode) {
                case 1:
                    initPublicKey(mode);
                    break;
                case 2:
                    initPrivateKey(mode);
                    break;
                default:
                    return false;
            }
            return true;
        } catch (KeyPermanentlyInvalidatedException | UnrecoverableKeyException e) {
            deleteKey(context);
            return false;
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException | InvalidKeyException | InvalidKeySpecException | InvalidAlgorithmParameterException e2) {
            return false;
        }
    }

    public static void initPrivateKey(int mode) throws InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        cipher.init(mode, (PrivateKey) keyStore.getKey("rph_fines_pay_card", null));
    }

    /**
     * Rebuilding the public key from its X.509 encoding gives a key object outside the keystore,
     * so encryption needs no user authentication; the OAEP parameters are set explicitly on init.
     */
    public static void initPublicKey(int mode) throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, InvalidKeySpecException {
        Key publicKey = keyStore.getCertificate("rph_fines_pay_card").getPublicKey();
        PublicKey key = KeyFactory.getInstance(publicKey.getAlgorithm()).generatePublic(new X509EncodedKeySpec(publicKey.getEncoded()));
        cipher.init(mode, key, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
    }

    public static boolean ensureKeyExists() {
        try {
            if (keyStore.containsAlias("rph_fines_pay_card")) {
                return true;
            }
            return generateKeyPair();
        } catch (KeyStoreException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Short-circuits in order: no cipher is created if the keystore fails to load, and no key is
     * generated if the cipher cannot be created.
     */
    public static boolean isSupported() {
        return loadKeyStore() && createCipher() && ensureKeyExists();
    }
}
