package com.ralvivia.freja.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN, not part of the app: an in-process replacement for the two servers the app talks to,
 * the directory server (MDS: which authentication servers serve a client code) and the
 * authentication server (MASS: sessions, protocol version, provisioning, PIN change and reset,
 * reprovisioning, transactions and secure messages, notification ids). It serves HTTPS on localhost
 * with its own certificate ({@link #CERTIFICATE}, pinned by the bundled configuration) and speaks
 * the wire format the app's RestClient and MessageCodec use. It keeps its state in memory and checks
 * every one-time code with OCRA ({@link StandInOcra}) over the token keys it issued.
 * <p>
 * Out-of-band steps are played as follows: an activation code is approved by the user after the
 * first time the app polls for it; the reset-PIN code of a provisioning's tokens is
 * {@link #resetCode(String)};
 * transactions and secure messages are added with {@link #addTransaction} (or an HTTP POST of the
 * text to /StandIn/addTransaction).
 */
public class StandInServer {

    /** The port of the bundled configuration's server addresses, for the start. */
    public static final int CONFIGURED_PORT = 48443;

    /** The server's certificate (Base64 DER), as the app pins it. */
    public static final String CERTIFICATE = "MIIBizCCATGgAwIBAgIISPNVuMaDIl8wCgYIKoZIzj0EAwIwLjEYMBYGA1UEChMPU3RhbmQtaW4gc2VydmVyMRIwEAYDVQQDEwlsb2NhbGhvc3QwIBcNMjYxMjE3MTcxODE2WhgPMjEyNjExMjMxNzE4MTZaMC4xGDAWBgNVBAoTD1N0YW5kLWluIHNlcnZlcjESMBAGA1UEAxMJbG9jYWxob3N0MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE9tvR7MDM1u+u3MKXCCxaRr2aafUtIViOv4IBcBCnZK+8EMzUuNZ04NxQ38/QWRQzyyKiYNb43DAnKeWeZwq8C6M3MDUwHQYDVR0OBBYEFAZ3/SStYonEE4LfZEDggxJNfhphMBQGA1UdEQQNMAuCCWxvY2FsaG9zdDAKBggqhkjOPQQDAgNIADBFAiAiM+ASDCFIPB5YSPsEwChu5/+hrhPAyAMVW62a6tXVcQIhANOkR1Og3WwkD2EcdSbIvRZG4CsCF0X8PYjQWI08gpWb";

    private static final String KEYSTORE = "MIIEQgIBAzCCA+wGCSqGSIb3DQEHAaCCA90EggPZMIID1TCCASwGCSqGSIb3DQEHAaCCAR0EggEZMIIBFTCCAREGCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBSPiqrmf96oa+FSJ+mbnNY0XQRBzgICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEAhxaJTFlwlUYG7NBbEDbJwEUB0Ip9y1CQbED2IarAGsQz+AiKvTsPW+KdJiQVlvvUBoSrnqedpU4r56wAn4UqrPS7ojecslkOAmvcr/KTDv+5WhZAlkFFB8+i3keSv+dVr2MUIwHQYJKoZIhvcNAQkUMRAeDgBzAHQAYQBuAGQAaQBuMCEGCSqGSIb3DQEJFTEUBBJUaW1lIDE3OTc1Mjc4OTY0NzIwggKhBgkqhkiG9w0BBwagggKSMIICjgIBADCCAocGCSqGSIb3DQEHATBmBgkqhkiG9w0BBQ0wWTA4BgkqhkiG9w0BBQwwKwQU221bOOdxb2SurcP2JjSklO8LHdkCAicQAgEgMAwGCCqGSIb3DQIJBQAwHQYJYIZIAWUDBAEqBBCRjKs9agKWiEV/2ckqZwKJgIICELtAjrFBAZgej1kV4+DiBJ++KZzbIEVIXUvHXIC9QE8Een6Nhqy2F8ld0TTa4Brx20jXO/xSofBQZbrnymXRjLDsg9C/eAj40oX7UuZfasFn420PkwFaJFBhBTyFn509glFVUBVGRElDSJ5OXENFgC2U3Tk78FaOAECIvqRAYBP39ihdhpuhdyTdgOAeiDk8b7yozDh22OW5dGB66wV0AJI8hzuQp/tQg+PijMgrUf1DPJkTINUaPuRjZXdfpMXEJ3Q5VUUEEtSiU/Oten6BDufbPaMhrbK1EdllsLg6tXnJnNgUWi+y6YPbeLT3HFyUGSuoLUpngJEslEOursrJOGJhT0GJvVz0c9g9Ve8penYuTG5Wb3AjekdxQVkay0F5a9fOzpv0XzZlbC5Qc6gWPjolhRU9nxfW4//I2WI7BUUYqaulnrgrvXIG4vj9fD1iIvJTrtanBgFWhqA2BIo1rULL6U9TkyOpzJ+xnbL3mymlpGz/42Ow49bKGINmsGYhB8WkmlXHL3qkoLzETw2XKBsXzJZmWytFKMGQ0vKtSIiBiRCp1ZP923TbXg4CZ7u380zEKjE21J/t/wnvpBMJQgIiWBzHrOIvXFFWhDezCx1JSNjL9fU2B1sYKnu0dZFjd3TiMOka/XhUjD1KdFScONcSSVwaStc84qkD1Xpdpv2EQZ8/kbWFMA/ikS5you7idzBNMDEwDQYJYIZIAWUDBAIBBQAEIDKcL1vf/0I3cDkBuAHMfaSM0TVnc9rZ3LKFlfYfwB+JBBQonYwvA9NpxZenwlQzctzMoi37MQICJxA=";

    /** The Diffie-Hellman group of the app's session exchange. */
    private static final BigInteger P = new BigInteger("178011905478542266528237562450159990145232156369120674273274450314442865788737020770612695252123463079567156784778466449970650770920727857050009668388144034129745221171818506047231150039301079959358067395348717066319802262019714966524135060945913707594956514672855690606794135837542707371727429551343320695239");
    private static final BigInteger G = new BigInteger("174068207532402095185811980123523436538604490794561350978495831040599953488455823147851597408940950725307797094915759492368300574252438761037084473467180148876118103083043754985190983472601550494691329488083395492313850000361646482644608492304078721818959999056496097769368017749273708962006689187956744210730");

    public static final int SESSION_EXPIRED = 1000;
    public static final int UNKNOWN_CLIENT_CODE = 1002;
    public static final int WRONG_RESPONSE = 1004;
    public static final int WRONG_RESET_CODE = 1005;
    public static final int UNKNOWN_ITEM = 1010;
    public static final int NO_COMMON_PROTOCOL = 1029;

    static final String ONLINE_SUITE = "OCRA-1:HOTP-SHA256-8:QH64-T30S";
    static final String OFFLINE_SUITE = "OCRA-1:HOTP-SHA256-6:QH64-T30S";
    private static final String ZEROS = "0000000000000000000000000000000000000000000000000000000000000000";
    private static final long POLL_MILLIS = 1000;

    private final SecureRandom random = new SecureRandom();
    private final HttpsServer server;
    private final List<String> clientCodes = new ArrayList<>(Arrays.asList("STANDIN12"));
    private List<String> versions = new ArrayList<>(Arrays.asList("v1.1", "v1.2", "v1.3", "v1.4", "v1.5", "v1.6"));
    private final Map<String, byte[]> sessions = new HashMap<>();
    private final Map<String, Activation> activations = new HashMap<>();
    private final Map<String, Token> tokens = new LinkedHashMap<>();
    private final Map<String, Transaction> transactions = new LinkedHashMap<>();
    private int failures;
    private int failureCode;

    static class Activation {
        boolean approved;
        final List<Token> tokens = new ArrayList<>();
    }

    static class Token {
        String serial, usage, suite, resetCode, notificationId, reprovisioning;
        byte[] key, pinHash, newKey, newPinHash;
        boolean active, qrVerified;
    }

    static class Transaction {
        String reference, title, text, status = "STARTED";
        boolean readRequiresPin, signRequired = true;
        long startTime;
        Token token;
    }

    /** Starts the server on localhost; port 0 picks a free port. */
    public StandInServer(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new ByteArrayInputStream(Base64.getDecoder().decode(KEYSTORE)), "standin".toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address the app uses for this server, host and port. */
    public String getAddress() {
        return "localhost:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addClientCode(String code) {
        clientCodes.add(code);
    }

    /** Limits the protocol versions this server speaks. */
    public synchronized void setVersions(String... supported) {
        versions = new ArrayList<>(Arrays.asList(supported));
    }

    /** Forgets every session, as a server restart would. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    /** Refuses the next count requests with the given code; session creations are not counted. */
    public synchronized void failNext(int count, int code) {
        failures = count;
        failureCode = code;
    }

    public synchronized String resetCode(String serial) {
        return tokens.get(serial).resetCode;
    }

    /** Serials of the active tokens, online first. */
    public synchronized List<String> activeTokens() {
        List<String> result = new ArrayList<>();
        for (Token token : tokens.values()) {
            if (token.active) {
                result.add(token.serial);
            }
        }
        return result;
    }

    /** Whether the token accepts the one-time code now (as a login service would check it). */
    public synchronized boolean acceptsOtp(String serial, String otp) {
        Token token = tokens.get(serial);
        return token != null && token.active && StandInOcra.matches(token.suite, token.key, ZEROS, otp);
    }

    /** Whether the token's stored PIN hash is the hash of these PIN digits. */
    public synchronized boolean holdsPinHash(String serial, byte[] pin) {
        Token token = tokens.get(serial);
        return token != null && Arrays.equals(token.pinHash, StandInCrypto.pinHash(serial, pin));
    }

    public synchronized String notificationId(String serial) {
        return tokens.get(serial).notificationId;
    }

    /** The next transaction answer carries a new key for the online token. */
    public synchronized void changeKey() {
        onlineToken().newKey = randomBytes(32);
    }

    /**
     * Adds a transaction for the active online token: to approve (signRequired), to read with the
     * PIN (readRequiresPin, a secure message), or both. Returns its reference.
     */
    public synchronized String addTransaction(String title, String text, boolean readRequiresPin, boolean signRequired) {
        Transaction transaction = new Transaction();
        transaction.reference = "TX" + (transactions.size() + 1) + "-" + hex(randomBytes(4));
        transaction.title = title;
        transaction.text = text;
        transaction.readRequiresPin = readRequiresPin;
        transaction.signRequired = signRequired;
        transaction.startTime = System.currentTimeMillis();
        transaction.token = onlineToken();
        transactions.put(transaction.reference, transaction);
        return transaction.reference;
    }

    public synchronized String transactionStatus(String reference) {
        return transactions.get(reference).status;
    }

    private Token onlineToken() {
        for (Token token : tokens.values()) {
            if (token.active && "online".equals(token.usage)) {
                return token;
            }
        }
        throw new IllegalStateException("No provisioned online token");
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                body = answer(exchange.getRequestURI().getPath(), request);
            }
            if (body == null) {
                status = 202;
                body = b64(new JSONObject().put("timeout", POLL_MILLIS).toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Refusal e) {
            status = e.code == 600 ? 404 : 400;
            body = "{\"code\":" + e.code + ",\"message\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (Exception e) {
            status = 500;
            body = "{\"code\":500,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The answer's body, or null when the app is to poll again. */
    private String answer(String path, String request) throws Exception {
        if (path.equals("/StandIn/addTransaction")) {
            return addTransaction("Transaction", request, false, true);
        }
        if (failures > 0 && !path.endsWith("/createSession")) {
            failures--;
            throw new Refusal(failureCode, "Refused by request");
        }
        JSONObject envelope = new JSONObject(request);
        String data = envelope.getString("data");
        switch (path) {
            case "/MassDirectoryService/rest/mobile/getMassList":
                if (!clientCodes.contains(json(unb64(data)).optString("code"))) {
                    throw new Refusal(UNKNOWN_CLIENT_CODE, "Unknown client code");
                }
                return plain(massList());
            case "/MassDirectoryService/rest/mobile/getMassListForDnsName":
                if (!getAddress().equals(json(unb64(data)).optString("massDnsName").replace("https://", ""))) {
                    throw new Refusal(UNKNOWN_CLIENT_CODE, "Unknown server");
                }
                return plain(massList());
            case "/Mass/rest/mobile/createSession":
                return plain(createSession(json(unb64(data))));
            case "/Mass/rest/mobile/getProtocolVersions":
                JSONArray wanted = json(unb64(data)).getJSONArray("versions");
                JSONArray common = new JSONArray();
                for (int i = 0; i < wanted.length(); i++) {
                    if (versions.contains(wanted.getString(i))) {
                        common.put(wanted.getString(i));
                    }
                }
                if (common.length() == 0) {
                    throw new Refusal(NO_COMMON_PROTOCOL, "No common protocol version");
                }
                return plain(new JSONObject().put("versions", common));
            default:
        }
        String prefix = "/Mass/rest/mobile/";
        String[] parts = path.startsWith(prefix) ? path.substring(prefix.length()).split("/", 2) : new String[0];
        if (parts.length < 2 || !versions.contains(parts[0])) {
            throw new Refusal(600, "Not found: " + path);
        }
        byte[] sessionKey = sessions.get(envelope.optString("sessionId"));
        if (sessionKey == null) {
            throw new Refusal(SESSION_EXPIRED, "Unknown session");
        }
        JSONObject in = json(StandInCrypto.cbcDecrypt(sessionKey, unb64(data)));
        JSONObject out = mass(parts[0], parts[1], in, sessionKey);
        return out == null ? null : b64(new JSONObject().put("data",
                b64(StandInCrypto.cbcEncrypt(sessionKey, out.toString().getBytes(StandardCharsets.UTF_8)))).toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject massList() throws JSONException {
        JSONObject mass = new JSONObject().put("dnsName", getAddress()).put("certificate", CERTIFICATE)
                .put("certificate1", "").put("usage", "both").put("parameterList", new JSONArray());
        return new JSONObject().put("massList", new JSONArray().put(mass));
    }

    private JSONObject createSession(JSONObject clientInfo) throws JSONException {
        BigInteger clientPublic = new BigInteger(unb64(clientInfo.getString("dhParameters")));
        BigInteger secret = new BigInteger(512, random);
        byte[] shared = clientPublic.modPow(secret, P).toByteArray();
        byte[] padded = new byte[128];
        int length = Math.min(shared.length, 128);
        System.arraycopy(shared, shared.length - length, padded, 128 - length, length);
        byte[] sessionKey = randomBytes(32);
        byte[] variant = new byte[32];
        for (int i = 0; i < 32; i++) {
            variant[i] = (byte) (sessionKey[i] ^ padded[i]);
        }
        String sessionId = hex(randomBytes(16));
        sessions.put(sessionId, sessionKey);
        return new JSONObject().put("dhParameters", b64(G.modPow(secret, P).toByteArray()))
                .put("sessionId", sessionId).put("variant", b64(variant));
    }

    private static String plain(JSONObject bean) throws JSONException {
        return b64(new JSONObject().put("data", b64(bean.toString().getBytes(StandardCharsets.UTF_8)))
                .toString().getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ MASS operations

    private JSONObject mass(String version, String operation, JSONObject in, byte[] sessionKey) throws Exception {
        boolean single = version.compareTo("v1.5") < 0;
        switch (operation) {
            case "provisioning/getActivationCode": {
                String code = String.valueOf(10000000 + random.nextInt(90000000));
                activations.put(code, new Activation());
                return new JSONObject().put("activationCode", code);
            }
            case "provisioning/getTokenParams":
                return tokenParams(in.getString("activationCode"), sessionKey);
            case "provisioning/verifyOTP":
                return verifyTokens(in.getJSONArray("tokenList"), sessionKey, null);
            case "reprovisioning/verifyOTP":
                return verifyTokens(in.getJSONArray("tokenList"), sessionKey, in.optString("tokenSerial"));
            case "reprovisioning/verifyOtpQr": {
                Token token = token(in.getString("tokenSerial"));
                token.qrVerified = StandInOcra.matchesPair(token.suite, token.key, ZEROS, in.getString("otp1"), in.getString("otp2"));
                return status(token.qrVerified ? "SUCCESS" : "FAILED");
            }
            case "reprovisioning/startReprovisioning": {
                Token token = token(in.getString("tokenSerial"));
                check(token, ZEROS, in.getString("otp"));
                token.reprovisioning = "STARTED";
                return status("SUCCESS");
            }
            case "reprovisioning/getReprovisioningState":
                return new JSONObject().put("reprovisioningState", token(in.getString("tokenSerial")).reprovisioning);
            case "initChangePin":
            case "resetpin/getPinPolicy":
                return policy();
            case "changePin":
                for (JSONObject item : items(in)) {
                    Token token = token(item.getString("serialNumber"));
                    check(token, ZEROS, item.getString("responseOld"));
                    check(token, ZEROS, item.getString("responseNew"));
                }
                for (JSONObject item : items(in)) {
                    token(item.getString("serialNumber")).pinHash = StandInCrypto.cbcDecrypt(sessionKey, unb64(item.getString("pinHashNew")));
                }
                return status("SUCCESS");
            case "resetpin/initResetPin":
                return initResetPin(items(in));
            case "resetpin/verifyResetPin":
                for (JSONObject item : items(in)) {
                    Token token = token(item.getString("serialNumber"));
                    if (token.newPinHash == null) {
                        throw new Refusal(UNKNOWN_ITEM, "No PIN reset started for " + token.serial);
                    }
                    check(token, item.getString("challenge"), item.getString("response"));
                }
                for (JSONObject item : items(in)) {
                    Token token = token(item.getString("serialNumber"));
                    token.pinHash = token.newPinHash;
                    token.newPinHash = null;
                }
                return status("SUCCESS");
            case "transaction/getTransaction":
                return single ? singleTransaction(in.getString("serialNumber"), sessionKey)
                        : transactionList(in.getString("serialNumber"), sessionKey);
            case "transaction/approveTransaction":
            case "transaction/approveTransactionKeyChange": {
                Transaction transaction = pending(in);
                String question = StandInCrypto.hexSha256(transaction.text);
                check(transaction.token, question, in.getString("response"));
                changeKeyIfAsked(transaction.token, question, in.optString("responseNewKey", null));
                transaction.status = "APPROVED";
                return status("APPROVED");
            }
            case "transaction/cancelTransaction":
                pending(in).status = "CANCELED";
                return status("CANCELED");
            case "transaction/readTransaction":
            case "transaction/readTransactionKeyChange": {
                Transaction transaction = transaction(in.getString("transactionReference"));
                String question = StandInCrypto.hexSha256(transaction.reference);
                check(transaction.token, question, in.getString("response"));
                String newKey = offeredKey(transaction.token, sessionKey);
                changeKeyIfAsked(transaction.token, question, in.optString("responseNewKey", null));
                transaction.status = transaction.signRequired ? "DELIVERED_TO_MOBILE" : "APPROVED";
                JSONObject update = new JSONObject().put("transaction", transactionBean(transaction, true));
                return newKey == null || transaction.token.newKey == null ? update : update.put("newTokenKey", newKey);
            }
            case "notification/setTokenNotificationId": {
                Token token = token(in.getString("serialNumber"));
                String info = token.serial + "#" + in.getString("notificationId") + "#android#";
                byte[] expected = StandInCrypto.ecb(true, token.key, StandInCrypto.sha256(info.getBytes(StandardCharsets.UTF_8)));
                if (!Arrays.equals(expected, unb64(in.getString("messageHmac")))) {
                    throw new Refusal(WRONG_RESPONSE, "Wrong authentication value");
                }
                token.notificationId = in.getString("notificationId");
                return status("SUCCESS");
            }
            default:
                throw new Refusal(600, "Not found: " + operation);
        }
    }

    private JSONObject tokenParams(String activationCode, byte[] sessionKey) throws Exception {
        Activation activation = activations.get(activationCode);
        if (activation == null) {
            throw new Refusal(UNKNOWN_ITEM, "Unknown activation code");
        }
        if (!activation.approved) {
            activation.approved = true;
            return null;
        }
        if (activation.tokens.isEmpty()) {
            String resetCode = String.valueOf(10000000 + random.nextInt(90000000));
            activation.tokens.add(newToken("MON", "online", ONLINE_SUITE, resetCode));
            activation.tokens.add(newToken("MOF", "offline", OFFLINE_SUITE, resetCode));
        }
        JSONArray list = new JSONArray();
        for (Token token : activation.tokens) {
            list.put(new JSONObject().put("serialNumber", token.serial).put("usage", token.usage)
                    .put("ocraSuite", token.suite).put("key", hex(StandInCrypto.cbcEncrypt(sessionKey, token.key))));
        }
        return policy().put("tokenList", list);
    }

    private Token newToken(String prefix, String usage, String suite, String resetCode) {
        Token token = new Token();
        token.serial = prefix + (10000000 + random.nextInt(90000000));
        token.usage = usage;
        token.suite = suite;
        token.key = randomBytes(32);
        token.resetCode = resetCode;
        tokens.put(token.serial, token);
        return token;
    }

    private JSONObject verifyTokens(JSONArray list, byte[] sessionKey, String oldSerial) throws Exception {
        Token old = oldSerial == null ? null : tokens.get(oldSerial);
        if (oldSerial != null && (old == null || !(old.qrVerified || "STARTED".equals(old.reprovisioning)))) {
            throw new Refusal(UNKNOWN_ITEM, "The old token was not verified");
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            check(token(item.getString("serialNumber")), item.getString("challenge"), item.getString("response"));
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            Token token = token(item.getString("serialNumber"));
            token.pinHash = StandInCrypto.cbcDecrypt(sessionKey, unb64(item.getString("pinHash")));
            token.active = true;
        }
        if (old != null) {
            old.active = false;
            old.reprovisioning = "COMPLETED";
        }
        return new JSONObject().put("defaultToken", "online");
    }

    private JSONObject initResetPin(List<JSONObject> items) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject item : items) {
            Token token = token(item.getString("serialNumber"));
            byte[] wrapped = StandInCrypto.ecb(true, token.pinHash, token.key);
            byte[] hashes = StandInCrypto.ecb(false, wrapped, unb64(item.getString("pinRpcData")));
            byte[] codeBytes = new byte[token.resetCode.length()];
            for (int i = 0; i < codeBytes.length; i++) {
                codeBytes[i] = (byte) (token.resetCode.charAt(i) - '0');
            }
            if (!Arrays.equals(Arrays.copyOf(hashes, 32), StandInCrypto.pinHash(token.serial, codeBytes))) {
                throw new Refusal(WRONG_RESET_CODE, "Wrong reset code");
            }
            token.newPinHash = Arrays.copyOfRange(hashes, 32, 64);
            list.put(new JSONObject().put("serialNumber", token.serial)
                    .put("oldPinHashEncrypted", b64(StandInCrypto.ecb(true, wrapped, token.pinHash))));
        }
        return new JSONObject().put("tokenList", list);
    }

    private JSONObject singleTransaction(String serial, byte[] sessionKey) throws Exception {
        for (Transaction transaction : transactions.values()) {
            if (transaction.token == token(serial) && isPending(transaction)) {
                JSONObject bean = new JSONObject().put("serverTime", System.currentTimeMillis())
                        .put("transactionText", transaction.text).put("transactionStartTime", transaction.startTime)
                        .put("transactionValidityPeriod", 300);
                String newKey = offeredKey(transaction.token, sessionKey);
                return newKey == null ? bean : bean.put("newTokenKey", newKey);
            }
        }
        return null;
    }

    private JSONObject transactionList(String serial, byte[] sessionKey) throws Exception {
        JSONArray list = new JSONArray();
        Token token = token(serial);
        for (Transaction transaction : transactions.values()) {
            if (transaction.token == token && isPending(transaction)) {
                transaction.status = "DELIVERED_TO_MOBILE".equals(transaction.status) ? transaction.status : "MOBILE_NOTIFIED";
                list.put(transactionBean(transaction, !transaction.readRequiresPin));
            }
        }
        if (list.length() == 0) {
            return null;
        }
        JSONObject store = new JSONObject().put("serverTime", System.currentTimeMillis()).put("transactions", list);
        String newKey = offeredKey(token, sessionKey);
        return newKey == null ? store : store.put("newTokenKey", newKey);
    }

    private static JSONObject transactionBean(Transaction transaction, boolean withText) throws JSONException {
        return new JSONObject().put("transactionReference", transaction.reference)
                .put("transactionTitle", transaction.title).put("transactionText", withText ? transaction.text : "")
                .put("transactionStartTime", transaction.startTime).put("transactionValidityPeriod", 300)
                .put("status", transaction.status).put("readRequiresPin", transaction.readRequiresPin)
                .put("signRequired", transaction.signRequired);
    }

    private static boolean isPending(Transaction transaction) {
        return !"APPROVED".equals(transaction.status) && !"CANCELED".equals(transaction.status);
    }

    /** The transaction a request names, by reference or, before v1.5, by the token's serial. */
    private Transaction pending(JSONObject in) throws Exception {
        if (in.has("transactionReference")) {
            return transaction(in.getString("transactionReference"));
        }
        Token token = token(in.getString("serialNumber"));
        for (Transaction transaction : transactions.values()) {
            if (transaction.token == token && isPending(transaction)) {
                return transaction;
            }
        }
        throw new Refusal(UNKNOWN_ITEM, "No pending transaction");
    }

    private Transaction transaction(String reference) throws Refusal {
        Transaction transaction = transactions.get(reference);
        if (transaction == null || !isPending(transaction)) {
            throw new Refusal(UNKNOWN_ITEM, "Unknown transaction " + reference);
        }
        return transaction;
    }

    private String offeredKey(Token token, byte[] sessionKey) throws Exception {
        return token.newKey == null ? null : b64(StandInCrypto.cbcEncrypt(sessionKey, token.newKey));
    }

    private void changeKeyIfAsked(Token token, String question, String responseNewKey) throws Refusal {
        if (responseNewKey != null && token.newKey != null) {
            if (!StandInOcra.matches(token.suite, token.newKey, question, responseNewKey)) {
                throw new Refusal(WRONG_RESPONSE, "Wrong response for the new key");
            }
            token.key = token.newKey;
            token.newKey = null;
        }
    }

    private Token token(String serial) throws Refusal {
        Token token = tokens.get(serial);
        if (token == null) {
            throw new Refusal(UNKNOWN_ITEM, "Unknown token " + serial);
        }
        return token;
    }

    private static void check(Token token, String question, String response) throws Refusal {
        if (!StandInOcra.matches(token.suite, token.key, question, response)) {
            throw new Refusal(WRONG_RESPONSE, "Wrong response for " + token.serial);
        }
    }

    private static JSONObject policy() throws JSONException {
        return new JSONObject().put("pinPolicy", new JSONObject().put("min", 4).put("max", 8))
                .put("serverTime", System.currentTimeMillis());
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static List<JSONObject> items(JSONObject in) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray list = in.getJSONArray("tokenList");
        for (int i = 0; i < list.length(); i++) {
            result.add(list.getJSONObject(i));
        }
        return result;
    }

    // ------------------------------------------------------------------ helpers

    private byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }

    private static JSONObject json(byte[] utf8) throws JSONException {
        return new JSONObject(new String(utf8, StandardCharsets.UTF_8));
    }

    static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    static byte[] unb64(String text) {
        return Base64.getDecoder().decode(text);
    }

    static String hex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            result.append(String.format("%02x", b));
        }
        return result.toString();
    }
}
