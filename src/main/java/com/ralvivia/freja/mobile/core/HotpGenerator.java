package com.ralvivia.freja.mobile.core;

import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HOTP algorithm (RFC 4226).
 */
public class HotpGenerator {
	/**
	 * Holds one Mac per algorithm name, which getMac returns on every later call; computeHotp
	 * re-initialises it with the current key before each use.
	 */
	private static Map<String, Mac> macCache = new HashMap<>();

	/**
	 * Luhn doubling table: doubleDigits[d] is the digit sum of 2*d, e.g. 7 -> 14 -> 1+4 = 5.
	 */
	private static final int[] doubleDigits = { 0, 2, 4, 6, 8, 1, 3, 5, 7, 9 };

	/**
	 * Indexed by the requested digit count, so digits must be 0..8; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] powersOfTen = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 };

	/**
	 * Calculate check digit with Luhn algorithm.
	 * 
	 * @param number
	 *            Number for which to calculate a check digit.
	 * @param digits
	 *            Number of digits to process starting with the least
	 *            significant
	 * @return Check digit
	 */
	private static int computeCheckDigit(long number, int digits) {
		int sum = 0;
		// The rightmost digit is doubled first, then every second digit moving left.
		for (boolean doubleDigit = true; digits-- > 0; doubleDigit = !doubleDigit) {
			int digit = (int) (number % 10);
			number /= 10;

			if (doubleDigit)
				digit = doubleDigits[digit];

			sum += digit;
		}

		// E.g. sum 23 gives 10-3 = 7; sum 30 gives 10, which becomes 0.
		int mod = 10 - (sum % 10);

		return (mod < 10) ? mod : 0;
	}

	/**
	 * Generate a HOTP code.
	 * 
	 * @param counter
	 *            Moving factor
	 * @param secret
	 *            Shared secret key
	 * @param digits
	 *            Number of digits in the code
	 * @param algorithm
	 *            MAC algorithm name
	 * @return A numeric String in base 10 that includes {@code digits} digits
	 */
	public static String generateHotp(long counter, byte[] secret, int digits, String algorithm) throws FmcInternalException {
		try {
			return computeHotp(secret, counter, digits, false, -1, algorithm);
		} catch (InvalidKeyException e) {
			throw new FmcInternalException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new FmcInternalException(e);
		}
	}

	private static String computeHotp(byte[] secret, long counter, int digits, boolean addChecksum,
			int truncationOffset, String algorithm) throws NoSuchAlgorithmException, InvalidKeyException {
		int digitCount = addChecksum ? (digits + 1) : digits;

		// Counter as 8 big-endian bytes, e.g. 1 -> 00 00 00 00 00 00 00 01.
		byte[] cnt = new byte[8];
		for (int i = 7; i >= 0; i--) {
			cnt[i] = (byte) (counter & 0xFF);
			counter = counter >> 8;
		}

		// compute HMAC
		Mac mac = getMac(algorithm);
		mac.init(new SecretKeySpec(secret, "RAW"));
		byte[] hash = mac.doFinal(cnt);

		// the last byte of the hash...
		int offset = hash[(hash.length - 1)] & 0xf;
		// A fixed truncationOffset is used only if it is in range; generateHotp passes -1, so the
		// offset from the last hash byte always applies.
		if ((truncationOffset >= 0) && (truncationOffset < (hash.length - 4))) {
			offset = truncationOffset;
		}

		// ...determine where to start truncation
		int binary = ((hash[offset] & 0x7f) << 24 | (hash[(offset + 1)] & 0xff) << 16
				| (hash[(offset + 2)] & 0xff) << 8 | hash[(offset + 3)] & 0xff);

		// The top bit was masked with 0x7f, so binary is non-negative; e.g. 6 digits keeps binary
		// % 1000000.
		int otp = binary % powersOfTen[digits];
		if (addChecksum) {
			otp = otp * 10 + computeCheckDigit(otp, digits);
		}

		// create output
		String result = Integer.toString(otp);
		// Leading zeros lost by toString are restored, e.g. otp 4321 with 6 digits -> "004321".
		while (result.length() < digitCount) {
			result = "0" + result;
		}
		return result;
	}


	public static Mac getMac(String algorithm) throws NoSuchAlgorithmException {
		Mac mac = macCache.get(algorithm);
		if (mac == null) {
			mac = Mac.getInstance(algorithm);
			macCache.put(algorithm, mac);
		}
		return mac;
	}
}
