/*
 * Keeps the app's configuration as a UTF-8 properties file in private app storage, seeded from the
 * bundled fmConfiguration.properties asset. ensureLoaded copies the asset into storage when no
 * stored file exists, then runs ConfigSetup.apply. getConfig serves a static cached FmcConfig read
 * from storage, while getConfigForWrite always rereads the file. Each setter follows the same
 * steps: read fresh, modify, then saveConfig. saveConfig clears the cache before writing, so the
 * next getConfig rereads the new file, and the write itself goes through AtomicFile under a static
 * lock.
 */
package app.common;

import android.util.AtomicFile;

import com.ralvivia.freja.base.activities.MTApp;
import com.ralvivia.freja.mobile.core.StreamUtils;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Properties;

public class ConfigStore {

    private static final Object lock = new Object();
    /**
     * Resolved at class load, so MTApp's instance and resources must be ready before any member of
     * this class is first used.
     */
    private static final String configFileName = MTApp.getInstance().getResources().getString(StringIds.config_file_name);

    private static FmcConfig cachedConfig = null;

    public static void ensureLoaded() throws FmcInternalException {
        // getConfig returns null only when no stored file exists, so the asset defaults are
        // written once and later calls keep the stored values.
        if (getConfig() == null) {
            saveConfig(loadFromAssets());
        }
        // Runs on every call, whether or not defaults were just written.
        ConfigSetup.apply();
    }

    public static void setUseTouchId(boolean useTouchId) throws FmcInternalException {
        // Reads the stored file afresh rather than the cache, so the change is applied to the
        // current disk state before saving.
        FmcConfig config = ConfigStore.getConfigForWrite();
        config.setUseTouchId(useTouchId);
        ConfigStore.saveConfig(config);
    }

    public static void setProvisionedClientCode(String provisionedClientCode) throws FmcInternalException {
        FmcConfig config = ConfigStore.getConfigForWrite();
        config.setProvisionedClientCode(provisionedClientCode);
        ConfigStore.saveConfig(config);
    }

    public static void saveConfig(FmcConfig config) throws FmcInternalException {
        // Clearing first means a getConfig after this call rereads the file instead of returning
        // the old object.
        clearCache();
        Properties properties = config.toProperties();
        saveProperties(properties, configFileName);
    }

    public static FmcConfig getConfig() throws FmcInternalException {
        return resolveConfig(false);
    }

    public static FmcConfig getConfigForWrite() throws FmcInternalException {
        return resolveConfig(true);
    }

    /**
     * forceReload bypasses the cache and leaves it untouched. Otherwise the first call fills the
     * cache and later calls return the same object until clearCache. A null result from a missing
     * file is not cached, so each call checks the disk again.
     */
    private static FmcConfig resolveConfig(boolean forceReload) throws FmcInternalException {
        if (forceReload) {
            return loadStoredConfig();
        }
        if (cachedConfig == null) {
            cachedConfig = loadStoredConfig();
        }
        return cachedConfig;
    }

    public static void deleteConfigFile() throws FmcInternalException {
        File configFile = new File(MTApp.getInstance().getFilesDir(), configFileName);
        // File.delete also returns false when the file is absent, so deleting a missing file
        // throws; the cache is cleared only on success.
        if (configFile.delete()) {
            clearCache();
        } else {
            throw new FmcInternalException("File: " + configFileName + " failed to delete");
        }
    }

    /**
     * Parses the bundled asset into an FmcConfig without touching stored state;
     * loadDefaultProperties reads the same asset but returns the raw Properties.
     */
    public static FmcConfig loadFromAssets() throws FmcInternalException {
        InputStream stream = null;
        try {
            stream = MTApp.getInstance().getAssets().open("fmConfiguration.properties");
            return loadFromStream(stream);
        } catch (IOException e) {
            throw new FmcInternalException("There is no 'apk configuration' file.");
        } finally {
            StreamUtils.closeInputStream(stream);
        }
    }

    private static FmcConfig loadFromStream(InputStream stream) throws FmcInternalException {
        Properties properties = readProperties(stream);
        return FmcConfig.load(properties);
    }

    /**
     * Unlike loadStoredConfig, a missing stored file here is an error rather than a null result.
     */
    public static Properties loadStoredProperties() throws FmcInternalException {
        InputStream in = null;
        try {
            in = MTApp.getInstance().openFileInput(configFileName);
            return readProperties(in);
        } catch (FileNotFoundException e) {
            throw new FmcInternalException("File: " + configFileName + " not found", e);
        } finally {
            StreamUtils.closeInputStream(in);
        }
    }

    public static Properties loadDefaultProperties() throws FmcInternalException {
        InputStream in = null;
        try {
            in = MTApp.getInstance().getAssets().open("fmConfiguration.properties");
            return readProperties(in);
        } catch (IOException e) {
            throw new FmcInternalException("There is no 'default configuration' file.");
        } finally {
            StreamUtils.closeInputStream(in);
        }
    }

    private static FmcConfig loadStoredConfig() throws FmcInternalException {
        File configFile = new File(MTApp.getInstance().getFilesDir(), configFileName);

        InputStream in = null;
        try {
            // Checking existence first lets a missing file mean not yet created, giving null
            // instead of an exception.
            if (configFile.exists()) {
                in = MTApp.getInstance().openFileInput(configFileName);
                return loadFromStream(in);
            }
            return null;
        } catch (FileNotFoundException e) {
            throw new FmcInternalException("File: " + configFileName + " not found", e);
        } finally {
            StreamUtils.closeInputStream(in);
        }
    }

    /**
     * Any failure while reading, including a malformed unicode escape rejected by Properties.load,
     * becomes FmcInternalException.
     */
    private static Properties readProperties(InputStream inputStream) throws FmcInternalException {
        try {
            Properties properties = new Properties();
            properties.load(new InputStreamReader(inputStream, "UTF-8"));
            return properties;
        } catch (Exception e) {
            throw new FmcInternalException("Problem to read configuration file.");
        }
    }

    /**
     * AtomicFile writes to a separate file and swaps it in at finishWrite, so a failed write
     * leaves the previous config in place; failWrite discards the partial output.
     */
    private static void saveProperties(Properties properties, String fileName) throws FmcInternalException {
        // The lock serializes writers within this process; reads do not take it.
        synchronized (lock) {
            AtomicFile atomicFile = null;
            FileOutputStream fileOutputStream = null;

            File f = MTApp.getInstance().getFileStreamPath(fileName);

            try {
                atomicFile = new AtomicFile(f);
                fileOutputStream = atomicFile.startWrite();
                properties.store(new OutputStreamWriter(fileOutputStream, "UTF-8"), "");
                atomicFile.finishWrite(fileOutputStream);
            } catch (Exception e) {
                if (atomicFile != null)
                    atomicFile.failWrite(fileOutputStream);
                throw new FmcInternalException("Problem to save file: " + fileName);
            } finally {
                StreamUtils.closeOutputStream(fileOutputStream);
            }
        }
    }

    /**
     * Only forgets the in-memory copy; the stored file is unchanged.
     */
    public static void clearCache() {
        cachedConfig = null;
    }
}
