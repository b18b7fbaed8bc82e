package com.ralvivia.freja.mobile.core;

import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.request.EncryptedRequest;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.EncryptedResponse;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.FmcPollingResponse;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.SessionDhResponse;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.UnencryptedResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * General purpose serializer for the web service beans.
 * It encodes requests and decodes responses, using the given secret keys where needed.
 */
public class MessageCodec {
    private static final String TAG = "h2";
	/**
	 * Reads the whole stream into memory in chunks of up to 512 bytes until end of stream; the
	 * stream is not closed here. Any read failure is rethrown as FmcInternalException.
	 */
	private static byte[] readStream(InputStream inputStream) throws FmcInternalException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		try {
			int readBytes = 0;
			while (-1 != (readBytes = inputStream.read(buffer, 0, buffer.length))) {
				stream.write(buffer, 0, readBytes);
			}
			stream.flush();
			return stream.toByteArray();
		} catch (Exception e) {
			throw new FmcInternalException(e);
		}
	}

	/**
	 * Method for decoding response data from InputStream to the concrete bean.
	 * 
	 * @param <T>
	 *            type of the result bean.
	 * @param key
	 *            of the package, which will be used for decoding the message. If null - decoding
	 *            message with key will skipped.
	 * @param stream
	 *            the source of the server package.
	 * @param ret
	 *            the class used for deserialization.
	 * @return instance of deserialized bean object.
	 * @throws FmcInternalException
     *             internal exception occurred on the android device.
	 */
	@SuppressWarnings("unchecked")
	public <T> T decodeStream(byte[] key, InputStream stream, Class<T> ret) throws FmcInternalException {
		Object retObject;

		// The decoding path depends only on the target class, never on the content. The paths are
		// plain JSON, Base64 then JSON, or Base64, optional decryption, then JSON.
		if (UnencryptedResponse.class == ret) {
			// decode unencrypted JSON response
			try {
				retObject = JsonMapper.readValue(stream, ret);
			} catch (Exception e) {
				throw new FmcInternalException("Deserialization failed.", e);
			}
		} else if (SessionDhResponse.class == ret
				|| FmcPollingResponse.class == ret
				|| EncryptedResponse.class == ret) {
			// this beans are encoded using Base64 only.

			// decode unencrypted BASE64 and JSON
			try {
				byte[] decodeBase64 = Base64Utils.decodeBase64Bytes(readStream(stream));
			    retObject = JsonMapper.readValue(decodeBase64, ret);
            } catch (Exception e) {
				throw new FmcInternalException("Deserialization failed.", e);
			}
        } else {
			// Every other class is Base64-decoded first, then decrypted with AES-256 when a key is
			// given.
			byte[] decodedData = Base64Utils.decodeBase64Bytes(readStream(stream));

			byte[] data = null;
			// A null key skips decryption, and the Base64-decoded bytes are parsed as JSON
			// directly.
			if (key != null) {
				data = CryptoUtils.decryptRaw(key, decodedData, CipherSuite.AES_256);
				if(FmcLogManager.isEnableLoggingVerbose()){
					FmcLogManager.v(TAG, "Decrypted data: " + new String(data));
				}

			} else {
				data = decodedData;
			}
			
			try {
				retObject = JsonMapper.readValue(data, ret);
			} catch (Exception e) {
				throw new FmcInternalException("Deserialization failed .", e);
			}
		}
		return (T) retObject;
	}

	/**
	 * Method for decoding response data from String to the concrete bean.
	 * 
	 * @param <T>
	 *            type of the result bean.
	 * @param key
	 *            of the package, which will be used for decoding the message. If null - decoding
	 *            message with key will skipped.
	 * @param data
	 *            the source of the server package.
	 * @param ret
	 *            the class used for deserialization.
	 * @return instance of deserialized bean object.
	 * @throws FmcInternalException
     *             internal exception occurred on the android device.
	 */
	public <T> T decodeString(byte[] key, String data, Class<T> ret) throws FmcInternalException {
		// The string becomes UTF-8 bytes and then takes the same class-based path as decodeStream;
		// a null data throws here.
		try {
			// decode response from the string
			return decodeStream(key, new ByteArrayInputStream(data.getBytes("UTF-8")), ret);
		} catch (UnsupportedEncodingException e) {
			throw new FmcInternalException("Problem to encode bytes using UTF-8 encoding", e);
		}
	}

	/**
	 * Method for encoding request data from the bean to the output stream.
	 * 
	 * @param encryptKey
	 *            of the package, which will be used for encoding the message.
	 * @param stream
	 *            result stream with encoded message.
	 * @param obj
	 *            source of the request package.
	 * @throws FmcInternalException
     *             internal exception occurred on the android device.
	 */
	public void encodeStream(byte[] encryptKey, OutputStream stream, Object obj)
			throws FmcInternalException {
		byte[] data;
		// Only EncryptedRequest wrappers get their payload serialized into the data field. Any
		// other object is written as JSON unchanged.
		if (obj instanceof EncryptedRequest) {

			EncryptedRequest wr = (EncryptedRequest) obj;
			// serialize data to bytes
			Payload payload = wr.getDataBeanJSONIgnore();
			String encodedData = null;
            data = DataSerializer.serialize(null, payload);

			if(FmcLogManager.isEnableLoggingVerbose()){

                FmcLogManager.v(TAG, "data = "+new String (data));

			}

            // These four payload types get Base64 only, with no key. Any other payload with a null
            // key leaves the data field set to null.
            if (wr.getDataBeanJSONIgnore() instanceof ClientInfo ||
                    ( wr.getDataBeanJSONIgnore() instanceof CodeHolder)
                    || (wr.getDataBeanJSONIgnore() instanceof MassDnsIdentifier)
                    || (wr.getDataBeanJSONIgnore() instanceof ProtocolVersionsResponse) ){
                // these messages are encoded with Base64 only
                encodedData = Base64Utils.encodeBase64(data);
			} else if (encryptKey != null) {
			    // the data for other messages is encrypted with the given key
                encodedData = CryptoUtils.encryptToString(encryptKey, data, CipherSuite.AES_256);
			}
			// and set it as string to the wrapper request
			wr.setDataJSONIgnore(encodedData);

		}
		
		// With verbose logging the object is serialized twice, once for the log and once to the
		// stream. Both happen after the data field is set above.
		try {
            if(FmcLogManager.isEnableLoggingVerbose()){

                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                JsonSerializer.writeObject(obj, bos);
                String wholeObject = new String(bos.toByteArray(), "UTF-8");

                FmcLogManager.v(TAG, "obj = " + obj.getClass().getSimpleName() + " data = " + wholeObject);
            }

			// this beans are encoded by {@link JsonSerializer} only.
		    JsonSerializer.writeObject(obj, stream);
		} catch (Exception e) {
			throw new FmcInternalException("Serialization failed.", e);
		}
	}

}
