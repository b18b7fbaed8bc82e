/*
 * Runs an update check that brings the stored client configuration in line with the configuration
 * packaged with the app. checkApplicationUpdate first repairs one specific stored version pair. It
 * then compares the stored application version with the packaged default, and when the packaged
 * one is newer it runs ConfigurationUpdater, reloads the configuration, records the new version,
 * resets the protocol TTL and saves. Both methods read and write through ConfigurationStore, so
 * the repair has to finish before the versions are read.
 */
package com.ralvivia.freja.mobile.core;

import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import java.util.Properties;

public class ApplicationUpdateManager {
	private static final String TAG = "y1";

	/**
	 * Rewrites the stored configuration only when its application version is the literal string
	 * "applicationVersion" and its configuration version is "2.1.0". In that case it sets both
	 * versions to "1.0.0" and the connection timeout to 30, rebuilds the configuration and saves
	 * it. Any other stored pair is left untouched.
	 */
	private static void fixConfiguration() throws FmcInternalException, FmcCodeException {

		ClientConfiguration currentConfiguration = ConfigurationStore.loadConfiguration(false);
		FmcLogManager.v(TAG, "[1]Configuration fix in app version: #" + currentConfiguration.getApplicationVersion() +
				"# and configuration version: #" + currentConfiguration.getConfigurationVersion() + "#");
		if ("applicationVersion".equals(currentConfiguration.getApplicationVersion()) &&
				"2.1.0".equals(currentConfiguration.getConfigurationVersion())) {

			FmcLogManager.d(TAG, "Start configuration fix in app version: " + currentConfiguration.getApplicationVersion() +
					" and configuration version: " + currentConfiguration.getConfigurationVersion());

			FmcLogManager.d(TAG, "Try to set application version to 1.0.0 and configuration version to: 1.0.0");

			// The edits go through the Properties form because the values are set directly under
			// their "config." keys and then parsed back by fromProperties.
			Properties currentVersionTempProperties = currentConfiguration.toProperties();
			currentVersionTempProperties.setProperty("config.applicationVersion", "1.0.0");
			currentVersionTempProperties.setProperty("config.configurationVersion", "1.0.0");
			currentVersionTempProperties.setProperty("config.connectionTimeout", "30");
			currentConfiguration = ClientConfiguration.fromProperties(currentVersionTempProperties);
			ConfigurationStore.saveConfiguration(currentConfiguration);

			FmcLogManager.d(TAG, "Configuration version set to: 1.0.0");
		}
	}

	public static void checkApplicationUpdate() throws FmcInternalException, FmcCodeException {
		FmcLogManager.d(TAG, "started application update manager");

		// Try to fix configuration before application and configuration versions are read.
		fixConfiguration();

		// Load default configuration from archive.
		ClientConfiguration defaultConfiguration = ConfigurationStore.loadDefaultConfiguration();

		// Load current application configuration.
		ClientConfiguration clientConfiguration = ConfigurationStore.loadConfiguration(false);

		String currentVersion = clientConfiguration.getApplicationVersion();
		String archiveApplicationVersion = defaultConfiguration.getApplicationVersion();

		FmcLogManager.d(TAG, "Application version" + ": [currentVersion: " + currentVersion + ",  archiveApplicationVersion: " + archiveApplicationVersion + "]");

		// The update path runs only when CoreUtils.isVersionNewer reports the packaged version as
		// newer than the stored one; otherwise the method returns without saving anything.
		if (CoreUtils.isVersionNewer(archiveApplicationVersion, currentVersion)) {
			FmcLogManager.d(TAG, "Application updating from version: " + currentVersion + ", to version: " + archiveApplicationVersion + " in progress....");

			// Try to update configuration
			ConfigurationUpdater.update();

			// Get new configuration after configuration update
			clientConfiguration = ConfigurationStore.loadConfiguration(true);
			// Version and TTL are set on the configuration reloaded after
			// ConfigurationUpdater.update, not on the copy read before it, so the saved object
			// carries the updated settings.
			clientConfiguration.setApplicationVersion(archiveApplicationVersion);
			// Reset protocol ttl
			clientConfiguration.setProtocolTtl(0l);
			// Save configuration
			ConfigurationStore.saveConfiguration(clientConfiguration);

			FmcLogManager.i(TAG, "Application updated to version: " + archiveApplicationVersion);
		}
	}

}
