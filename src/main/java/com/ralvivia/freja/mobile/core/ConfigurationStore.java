/*
 * Persists the client configuration and the online and offline tokens as UTF-8 properties files in
 * the app's private files directory, and reads a default configuration from the bundled assets.
 * All state is static, and init must run first because the load and save methods use the stored
 * Context and files directory. Loads can go through in-memory caches of the configuration and of
 * each token. Saves and deletion clear the matching cache, so the next cached load rereads the
 * file. Writes go through BackupFileWriter under one lock, and a configuration that parses to null
 * removes the stored files and throws a corrupted-configuration error.
 */
package com.ralvivia.freja.mobile.core;

import android.content.Context;

import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Properties;

/**
 * Class responsible for storing and loading configuration files from device
 */
public class ConfigurationStore {

    private static final String TAG = "s";
    public static final String CONFIG_FILE = "fmcConfiguration";
    public static final String CONFIG_FILE_PROPERTIES = "fmcConfiguration.properties";
    public static final String TOKEN_FILE_OFFLINE = "fmcTokenOffline";
    public static final String TOKEN_FILE_ONLINE = "fmcTokenOnline";
    /**
     * Filled lazily by getToken. A null load result is stored as null, so a missing file is
     * checked again on every call.
     */
    private static StoredToken offlineToken;
    private static StoredToken onlineToken;
    private static Context appContext;
    /**
     * Cache for loadConfiguration(false). Null means the next cached load reads from disk.
     */
    private static ClientConfiguration cachedConfiguration;
    private static File applicationDir;

    /**
     * Guards writeProperties, so saves from different threads run one after another.
     */
    private static final Object lock = new Object();

    public static ClientConfiguration loadConfiguration(boolean fromFile) throws FmcInternalException, FmcCodeException {
        // Reading from the file neither consults nor updates the cache.
        if(fromFile) {
            return loadDeviceConfiguration();
        } else {
            // A missing file yields null, which leaves the cache empty, so later calls try the
            // disk again.
            if(cachedConfiguration == null) {
                cachedConfiguration = loadDeviceConfiguration();
            }
            return cachedConfiguration;
        }
    }

    public static StoredToken getToken(FmcTokenUsageEnum usage, boolean fromFile) throws FmcInternalException {
        // A direct read does not refresh the cached token.
        if(fromFile) {
            return loadToken(usage);
        } else {
            if (FmcTokenUsageEnum.ONLINE == usage) {
                if (onlineToken != null) {
                    return onlineToken;
                }
                // When there is no token file, null is stored, so the next call loads again.
                onlineToken = loadToken(usage);
                return onlineToken;
            } else if (FmcTokenUsageEnum.OFFLINE == usage) {
                if (offlineToken != null) {
                    return offlineToken;
                }
                offlineToken = loadToken(usage);
                return offlineToken;
            } else {
                throw new FmcInternalException("Token usage must be ONLINE or OFFLINE.");
            }
        }
    }

