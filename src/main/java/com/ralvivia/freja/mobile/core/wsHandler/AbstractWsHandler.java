package com.ralvivia.freja.mobile.core.wsHandler;

import com.ralvivia.freja.mobile.core.AppVersion;
import com.ralvivia.freja.mobile.core.Base64Utils;
import com.ralvivia.freja.mobile.core.ClientConfiguration;
import com.ralvivia.freja.mobile.core.ClientInfo;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.CoreUtils;
import com.ralvivia.freja.mobile.core.CryptoUtils;
import com.ralvivia.freja.mobile.core.DataSerializer;
import com.ralvivia.freja.mobile.core.ErrorCode;
import com.ralvivia.freja.mobile.core.FlowType;
import com.ralvivia.freja.mobile.core.FmcLogManager;
import com.ralvivia.freja.mobile.core.HttpMethod;
import com.ralvivia.freja.mobile.core.KeyExchange;
import com.ralvivia.freja.mobile.core.MdsEndpoint;
import com.ralvivia.freja.mobile.core.ProtocolVersionsResponse;
import com.ralvivia.freja.mobile.core.SessionCache;
import com.ralvivia.freja.mobile.core.TaggedConfigEntry;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.request.EncryptedRequest;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.SessionDhResponse;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Sessions with the authentication servers, the protocol version, and the retry rules shared by
 * all handlers.
 * <p>
 * A session is made by a Diffie-Hellman exchange: the client sends its public value, the server
 * answers with its own, a session id, and the session key masked (XOR) with the shared secret.
 * Sessions are kept per server in SessionCache; the one last used is the active session.
 * <p>
 * A request that fails because the server no longer knows the session is run once more on a new
 * session.
 */
public abstract class AbstractWsHandler implements FmcIWSHandler {

    private static final String TAG = "AbstractWsHandler";

    private static final String SESSION_PATH = "/Mass/rest/mobile/createSession";
    private static final String PROTOCOL_PATH = "/Mass/rest/mobile/getProtocolVersions";

    /**
     * How long a negotiated protocol version is kept before it is asked again.
     */
    private static final long PROTOCOL_TTL_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Attempts on one endpoint before the endpoint loops move to the next one.
     */
    private static final int MAX_ENDPOINT_TRIES = 2;

    /**
     * The id of the session handleException made for the request being repeated: the repeat that
     * fails on it is not repeated again.
     */
    private volatile String renewedSession;

    /**
     * The id of the session handleException made last, until the repeated request takes it up.
     */
    private volatile String sessionForRepeat;

    /**
     * The session for the given server, made if there is none yet. It becomes the active session.
     */
    protected TaggedConfigEntry getConfigEntry(FlowType flow, MdsEndpoint endpoint) throws FmcCodeException, FmcInternalException {
        TaggedConfigEntry session = SessionCache.getInstance().getSession(endpoint, flow);
        return session != null ? session : createSession(endpoint);
    }

    /**
     * The active session when it serves the flow, else the session of a server picked for it.
     */
    protected TaggedConfigEntry getActiveConfigEntry(FlowType flow) throws FmcCodeException, FmcInternalException {
        // A new request lifts the limit; a repeated one takes up the session made for it.
        renewedSession = sessionForRepeat;
        sessionForRepeat = null;
        TaggedConfigEntry session = SessionCache.getInstance().getSession(null, flow);
        if (session != null) {
            return session;
        }
        return getConfigEntry(flow, DataSerializer.selectMass(flow));
    }

    private TaggedConfigEntry createSession(MdsEndpoint endpoint) throws FmcCodeException, FmcInternalException {
        ClientConfiguration config = ConfigurationStore.loadConfiguration(false);
        KeyExchange keyExchange = CryptoUtils.getKeyExchange();
        String publicValue = Base64Utils.encodeBase64(CryptoUtils.getPublicKeyBytes(keyExchange));
        EncryptedRequest request = new EncryptedRequest(null, new ClientInfo(config.getApplicationVersion(), publicValue));
        FmcLogManager.i(TAG, "Creating session: " + endpoint.getDnsUrl());
        SessionDhResponse response = RestClient.execute(new TaggedConfigEntry(endpoint), null, request,
                endpoint.getDnsUrl() + SESSION_PATH, HttpMethod.POST, MassWsClient.defaultHeaders, SessionDhResponse.class);
        byte[] sessionKey = CryptoUtils.encryptWithKeyExchange(keyExchange,
                Base64Utils.decodeBase64(response.getDhParameters()), Base64Utils.decodeBase64(response.getVariant()));
        try {
            TaggedConfigEntry session = new TaggedConfigEntry(response.getSessionId(), sessionKey, endpoint);
            SessionCache.getInstance().putSession(endpoint, session);
            SessionCache.getInstance().setActiveSession(session);
            return session.clone();
        } finally {
            CoreUtils.wipeBytes(sessionKey);
        }
    }

