/*
 * Migrates the device's stored configuration to the configuration version bundled with the app.
 * update() first reads the stored version, and it acts only when the bundled version is newer. It
 * then merges bundle properties into the device properties and saves the result
 * (applyConfiguration). Next it runs version-gated steps, each of which reloads, changes and saves
 * the configuration or the stored tokens. The steps run in a fixed order, and each saves its
 * result before the next one loads.
 */
package com.ralvivia.freja.mobile.core;

import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class ConfigurationUpdater {

	private static final String TAG = "t";

	/**
	 * Brings the stored configuration up to the bundled configuration version.
	 */
	public static void update() throws FmcInternalException, FmcCodeException {
		// The stored version is captured here, before applyConfiguration overwrites
		// config.configurationVersion, and every later gate compares against this old value.
		String currentConfigurationVersion = ConfigurationStore.loadConfiguration(true).getConfigurationVersion();
		FmcLogManager.d(TAG, "started configuration update manager");
		// A null or blank stored version skips all migration, including the property merge.
		if (currentConfigurationVersion != null && !currentConfigurationVersion.trim().isEmpty()) {

			String bundleConfigurationVersion = ConfigurationStore.loadDefaultConfiguration().getConfigurationVersion();
			FmcLogManager.d(TAG, "Configuration version: [currentVersion: " + currentConfigurationVersion + ",  apkVersion: " + bundleConfigurationVersion + "]");
			// update
			if (CoreUtils.isVersionNewer(bundleConfigurationVersion, currentConfigurationVersion)) {
				FmcLogManager.i(TAG, "Configuration updating from version: " + currentConfigurationVersion + ", to version: " + bundleConfigurationVersion + " in progress....");
				Properties device = ConfigurationStore.loadDeviceProperties();
				Properties bundle = ConfigurationStore.loadDefaultProperties();
				// The merge must come first because the steps below load the configuration that
				// applyConfiguration saved.
				applyConfiguration(bundle, device);

				// Each gate is checked independently, so an old enough stored version runs several
				// steps one after another.
				if (CoreUtils.isVersionAtLeast("1.1.0", currentConfigurationVersion)) {
					updateTo110();
				}

				if (CoreUtils.isVersionAtLeast("1.2.0", currentConfigurationVersion)) {
					updateTo120();
				}

				// no config changes in version 1.3.0
				if (CoreUtils.isVersionAtLeast("1.3.0", currentConfigurationVersion)) {
					FmcLogManager.i(TAG, "No config changes in version 1.3.0");
				}

				if (CoreUtils.isVersionAtLeast("1.4.0", currentConfigurationVersion)) {
					updateTo140();
				}
				if (CoreUtils.isVersionAtLeast("1.5.0", currentConfigurationVersion)) {
					FmcLogManager.i(TAG, "\t   Added second certificate as configuration parameter for internal mass. Default value is empty string.\n"
							+ "\t  Configuration changes for conf version 1.5.0 applied");
				}
				if (CoreUtils.isVersionOlder(currentConfigurationVersion, "1.6.0")) {
					updateTo160();
				}
				FmcLogManager.i(TAG, "Configuration file updated to version: " + bundleConfigurationVersion);
			}
			FmcLogManager.d(TAG, "configuration update manager finished");
		}
	}

	// Encrypts the clear token key with the default key and saves the token again.
	private static void encryptStoredKey(Properties propOfTokenToBeModified) throws FmcInternalException {
		StoredToken storedToken;
		// Declared outside the try so the finally block can wipe the decoded key even when
		// encryption or saving throws.
		byte[] clearTextKey = null;
		try {
			clearTextKey = Base64Utils.decodeBase64(propOfTokenToBeModified.getProperty("key"));
			byte[] defaultKey = CryptoUtils.getDefaultKey();
			String encryptedClearTextKey = Base64Utils.encodeBase64(CryptoUtils.encryptWithKey(defaultKey, clearTextKey, CipherSuite.AES_256));
			// Remove key from map
			propOfTokenToBeModified.remove("key");
			propOfTokenToBeModified.setProperty("key", encryptedClearTextKey);
			// The rebuilt token keeps every other property as loaded; only "key" now holds the
			// Base64 ciphertext.
			storedToken = StoredToken.fromProperties(propOfTokenToBeModified);
			ConfigurationStore.saveToken(storedToken);
		} finally {
			CoreUtils.wipeBytes(clearTextKey);
		}
	}

	private static void copyMdsSettings(Properties bundle, Properties device) {
		// Unlike the general merge, these values overwrite the device values. config.mdsDns must
		// exist in the bundle, since Properties rejects a null value, while a missing certificate
		// becomes an empty string.
		String mdsDns = bundle.getProperty("config.mdsDns");
		device.put("config.mdsDns", mdsDns);
		String mdsCert = bundle.getProperty("config.mdsCertificate", "");
		device.put("config.mdsCertificate", mdsCert);
		FmcLogManager.i(TAG, "set mds dns: " + mdsDns + " and certificate to: " + mdsCert);
	}

	private static void copyIndexedEntries(Properties bundle, Properties device, String keyBase) {
		// Walks indexes 0, 1, 2 and so on, and stops at the first index whose dnsName is absent
		// from the bundle, so a gap hides later entries. For keyBase config.provisioningMass and i
		// = 0, the keys are config.provisioningMass[0].dnsName, .cert and .secondCert. Only
		// indexes the device already has are overwritten; bundle-only indexes were added earlier
		// by the first loop of applyConfiguration.
		for (int i = 0; true; i++) {
			String dnsKey = keyBase + "[" + i + "].dnsName";
			String certKey = keyBase + "[" + i + "].cert";
			String secondCertKey = keyBase + "[" + i + "].secondCert";
			String dns = bundle.getProperty(dnsKey);
			String cert;
			String secondCert;
			if (dns == null)
				break;
			if (device.getProperty(dnsKey) != null) {
				cert = bundle.getProperty(certKey);
				secondCert = bundle.getProperty(secondCertKey);
				device.put(dnsKey, dns);
				device.put(certKey, cert);
				device.put(secondCertKey, secondCert);
			}

		}

	}

	private static void updateTo110() throws FmcInternalException, FmcCodeException {
		// Prefixes every mass DNS that has no scheme with "https://".
		FmcLogManager.d(TAG, "Updating changes for configuration version 1.1.0");
		ClientConfiguration config = ConfigurationStore.loadConfiguration(true);
		List<MdsEndpoint> provisioningMasses = new ArrayList<MdsEndpoint>();
		for (MdsEndpoint mds : config.getProvisioningMasses()) {
			if (!mds.getDnsUrl().startsWith("https://") && !mds.getDnsUrl().startsWith("http://")) {
				provisioningMasses.add(new MdsEndpoint("https://" + mds.getDnsUrl(), mds.getCert(), mds.getSecondCert(), mds.getFlow()));
			} else {
				provisioningMasses.add(mds);
			}
		}
		config.setProvisioningMasses(provisioningMasses);
		List<MdsEndpoint> transactionMasses = new ArrayList<MdsEndpoint>();
		for (MdsEndpoint mds : config.getTransactionMasses()) {
			if (!mds.getDnsUrl().startsWith("https://") && !mds.getDnsUrl().startsWith("http://")) {
				transactionMasses.add(new MdsEndpoint("https://" + mds.getDnsUrl(), mds.getCert(), mds.getSecondCert(), mds.getFlow()));
			} else {
				transactionMasses.add(mds);
			}
		}
		config.setTransactionMasses(transactionMasses);

		ConfigurationStore.saveConfiguration(config);

		// re-save the stored offline token
		StoredToken storedToken = ConfigurationStore.getToken(FmcTokenUsageEnum.OFFLINE, false);
		if (storedToken != null) {
			ConfigurationStore.saveToken(storedToken);
		}
		FmcLogManager.d(TAG, "\t   configuration changes for conf version 1.1.0 applied");
	}

	private static void copyMds2Settings(Properties bundle, Properties device) {

		// Same overwrite rule as copyMdsSettings, for the second mass: the DNS must be present in
		// the bundle, and a missing certificate becomes an empty string.
		String mdsDns2 = bundle.getProperty("config.mdsDns2");
		device.put("config.mdsDns2", mdsDns2);

		String mdsCert2 = bundle.getProperty("config.mdsCertificate2", "");
		device.put("config.mdsCertificate2", mdsCert2);

		FmcLogManager.i(TAG, "set mds2 dns: " + mdsDns2 + " and certificate to: " + mdsCert2);
	}

	private static void updateTo120() throws FmcInternalException, FmcCodeException {
		FmcLogManager.d(TAG, "Updating changes for configuration version 1.2.0");
		ClientConfiguration config = ConfigurationStore.loadConfiguration(true);
		// Overwrites any existing connection timeout with 5000, whatever value the device had.
		config.setConnectionTimeout(5000L);
		ConfigurationStore.saveConfiguration(config);
		FmcLogManager.d(TAG, "\t   configuration changes for conf version 1.2.0 applied");
	}

	private static void copyProvisioningMass(Properties bundle, Properties device) {
		copyIndexedEntries(bundle, device, "config.provisioningMass");
	}

	private static void updateTo140() throws FmcInternalException, FmcCodeException {
		FmcLogManager.d(TAG, "Updating changes for configuration version 1.4.0");
		ClientConfiguration config = ConfigurationStore.loadConfiguration(true);
		// Overwrites any existing read timeout with 12000, whatever value the device had.
		config.setReadTimeout(12000L);
		ConfigurationStore.saveConfiguration(config);
		FmcLogManager.d(TAG, "\t   configuration changes for conf version 1.4.0 applied");
	}

	private static void copyTransactionMass(Properties bundle, Properties device) {
		copyIndexedEntries(bundle, device, "config.transactionMass");
	}

	private static void updateTo160() throws FmcInternalException {
		FmcLogManager.d(TAG, "Updating changes for configuration version 1.6.0");
		// Tokens are handled per usage, first offline and then online. Null properties mean no
		// token of that usage is stored, and it is skipped. For each present token,
		// encryptStoredKey encrypts the clear key and saves it.
		Properties offlineTokenProperties = ConfigurationStore.loadTokenProperties(FmcTokenUsageEnum.OFFLINE);
		if (offlineTokenProperties != null) {
			encryptStoredKey(offlineTokenProperties);
		}
		Properties onlineTokenProperties = ConfigurationStore.loadTokenProperties(FmcTokenUsageEnum.ONLINE);
		if (onlineTokenProperties != null) {
			encryptStoredKey(onlineTokenProperties);
		}
		FmcLogManager.d(TAG, "\t   configuration changes for conf version 1.6.0 applied");
	}

	private static void applyConfiguration(Properties bundle, Properties device) throws FmcInternalException {
		// add all new
		Enumeration<?> names = bundle.propertyNames();
		// Copies only keys missing on the device, so device values for keys present in both
		// survive, except the ones overwritten below.
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			String valueBundle = bundle.getProperty(name);
			String valueDevice = device.getProperty(name);
			if (valueDevice == null) {
				device.put(name, valueBundle);
				FmcLogManager.i(TAG, "added property: " + name + " with value: " + valueBundle);
			}
		}

		// configuration version
		String configurationVersion = bundle.getProperty("config.configurationVersion");
		// Stamps the bundle version, so a later run of update() finds the configuration current
		// and does nothing.
		device.put("config.configurationVersion", configurationVersion);
		FmcLogManager.i(TAG, "set configuration version to: " + configurationVersion);

		// mds dns and certificates
		copyMdsSettings(bundle, device);
		copyMds2Settings(bundle, device);

		// Indexed mass entries are refreshed after the general merge: newly added indexes already
		// hold bundle values, and existing indexes are overwritten here.
		copyProvisioningMass(bundle, device);
		copyTransactionMass(bundle, device);
		// Converts the merged properties to a ClientConfiguration and saves it; the version-gated
		// steps in update() reload this saved result.
		ClientConfiguration config = ClientConfiguration.fromProperties(device);
		ConfigurationStore.saveConfiguration(config);
	}
}
