/*
 * Performs one HTTPS exchange with a server and turns the answer into a result bean, a polling
 * notice or an FmcCodeException. execute builds the connection with a socket factory whose only
 * trust manager hands the server chain to CertificateValidator for the given endpoint. It then
 * applies the timeouts from the loaded ClientConfiguration and the caller's headers, and for POST
 * writes the request serialized under key. The status code picks the decoding path, with refusal
 * reading the error body. Each caught exception type is mapped to an error code, and the finally
 * block passes the connection to StreamUtils.disconnectConnection on every exit.
 */
package com.ralvivia.freja.mobile.core.wsHandler;

import com.ralvivia.freja.mobile.core.CertificateValidator;
import com.ralvivia.freja.mobile.core.ClientConfiguration;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.CredentialPair;
import com.ralvivia.freja.mobile.core.DataSerializer;
import com.ralvivia.freja.mobile.core.ErrorCode;
import com.ralvivia.freja.mobile.core.FmcLogManager;
import com.ralvivia.freja.mobile.core.HttpMethod;
import com.ralvivia.freja.mobile.core.MdsEndpoint;
import com.ralvivia.freja.mobile.core.StreamUtils;
import com.ralvivia.freja.mobile.core.TaggedConfigEntry;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.request.EncryptedRequest;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.EncryptedResponse;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.FmcPollingResponse;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.UnencryptedResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The HTTPS call to a server. The server is trusted only when its certificate chain holds the
 * certificate stored for it (CertificateValidator).
 * <p>
 * Answers: 200 carries an EncryptedResponse whose data is the result bean (encrypted under the
 * session key when there is one); 202 carries an FmcPollingResponse (ask again later); any other
 * status is a refusal, an UnencryptedResponse with the server's error code.
 */
final class RestClient {

    private static final String TAG = "RestClient";

    private RestClient() {
    }

