/*
 * Registers the device's Android notification token with the server by POSTing to the
 * setTokenNotificationId endpoint. It picks the online token, or the offline one if there is no
 * online token. It then builds an authentication value from that token's serial number and key,
 * wraps everything in an EncryptedRequest and sends it through RestClient. Nothing is retried
 * here, so any exception from the lookup, the crypto or the request reaches the caller.
 */
package com.ralvivia.freja.mobile.core.wsHandler;

import com.ralvivia.freja.mobile.core.AndroidNotification;
import com.ralvivia.freja.mobile.core.Base64Utils;
import com.ralvivia.freja.mobile.core.CipherSuite;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.CoreUtils;
import com.ralvivia.freja.mobile.core.CryptoUtils;
import com.ralvivia.freja.mobile.core.FmcLogManager;
import com.ralvivia.freja.mobile.core.HttpMethod;
import com.ralvivia.freja.mobile.core.MacAlgorithm;
import com.ralvivia.freja.mobile.core.StoredToken;
import com.ralvivia.freja.mobile.core.TaggedConfigEntry;
import com.ralvivia.freja.mobile.core.StatusResponse;
import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.request.EncryptedRequest;

class TokenNotificationSender {

    private final static String logTag = "i";

    /**
     * The URL is built from the entry's DNS URL and the notification path, with <MASS_PROTOCOL>
     * replaced by the configured protocol version string, and then the endpoint name is appended.
     * dataForAuth goes only into the key derivation inside buildAuthenticationValue.
     */
    static void sendTokenNotificationId(TaggedConfigEntry config, String androidToken,
                                                byte[] dataForAuth) throws FmcCodeException, FmcInternalException {

        final String url = config.getEntry().getDnsUrl() +
                "/Mass/rest/mobile/<MASS_PROTOCOL>/notification/".replace("<MASS_PROTOCOL>",
                        ConfigurationStore.loadConfiguration(false).getProtocolVersion().getVersion()) +
                "setTokenNotificationId";

        FmcLogManager.i(logTag, "Sending request: " + url);

        // Retrieve required token data. Could be either an online or offline token.
        StoredToken token = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false);
        if (token == null) {
            token = ConfigurationStore.getToken(FmcTokenUsageEnum.OFFLINE, false);
        }
        // Only the case with neither token raises the checked FmcInternalException, not the
        // IllegalStateException the handlers use.
        if (token == null) {
            throw new FmcInternalException("Neither online nor offline token exist.");
        }
        final String tokenId = token.getSerialNumber();

        // Build the authentication value.
        final String authValue = buildAuthenticationValue(tokenId, androidToken, dataForAuth, token.getKey());

        // The notification carries the serial number, the Android token and the computed value, so
        // the server can check that the value matches these two strings.
        final AndroidNotification notification = new AndroidNotification(tokenId, androidToken, authValue);

        // Send the request
        final EncryptedRequest serviceRequest = new EncryptedRequest(config.getLabel(), notification);
        StatusResponse serviceResponse = RestClient.execute(config, config.getData(), serviceRequest, url,
                HttpMethod.POST, MassWsClient.defaultHeaders, StatusResponse.class);
    }

    /**
     * Works in four steps. It takes an HMAC_SHA256 digest of "serial#androidToken#android#", for
     * example "S1#T#android#" for serial S1 and token T. It derives a key by HMAC over the serial
     * and information. It AES-256 decrypts tokenKey with that derived key. It then AES-256
     * encrypts the digest under the result and Base64-encodes the output. Any failure is wrapped
     * in FmcInternalException.
     */
    private static String buildAuthenticationValue(String serial, String androidToken,
                                                  byte[] information, byte[] tokenKey) throws FmcInternalException {
        byte[] key = null; // derived from serial and information, used as key for inner AES encryption.
        byte[] digest = null; // digest of serial#androidToken#android#

        byte[] maskedKey = null; // token key encrypted with the derived key.
        try {
            String info = serial + "#" + androidToken + "#android#";
            digest = CryptoUtils.digest(info.getBytes("UTF-8"), MacAlgorithm.HMAC_SHA256);
            key = CoreUtils.computeHmac(serial, information);
            maskedKey = CryptoUtils.decryptWithKey(key, tokenKey, CipherSuite.AES_256);
            return Base64Utils.encodeBase64(CryptoUtils.encryptWithKey(maskedKey, digest, CipherSuite.AES_256));
        } catch (Exception e) {
            throw new FmcInternalException(e);
        }  finally {
            // Runs on success and on failure, and clears the derived key and the decrypted token
            // key; either may still be null if an earlier step threw.
            CoreUtils.wipeBytePair(key, maskedKey);
        }
    }
}
