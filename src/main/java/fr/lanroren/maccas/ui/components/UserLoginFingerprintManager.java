/*
 * Wraps the platform FingerprintManager and acts as its own AuthenticationCallback. hasFingerprint
 * checks for hardware, a secure lock screen and enrolled fingerprints, in that order.
 * initCryptoObject creates an authentication-bound AES/CBC/PKCS7 key in the Android keystore and
 * stores an encrypting cipher in cryptoObject, and startListening and stopListening begin and
 * cancel a scan. Each of the four authentication callbacks logs its event and forwards it to the
 * Callback given at construction. startListening passes whatever cryptoObject holds, which stays
 * null until initCryptoObject has run through.
 */
package fr.lanroren.maccas.ui.components;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class UserLoginFingerprintManager extends FingerprintManager.AuthenticationCallback {

    private final static String TAG = "UserLoginFingerprintMan";

    private final Context context;
    private final Callback callback;

    private final FingerprintManager fingerprintManager;
    /**
     * Null until initCryptoObject completes; any failing step there returns early and leaves it as
     * it was.
     */
    private FingerprintManager.CryptoObject cryptoObject;
    /**
     * Set by startListening and cleared by stopListening, and it is the only handle for cancelling
     * a running scan.
     */
    private CancellationSignal cancellationSignal;

    public UserLoginFingerprintManager(Context context, FingerprintManager fingerprintManager, Callback callback) {
        this.context = context;

        this.fingerprintManager = fingerprintManager;

        this.callback = callback;
    }

    public boolean hasFingerprint() {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        try {
            if (!fingerprintManager.isHardwareDetected()) {
                Log.d(TAG, "hasFingerprint: isHardwareDetected false");
                return false;
            }

            if(!keyguardManager.isKeyguardSecure()) {
                Log.d(TAG, "hasFingerprint: isKeyguardSecure false");
                return false;
            }

            if(!fingerprintManager.hasEnrolledFingerprints()) {
                Log.d(TAG, "hasFingerprint: hasEnrolledFingerprints false");
                return false;
            }
        } catch (SecurityException e) {
            Log.e(TAG, "hasFingerprint: ", e);
        }

        return true;
    }

    public void initCryptoObject() {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            Log.e(TAG, "initCryptoObject: ", e);
            return;
        }

        //Creating a new Key
        try {
            // The Android keystore has no backing stream, so load(null) only initialises it, and
            // getKey below needs this.
            keyStore.load(null);
        } catch (IOException e) {
            Log.e(TAG, "initCryptoObject: ", e);
            return;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "initCryptoObject: ", e);
            return;
        } catch (CertificateException e) {
            Log.e(TAG, "initCryptoObject: ", e);
            return;
        }

        KeyGenerator keyGenerator = null;
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "initCryptoObject: ", e);
            return;
        } catch (NoSuchProviderException e) {
            Log.e(TAG, "initCryptoObject: ", e);
            return;
        }

        // Requiring user authentication binds every use of the key to a successful fingerprint
        // scan through the CryptoObject, and CBC with PKCS7 matches the cipher transformation
        // requested below.
        KeyGenParameterSpec.Builder keyGenParameterSpecBuilder = new KeyGenParameterSpec.Builder("keyName", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired (true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
        try {
            keyGenerator.init(keyGenParameterSpecBuilder.build());
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(TAG, "initCryptoObject: ", e);
            return;
        }

        // Generates under the alias keyName on every call, replacing any key an earlier call left
        // there.
        keyGenerator.generateKey();

        //Retrieve the key
        SecretKey key = null;
        try {
            // Keystore keys have no password, hence the null.
            key = (SecretKey) keyStore.getKey("keyName", null);
        } catch (KeyStoreException e) {
            Log.e(TAG, "initCryptoObject: ", e);
            return;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "initCryptoObject: ", e);
            return;
        } catch (UnrecoverableKeyException e) {
            Log.e(TAG, "initCryptoObject: ", e);
            return;
        }

        //Init the cipher
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "initCryptoObject: ", e);
            return;
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, "initCryptoObject: ", e);
            return;
        }

        try {
            // No IV is given, so the provider picks one for encryption. init succeeds before the
            // user is authenticated, but the cipher cannot be used until a scan through the
            // CryptoObject succeeds.
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "initCryptoObject: ", e);
            return;
        }

        cryptoObject = new FingerprintManager.CryptoObject(cipher);
    }

    public void startListening() {
        // Checks hardware and enrolled fingerprints only, not the secure lock screen that
        // hasFingerprint also requires.
        if (!isFingerprintAuthAvailable()) {
            return;
        }

        cancellationSignal = new CancellationSignal();

        // With flags 0 and a null Handler, results arrive on the main looper through this object's
        // overrides.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            // Cancelling typically leads the platform to report onAuthenticationError, so the
            // Callback may see an error after a stop.
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    private boolean isFingerprintAuthAvailable() {
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // An error ends the scan, and a new one needs another startListening.
        super.onAuthenticationError(errMsgId, errString);

        Log.e(TAG, "onAuthenticationError: " + errString);

        callback.onFingerprintError(errString.toString());
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help reports a recoverable problem while the scan keeps running.
        super.onAuthenticationHelp(helpMsgId, helpString);

        Log.d(TAG, "onAuthenticationHelp: " + helpString);

        callback.onFingerprintHelp(helpString.toString());
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        Log.d(TAG, "onAuthenticationSucceeded: " + result);

        callback.onFingerprintSucceeded();
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger was read but not recognised, and the scan keeps running.
        super.onAuthenticationFailed();

        Log.d(TAG, "onAuthenticationFailed: ");

        callback.onFingerprintFailed();
    }

    /**
     * Receives each authentication event, with messages converted to String.
     */
    public interface Callback {
        void onFingerprintError(String error);
        void onFingerprintHelp(String help);
        void onFingerprintSucceeded();
        void onFingerprintFailed();
    }
}