    /**
     * Sends the request and returns the answer as the given class, or as an FmcPollingResponse when
     * the server asks to poll again.
     */
    @SuppressWarnings("unchecked")
    static <T> T execute(TaggedConfigEntry entry, byte[] key, EncryptedRequest request, String url, HttpMethod method,
                         List<CredentialPair> headers, Class<T> resultClass) throws FmcCodeException, FmcInternalException {
        // Read on each call; only its two timeout values are used below.
        ClientConfiguration config = ConfigurationStore.loadConfiguration(false);
        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection) new URL(url).openConnection();
            // Set before any I/O, because the TLS handshake happens later, when getOutputStream or
            // getResponseCode opens the socket, and it must already use the pinned factory.
            connection.setSSLSocketFactory(pinnedSocketFactory(entry.getEntry()));
            // HttpURLConnection takes int milliseconds, hence the casts of the configured values;
            // a value of zero there means waiting without limit.
            connection.setConnectTimeout((int) config.getConnectionTimeout());
            connection.setReadTimeout((int) config.getReadTimeout());
            connection.setRequestMethod(method.name());
            // headers must not be null. Pairs are applied in list order and setRequestProperty
            // replaces, so a later pair with a key already used wins.
            for (CredentialPair header : headers) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Only POST sends a body. For other methods request is unused and key serves only to
            // decode a 200 answer.
            if (HttpMethod.POST == method) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    DataSerializer.serializeTo(key, out, request);
                } finally {
                    StreamUtils.closeOutputStream(out);
                }
            }
            // This is where the request is sent and the status read, so timeouts, unknown hosts
            // and handshake failures usually surface here as the exceptions caught below.
            int status = connection.getResponseCode();
            FmcLogManager.d(TAG, "HTTP " + status + " from " + url);
            if (status == HttpURLConnection.HTTP_OK) {
                // Two layers: the envelope itself is read with no key, and only its data string is
                // decoded with the caller's key into resultClass.
                EncryptedResponse response = DataSerializer.deserialize(null, connection.getInputStream(), EncryptedResponse.class);
                return DataSerializer.deserializeFromString(key, response.getData(), resultClass);
            } else if (status == HttpURLConnection.HTTP_ACCEPTED) {
                // Unchecked: the polling bean is returned as T whatever resultClass is, so callers
                // must test the result with instanceof FmcPollingResponse before using it as
                // resultClass, or the cast fails where they assign it.
                return (T) DataSerializer.deserialize(null, connection.getInputStream(), FmcPollingResponse.class);
            } else if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                // A 404 gets its own code without any body being read.
                throw new FmcCodeException(ErrorCode.MASS_ERROR_600_URL_NOT_FOUND.getCode(), "Not found: " + url);
            }
            // Every other status, including other 2xx codes such as 201 or 204, is read as a
            // refusal from the error stream.
            throw refusal(connection.getErrorStream(), status);
        } catch (MalformedURLException e) {
            throw new FmcInternalException("Cannot call " + url, e);
        } catch (SSLException e) {
            // The pinned trust manager wraps CertificateValidator's FmcCodeException in a
            // CertificateException, which the TLS layer wraps again. Digging it out keeps the
            // validator's specific code instead of the generic SSL one.
            FmcCodeException pinning = findCodeException(e);
            throw pinning != null ? pinning : new FmcCodeException(ErrorCode.ERROR_SSL_CANNOT_BE_ESTABLISHED.getCode(), e);
        } catch (SocketTimeoutException e) {
            throw new FmcCodeException(ErrorCode.ERROR_CONNECTION_TIMEOUT.getCode(), e);
        } catch (UnknownHostException e) {
            throw new FmcCodeException(ErrorCode.ERROR_INTERNET_CONNECTION_DOES_NOT_EXIST.getCode(), e);
        } catch (IOException e) {
            throw new FmcCodeException(ErrorCode.ERROR_CONNECTION_FAILED.getCode(), e);
        } catch (GeneralSecurityException e) {
            throw new FmcInternalException("Cannot call " + url, e);
        } finally {
            StreamUtils.disconnectConnection(connection);
        }
    }

    /**
     * Returns, rather than throws, the exception for the caller to throw. A parsable body yields
     * the server's own code and message, while anything thrown during reading yields
     * ERROR_SERVER_COMMUNICATION_FAILED with the status, e.g. "HTTP 500". The body is closed
     * either way.
     */
    private static FmcCodeException refusal(InputStream body, int status) {
        try {
            UnencryptedResponse response = DataSerializer.deserialize(null, body, UnencryptedResponse.class);
            return new FmcCodeException(response.getCode(), response.getMessage());
        } catch (Exception e) {
            return new FmcCodeException(ErrorCode.ERROR_SERVER_COMMUNICATION_FAILED.getCode(), "HTTP " + status, e);
        } finally {
            StreamUtils.closeInputStream(body);
        }
    }

    /**
     * Walks the cause chain starting with e itself and returns the first FmcCodeException. It
     * returns null when the chain holds none, for example for a plain handshake failure.
     */
    private static FmcCodeException findCodeException(Throwable e) {
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof FmcCodeException) {
                return (FmcCodeException) cause;
            }
        }
        return null;
    }

    /**
     * TLS that trusts the server only through the certificate stored for the endpoint.
     */
    private static SSLSocketFactory pinnedSocketFactory(final MdsEndpoint endpoint) throws GeneralSecurityException {
        // context.init receives only this manager, so system CAs play no part and a chain passes
        // only when CertificateValidator accepts it for endpoint.
        TrustManager pinned = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // The factory serves only outgoing client connections, where this check does not
                // arise; rejecting keeps the manager from accepting anything by default.
                throw new CertificateException("Client certificates are not trusted");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    CertificateValidator.checkCertificateChain(endpoint, chain);
                } catch (FmcCodeException e) {
                    // The FmcCodeException stays as the cause so execute can recover its code
                    // through findCodeException.
                    throw new CertificateException(e);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // Empty: no issuer is advertised, since trust comes from the stored certificate,
                // not a CA list.
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; null randomness takes the
        // provider's default source.
        context.init(null, new TrustManager[]{pinned}, null);
        return context.getSocketFactory();
    }
}
