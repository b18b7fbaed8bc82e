/*
 * Static front over one shared CryptoProvider and the platform Cipher and KeyPairGenerator. Most
 * methods check their arguments, call the provider and convert its errors. ConfigurationException
 * becomes FmcInternalValidationException, and any other AppException becomes FmcInternalException.
 * encryptAes and decryptAes skip the provider and share one layout: a 16-byte IV followed by the
 * AES/CBC ciphertext.
 */
package com.ralvivia.freja.mobile.core;

import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalValidationException;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.IvParameterSpec;

public class CryptoUtils {

	/**
	 * Created once when the class loads and shared by every call below.
	 */
	private static final CryptoProvider provider = CryptoUtilsFactory.create();

	public static KeyExchange getKeyExchange() {
		return provider.createContext();
	}

	public static byte[] getPublicKeyBytes(KeyExchange keyExchange) throws FmcInternalException {
		byte[] publicKey = null;
		try {
			publicKey = keyExchange.getPublicKeyBytes();
		} catch (ConfigurationException e) {
			throw new FmcInternalValidationException(e.getMessage(), e);
		} catch (AppException e) {
			throw new FmcInternalException(e.getMessage(), e);
		}
		return publicKey;
	}

	public static byte[] encryptWithKeyExchange(KeyExchange keyExchange, byte[] publicKeyBytes, byte[] randomnessBytes) throws FmcInternalException {
		byte[] encrypted = null;
		try {
			encrypted = keyExchange.encryptWithSharedSecret(publicKeyBytes, randomnessBytes);
		} catch (ConfigurationException e) {
			throw new FmcInternalValidationException(e.getMessage(), e);
		} catch (AppException e) {
			throw new FmcInternalException(e.getMessage(), e);
		}
		return encrypted;
	}

	public static byte[] decryptAes(SecretKey aesKey, byte[] input) throws FmcInternalException {
		try {
			final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			// The first 16 bytes are the IV that encryptAes put in front. Input shorter than 16
			// bytes makes the next copyOfRange throw IllegalArgumentException, which is not
			// converted.
			final byte[] iv = Arrays.copyOfRange(input, 0, 16);
			final byte[] data = Arrays.copyOfRange(input, iv.length, input.length);
			cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
			throw new FmcInternalException(e);
		}

	}

	public static byte[] digest(byte[] input, MacAlgorithm digestAlgorithm) throws FmcInternalException {
		// Checked here so a null algorithm fails as a validation error before reaching the
		// provider; input itself is not checked.
		if (digestAlgorithm == null) {
			throw new FmcInternalValidationException("digestAlgorithm is null");
		}
		try {
			return provider.hash(input, digestAlgorithm);
		} catch (ConfigurationException e) {
			throw new FmcInternalValidationException(e.getMessage(), e);
		} catch (AppException e) {
			throw new FmcInternalException(e.getMessage(), e);
		}
	}

	public static byte[] encryptWithHexKey(byte[] clearKey, String hexTargetKey, CipherSuite encAlgorithm) throws FmcInternalException {
		// hexTargetKey is Base64-decoded, and the resulting bytes are wrapped under clearKey by
		// encryptWithKey. So those bytes must be a multiple of 16 long, and clearKey must match
		// the suite's key length.
		return encryptWithKey(clearKey, Base64Utils.decodeBase64(hexTargetKey), encAlgorithm);
	}

	public static byte[] hmac(byte[] key, byte[] data, MacAlgorithm digestAlgorithm) throws FmcInternalException {
		if (digestAlgorithm == null) {
			throw new FmcInternalValidationException("digestAlgorithm is null");
		}
		try {
			return provider.hmac(key, data, digestAlgorithm);
		} catch (ConfigurationException e) {
			throw new FmcInternalValidationException(e.getMessage(), e);
		} catch (AppException e) {
			throw new FmcInternalException(e.getMessage(), e);
		}
	}

	public static byte[] decryptWithKey(byte[] clearKey, byte[] encryptedKey, CipherSuite encAlgorithm) throws FmcInternalException {
		try {
			// The provider takes (data, key), so the argument order is swapped from this method's
			// (key, data).
			return provider.unwrapKey(encryptedKey, clearKey, encAlgorithm);
		} catch (ConfigurationException e) {
			throw new FmcInternalValidationException(e.getMessage(), e);
		} catch (AppException e) {
			throw new FmcInternalException(e.getMessage(), e);
		}
	}

	public static byte[] reencrypt(byte[] currentKey, byte[] dataToReEncrypt, byte[] targetKey, CipherSuite encAlgorithm) throws FmcInternalException {
		byte[] decryptedkey = null;
		try {
			// Decrypts with the plain decrypt path, then wraps the recovered bytes under
			// targetKey.
			decryptedkey = provider.decrypt(dataToReEncrypt, currentKey, encAlgorithm);
			return provider.wrapKey(decryptedkey, targetKey, encAlgorithm);
		} catch (ConfigurationException e) {
			throw new FmcInternalValidationException(e.getMessage(), e);
		} catch (AppException e) {
			throw new FmcInternalException(e.getMessage(), e);
		} finally {
			// Runs on success and on failure, so the intermediate clear bytes are wiped either
			// way.
			CoreUtils.wipeBytes(decryptedkey);
		}
	}