    /**
     * Returns the raw token properties instead of a StoredToken. Returns null both when the file
     * is absent and when it holds no entries.
     */
    public static Properties loadTokenProperties(FmcTokenUsageEnum usage) throws FmcInternalException {
        FmcLogManager.d(TAG, "loading token for token usage: " + usage.name());

        String filePath;
        if (FmcTokenUsageEnum.ONLINE == usage) {
            filePath = TOKEN_FILE_ONLINE;
        } else if (FmcTokenUsageEnum.OFFLINE == usage) {
            filePath = TOKEN_FILE_OFFLINE;
        } else {
            throw new FmcInternalException("Token usage must be ONLINE or OFFLINE.");
        }

        FmcLogManager.v(TAG, "loading token file: " + filePath);

        InputStream inputStream = null;
        try {
            File file = new File(applicationDir, filePath);

            // Checking existence first reports an absent token as null instead of as an exception
            // from openFileInput.
            if (file.exists()) {
                inputStream = appContext.openFileInput(filePath);
                Properties properties = readProperties(inputStream);
                if (properties != null && !properties.isEmpty()) {
                    return properties;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (FileNotFoundException ex) {
            throw new FmcInternalException("File: " + CONFIG_FILE + " not found", ex);
        } finally {
            StreamUtils.closeInputStream(inputStream);
        }
    }

    /**
     * Deletes the configuration, offline token and online token files in that order. The first
     * failed delete throws, which leaves the later files in place and the caches unchanged.
     */
    public static void deleteConfigFiles() throws FmcInternalException {
        FmcLogManager.d(TAG, "deleting configuration file: " + CONFIG_FILE);
        File file = new File(applicationDir, CONFIG_FILE);
        if (file.exists()) {
            boolean isDeleted = file.delete();

            if (!isDeleted) {
                throw new FmcInternalException("File: " + CONFIG_FILE + " failed to delete");
            }
        }

        FmcLogManager.d(TAG, "deleting configuration file: " + TOKEN_FILE_OFFLINE);
        file = new File(applicationDir, TOKEN_FILE_OFFLINE);
        if (file.exists()) {
            boolean isDeleted = file.delete();

            if (!isDeleted) {
                throw new FmcInternalException("File: " + TOKEN_FILE_OFFLINE + " failed to delete");
            }
        }

        FmcLogManager.d(TAG, "deleting configuration file: " + TOKEN_FILE_ONLINE);
        file = new File(applicationDir, TOKEN_FILE_ONLINE);
        if (file.exists()) {
            boolean isDeleted = file.delete();

            if (!isDeleted) {
                throw new FmcInternalException("File: " + TOKEN_FILE_ONLINE + " failed to delete");
            }
        }

        // Reached only when every existing file was deleted, so the caches cannot serve data whose
        // file was just removed.
        clearCache();
    }

    /**
     * Must be called before the load and save methods, which read appContext and applicationDir.
     */
    public static void init(Context context) {
        appContext = context;
        try {
            // A failure is only logged, and applicationDir stays null for later calls.
            applicationDir = context.getFilesDir();
            FmcLogManager.d(TAG, "applicationDir: " + applicationDir);
        } catch (Exception ex) {
            FmcLogManager.e(TAG, "Cannot initialize application Dir", ex);
        }
    }

    public static void saveConfiguration(ClientConfiguration configuration) throws FmcInternalException {
        FmcLogManager.d(TAG, "saving configuration file: " + CONFIG_FILE);
        // Cleared before writing, so even a failed save leaves no stale cached configuration in
        // use.
        cachedConfiguration = null;
        Properties properties = configuration.toProperties();
        writeProperties(properties, CONFIG_FILE);
        FmcLogManager.d(TAG, "configuration saved to file: " + CONFIG_FILE);
    }

    public static void saveToken(StoredToken token) throws FmcInternalException {
        FmcLogManager.d(TAG, "saving token for token usage: " + token.getUsage().name());

        String filePath;
        // Only the cached token for this usage is dropped, and the other usage's cache is
        // untouched.
        if (FmcTokenUsageEnum.ONLINE == token.getUsage()) {
            filePath = TOKEN_FILE_ONLINE;
            onlineToken = null;
        } else if (FmcTokenUsageEnum.OFFLINE == token.getUsage()) {
            filePath = TOKEN_FILE_OFFLINE;
            offlineToken = null;
        } else {
            throw new FmcInternalException("Token usage must be ONLINE or OFFLINE.");
        }

        FmcLogManager.v(TAG, "saving token to path: " + filePath);
        Properties properties = token.toProperties();
        writeProperties(properties, filePath);
        FmcLogManager.d(TAG, "token saved to path: " + filePath);
    }

    private static void writeProperties(Properties properties, String filePath) throws FmcInternalException {
        synchronized (lock) {
            // getFileStreamPath resolves the name inside the same files directory that
            // openFileInput reads from.
            File out = appContext.getFileStreamPath(filePath);
            FileOutputStream outputStream = null;
            BackupFileWriter writer = null;
            try {
                writer = new BackupFileWriter(out);
                outputStream = writer.openForWrite();
                // store flushes its writer when done, so the bytes have reached outputStream
                // before finishWrite receives it.
                properties.store(new OutputStreamWriter(outputStream, "UTF-8"), "");
                writer.finishWrite(outputStream);

            } catch (Exception ex) {
                // writer is null only when its constructor threw, and abortWrite is skipped in
                // that case. Any exception, including one from finishWrite, is wrapped as
                // FmcInternalException.
                if (writer != null) {
                    writer.abortWrite(outputStream);
                }
                throw new FmcInternalException("Problem to save file: " + filePath, ex);
            } finally {
                // outputStream is still null here if openForWrite failed.
                StreamUtils.closeOutputStream(outputStream);
            }
        }
    }

    private static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream sink = null;
        try {
            sink = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 only at end of stream. Each chunk of up to 1024 bytes is appended as
            // it arrives.
            while ((len = in.read(buffer)) > -1) {
                sink.write(buffer, 0, len);
            }
            sink.flush();
            return sink.toByteArray();
        } finally {
            StreamUtils.closeOutputStream(sink);
        }
    }

    /**
     * Buffers the whole stream in memory and returns count independent streams over it. Each
     * stream gets its own copy from toByteArray, so reading one does not advance the others. The
     * source stream is read to its end but is not closed here.
     */
    private static InputStream[] splitStream(InputStream stream, int count) throws IOException {
        InputStream[] result = new InputStream[count];
        ByteArrayOutputStream sink = null;
        try {
            sink = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int len;
            while ((len = stream.read(buffer)) > -1) {
                sink.write(buffer, 0, len);
            }

            for (int i = 0; i < count; i++) {
                result[i] = new ByteArrayInputStream(sink.toByteArray());
            }
            sink.flush();
        } finally {
            StreamUtils.closeOutputStream(sink);
        }
        return result;
    }

    /**
     * Parses the bundled asset file. If it does not form a configuration, parseConfiguration also
     * deletes the device's stored files.
     */
    public static ClientConfiguration loadDefaultConfiguration() throws FmcInternalException, FmcCodeException {
        FmcLogManager.d(TAG, "loading apk configuration file: " + CONFIG_FILE_PROPERTIES);
        InputStream inputStream = null;
        try {
            inputStream = appContext.getAssets().open(CONFIG_FILE_PROPERTIES);
            return parseConfiguration(inputStream);
        } catch (IOException ex) {
            throw new FmcInternalException("There is no 'default configuration' file.", ex);
        } finally {
            StreamUtils.closeInputStream(inputStream);
        }
    }

    private static ClientConfiguration parseConfiguration(InputStream inputStream) throws FmcInternalException, FmcCodeException {
        InputStream propertiesStream = null;
        InputStream inputStreamClone = null;
        InputStream hexStringStream = null;

        try {
            // Three copies are needed because the properties reader, the text dump and the byte
            // dump each consume a whole stream.
            InputStream[] streams = splitStream(inputStream, 3);
            propertiesStream = streams[0];
            inputStreamClone = streams[1];
            hexStringStream = streams[2];
            Properties properties = readProperties(propertiesStream);
            ClientConfiguration clientConfiguration = ClientConfiguration.fromProperties(properties);

            // Null means the properties did not form a configuration. The raw content is captured
            // for the message before the stored files are removed.
            if (clientConfiguration == null) {
                StringBuffer streamString = readText(inputStreamClone);
                byte[] bytesHexString = readAllBytes(hexStringStream);
                // The raw bytes are encoded by Base64Utils, so binary content can be printed in
                // the message.
                String asHexString = Base64Utils.encode(bytesHexString);
                // Removes the stored configuration and both token files and clears the caches,
                // even when the input came from the bundled default file.
                deleteConfigFiles();
                String msg = "Configuration loading FAILED - " +
                        "configuration is NULL. " +
                        "InputStream content: [" + streamString + "]; " +
                        "InputStream hexString: [" + asHexString + "] " +
                        "Properties file is empty: [" + properties.isEmpty() + "]; " +
                        "Properties file size: [" + properties.size() + "]; " +
                        "Properties file content: " + properties + "";
                throw new FmcCodeException(ErrorCode.ERROR_CONFIGURATION_CORRUPTED.getCode(), msg);
            }

            clientConfiguration.logConfiguration();
            return clientConfiguration;

        } catch (IOException e) {
            throw new FmcInternalException("Error - FAILED to read inputStream in loadConfigImpl()", e);

        } finally {
            // Only the three in-memory copies are closed here. The caller closes the original
            // stream.
            StreamUtils.closeInputStreams(propertiesStream, inputStreamClone, hexStringStream);
        }
    }

    /**
     * Picks the file the same way as loadTokenProperties but parses it into a StoredToken. An
     * absent file gives null.
     */
    private static StoredToken loadToken(FmcTokenUsageEnum usage) throws FmcInternalException {
        FmcLogManager.d(TAG, "loading token for token usage: " + usage.name());

        String filePath;
        if (FmcTokenUsageEnum.ONLINE == usage) {
            filePath = TOKEN_FILE_ONLINE;
        } else if (FmcTokenUsageEnum.OFFLINE == usage) {
            filePath = TOKEN_FILE_OFFLINE;
        } else {
            throw new FmcInternalException("Token usage must be ONLINE or OFFLINE.");
        }

        FmcLogManager.v(TAG, "loading token file: " + filePath);

        InputStream inputStream = null;
        try {
            File file = new File(applicationDir, filePath);

            if (file.exists()) {
                inputStream = appContext.openFileInput(filePath);
                return readToken(inputStream);
            } else {
                return null;
            }
        } catch (FileNotFoundException ex) {
            throw new FmcInternalException("File: " + CONFIG_FILE + " not found", ex);
        } finally {
            StreamUtils.closeInputStream(inputStream);
        }
    }

    /**
     * Returns the bundled default properties as loaded, without building a ClientConfiguration.
     */
    public static Properties loadDefaultProperties() throws FmcInternalException {
        FmcLogManager.d(TAG, "loading akp configuration file: " + CONFIG_FILE_PROPERTIES);
        InputStream inputStream = null;
        try {
            inputStream = appContext.getAssets().open(CONFIG_FILE_PROPERTIES);
            return readProperties(inputStream);
        } catch (IOException ex) {
            throw new FmcInternalException("There is no 'default configuration' file.");
        } finally {
            StreamUtils.closeInputStream(inputStream);
        }
    }

    /**
     * Reads as UTF-8 to match writeProperties, and any exception becomes FmcInternalException.
     * Properties.load leaves the stream open, so callers close it.
     */
    private static Properties readProperties(InputStream inputStream) throws FmcInternalException {
        try {
            Properties properties = new Properties();
            properties.load(new InputStreamReader(inputStream, "UTF-8"));
            return properties;
        } catch (Exception e) {
            throw new FmcInternalException("Problem to read configuration file.", e);
        }
    }

    /**
     * A null token from fromProperties is returned as is, without logging.
     */
    private static StoredToken readToken(InputStream inputStream) throws FmcInternalException {
        Properties properties = readProperties(inputStream);
        StoredToken token = StoredToken.fromProperties(properties);
        if (token != null) {
            token.logDetails();
        }
        return token;
    }

    /**
     * Unlike loadDeviceConfiguration, there is no existence check, so a missing file throws
     * FmcInternalException instead of returning null.
     */
    public static Properties loadDeviceProperties() throws FmcInternalException {
        InputStream inputStream = null;
        try {
            FmcLogManager.d(TAG, "loading device configuration file: " + CONFIG_FILE);
            inputStream = appContext.openFileInput(CONFIG_FILE);
            return readProperties(inputStream);
        } catch (FileNotFoundException ex) {
            throw new FmcInternalException("File: " + CONFIG_FILE + " not found", ex);
        } finally {
            StreamUtils.closeInputStream(inputStream);
        }
    }

    private static ClientConfiguration loadDeviceConfiguration() throws FmcInternalException, FmcCodeException {
        InputStream inputStream = null;

        try {
            FmcLogManager.d(TAG, "loading device configuration file: " + CONFIG_FILE);

            File file = new File(applicationDir, CONFIG_FILE);
            // An absent file is not an error, and the caller gets null.
            if (file.exists()) {
                inputStream = appContext.openFileInput(CONFIG_FILE);
                return parseConfiguration(inputStream);
            } else {
                return null;
            }
        } catch (FileNotFoundException ex) {
            throw new FmcInternalException("File: " + CONFIG_FILE + " not found", ex);
        } finally {
            StreamUtils.closeInputStream(inputStream);
        }
    }

    /**
     * Lines are joined without separators, so the lines a=1 and b=2 become a=1b=2. The reader uses
     * the platform default charset, not UTF-8.
     */
    private static StringBuffer readText(InputStream inputStream) throws IOException {
        BufferedReader bufReader = null;
        InputStreamReader in = null;
        String line;
        try {
            in = new InputStreamReader(inputStream);
            bufReader = new BufferedReader(in);
            StringBuffer stringBuffer = new StringBuffer();


            while ((line = bufReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            return stringBuffer;
        } finally {
            in.close();
            bufReader.close();
        }
    }

    /**
     * Drops every cached object, so the next cached load of the configuration or of either token
     * reads its file again.
     */
    public static void clearCache() {
        offlineToken = null;
        onlineToken = null;
        cachedConfiguration = null;
    }
}
