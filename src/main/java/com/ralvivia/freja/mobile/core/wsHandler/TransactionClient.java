/*
 * Runs the device side of transaction signing against a remote server with encrypted POST
 * requests. It can fetch one pending transaction or a list of them, approve or cancel them, and
 * read secure messages, each optionally with a token key change. The fetch methods put the
 * server's answer into the shared SessionCache, as one TransactionInfo or as a TransactionStore,
 * and later approve, read and cancel calls read it back from there, so a fetch must come first in
 * the same session. Each challenge is the Base64 of a digest of the transaction text or reference,
 * passed with server time and a PIN-derived HMAC to ChallengeUtils. Key-change flows park a new
 * token in the session, send old-token and new-token challenges together, and save the new token
 * only after the request returns.
 */
package com.ralvivia.freja.mobile.core.wsHandler;

import com.ralvivia.freja.mobile.core.FmcLogManager;
import com.ralvivia.freja.mobile.core.SessionCache;
import com.ralvivia.freja.mobile.core.SessionCache.SessionKey;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.ClientConfiguration;
import com.ralvivia.freja.mobile.core.MdsEndpoint;
import com.ralvivia.freja.mobile.core.StoredToken;
import com.ralvivia.freja.mobile.core.TaggedConfigEntry;
import com.ralvivia.freja.mobile.core.TransactionUpdate;
import com.ralvivia.freja.mobile.core.MacAlgorithm;
import com.ralvivia.freja.mobile.core.CipherSuite;
import com.ralvivia.freja.mobile.core.Base64Utils;
import com.ralvivia.freja.mobile.core.ChallengeUtils;
import com.ralvivia.freja.mobile.core.CoreUtils;
import com.ralvivia.freja.mobile.core.CryptoUtils;
import com.ralvivia.freja.mobile.core.HttpMethod;
import com.ralvivia.freja.mobile.core.TransactionInfo;
import com.ralvivia.freja.mobile.core.TransactionListEntry;
import com.ralvivia.freja.mobile.core.TransactionResponse;
import com.ralvivia.freja.mobile.core.SecureMessageResponse;
import com.ralvivia.freja.mobile.core.TransactionResponseWithNewKey;
import com.ralvivia.freja.mobile.core.StatusResponse;
import com.ralvivia.freja.mobile.core.TransactionStore;
import com.ralvivia.freja.mobile.core.SerialResponse;
import com.ralvivia.freja.mobile.core.SerialResponseWithNewKey;
import com.ralvivia.freja.mobile.core.SerialNumberPayload;
import com.ralvivia.freja.mobile.core.SerialNumberToken;
import com.ralvivia.freja.mobile.core.TransactionReferenceToken;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.request.EncryptedRequest;
import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.FmcPollingResponse;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionResponse;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionStatusEnum;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionType;

import java.io.UnsupportedEncodingException;

/**
 * This class is not part of the public API.
 *
 */
class TransactionClient {

    /**
     * Tag passed to every log call in this class.
     */
    private static final String logTag = "l";

