/*
 * Keeps a PIN encrypted with an AES key from the Android Keystore, and stores the ciphertext as
 * Base64 in private shared preferences. storePin creates the key on first use, encrypts through
 * CryptoUtils and saves the result. retrievePin loads the same key and decrypts what was saved,
 * and clearPin deletes only the stored ciphertext. Store and retrieve each reopen the keystore, so
 * only the preferences and the keystore itself carry state between calls.
 */
package com.ralvivia.freja.mobile.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class PinKeystore {

    /**
     * Preferences file holding the ciphertext under PIN_KEY.
     */
    private SharedPreferences prefs;
    private static final String PIN_PREF_FILE = "PinKeystoreFile";
    private static final String PIN_KEY_ALIAS = "PinWrapperKeyAlias";
    private static final String PIN_KEY = "EncryptedPin";

    private KeyStore keyStore;

    public PinKeystore(Context context) {
        this.prefs = context.getSharedPreferences(PIN_PREF_FILE, Context.MODE_PRIVATE);
    }

    private void removeValue(String key) {
        // commit writes synchronously, so the entry is gone before the method returns.
        this.prefs.edit().remove(key).commit();
    }

    private void putBytes(String key, byte[] bytes){
        SharedPreferences.Editor editor = this.prefs.edit();
        // Base64 lets the binary ciphertext sit in a string preference; getBytes decodes it with
        // the same flag.
        editor.putString(key, Base64.encodeToString(bytes, Base64.DEFAULT));
        editor.commit();
    }

	private byte[] getBytes(String key) {
		// Reverses putBytes: reads the Base64 string and decodes it with the same flag.
		String b64 = this.prefs.getString(key, "");
		return Base64.decode(b64, Base64.DEFAULT);
	}

    @TargetApi(Build.VERSION_CODES.M)
    public void createKey(String alias, boolean useTouchId) throws FmcInternalException{
        try{
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            if (useTouchId) {
                builder.setRandomizedEncryptionRequired(false)
                        .setUserAuthenticationRequired(true)
                        .setUserAuthenticationValidityDurationSeconds(1);
            }
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        }catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException e){ throw new FmcInternalException(e); }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void storePin(byte[] pin) throws FmcInternalException {

        try {
            this.keyStore = KeyStore.getInstance("AndroidKeyStore");

            // Loading with null opens the Android Keystore, which takes no stream or password.
            this.keyStore.load(null);

            // The key is created once; later calls encrypt with the existing key.
            if(!this.keyStore.containsAlias(PIN_KEY_ALIAS)){
                createKey(PIN_KEY_ALIAS, true);
            }

            SecretKey secretKey = (SecretKey) keyStore.getKey(PIN_KEY_ALIAS, null);

            // Encryption with a touch-ID key must happen inside its 1-second window after user
            // authentication, such as right after a successful fingerprint scan.
            byte[] encryptedPin = CryptoUtils.encryptAes(secretKey, pin);

            putBytes(PIN_KEY, encryptedPin);

        } catch (NoSuchAlgorithmException | KeyStoreException | UnrecoverableKeyException | IOException | CertificateException e) {  throw new FmcInternalException(e);  }

    }

    public byte[] retrievePin() throws FmcInternalException {
        try {
            this.keyStore = KeyStore.getInstance("AndroidKeyStore");

            this.keyStore.load(null);

            SecretKey secretKey = (SecretKey) keyStore.getKey(PIN_KEY_ALIAS, null);

            // Decrypts the saved ciphertext with the same key, which also has to fall within the
            // 1-second authentication window.
            return CryptoUtils.decryptAes(secretKey, getBytes(PIN_KEY));

        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException | UnrecoverableKeyException e) {
            throw new FmcInternalException(e);
        }
    }

    /**
     * The key alias stays in the keystore, so a later storePin reuses that key.
     */
    public void clearPin() {
        removeValue(PIN_KEY);
    }
}
