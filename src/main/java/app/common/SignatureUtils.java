package app.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtils {

	/**
	 * Limits the retries, so an unknown algorithm makes getDigestInstance give up after this many
	 * attempts.
	 */
	private static final int MAX_ALGO_FETCHES = 2;

	/**
	 * Returns the SHA-1 of the signing certificate of the installed {@code pkg}, or {@code null} if the package
	 * doesn't have exactly one signature or no digest is available.
	 */
	@Deprecated
	@Nullable
	public static byte[] getSignatureSha1(@NonNull Context context, @NonNull String pkg) throws PackageManager.NameNotFoundException {
		PackageInfo pi = PackageInfoProvider.get(context).getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
		Signature[] signatures = pi.signatures;
		// With no signatures, or with more than one signer, null is returned instead of picking
		// one.
		if (signatures == null || signatures.length != 1) {
			return null;
		}
		MessageDigest digest = getDigestInstance("SHA1");
		return digest != null ? digest.digest(pi.signatures[0].toByteArray()) : null;
	}

	/**
	 * Tries a limited number of times to obtain a digest instance for the given algorithm.
	 */
	@Nullable
	public static MessageDigest getDigestInstance(@NonNull String digestName) {
		// Only NoSuchAlgorithmException is retried; if every attempt fails, the result is null.
		for (int i = 0; i < MAX_ALGO_FETCHES; i++) {
			try {
				MessageDigest messageDigest = MessageDigest.getInstance(digestName);
				if (messageDigest != null)
					return messageDigest;
			} catch (NoSuchAlgorithmException ignored) {
			}
		}
		return null;
	}
}
