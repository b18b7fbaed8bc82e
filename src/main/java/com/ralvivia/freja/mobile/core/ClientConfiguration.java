/*
 * Loads, holds and writes back the client configuration kept as flat Properties keys.
 * fromProperties parses the keys into fields, including two indexed lists of MDS endpoints and two
 * single MDS endpoints, and toProperties writes them back under the same keys so that the two
 * round-trip. Setters and swapMassCertificates change the loaded state in place.
 * buildConfiguration combines the timeouts and default token usage with tokens read from
 * ConfigurationStore into an FmcConfiguration. logConfiguration reuses toProperties for verbose
 * logging.
 */
package com.ralvivia.freja.mobile.core;

import com.ralvivia.freja.mobile.core.configuration.FmcConfiguration;
import com.ralvivia.freja.mobile.core.configuration.FmcToken;
import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * ClientConfiguration includes all the properties of FMC, for example config.provisioningMass[i].cert
 */
public class ClientConfiguration {

    private static final String	logTag	= "n0";

    private String	configurationVersion;

    private String	applicationVersion;

    private String	udid;

    private MdsEndpoint	mdsEndpoint;
    private MdsEndpoint	secondMdsEndpoint;

    private List<MdsEndpoint>	provisioningMasses;
    private List<MdsEndpoint>	transactionMasses;

    private FmcTokenUsageEnum	defaultToken;

    private long	connectionTimeout;

    private long	readTimeout;

    private AppVersion	protocolVersion;
    private long	protocolTtlMillis;

    private String	keyboard;

    private ClientConfiguration() {
        super();
    }

    /**
     * Maps the two list key prefixes to the flow given to each endpoint read under them; any other
     * prefix is rejected.
     */
    private static FlowType flowForKeyPrefix(String prefix) throws FmcInternalException {
        if ("config.provisioningMass".equals(prefix)) {
            return FlowType.PROVISIONING;
        } else if ("config.transactionMass".equals(prefix)) {
            return FlowType.TRANSACTION;
        } else {
            throw new FmcInternalException("Non-existing key prefix: " + prefix);
        }
    }

    public static ClientConfiguration fromProperties(Properties properties) throws FmcInternalException {
        // An absent or empty property set gives null rather than a configuration with defaults, so
        // callers must check for null.
        if (properties == null || properties.isEmpty()) {
            return null;
        }
        try {
            ClientConfiguration configuration = new ClientConfiguration();

            configuration.configurationVersion = properties.getProperty("config.configurationVersion");

            configuration.udid = properties.getProperty("config.udid");

            // Missing timeouts fall back to 12000 ms for reading and 7000 ms for connecting, but a
            // present non-numeric value makes parseLong throw, and the catch below turns that into
            // a load failure.
            configuration.readTimeout = Long.parseLong(properties.getProperty("config.readTimeout", "12000"));

            configuration.defaultToken = FmcTokenUsageEnum.getUsage4String(properties
                    .getProperty("config.defaultToken"));

            configuration.connectionTimeout = Long.parseLong(properties.getProperty("config.connectionTimeout", "7000"));

            configuration.applicationVersion = properties.getProperty("config.applicationVersion");

            configuration.provisioningMasses = readMassList(properties, "config.provisioningMass");

            configuration.transactionMasses = readMassList(properties, "config.transactionMass");

            // Both single MDS endpoints are always built, even when their keys are absent; then
            // the URL is null, and toProperties will later skip them.
            configuration.mdsEndpoint = new MdsEndpoint(properties.getProperty("config.mdsDns"),
                    properties.getProperty("config.mdsCertificate"), null, FlowType.PROVISIONING);

            configuration.secondMdsEndpoint = new MdsEndpoint(properties.getProperty("config.mdsDns2"),
                    properties.getProperty("config.mdsCertificate2"), null, FlowType.PROVISIONING);

            configuration.protocolVersion = AppVersion.fromString(properties.getProperty("config.protocolVersion"));
            // A missing TTL key gives -1, which toProperties treats as "not set" and leaves out.
            configuration.protocolTtlMillis = parseProtocolTtl(properties.getProperty("config.protocolTTLInMilsec",
                    "-1"));

            configuration.keyboard = properties.getProperty("config.keyboard");

            return configuration;
        }
        catch (Exception e) {
            // Every failure is wrapped here, so an FmcInternalException from readMassList or
            // parseProtocolTtl reaches the caller inside another FmcInternalException.
            throw new FmcInternalException("Problem to load configuration file", e);
        }
    }

