package com.ralvivia.freja.mobile.core;

import com.ralvivia.freja.mobile.core.configuration.FmcToken;
import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Token that can be converted to and from properties.
 *
 */
public class StoredToken {

    private static final String TAG = StoredToken.class.getSimpleName();

    /**
     * This is used only by fromProperties, which fills the fields directly.
     */
    private StoredToken() {
        super();
    }

    public StoredToken(String aSerialNumber, FmcTokenUsageEnum aUsage, String aSuite, byte[] aKey, String aIcv) {
        super();
        serialNumber = aSerialNumber;
        usage = aUsage;
        suite = aSuite;
        key = aKey;
        icv = aIcv;
    }

    private String serialNumber;
    private FmcTokenUsageEnum usage;
    private String suite;
    private byte[] key;
    private String icv;

    /**
     *
     * @param properties
     *            token properties
     * @return the token, or null if the properties are null or empty
     * @throws FmcInternalException
     *             if the token could not be loaded
     */
    public static StoredToken fromProperties(Properties properties) throws FmcInternalException {
        StoredToken storedToken;
        // Null or empty properties return null rather than throwing.
        if ((properties != null) && !properties.isEmpty()) {
            try {
                storedToken = new StoredToken();
                storedToken.serialNumber = properties.getProperty("serialNumber");
                storedToken.suite = properties.getProperty("suite");
                // The stored key text is turned back into bytes with CryptoUtils, the default key
                // and AES_256. It must stay paired with the encryptWithKey call in toProperties,
                // or stored tokens will not load.
                storedToken.key = CryptoUtils.decryptWithKey(CryptoUtils.getDefaultKey(), Base64Utils.decodeBase64(properties.getProperty("key")), CipherSuite.AES_256);
                storedToken.icv = properties.getProperty("icv");
                // This mapping must stay the inverse of getString4Usage in toProperties.
                storedToken.usage = FmcTokenUsageEnum.getUsage4String(properties.getProperty("usage"));

            } catch (Exception e) {
                // Any failure while reading the properties is reported as this single load error.
                throw new FmcInternalException("Problem to load token file", e);
            }
        } else {
            storedToken = null;
        }
        return storedToken;
    }

    /**
     * To token
     */
    public FmcToken toToken() {
        // The resulting token does not carry the key.
        return new FmcToken(serialNumber, usage, suite, icv);
    }

    /**
     * Set the key
     *
     * @param key
     *            the key bytes
     */
    public void setKey(byte[] key) {
        this.key = key;
    }

    /**
     * Convert to properties
     */
    Properties toProperties() throws FmcInternalException {
        final Properties prop = new Properties();
        // Properties rejects null values with NullPointerException, so serialNumber, suite, icv
        // and the mapped usage must be non-null here.
        prop.setProperty("serialNumber", serialNumber);
        prop.setProperty("suite", suite);
        prop.setProperty("key", Base64Utils.encodeBase64(CryptoUtils.encryptWithKey(CryptoUtils.getDefaultKey(), key, CipherSuite.AES_256)));
        prop.setProperty("icv", icv);
        prop.setProperty("usage", FmcTokenUsageEnum.getString4Usage(usage));
        return prop;
    }

    public byte[] getKey() {
        return key;
    }

    public String getSuite() {
        return suite;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public FmcTokenUsageEnum getUsage() {
        return usage;
    }

    /**
     * Logs the token properties except the key when verbose logging is enabled.
     */
    public void logDetails() throws FmcInternalException {
        // The properties, including the encrypted key, are built only when verbose logging is on.
        if (FmcLogManager.isEnableLoggingVerbose()) {
            final Properties props = toProperties();

            final StringBuilder sb = new StringBuilder();

            Enumeration<?> names = props.propertyNames();
            sb.append("Token: ");
            while (names.hasMoreElements()) {
                final String key = (String) names.nextElement();
                // The key entry is never written to the log.
                if ("key".equals(key)) {
                    continue;
                }

                final String value = props.getProperty(key);
                sb.append("\r\n\t");
                sb.append(key);
                sb.append(": ");
                sb.append(value);
            }

            FmcLogManager.v(TAG, sb.toString());
        }
    }

}
