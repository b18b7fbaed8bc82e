/*
 * Writes a configuration file and an offline token file in an older format into the app's files
 * directory, runs ApplicationUpdateManager.checkApplicationUpdate and checks the result. The
 * versions and the MDS address come from the bundled default configuration, the UDID and the
 * provisioning address carry over, and the timeouts get fixed new values. The protocol is marked
 * expired, and the token key reads back unchanged. ConfigurationStore is initialised and its cache
 * cleared before the files are written.
 */
package com.ralvivia.freja.mobile.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ApplicationUpdateManagerTest {

    @Test
    public void olderConfigurationAndTokenAreBroughtUpToTheBundledVersion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationStore.init(context);
        ConfigurationStore.clearCache();
        // A random 32-byte key, so the final check shows that this exact key survived the update.
        byte[] key = CoreUtils.randomBytes(32);
        // Before configuration 1.6.0 the token key was stored without the default key.
        write(context, ConfigurationStore.CONFIG_FILE, "config.configurationVersion=1.0.0\nconfig.applicationVersion=1.0.0\n"
                + "config.udid=u1\nconfig.connectionTimeout=30\nconfig.readTimeout=60000\nconfig.mdsDns=old.example\n"
                + "config.provisioningMass[0].dnsName=mass.example\nconfig.provisioningMass[0].cert=PEM\n");
        // The key is stored encoded with Base64Utils and compared as raw bytes after the update.
        write(context, ConfigurationStore.TOKEN_FILE_OFFLINE, "serialNumber=S1\nsuite=OCRA-1:HOTP-SHA1-6:QH64-T30S\nicv=1\nusage=offline\nkey="
                + Base64Utils.encodeBase64(key) + "\n");

        ApplicationUpdateManager.checkApplicationUpdate();

        ClientConfiguration updated = ConfigurationStore.loadConfiguration(true);
        ClientConfiguration bundled = ConfigurationStore.loadDefaultConfiguration();
        assertEquals(bundled.getApplicationVersion(), updated.getApplicationVersion());
        assertEquals(bundled.getConfigurationVersion(), updated.getConfigurationVersion());
        assertEquals(bundled.getMdsEndpoint().getDnsUrl(), updated.getMdsEndpoint().getDnsUrl());
        assertEquals("https://mass.example", updated.getProvisioningMasses().get(0).getDnsUrl());
        assertEquals("u1", updated.getUdid());
        // The old connection timeout of 30 and read timeout of 60000 become 5000 and 12000.
        assertEquals(5000L, updated.getConnectionTimeout());
        assertEquals(12000L, updated.getReadTimeout());
        assertTrue(updated.isProtocolExpired());
        assertArrayEquals(key, ConfigurationStore.getToken(FmcTokenUsageEnum.OFFLINE, false).getKey());
    }

    private static void write(Context context, String name, String text) throws Exception {
        // Creates the file or overwrites it with the UTF-8 bytes of the text.
        Files.write(new File(context.getFilesDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