    /**
     * Reads entries prefix[0], prefix[1], … until the first index with no dnsName key, so a gap
     * ends the list: with [0] and [2] present but not [1], only [0] is read. A missing cert or
     * secondCert becomes the empty string.
     */
    private static List<MdsEndpoint> readMassList(Properties properties, String prefix) throws FmcInternalException {
        List<MdsEndpoint> list = new ArrayList<MdsEndpoint>();
        int i = 0;
        while (true) {
            String dnsUrlKey = prefix + "[" + i + "].dnsName";
            String certKey = prefix + "[" + i + "].cert";
            String secondCertKey = prefix + "[" + i + "].secondCert";
            String dnsUrl = properties.getProperty(dnsUrlKey);
            if (dnsUrl == null) {
                break;
            }
            String cert = properties.getProperty(certKey, "");
            String secondCert = properties.getProperty(secondCertKey, "");
            list.add(new MdsEndpoint(dnsUrl, cert, secondCert, flowForKeyPrefix(prefix)));
            i++;
        }
        return list;
    }

    /**
     * Writes entries with the same indexed key layout that readMassList reads, numbering from 0 in
     * list order so that reading them back keeps the order.
     */
    private void writeMassList(List<MdsEndpoint> list, String prefix, Properties properties) {
        if (list == null) {
            return;
        }
        int i = 0;
        for (MdsEndpoint o : list) {
            String dnsUrlKey = prefix + "[" + i + "].dnsName";
            String certKey = prefix + "[" + i + "].cert";
            String secondCertKey = prefix + "[" + i + "].secondCert";
            properties.put(dnsUrlKey, o.getDnsUrl());
            properties.put(certKey, o.getCert());
            properties.put(secondCertKey, o.getSecondCert());
            i++;
        }
    }

    /**
     * Converts the TTL text to a long, reporting the bad value between '#' marks so surrounding
     * whitespace shows in the message.
     */
    private static long parseProtocolTtl(String input) throws FmcInternalException {
        try {
            return Long.parseLong(input);
        }
        catch (Exception e) {
            throw new FmcInternalException(
                    "ProtocolTTL must be long value. Loaded value is: #" + input + "#", e);
        }
    }

    /**
     * Reads both stored tokens and picks the selected one by comparing usages with defaultToken.
     * Both loaded tokens are passed on as well, whichever one is selected, and each may be null
     * when nothing is stored.
     */
    public FmcConfiguration buildConfiguration() throws FmcInternalException {
        StoredToken	offlineStoredToken	= ConfigurationStore.getToken(FmcTokenUsageEnum.OFFLINE, false);

        StoredToken	onlineStoredToken	= ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false);

        FmcToken	offlineIfDefault		= null;
        FmcToken	selectedToken		= null;

        FmcToken	offlineTokenLoaded	= null;
        FmcToken	onlineTokenLoaded	= null;

        if (offlineStoredToken != null) {
            offlineTokenLoaded	= offlineStoredToken.toToken();
            // The offline token is only a fallback candidate when its stored usage equals the
            // default usage; otherwise the fallback stays null.
            offlineIfDefault		= offlineStoredToken.getUsage() == defaultToken ? offlineTokenLoaded : null;
        }

        // The selected token is the online one when it matches the default usage, otherwise the matching offline one
        if (onlineStoredToken != null) {
            onlineTokenLoaded	= onlineStoredToken.toToken();
            if (onlineTokenLoaded.getUsage() == defaultToken) {
                selectedToken		= onlineTokenLoaded;
            }
            else {
                selectedToken	= offlineIfDefault;
            }
        }
        else {
            selectedToken	= offlineIfDefault;
        }