    /**
     * Builds the approval payload for one entry of the session's transaction list, chosen by txRef
     * and signed with the stored online token over that entry's text, so getTransactionListRemote
     * must have stored the list first.
     */
    private static TransactionResponse buildTransactionBean(String txRef, byte[] pin) throws FmcInternalException {
        SessionCache sCache = SessionCache.getInstance();
        StoredToken token = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false);
        String challenge = computeActionChallenge(txRef, pin, sCache, token, FmcTransactionType.TRANSACTION);
        return new TransactionResponse(txRef, challenge);
    }

    /**
     * Builds the approval payload for the single transaction stored by getTransaction; it names
     * the transaction to the server only through the token's serial number, not a reference.
     */
    private static SerialResponse buildTransactionApprovalBean(byte[] pin) throws FmcInternalException {
        SessionCache sCache = SessionCache.getInstance();
        StoredToken token = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false);
        String challenge = computeTransactionChallenge(pin, sCache, token);
        return new SerialResponse(token.getSerialNumber(), challenge);
    }

    /**
     * Reads the value that getTransaction stores; the cast holds because the shown code only ever
     * writes a TransactionInfo under this key.
     */
    private static TransactionInfo getTransactionResponse(SessionCache sCache) {
        return (TransactionInfo) sCache.getValue(SessionKey.INTERNAL_TRANSACTION_RESPONSE);
    }

    /**
     * Computes the response string for an entry of the transaction list. The PIN and the token's
     * serial number give an HMAC, server time comes from the list, and the challenge is the Base64
     * of a digest: of the entry's text for TRANSACTION, of the reference itself for SECURE_MSG.
     * Any other type throws FmcInternalException.
     */
    private static String computeActionChallenge(String txRef, byte[] pin, SessionCache sCache, StoredToken token,
            FmcTransactionType type) throws FmcInternalException {
        // Declared outside the try so the finally block can reach it; it stays null if computeHmac
        // throws, and wipeBytes is still called with it.
        byte[] hmac = null;
        try {
            hmac = CoreUtils.computeHmac(token.getSerialNumber(), pin);
            TransactionStore store = getTransactionList(sCache);
            long time = store.getServerTime().getCurrentServerTimeInMillsec();
            // The looked-up entry is used only by the TRANSACTION branch; the SECURE_MSG branch
            // ignores it.
            TransactionListEntry tInfo = store.findTransaction(txRef);

            byte[] digest;
            if (type == FmcTransactionType.TRANSACTION) {
                // getBytes with a charset name declares UnsupportedEncodingException, which is why
                // the catch below exists.
                digest = CryptoUtils.digest(tInfo.getTransactionText().getBytes("UTF-8"),
                        MacAlgorithm.HMAC_SHA256);

            } else if (type == FmcTransactionType.SECURE_MSG) {
                // For secure messages the reference string is digested, so this challenge binds
                // only to the reference and not to any text.
                digest = CryptoUtils.digest(txRef.getBytes("UTF-8"), MacAlgorithm.HMAC_SHA256);
            } else {
                throw new FmcInternalException("Illegal transaction type "
                        + FmcTransactionType.getTransactionTypeString(type));
            }

            // The Base64 text, not the raw digest bytes, is what computeResponse takes as the
            // challenge and what is logged.
            String challenge = Base64Utils.encode(digest);
            FmcLogManager.v(logTag, "Action challenge is: " + challenge);

            // Both challenge paths pass false and null as the last two arguments; getValue pulls
            // the string that goes into the payload out of the result.
            return ChallengeUtils
                    .computeResponse(token, challenge, time, hmac, false,
                            null).getValue();
        } catch (UnsupportedEncodingException e) {
            // Wraps the checked encoding exception so callers only ever see FmcInternalException
            // from this path.
            throw new FmcInternalException(e);
        } finally {
            // Clears the PIN-derived HMAC on every exit, including the illegal-type throw above.
            CoreUtils.wipeBytes(hmac);
        }
    }

    /**
     * Same scheme as the TRANSACTION case of computeActionChallenge, but both text and server time
     * come from the single TransactionInfo stored by getTransaction instead of from the list.
     */
    private static String computeTransactionChallenge(byte[] pin, SessionCache sCache, StoredToken token)
            throws FmcInternalException {
        byte[] hmac = null;
        try {
            hmac = CoreUtils.computeHmac(token.getSerialNumber(), pin);
            TransactionInfo txInfo = getTransactionResponse(sCache);

            // Time is read through the stored response's server-time object, the same way the list
            // path reads it from the store.
            long time = txInfo.getServerTime().getCurrentServerTimeInMillsec();
            byte[] digest = CryptoUtils.digest(txInfo.getTransactionText().getBytes("UTF-8"),
                    MacAlgorithm.HMAC_SHA256);
            String challenge = Base64Utils.encode(digest);
            FmcLogManager.v(logTag, "Transaction challenge is: " + challenge);
            return ChallengeUtils.computeResponse(token, challenge, time, hmac, false, null).getValue();
        } catch (UnsupportedEncodingException e) {
            throw new FmcInternalException(e);
        } finally {
            CoreUtils.wipeBytes(hmac);
        }
    }

    /**
     * Merges the answer to a read into the session's transaction list. It stores the new token key
     * the answer carries and stamps the returned entry with the list's server time. For
     * SECURE_TRANSACTION answers it also copies text and status onto the matching listed entry,
     * then puts the store back under the key it was read from.
     */
    private static void updateSessionTransaction(TransactionUpdate tUpd) throws FmcInternalException, FmcCodeException {
        SessionCache sCache = SessionCache.getInstance();
        TransactionStore store = getTransactionList(sCache);

        // This is the key that buildKeyChangeTransactionBean and buildSecureMessageKeyChangeBean
        // later decode from the list.
        store.setNewTokenKey(tUpd.getNewTokenKey());
        // The answer carries no server time; the listed transactions' clock applies to it too.
        tUpd.getTransaction().setServerTimeInstance(store.getServerTime().getCurrentServerTimeInMillsec());

        // Only SECURE_TRANSACTION answers change a listed entry. Matching is by reference with
        // equals, and the break means only the first match is updated.
        if (tUpd.getTransaction().getTransactionType() == FmcTransactionType.SECURE_TRANSACTION) {
            for (TransactionListEntry t : store.getTransactions()) {
                if (t.getTransactionReference().equals(tUpd.getTransaction().getTransactionReference())) {
                    t.setTransactionText(tUpd.getTransaction().getTransactionText());
                    // The answer carries the status as an enum value; the listed entry gets its
                    // string form.
                    t.setStatus(FmcTransactionStatusEnum.getString4StateEnum(tUpd.getTransaction()
                            .getTransactionStatus()));
                    break;
                }
            }
        }
        sCache.putValue(SessionKey.INTERNAL_SESSION_TRANSACTION_LIST_INTERNAL_RESPONSE, store);
    }

    /**
     * Reads the list that getTransactionListRemote stores, which updateSessionTransaction edits
     * and which the approve and cancel calls shrink.
     */
    private static TransactionStore getTransactionList(SessionCache sCache) {
        return (TransactionStore) sCache.getValue(SessionKey.INTERNAL_SESSION_TRANSACTION_LIST_INTERNAL_RESPONSE);
    }

    /**
     * Builds the read payload for a secure message; its challenge digests the reference, not a
     * text.
     */
    private static SecureMessageResponse buildSecureMessageBean(String txRef, byte[] pin) throws FmcInternalException {
        SessionCache sCache = SessionCache.getInstance();
        StoredToken token = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false);
        String challenge = computeActionChallenge(txRef, pin, sCache, token, FmcTransactionType.SECURE_MSG);
        return new SecureMessageResponse(txRef, challenge);
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // API
    // /////////////////////////////////////////////////////////////////////////////////////////

    static void cancelTransaction(TaggedConfigEntry tEntry) throws FmcCodeException, FmcInternalException {
        // Cancels the single transaction fetched by getTransaction, identified only by the token's
        // serial number, then drops the stored TransactionInfo from the session.
        SessionCache sCache = SessionCache.getInstance();
        MdsEndpoint ep = tEntry.getEntry();

        ClientConfiguration conf = ConfigurationStore.loadConfiguration(false);
        // The placeholder in the fixed path becomes the configured protocol version and the action
        // name is appended; for a version of 3 the tail reads
        // mobile/3/transaction/cancelTransaction.
        String url = ep.getDnsUrl() + "/Mass/rest/mobile/<MASS_PROTOCOL>/transaction/".replace("<MASS_PROTOCOL>",
                conf.getProtocolVersion().getVersion()) + "cancelTransaction";
        FmcLogManager.i(logTag, "Sending request: " + url);

        StoredToken token = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false);

        // Unlike cancelTransactionFromList, this payload names no transaction, only the token's
        // serial number.
        SerialNumberToken payload = new SerialNumberToken(token.getSerialNumber());
        String label = tEntry.getLabel();
        // Every request in this class goes through the same call: the entry, its data, the payload
        // wrapped in EncryptedRequest under the entry's label, the URL, POST, the shared default
        // headers and the expected response class.
        StatusResponse sRep = RestClient
                .execute(tEntry, tEntry.getData(),
                        new EncryptedRequest(label, payload),
                        url, HttpMethod.POST, MassWsClient.defaultHeaders, StatusResponse.class);

        FmcLogManager.d(logTag, "Removing transaction response from session");
        // Runs only after execute returns, so a request that throws leaves the TransactionInfo in
        // the session.
        sCache.removeValue(SessionKey.INTERNAL_TRANSACTION_RESPONSE);

        FmcLogManager.i(logTag, "transaction canceled");
        // The status is only logged. The session cleanup above runs whenever execute returns.
        FmcLogManager.d(logTag, "cancel transaction status: " + sRep.getStatus());

    }

    /**
     * Builds an approval payload for a listed transaction that also rotates the token key. The new
     * key sent by the server, decoded from the list, goes through CryptoUtils.reencrypt with the
     * entry's data and the PIN HMAC under AES_256. An encrypted OTP is derived from the result,
     * and a new StoredToken keeps the old serial, usage and suite. The transaction is then signed
     * once with the old token and once with the new one.
     */
    private static TransactionResponseWithNewKey buildKeyChangeTransactionBean(TaggedConfigEntry tEntry, String txRef,
            byte[] pin) throws FmcInternalException {
        SessionCache sCache = SessionCache.getInstance();
        StoredToken oldToken = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false);
        byte[] hmac = null;
        try {
            hmac = CoreUtils.computeHmac(oldToken.getSerialNumber(), pin);
            // The list's new key is the one updateSessionTransaction stores from a read answer.
            byte[] newKey = CryptoUtils.reencrypt(tEntry.getData(),
                    Base64Utils.decodeBase64(getTransactionList(sCache).getNewTokenKey()), hmac,
                    CipherSuite.AES_256);
            // Uses the same HMAC as the re-encryption, which is why the wipe waits for the finally
            // block.
            String newChallenge = ChallengeUtils.computeEncryptedOtp(newKey, oldToken.getSuite(), hmac);
            StoredToken newToken = new StoredToken(oldToken.getSerialNumber(), oldToken.getUsage(),
                    oldToken.getSuite(), newKey, newChallenge);
            // The new token is parked in the session before the request is sent. approveKeyChange
            // persists it only after execute returns, so if the request throws, the
            // configuration still holds the old token.
            sCache.putValue(SessionKey.TOKEN_WITH_NEW_KEY, newToken);
            // computeActionChallenge derives and wipes its own HMAC from the PIN, so the hmac
            // array here is untouched by it.
            String challenge = computeActionChallenge(txRef, pin, sCache, oldToken, FmcTransactionType.TRANSACTION);
            // Same reference, text, time and PIN as the line above; only the token passed differs.
            String newTokenChallenge = computeActionChallenge(txRef, pin, sCache, newToken,
                    FmcTransactionType.TRANSACTION);

            return new TransactionResponseWithNewKey(txRef, challenge, newTokenChallenge);
        } finally {
            CoreUtils.wipeBytes(hmac);
        }
    }

    /**
     * Key-change counterpart of buildTransactionApprovalBean for the single fetched transaction.
     * The new key comes from the stored TransactionInfo instead of the list, and both challenges
     * come from computeTransactionChallenge. The payload carries newToken's serial number, which
     * is the old token's serial.
     */
    private static SerialResponseWithNewKey buildKeyChangeTokenBean(TaggedConfigEntry tEntry, byte[] pin)
            throws FmcInternalException {
        SessionCache sCache = SessionCache.getInstance();
        StoredToken oldToken = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false);
        byte[] hmac = null;
        try {
            hmac = CoreUtils.computeHmac(oldToken.getSerialNumber(), pin);
            byte[] newKey = CryptoUtils.reencrypt(tEntry.getData(),
                    Base64Utils.decodeBase64(getTransactionResponse(sCache).getNewTokenKey()), hmac,
                    CipherSuite.AES_256);
            String newChallenge = ChallengeUtils.computeEncryptedOtp(newKey, oldToken.getSuite(), hmac);
            StoredToken newToken = new StoredToken(oldToken.getSerialNumber(), oldToken.getUsage(),
                    oldToken.getSuite(), newKey, newChallenge);
            // Parked before signing; approveKeyChangeSession reads it back and saves it after the
            // request returns.
            sCache.putValue(SessionKey.TOKEN_WITH_NEW_KEY, newToken);
            String challenge = computeTransactionChallenge(pin, sCache, oldToken);
            String newTokenChallenge = computeTransactionChallenge(pin, sCache, newToken);
            return new SerialResponseWithNewKey(newToken.getSerialNumber(), challenge, newTokenChallenge);
        } finally {
            CoreUtils.wipeBytes(hmac);
        }
    }

    /**
     * This is a session method
     */
    static void cancelTransactionFromList(TaggedConfigEntry tEntry, String txRef) throws FmcCodeException,
            FmcInternalException {
        // Cancels one listed transaction by reference, then removes it from the session's list.
        SessionCache sCache = SessionCache.getInstance();
        MdsEndpoint ep = tEntry.getEntry();

        ClientConfiguration conf = ConfigurationStore.loadConfiguration(false);
        String url = ep.getDnsUrl() + "/Mass/rest/mobile/<MASS_PROTOCOL>/transaction/".replace("<MASS_PROTOCOL>",
                conf.getProtocolVersion().getVersion()) + "cancelTransaction";
        FmcLogManager.i(logTag, "Sending request: " + url);

        // Unlike cancelTransaction, this payload carries the transaction reference rather than the
        // token serial.
        TransactionReferenceToken payload = new TransactionReferenceToken(txRef);
        String label = tEntry.getLabel();
        StatusResponse sRep = RestClient
                .execute(tEntry, tEntry.getData(),
                        new EncryptedRequest(label, payload),
                        url, HttpMethod.POST, MassWsClient.defaultHeaders, StatusResponse.class);

        FmcLogManager.d(logTag, "Removing transaction from internal list of transactions");
        TransactionStore store = (TransactionStore) sCache.getValue(SessionKey.INTERNAL_SESSION_TRANSACTION_LIST_INTERNAL_RESPONSE);
        store.removeTransaction(txRef);
        // An empty store is removed rather than kept, so once the last listed transaction is
        // handled the key is absent until getTransactionListRemote stores a new list.
        if (store.isEmpty()) {
            FmcLogManager.d(logTag, "Transaction list empty. Removing it from session");
            sCache.removeValue(SessionKey.INTERNAL_SESSION_TRANSACTION_LIST_INTERNAL_RESPONSE);
        }

        FmcLogManager.i(logTag, "transaction canceled");
        FmcLogManager.d(logTag, "cancel transaction status: " + sRep.getStatus());
    }

    /**
     * Same key-rotation steps as buildKeyChangeTransactionBean, but both challenges use the
     * SECURE_MSG scheme, which digests the reference instead of the entry's text.
     */
    private static TransactionResponseWithNewKey buildSecureMessageKeyChangeBean(TaggedConfigEntry tEntry, String txRef,
            byte[] pin) throws FmcInternalException {
        SessionCache sCache = SessionCache.getInstance();
        StoredToken oldToken = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false);
        byte[] hmac = null;
        try {
            hmac = CoreUtils.computeHmac(oldToken.getSerialNumber(), pin);
            byte[] newKey = CryptoUtils.reencrypt(tEntry.getData(),
                    Base64Utils.decodeBase64(getTransactionList(sCache).getNewTokenKey()), hmac,
                    CipherSuite.AES_256);
            String newChallenge = ChallengeUtils.computeEncryptedOtp(newKey, oldToken.getSuite(), hmac);
            StoredToken newToken = new StoredToken(oldToken.getSerialNumber(), oldToken.getUsage(),
                    oldToken.getSuite(), newKey, newChallenge);
            // readSecureMessageKeyChange saves this token once the read request returns.
            sCache.putValue(SessionKey.TOKEN_WITH_NEW_KEY, newToken);
            String challenge = computeActionChallenge(txRef, pin, sCache, oldToken, FmcTransactionType.SECURE_MSG);
            String newTokenChallenge = computeActionChallenge(txRef, pin, sCache, newToken, FmcTransactionType.SECURE_MSG);

            return new TransactionResponseWithNewKey(txRef, challenge, newTokenChallenge);
        } finally {
            CoreUtils.wipeBytes(hmac);
        }
    }

    /**
     * This is a session method
     */
    static void approveKeyChange(TaggedConfigEntry tEntry, String txRef, byte[] pin) throws FmcCodeException,
            FmcInternalException {
        // Approves a listed transaction while rotating the token key. It builds the double-signed
        // payload and sends it, then saves the parked new token, clears it from the session and
        // removes the transaction from the list. The list must already be in the session and hold
        // the new key, because the bean builder decodes the key from it.
        SessionCache sCache = SessionCache.getInstance();
        MdsEndpoint ep = tEntry.getEntry();

        ClientConfiguration conf = ConfigurationStore.loadConfiguration(false);
        String url = ep.getDnsUrl() + "/Mass/rest/mobile/<MASS_PROTOCOL>/transaction/".replace("<MASS_PROTOCOL>",
                conf.getProtocolVersion().getVersion()) + "approveTransactionKeyChange";
        FmcLogManager.i(logTag, "Sending request: " + url);

        // Built before the request; as a side effect it puts the new token into the session.
        TransactionResponseWithNewKey resp = buildKeyChangeTransactionBean(tEntry, txRef, pin);

        String label = tEntry.getLabel();
        StatusResponse sRep = RestClient
                .execute(tEntry, tEntry.getData(),
                        new EncryptedRequest(label, resp),
                        url, HttpMethod.POST, MassWsClient.defaultHeaders, StatusResponse.class);

        FmcLogManager.d(logTag, "saving new token to config");
        // The cast relies on buildKeyChangeTransactionBean having stored a StoredToken under this
        // key earlier in this same call.
        StoredToken newToken = (StoredToken) sCache.getValue(SessionKey.TOKEN_WITH_NEW_KEY);
        ConfigurationStore.saveToken(newToken);

        FmcLogManager.d(logTag, "removing new token from session");
        sCache.removeValue(SessionKey.TOKEN_WITH_NEW_KEY);

        // Removing transaction from the transaction list response
        // bean stored in the session.
        FmcLogManager.d(logTag, "removing transaction from response bean stored in session");
        TransactionStore store = (TransactionStore) sCache.getValue(SessionKey.INTERNAL_SESSION_TRANSACTION_LIST_INTERNAL_RESPONSE);
        store.removeTransaction(txRef);
        if (store.isEmpty()) {
            FmcLogManager.d(logTag, "Transaction list is empty. Removing it from session");
            sCache.removeValue(SessionKey.INTERNAL_SESSION_TRANSACTION_LIST_INTERNAL_RESPONSE);
        }

        FmcLogManager.i(logTag, "transaction approved");
        FmcLogManager.d(logTag, "approve transaction with key change status: " + sRep.getStatus());
    }

    /**
     * Approves the single transaction fetched by getTransaction, signing it with the text and time
     * of the stored TransactionInfo.
     */
    static void approveTransaction(TaggedConfigEntry tEntry, byte[] pin) throws FmcCodeException, FmcInternalException {
        SessionCache sCache = SessionCache.getInstance();
        MdsEndpoint ep = tEntry.getEntry();

        ClientConfiguration conf = ConfigurationStore.loadConfiguration(false);
        String url = ep.getDnsUrl() + "/Mass/rest/mobile/<MASS_PROTOCOL>/transaction/".replace("<MASS_PROTOCOL>",
                conf.getProtocolVersion().getVersion()) + "approveTransaction";
        FmcLogManager.i(logTag, "Sending request: " + url);

        SerialResponse payload = buildTransactionApprovalBean(pin);
        String label = tEntry.getLabel();
        StatusResponse sRep = RestClient
                .execute(tEntry, tEntry.getData(),
                        new EncryptedRequest(label, payload),
                        url, HttpMethod.POST, MassWsClient.defaultHeaders, StatusResponse.class);

        // Removing the transaction response from the session.
        FmcLogManager.d(logTag, "Removing transaction from session");
        // Runs only after execute returns, so a request that throws leaves the TransactionInfo in
        // the session for another try.
        sCache.removeValue(SessionKey.INTERNAL_TRANSACTION_RESPONSE);

        FmcLogManager.i(logTag, "transaction approved");
        FmcLogManager.d(logTag, "approve transaction status: " + sRep.getStatus());
    }

    /**
     * This is a session method.
     */
    static Object getTransaction(TaggedConfigEntry tEntry) throws FmcCodeException, FmcInternalException {
        // Fetches the single pending transaction for the token's serial number. execute is given
        // TransactionInfo.class but its result is checked at runtime: a TransactionInfo is stored
        // in the session and wrapped for the caller, and anything else is treated as an
        // FmcPollingResponse, logged with its timeout and returned as it is.
        SessionCache sCache = SessionCache.getInstance();
        MdsEndpoint ep = tEntry.getEntry();

        ClientConfiguration conf = ConfigurationStore.loadConfiguration(false);
        String url = ep.getDnsUrl() + "/Mass/rest/mobile/<MASS_PROTOCOL>/transaction/".replace("<MASS_PROTOCOL>",
                conf.getProtocolVersion().getVersion()) + "getTransaction";
        FmcLogManager.i(logTag, "Sending request: " + url);

        StoredToken token = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false);

        SerialNumberPayload payload = new SerialNumberPayload(token.getSerialNumber());
        String label = tEntry.getLabel();
        Object resp = RestClient
                .execute(tEntry, tEntry.getData(),
                        new EncryptedRequest(label, payload),
                        url, HttpMethod.POST, MassWsClient.defaultHeaders, TransactionInfo.class);
        if (resp instanceof TransactionInfo) {
            FmcLogManager.i(logTag, "received transaction");
            TransactionInfo tResp = (TransactionInfo) resp;
            // This stored value is what approveTransaction, cancelTransaction and
            // approveKeyChangeSession later read.
            sCache.putValue(SessionKey.INTERNAL_TRANSACTION_RESPONSE, tResp);
            return new FmcTransactionResponse(tResp);
        } else {
            FmcLogManager.d(logTag, "polling response: " + ((FmcPollingResponse) resp).getTimeout() + " millsec");
            return resp;
        }
    }

    /**
     * This method approves the requested transaction and removes the approved transaction
     * from the listed transactions.
     */
    static void approveSingleTransaction(TaggedConfigEntry tEntry, String txRef, byte[] pin) throws FmcCodeException,
            FmcInternalException {
        // Posts to the same approveTransaction action as approveTransaction, but the payload names
        // the transaction by reference and is signed from the listed entry, so the list from
        // getTransactionListRemote must be in the session.
        SessionCache sCache = SessionCache.getInstance();
        MdsEndpoint ep = tEntry.getEntry();

        ClientConfiguration conf = ConfigurationStore.loadConfiguration(false);
        String url = ep.getDnsUrl() + "/Mass/rest/mobile/<MASS_PROTOCOL>/transaction/".replace("<MASS_PROTOCOL>",
                conf.getProtocolVersion().getVersion()) + "approveTransaction";
        FmcLogManager.i(logTag, "Sending request: " + url);

        TransactionResponse payload = buildTransactionBean(txRef, pin);
        String label = tEntry.getLabel();
        StatusResponse sRep = RestClient
                .execute(tEntry, tEntry.getData(),
                        new EncryptedRequest(label, payload),
                        url, HttpMethod.POST, MassWsClient.defaultHeaders, StatusResponse.class);

        // Removing transaction from the transaction list response
        // bean stored in the session.
        FmcLogManager.d(logTag, "Removing only approved transaction from the list.");
        TransactionStore store = (TransactionStore) sCache.getValue(SessionKey.INTERNAL_SESSION_TRANSACTION_LIST_INTERNAL_RESPONSE);
        store.removeTransaction(txRef);
        if (store.isEmpty()) {
            FmcLogManager.d(logTag, "Transaction list is empty. Removing it from session");
            sCache.removeValue(SessionKey.INTERNAL_SESSION_TRANSACTION_LIST_INTERNAL_RESPONSE);
        }

        FmcLogManager.i(logTag, "transaction approved");
        FmcLogManager.d(logTag, "approve transaction status: " + sRep.getStatus());
    }
    
    /**
     * This is a session method!
     */
    static void approveKeyChangeSession(TaggedConfigEntry tEntry, byte[] key) throws FmcCodeException,
            FmcInternalException {
        // Key-change approval for the single fetched transaction. It posts to the same action as
        // approveKeyChange, but the payload carries the serial number and both challenges come
        // from the stored TransactionInfo. The key argument is passed on as the pin for every HMAC
        // derivation.
        SessionCache sCache = SessionCache.getInstance();
        MdsEndpoint ep = tEntry.getEntry();

        ClientConfiguration conf = ConfigurationStore.loadConfiguration(false);
        String url = ep.getDnsUrl() + "/Mass/rest/mobile/<MASS_PROTOCOL>/transaction/".replace("<MASS_PROTOCOL>",
                conf.getProtocolVersion().getVersion()) + "approveTransactionKeyChange";
        FmcLogManager.i(logTag, "Sending request: " + url);

        SerialResponseWithNewKey resp = buildKeyChangeTokenBean(tEntry, key);
        String label = tEntry.getLabel();
        StatusResponse sRep = RestClient
                .execute(tEntry, tEntry.getData(),
                        new EncryptedRequest(label, resp),
                        url, HttpMethod.POST, MassWsClient.defaultHeaders, StatusResponse.class);

        FmcLogManager.d(logTag, "Saving new token with changed key");
        StoredToken newToken = (StoredToken) sCache.getValue(SessionKey.TOKEN_WITH_NEW_KEY);
        ConfigurationStore.saveToken(newToken);

        FmcLogManager.d(logTag, "removing new token from session");
        sCache.removeValue(SessionKey.TOKEN_WITH_NEW_KEY);

        // Unlike approveKeyChange, which shrinks the list, this flow ends by dropping the single
        // stored TransactionInfo.
        sCache.removeValue(SessionKey.INTERNAL_TRANSACTION_RESPONSE);

        FmcLogManager.i(logTag, "transaction approved");
        FmcLogManager.d(logTag, "approve transaction with key change status: " + sRep.getStatus());
    }

    /**
     * This method returns a transaction list if there are any transactions awaiting approval.
     * The return type is either a transaction response (list of transactions for approval) or polling object
     * if there are currently no transactions for approval.
     */
    static Object getTransactionListRemote(TaggedConfigEntry tEntry) throws FmcCodeException, FmcInternalException {
        // Sends the same getTransaction action and serial-number payload as getTransaction; only
        // the expected response class differs, so the caller picks single or list handling by
        // which method it calls.
        SessionCache sCache = SessionCache.getInstance();
        MdsEndpoint ep = tEntry.getEntry();

        ClientConfiguration conf = ConfigurationStore.loadConfiguration(false);
        String url = ep.getDnsUrl() + "/Mass/rest/mobile/<MASS_PROTOCOL>/transaction/".replace("<MASS_PROTOCOL>",
                conf.getProtocolVersion().getVersion()) + "getTransaction";
        FmcLogManager.i(logTag, "Sending request: " + url);

        StoredToken token = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false);

        SerialNumberPayload listReq = new SerialNumberPayload(token.getSerialNumber());
        String label = tEntry.getLabel();
        Object resp = RestClient
                .execute(tEntry, tEntry.getData(),
                        new EncryptedRequest(label, listReq),
                        url, HttpMethod.POST, MassWsClient.defaultHeaders, TransactionStore.class);
        if (resp instanceof TransactionStore) {
            FmcLogManager.i(logTag, "received transaction list");
            TransactionStore store = (TransactionStore) resp;
            // The store, not the converted response, is what the later approve, cancel and read
            // calls read from the session.
            sCache.putValue(SessionKey.INTERNAL_SESSION_TRANSACTION_LIST_INTERNAL_RESPONSE, store);

            return store.toTransactionListResponse();
        } else {
            FmcLogManager.d(logTag, "polling response: " + ((FmcPollingResponse) resp).getTimeout() + " millsec");
            return resp;
        }
    }

    /**
     * Reads a listed secure message while rotating the key. It sends the double-signed SECURE_MSG
     * payload to readTransactionKeyChange and merges the answer into the session list. It then
     * saves and clears the parked token and returns the entry from the answer.
     */
    static FmcTransactionResponse readSecureMessageKeyChange(TaggedConfigEntry tEntry, String txRef, byte[] pin)
            throws FmcCodeException, FmcInternalException {
        SessionCache sCache = SessionCache.getInstance();
        MdsEndpoint ep = tEntry.getEntry();

        ClientConfiguration conf = ConfigurationStore.loadConfiguration(false);
        String url = ep.getDnsUrl() + "/Mass/rest/mobile/<MASS_PROTOCOL>/transaction/".replace("<MASS_PROTOCOL>",
                conf.getProtocolVersion().getVersion()) + "readTransactionKeyChange";
        FmcLogManager.i(logTag, "Sending request: " + url);

        TransactionResponseWithNewKey resp = buildSecureMessageKeyChangeBean(tEntry, txRef, pin);
        String label = tEntry.getLabel();
        TransactionUpdate tUpd = RestClient
                .execute(tEntry, tEntry.getData(),
                        new EncryptedRequest(label, resp),
                        url, HttpMethod.POST, MassWsClient.defaultHeaders, TransactionUpdate.class);

        // If this throws, the token save below does not run and the configuration keeps the old
        // token.
        updateSessionTransaction(tUpd);

        // Reached only if execute returned, so the rotated key is persisted only after the
        // server has answered.
        FmcLogManager.d(logTag, "Saving new token to config");
        StoredToken newToken = (StoredToken) sCache.getValue(SessionKey.TOKEN_WITH_NEW_KEY);
        ConfigurationStore.saveToken(newToken);

        FmcLogManager.d(logTag, "Removing new token from session");
        sCache.removeValue(SessionKey.TOKEN_WITH_NEW_KEY);

        // The returned entry is the server's copy, stamped with the list's server time by
        // updateSessionTransaction, not the listed entry it updated.
        TransactionListEntry respToClient = tUpd.getTransaction();

        FmcLogManager.i(logTag,
                "Secure message authentication with key change status: "
                        + FmcTransactionStatusEnum.getString4StateEnum(respToClient.getTransactionStatus()));
        return new FmcTransactionResponse(respToClient);
    }

    /**
     * Reads a listed secure message without changing the key: it signs the reference, posts it to
     * readTransaction and merges the answer into the session list. updateSessionTransaction still
     * stores any new key the answer carries, for a later key-change call.
     */
    static FmcTransactionResponse readSecureMessage(TaggedConfigEntry tEntry, String txRef, byte[] pin)
            throws FmcCodeException, FmcInternalException {
        MdsEndpoint ep = tEntry.getEntry();

        ClientConfiguration conf = ConfigurationStore.loadConfiguration(false);
        String url = ep.getDnsUrl() + "/Mass/rest/mobile/<MASS_PROTOCOL>/transaction/".replace("<MASS_PROTOCOL>",
                conf.getProtocolVersion().getVersion()) + "readTransaction";
        FmcLogManager.i(logTag, "Sending request: " + url);

        SecureMessageResponse resp = buildSecureMessageBean(txRef, pin);
        String label = tEntry.getLabel();
        TransactionUpdate tUpd = RestClient
                .execute(tEntry, tEntry.getData(),
                        new EncryptedRequest(label, resp),
                        url, HttpMethod.POST, MassWsClient.defaultHeaders, TransactionUpdate.class);

        updateSessionTransaction(tUpd);

        TransactionListEntry respToClient = tUpd.getTransaction();

        FmcLogManager.i(logTag,
                "Read secure message status: "
                        + FmcTransactionStatusEnum.getString4StateEnum(respToClient.getTransactionStatus()));
        return new FmcTransactionResponse(respToClient);
    }
}