	public static byte[] getDefaultKey() throws FmcInternalException {
		// A fixed 64-character hex constant, giving 32 bytes; a new array on every call.
		return Base64Utils.decode("2cbee951de15894a83fb3b381877902e86ce1a904b1bd043edb2abc9607c9cdb");
	}

	public static byte[] encryptAes(SecretKey aesKey, byte[] input) throws FmcInternalException {
		try {
			final Cipher encryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			// A fresh random IV for each call, so the same input never encrypts to the same bytes.
			// For example, 20 bytes of input pad to 32 bytes of ciphertext, giving 48 bytes out.
			final byte[] iv = CoreUtils.randomBytes(16);
			encryptCipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
			final byte[] encryptedData = encryptCipher.doFinal(input);
			return CoreUtils.concatBytes(iv, encryptedData);
		} catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
			throw new FmcInternalException(e);
		}
	}

	public static byte[] encryptWithKey(byte[] clearKey, byte[] data, CipherSuite encAlgorithm) throws FmcInternalException {
		if (clearKey == null) {
			throw new FmcInternalValidationException("clearKey is null");
		}
		if (data == null) {
			throw new FmcInternalValidationException("data is null");
		}
		if (encAlgorithm == null) {
			throw new FmcInternalValidationException("encAlgorithm is null");
		}
		// For example, a suite whose getKeyLength is 32 refuses a 16-byte key here, before the
		// provider is called.
		if (clearKey.length != encAlgorithm.getKeyLength()) {
			throw new FmcInternalValidationException("key length must be exactly: " + encAlgorithm.getKeyLength() + " for keyType: " + encAlgorithm);
		}
		// wrapKey is only given whole 16-byte blocks: 32 bytes passes, while 30 bytes is refused
		// with a validation error.
		if (data.length % 16 != 0) {
			throw new FmcInternalValidationException("Data length not multiple of 16 bytes");
		}
		try {
			return provider.wrapKey(data, clearKey, encAlgorithm);
		} catch (ConfigurationException e) {
			throw new FmcInternalValidationException(e.getMessage(), e);
		} catch (AppException e) {
			throw new FmcInternalException(e.getMessage(), e);
		}
	}

	public static byte[] decryptRaw(byte[] clearKey, byte[] encryptedData, CipherSuite algType) throws FmcInternalException {
		try {
			return provider.decrypt(encryptedData, clearKey, algType);
		} catch (ConfigurationException e) {
			throw new FmcInternalValidationException(e.getMessage(), e);
		} catch (AppException e) {
			throw new FmcInternalException(e.getMessage(), e);
		}
	}

	public static String decryptToString(byte[] clearKey, byte[] encryptedData, CipherSuite algType) throws FmcInternalException {
		byte[] decrypted = decryptRaw(clearKey, encryptedData, algType);
		// The decrypted bytes come back Base64-encoded, not decoded as text.
		return Base64Utils.encodeBase64(decrypted);
	}

	public static byte[] encryptRaw(byte[] clearKey, byte[] toEncrypt, CipherSuite algType) throws FmcInternalException {
		try {
			return provider.encrypt(toEncrypt, clearKey, algType);
		} catch (ConfigurationException e) {
			throw new FmcInternalValidationException(e.getMessage(), e);
		} catch (AppException e) {
			throw new FmcInternalException(e.getMessage(), e);
		}
	}

	public static String encryptToString(byte[] clearKey, byte[] toEncrypt, CipherSuite algType) throws FmcInternalException {
		byte[] encrypted = encryptRaw(clearKey, toEncrypt, algType);
		// Base64 of the ciphertext, which decryptRaw accepts once it has been decoded back to
		// bytes.
		return Base64Utils.encodeBase64(encrypted);
	}

	static KeyPair generateDhKeyPair(BigInteger prime, BigInteger generator, int privateBits) throws GeneralSecurityException {
		KeyPairGenerator generatorDh = KeyPairGenerator.getInstance("DH");
		// privateBits sets the length of the private exponent; prime and generator define the DH
		// group.
		generatorDh.initialize(new DHParameterSpec(prime, generator, privateBits));
		return generatorDh.generateKeyPair();
	}

	static byte[] xorBytes(byte[] a, byte[] b) throws ConfigurationException {
		// Both arrays must be the same length. For example, {0x0F} xor {0xF0} gives {0xFF}.
		if (a.length != b.length) {
			throw new ConfigurationException("Cannot xor " + a.length + " bytes with " + b.length + " bytes.");
		}
		byte[] result = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			result[i] = (byte) (a[i] ^ b[i]);
		}
		return result;
	}

	static byte[] generateRandomBytes(SecureRandom random, int length) {
		// A length of 0 returns an empty array; a negative length throws
		// NegativeArraySizeException.
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return bytes;
	}

}