    /**
     * When the server no longer knows the active session, replaces it with a new session on the
     * same server and returns, so the caller repeats its request once. Throws in every other case,
     * and when the repeated request failed on the session made for it.
     */
    protected void handleException(FmcCodeException ex) throws FmcCodeException, FmcInternalException {
        TaggedConfigEntry active = (TaggedConfigEntry) SessionCache.getInstance().getValue(SessionCache.SessionKey.ACTIVE_SESSION);
        if (!isSessionExpired(ex) || active == null) {
            throw ex;
        }
        SessionCache.getInstance().clearActiveSession();
        if (active.getLabel().equals(renewedSession)) {
            throw ex;
        }
        FmcLogManager.i(TAG, "Session expired, retrying on a new session");
        sessionForRepeat = createSession(active.getEntry()).getLabel();
    }

    /**
     * As handleException, for the loops over endpoints: each endpoint is tried at most
     * MAX_ENDPOINT_TRIES times.
     */
    protected void handleEndpointException(FmcCodeException ex, int triesCounter) throws FmcCodeException, FmcInternalException {
        if (!isSessionExpired(ex) || triesCounter + 1 >= MAX_ENDPOINT_TRIES) {
            throw ex;
        }
        FmcLogManager.i(TAG, "Session expired, retrying the endpoint on a new session");
        SessionCache.getInstance().clearActiveSession();
    }

    private static boolean isSessionExpired(FmcCodeException ex) {
        return ex.getCode() == ErrorCode.MASS_ERROR_1000_SESSION_EXPIRED.getCode();
    }

    /**
     * Agrees on the newest protocol version that this app and every given server speak, unless the
     * one agreed earlier is still valid. Throws 1029 when there is none.
     */
    protected void determineProtocolVersion(List<MdsEndpoint> provisioning, List<MdsEndpoint> transaction) throws FmcCodeException, FmcInternalException {
        ClientConfiguration config = ConfigurationStore.loadConfiguration(true);
        if (config.getProtocolVersion() != null && !config.isProtocolExpired()) {
            return;
        }
        Set<String> servers = new LinkedHashSet<>();
        List<MdsEndpoint> endpoints = new ArrayList<>(provisioning);
        endpoints.addAll(transaction);
        List<String> common = AppVersion.getAllVersionStrings();
        for (MdsEndpoint endpoint : endpoints) {
            if (servers.add(endpoint.getDnsUrl())) {
                EncryptedRequest request = new EncryptedRequest(null, new ProtocolVersionsResponse(AppVersion.getAllVersionStrings()));
                ProtocolVersionsResponse response = RestClient.execute(new TaggedConfigEntry(endpoint), null, request,
                        endpoint.getDnsUrl() + PROTOCOL_PATH, HttpMethod.POST, MassWsClient.defaultHeaders, ProtocolVersionsResponse.class);
                common.retainAll(response.getVersions());
            }
        }
        if (common.isEmpty()) {
            throw new FmcCodeException(ErrorCode.MASS_ERROR_1029_SERVER_DOES_NOT_SUPPORT_ANY_MOBILE_PROTOCOL.getCode(),
                    "The servers support no protocol version of this app");
        }
        AppVersion version = AppVersion.fromString(common.get(common.size() - 1));
        FmcLogManager.i(TAG, "Protocol version: " + version.getVersion());
        config.setProtocolVersion(version);
        config.setProtocolTtl(System.currentTimeMillis() + PROTOCOL_TTL_MILLIS);
        ConfigurationStore.saveConfiguration(config);
    }
}
