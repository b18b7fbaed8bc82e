/*
 * Installs packages with chosen signatures into Robolectric's package manager and checks
 * SignatureUtils.getSignatureSha1. For a package with exactly one signing certificate it returns
 * that certificate's SHA-1; for a package with two it returns null.
 */
package app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class SignatureUtilsTest {

    private static void install(Context context, String name, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.signatures = signatures;
        // shadowOf gives write access to the test package manager, so later lookups by these names
        // see the given signatures.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void digestIsTheSha1OfTheOnlySigningCertificate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Signature signature = new Signature(new byte[] {1, 2, 3});
        install(context, "com.example.one", signature);
        install(context, "com.example.two", signature, new Signature(new byte[] {4}));

        // The expected digest is computed directly with the JDK's SHA-1 over the same certificate
        // bytes, independent of SignatureUtils.
        byte[] expected = MessageDigest.getInstance("SHA1").digest(signature.toByteArray());
        assertArrayEquals(expected, SignatureUtils.getSignatureSha1(context, "com.example.one"));
        assertNull(SignatureUtils.getSignatureSha1(context, "com.example.two"));
    }
}
