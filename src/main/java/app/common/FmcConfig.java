/*
 * Holds one application configuration read from a Properties object under keys prefixed with
 * "config.", and writes it back out under the same keys. load builds an instance by copying six
 * string values and parsing two booleans. It then runs logProperties, which, when debug logging is
 * on, round-trips the fields through toProperties. Setters let callers change values before
 * toProperties serializes them again. Instances come only from load, because the constructor is
 * private.
 */
package app.common;

import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import java.util.Enumeration;
import java.util.Properties;

/**
 * bean for understand the contents of the configuration file
 */
public class FmcConfig {

    private String configurationVersion;
    private String applicationVersion;
    private String provisionedClientCode;
    private String svnRevision;
    private String keyboard;
    private String notificationId;
    private boolean useTouchId;
    private boolean showTouchIdOptionAfterUpdate;


    private FmcConfig() {
    }

    /**
     * loads the configuration from the properties given.
     *
     * @param properties from configuration
     * @return configuration, or null if there are no properties
     */
    public static FmcConfig load(Properties properties) throws FmcInternalException {
        // Null or empty input yields null rather than an empty configuration, so callers must
        // check the result.
        if (properties == null || properties.isEmpty()) {
            return null;
        }

        try {
            // The argument becomes the defaults of a new, empty Properties. getProperty falls back
            // to those defaults, so lookups see the same values and nothing is written into the
            // caller's object.
            properties = new Properties(properties);
            FmcConfig config = new FmcConfig();
            config.configurationVersion = properties.getProperty("config.configurationVersion");
            config.applicationVersion = properties.getProperty("config.applicationVersion");
            config.provisionedClientCode = properties.getProperty("config.provisionedClientCode");
            config.svnRevision = properties.getProperty("config.svnRevision");
            config.keyboard = properties.getProperty("config.keyboard");
            config.notificationId = properties.getProperty("config.notificationId");
            // parseBoolean yields true only for a case-insensitive "true"; a missing key (null) or
            // a value like "yes" gives false. The key spells ID in capitals, matching what
            // toProperties writes.
            config.useTouchId = Boolean.parseBoolean(properties.getProperty("config.useTouchID"));
            // Boolean.valueOf(String) follows the same rule as parseBoolean and is unboxed here,
            // so a missing key also gives false.
            config.showTouchIdOptionAfterUpdate = Boolean.valueOf(properties.getProperty("config.showTouchIdOptionAfterUpdate"));

            // This runs inside the try, so any failure while round-tripping the fields is also
            // reported as FmcInternalException.
            config.logProperties();

            return config;
        } catch (Exception e) {
            // Every exception from the reads, runtime ones included, is wrapped with this message
            // and keeps the original as its cause.
            throw new FmcInternalException("Problem to load configuration file", e);
        }
    }

    /**
     * @return the current configuration as Properties.
     */
    public Properties toProperties() {
        Properties properties = new Properties();
        // Properties throws NullPointerException for a null value. The four unguarded fields must
        // therefore be set before this call, while keyboard and notificationId are skipped when
        // null.
        properties.setProperty("config.configurationVersion", configurationVersion);
        properties.setProperty("config.applicationVersion", applicationVersion);
        properties.setProperty("config.provisionedClientCode", provisionedClientCode);
        properties.setProperty("config.svnRevision", svnRevision);
        if (keyboard != null) {
            properties.setProperty("config.keyboard", keyboard);
        }
        if (notificationId != null) {
            properties.setProperty("config.notificationId", notificationId);
        }
        // Booleans are stored as the strings "true" or "false", which load parses back to the same
        // values.
        properties.setProperty("config.useTouchID", useTouchId ? "true" : "false");
        properties.setProperty("config.showTouchIdOptionAfterUpdate", (showTouchIdOptionAfterUpdate ? "true" : "false"));

        return properties;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public void setShowTouchIdOptionAfterUpdate(boolean showTouchIdOptionAfterUpdate) {
        this.showTouchIdOptionAfterUpdate = showTouchIdOptionAfterUpdate;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setKeyboard(String keyboard) {
        this.keyboard = keyboard;
    }

    public void setUseTouchId(boolean useTouchId) {
        this.useTouchId = useTouchId;
    }

    public String getConfigurationVersion() {
        return configurationVersion;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getKeyboard() {
        return keyboard;
    }

    public void setProvisionedClientCode(String provisionedClientCode) {
        this.provisionedClientCode = provisionedClientCode;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setSvnRevision(String svnRevision) {
        this.svnRevision = svnRevision;
    }

    public String getProvisionedClientCode() {
        return provisionedClientCode;
    }

    public String getSvnRevision() {
        return svnRevision;
    }

    public boolean isShowTouchIdOptionAfterUpdate() {
        return showTouchIdOptionAfterUpdate;
    }

    public boolean isUseTouchId() {
        return useTouchId;
    }

    /**
     * When debug logging is enabled, reads every configuration property.
     */
    public void logProperties() throws FmcInternalException {
        // With debug logging off nothing is built. Otherwise toProperties runs first, and any
        // exception it throws propagates.
        if (AppLog.isDebugEnabled()) {
            Properties properties = toProperties();
            Enumeration<?> names = properties.propertyNames();
            while (names.hasMoreElements()) {
                // The cast holds because toProperties stores only String keys.
                String prop = (String) names.nextElement();
                properties.getProperty(prop);
            }
        }
    }
}