        return new FmcConfiguration (
                            applicationVersion,
                            connectionTimeout,
                            readTimeout,
                            selectedToken,
                            offlineTokenLoaded,
                            onlineTokenLoaded);
        }

    public void setConnectionTimeout(long connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setDefaultToken(FmcTokenUsageEnum defaultToken) {
        this.defaultToken = defaultToken;
    }

    public void setProtocolVersion(AppVersion protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setProvisioningMasses(List<MdsEndpoint> provisioningMasses) {
        this.provisioningMasses = provisioningMasses;
    }

    public MdsEndpoint findMass(String dnsUrl) {
        for (MdsEndpoint o : provisioningMasses) {
            if (o.getDnsUrl().equals(dnsUrl)) {
                return o;
            }
        }
        for (MdsEndpoint o : transactionMasses) {
            if (o.getDnsUrl().equals(dnsUrl)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Throws when there is no primary MDS endpoint, after the list keys have been written into a
     * Properties object that is then dropped.
     */
    public Properties toProperties() throws FmcInternalException {
        Properties	properties = new Properties();
        // A key that was absent when loaded is left out, so it reads back as null again.
        if (configurationVersion != null) {
            properties.setProperty("config.configurationVersion", 	configurationVersion);
        }
        if (applicationVersion != null) {
            properties.setProperty("config.applicationVersion", 	applicationVersion);
        }
        if (udid != null) {
            properties.setProperty("config.udid", 			udid);
        }
        // defaultToken and both timeouts are always written, so after a round trip these keys are
        // present even if they were missing when loaded.
        properties.setProperty("config.defaultToken", 		FmcTokenUsageEnum.getString4Usage(defaultToken));
        properties.setProperty("config.connectionTimeout", 	Long.toString(connectionTimeout));
        properties.setProperty("config.readTimeout", 		Long.toString(readTimeout));

        writeMassList(provisioningMasses, "config.provisioningMass", properties);
        writeMassList(transactionMasses, "config.transactionMass", properties);

        if (mdsEndpoint == null) {
            throw new FmcInternalException("There is no MDS in configuration");
        }

        // The MDS pair is written only when both URL and certificate are set, so a half-filled
        // endpoint leaves both keys out.
        if (mdsEndpoint.getDnsUrl() != null && mdsEndpoint.getCert() != null) {
            properties.setProperty("config.mdsDns",		mdsEndpoint.getDnsUrl());
            properties.setProperty("config.mdsCertificate",	mdsEndpoint.getCert());
        }

        if (	secondMdsEndpoint != null
                && secondMdsEndpoint.getDnsUrl() != null
                && secondMdsEndpoint.getCert() != null) {
            properties.setProperty("config.mdsDns2",	secondMdsEndpoint.getDnsUrl());
            properties.setProperty("config.mdsCertificate2",	secondMdsEndpoint.getCert());
        }

        if (protocolVersion != null) {
            properties.setProperty("config.protocolVersion", protocolVersion.getVersion());
        }
        if (protocolTtlMillis != -1) {
            properties.setProperty("config.protocolTTLInMilsec", Long.toString(protocolTtlMillis));
        }

        if (keyboard != null) {
            properties.setProperty("config.keyboard", keyboard);
        }

        return properties;
    }

    public void setProtocolTtl(long protocolTtlMillis) {
        this.protocolTtlMillis = protocolTtlMillis;
    }

    public void setTransactionMasses(List<MdsEndpoint> transactionMasses) {
        this.transactionMasses = transactionMasses;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public String getConfigurationVersion() {
        return configurationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setKeyboard(String keyboard) {
        this.keyboard = keyboard;
    }

    public FmcTokenUsageEnum getDefaultToken() {
        return defaultToken;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getKeyboard() {
        return keyboard;
    }

    /**
     * Unlike findMass, this swaps the certificates of every matching endpoint in both lists, not
     * just the first match.
     */
    public void swapMassCertificates(String dnsUrl) {
        for (MdsEndpoint o : provisioningMasses) {
            if (o.getDnsUrl().equals(dnsUrl)) {
                o.swapCerts();
            }
        }
        for (MdsEndpoint o : transactionMasses) {
            if (o.getDnsUrl().equals(dnsUrl)) {
                o.swapCerts();
            }
        }
    }

    public MdsEndpoint getMdsEndpoint() {
        return mdsEndpoint;
    }

    public MdsEndpoint getSecondMdsEndpoint() {
        return secondMdsEndpoint;
    }

    public AppVersion getProtocolVersion() {
        return protocolVersion;
    }

    public List<MdsEndpoint> getProvisioningMasses() {
        return provisioningMasses;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public List<MdsEndpoint> getTransactionMasses() {
        return transactionMasses;
    }

    public String getUdid() {
        return udid;
    }

    public boolean isProtocolExpired() {
        // The TTL is compared as an absolute time in milliseconds since the epoch, so the default
        // of -1 always counts as expired.
        return System.currentTimeMillis() > protocolTtlMillis;
    }

    /**
     * Does nothing unless verbose logging is enabled; otherwise it logs one tab-indented line per
     * key in the order the Properties enumeration gives. It can throw for the same reason
     * toProperties does.
     */
    public void logConfiguration() throws FmcInternalException {
        if (FmcLogManager.isEnableLoggingVerbose()) {
            final Properties configuration = this.toProperties();
            final StringBuilder sb = new StringBuilder();
            final Enumeration<?> keys = configuration.propertyNames();
            sb.append("Configuration: ");
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String value = configuration.getProperty(key);
                sb.append("\r\n").append("\t").append(key).append(": ").append(value);
            }
            FmcLogManager.v(logTag, sb.toString());
        }
    }
}
