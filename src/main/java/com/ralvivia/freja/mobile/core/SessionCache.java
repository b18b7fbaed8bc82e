/*
 * Keeps, in one process-wide instance, TaggedConfigEntry sessions and other flow values in a
 * single HashMap. Endpoint sessions are keyed by DNS URL and other values by a SessionKey
 * constant's name. One session can be marked active under ACTIVE_SESSION. getSession either checks
 * the active session against an expected flow or looks a session up by endpoint and makes it
 * active. The methods that touch the active session synchronize on LOCK.
 */
package com.ralvivia.freja.mobile.core;

import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import java.util.HashMap;

public class SessionCache {

    private static final String TAG = SessionCache.class.getSimpleName();

    public enum SessionKey {
        ACTIVE_SESSION,

        GET_MASS_LIST_RESPONSE,

        GET_ACTIVATION_CODE_RESPONSE,

        GET_TOKEN_PARAMETERS_RESPONSE,

        INTERNAL_TRANSACTION_RESPONSE,

        INIT_CHANGE_PIN_RESPONSE,

        RESET_PIN__GET_PIN_POLICY_RESPONSE,

        RESET_PIN_INIT_RESPONSE,

        NEW_PIN_DATA, TOKEN_WITH_NEW_KEY, INTERNAL_SESSION_TRANSACTION_LIST_INTERNAL_RESPONSE, REPROVISIONING_OLD_TOKEN_SERIAL
    }

    /**
     * Java monitors are reentrant, so getActiveSession can call clearActiveSession, and
     * getSessionForDns can call getSessionAndSetFlow, while already holding this lock.
     */
    private static final Object LOCK = new Object();
    private static SessionCache INSTANCE = new SessionCache();
    private HashMap<String, Object> sessions = new HashMap<String, Object>();

    private SessionCache() {
        super();
    }

    /**
     *
     * @param flow
     *            action to be done with massSession
     * @return when action is appropriate for expected flow then massSession is returned else null.
     */
    private TaggedConfigEntry getActiveSession(FlowType flow) throws FmcInternalException {
        synchronized (LOCK) {
            TaggedConfigEntry massSession = (TaggedConfigEntry) getValue(SessionKey.ACTIVE_SESSION);
            FmcLogManager.v(TAG, "active massSession: " + massSession);
            if (massSession == null) {
                return null;
            }
            FmcLogManager.v(TAG, "active mass.dns: " + massSession.getEntry().getDnsUrl() + "\t mass.flow: "
                    + massSession.getEntry().getFlow().toString());
            // A PROVISIONING session may serve a SETTINGS request and is returned as is. Any other
            // mismatch clears the active session, which also drops its endpoint entry, so later
            // lookups by that endpoint return null until putSession stores it again.
            if ((FlowType.PROVISIONING == massSession.getEntry().getFlow()) && (FlowType.SETTINGS == flow)) {
                FmcLogManager.v(TAG, "settings flow and provisioning mass is in active session");
            } else if (massSession.getEntry().getFlow() != flow) {
                FmcLogManager.v(TAG, "active session flow is different then provided massSession.getMass().getFlow()="
                        + massSession.getEntry().getFlow() + " flow=" + flow);
                clearActiveSession();
                return null;
            }
            // Callers get a clone here, while getSessionForDns returns the cached object itself.
            return massSession.clone();
        }
    }

    private TaggedConfigEntry getSessionForDns(MdsEndpoint endpoint) throws FmcInternalException {
        synchronized (LOCK) {
            TaggedConfigEntry massSession = getSessionAndSetFlow(endpoint);
            if (massSession != null) {
                setActiveSession(massSession);
            }
            return massSession;
        }
    }

    private String formatStackTrace(StackTraceElement[] stackTraceElements) {
        if (!FmcLogManager.isEnableLoggingVerbose()) {
            return "Please enable verbose logging to see stacktrace";
        }
        StringBuilder buffer = new StringBuilder();

        for (StackTraceElement element : stackTraceElements) {
            buffer.append("\n\t\t\t\t");
            buffer.append(element.toString());
        }

        return buffer.toString();
    }

    private TaggedConfigEntry getSessionAndSetFlow(MdsEndpoint endpoint) {
        synchronized (LOCK) {
            final TaggedConfigEntry massSession = (TaggedConfigEntry) sessions.get(endpoint.getDnsUrl());
            if (massSession != null) {
                // The cached entry's flow is overwritten with the endpoint's flow, so a later
                // getActiveSession check compares against the flow of the most recent lookup.
                massSession.getEntry().setFlow(endpoint.getFlow());
                FmcLogManager.v(
                        TAG,
                        "[getMassSession], set mass flow to: " + massSession.getEntry().getFlow().toString()
                                + "    for mass.dns: " + massSession.getEntry().getDnsUrl() + " , Stacktrace: "
                                + formatStackTrace(Thread.currentThread().getStackTrace()));
            }

            return massSession;
        }
    }

    public static SessionCache getInstance() {
        return INSTANCE;
    }

    /**
     *
     * @param endpoint
     *            session endpoint, or null to use the active session
     * @param flow
     *            expected flow related to action of mass. When flow changes then the active session is to be cleared (used only when mass is null)
     */
    public TaggedConfigEntry getSession(MdsEndpoint endpoint, FlowType flow) throws FmcInternalException {
        // The flow argument is used only for a null endpoint; an endpoint lookup takes the
        // endpoint's own flow.
        if (endpoint == null) {
            return getActiveSession(flow);
        } else {
            return getSessionForDns(endpoint);
        }
    }

    public Object getValue(SessionKey name) {
        return sessions.get(name.name());
    }

    public void clearActiveSession() {
        synchronized (LOCK) {
            SessionKey aKey = SessionKey.ACTIVE_SESSION;
            final TaggedConfigEntry activeMass = (TaggedConfigEntry) getValue(aKey);
            if (activeMass != null) {

                // The data bytes are wiped before two map entries are removed: the ACTIVE_SESSION
                // value and the entry keyed by the session's endpoint DNS URL.
                CoreUtils.wipeBytes(activeMass.getData());

                removeValue(aKey);
                removeSession(activeMass.getEntry());

            }
        }

    }

    public void putSession(MdsEndpoint endpoint, TaggedConfigEntry massSession) {
        sessions.put(endpoint.getDnsUrl(), massSession);
    }

    public void putValue(SessionKey name, Object response) {
        sessions.put(name.name(), response);
    }

    public void setActiveSession(TaggedConfigEntry massSession) {
        synchronized (LOCK) {
            putValue(SessionKey.ACTIVE_SESSION, massSession);
        }
    }

    public TaggedConfigEntry removeSession(MdsEndpoint endPointToDelete) {
        return (TaggedConfigEntry) sessions.remove(endPointToDelete.getDnsUrl());
    }

    public Object removeValue(SessionKey name) {
        return sessions.remove(name.name());
    }

    /**
     * Afterwards only ACTIVE_SESSION remains, and the active session's endpoint entry is gone, so
     * that session is reachable through a null endpoint but not by its endpoint. With no active
     * session, the key is stored with a null value.
     */
    public void resetKeepingActive() {
        final SessionKey key = SessionKey.ACTIVE_SESSION;
        final TaggedConfigEntry activeMassSession = (TaggedConfigEntry) getValue(key);
        sessions.clear();
        putValue(key, activeMassSession);
    }

    public void clearAll() {
        // Clearing the active session first wipes its data bytes, which sessions.clear() alone
        // would not do.
        clearActiveSession();
        sessions.clear();

    }
}
