/*
 * Exercises ConfigurationStore against the Robolectric app files directory. It covers saving and
 * loading a ClientConfiguration, storing token keys encrypted per usage, and handling an empty
 * configuration file. The store keeps a cache beside its files, so setUp deletes the file and then
 * clears the cache. Each test therefore starts with no saved configuration.
 */
package com.ralvivia.freja.mobile.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationStoreTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ConfigurationStore.init(context);
        // The app seeds a configuration when it starts; these tests begin without one.
        new File(context.getFilesDir(), ConfigurationStore.CONFIG_FILE).delete();
        // Clearing after the delete matters: a configuration cached by an earlier test would
        // otherwise come back though the file is gone.
        ConfigurationStore.clearCache();
    }

    @Test
    public void configurationSeededFromTheAssetIsSavedAndLoaded() throws Exception {
        // With no file, loading with false yields null rather than the default.
        assertNull(ConfigurationStore.loadConfiguration(false));
        // The bundled default is the base, so the saved copy must keep its MDS endpoint and its
        // protocol version v1_6.
        ClientConfiguration configuration = ConfigurationStore.loadDefaultConfiguration();
        configuration.setUdid("udid-1");
        configuration.setDefaultToken(FmcTokenUsageEnum.ONLINE);
        configuration.setTransactionMasses(Collections.singletonList(
                new MdsEndpoint("mass.example", "PEM", null, FlowType.TRANSACTION)));

        ConfigurationStore.saveConfiguration(configuration);
        ClientConfiguration loaded = ConfigurationStore.loadConfiguration(false);

        assertEquals("udid-1", loaded.getUdid());
        assertEquals(FmcTokenUsageEnum.ONLINE, loaded.getDefaultToken());
        assertEquals(AppVersion.v1_6, loaded.getProtocolVersion());
        assertEquals("https://mass.example", loaded.getTransactionMasses().get(0).getDnsUrl());
        assertEquals("PEM", loaded.getTransactionMasses().get(0).getCert());
        assertEquals(ConfigurationStore.loadDefaultConfiguration().getMdsEndpoint().getDnsUrl(), loaded.getMdsEndpoint().getDnsUrl());
    }

    @Test
    public void configurationWithoutVersionsOrUdidIsSavedAndLoaded() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("config.mdsDns", "mds.example");

        // Only the MDS DNS is set, so the versions and the UDID are absent, and they must come
        // back as null after the save and load.
        ConfigurationStore.saveConfiguration(ClientConfiguration.fromProperties(properties));
        ClientConfiguration loaded = ConfigurationStore.loadConfiguration(true);

        assertNull(loaded.getConfigurationVersion());
        assertNull(loaded.getApplicationVersion());
        assertNull(loaded.getUdid());
    }

    @Test
    public void tokenKeyIsStoredEncryptedAndReadBack() throws Exception {
        byte[] key = CoreUtils.randomBytes(32);
        // Thirty-two random bytes, so each run checks a different key.
        ConfigurationStore.saveToken(new StoredToken("S1", FmcTokenUsageEnum.OFFLINE, "OCRA-1:HOTP-SHA1-6:QH64-T30S", key, "icv"));

        // Reading back with true returns the plain key, and the ONLINE slot, never saved, gives
        // null.
        StoredToken read = ConfigurationStore.getToken(FmcTokenUsageEnum.OFFLINE, true);

        assertArrayEquals(key, read.getKey());
        assertEquals("S1", read.getSerialNumber());
        assertNull(ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false));
        String file = new String(Files.readAllBytes(new File(context.getFilesDir(), ConfigurationStore.TOKEN_FILE_OFFLINE).toPath()), "UTF-8");
        // Padding is stripped so the check catches the key in Base64 with or without '='.
        // Thirty-two bytes encode to 44 characters ending in one '=', and the 43-character stem
        // would show up in either form.
        assertFalse(file.contains(Base64Utils.encodeBase64(key).replace("=", "")));
    }

    @Test
    public void emptyConfigurationFileIsReportedCorruptedAndRemoved() throws Exception {
        File config = new File(context.getFilesDir(), ConfigurationStore.CONFIG_FILE);
        // A zero-length file, which must not parse as a configuration.
        Files.write(config.toPath(), new byte[0]);
        try {
            ConfigurationStore.loadConfiguration(true);
            fail();
        } catch (FmcCodeException e) {
            assertEquals(ErrorCode.ERROR_CONFIGURATION_CORRUPTED.getCode(), e.getCode());
        }
        // Loading also removes the corrupted file, so a later load finds no file instead of
        // hitting the same failure.
        assertFalse(config.exists());
    }
}
