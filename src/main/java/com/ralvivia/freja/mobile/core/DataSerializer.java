package com.ralvivia.freja.mobile.core;

import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DataSerializer {

    private static final String logTag = "i2";
    //**** for optimization reasons, the logging verbose status is read from FmcLogManager and stored as static var
    private static final boolean verboseLogging = FmcLogManager.isEnableLoggingVerbose();
    private static final MessageCodec serializer = new MessageCodec();

    /**
     * Provides a random URL and certificate from the provided list with usage requested by parameter flow.
     * 
     * Please note that no validation is made for the URL format, certificate format or certificate match
     * for the selected URL.
     *
     * @param flow the flow for which a mass endpoint is selected
     * @return a random mass endpoint
     */
    public static MdsEndpoint selectMass(FlowType flow) throws FmcInternalException, FmcCodeException {
        FmcLogManager.v(logTag, "[getMass4Flow] passed flow: " + flow.name());
        List<MdsEndpoint> masses = null;
        ClientConfiguration clientConfiguration = ConfigurationStore.loadConfiguration(false);
        if (FlowType.TRANSACTION == flow) {
            masses = clientConfiguration.getTransactionMasses();
        } else if (FlowType.SETTINGS == flow || FlowType.NOTIFICATIONS == flow) {
            masses = clientConfiguration.getProvisioningMasses();
        } else if (FlowType.PROVISIONING == flow) {
            //**** For provisioning the getMassList response is read from the session
            MassResponse massListResponse = (MassResponse) SessionCache.getInstance().getValue(SessionCache.SessionKey.GET_MASS_LIST_RESPONSE);
            FmcLogManager.v(logTag, "[getMass4Flow] getMassListResponse from internal session: ");
            masses = toMassEntries(flow, massListResponse.getMassList());
        } else {
            // Not a valid case
            throw new FmcInternalException("unexisting flow: " + flow.name());
        }

        FmcLogManager.v(logTag, "[getMass4Flow] provisioning mass list.size: " + masses.size());
        int index = CoreUtils.randomInt(0, masses.size());
        FmcLogManager.v(logTag, "[getMass4Flow] rnd.index: " + index);
        MdsEndpoint selectedMass = masses.get(index);
        FmcLogManager.v(logTag, "[getMass4Flow] selected mass: " + selectedMass.getDnsUrl());
        return selectedMass;
    }

    /**
     * Converts internal MDS type 'FlowType' to list of internal type 'MdsEndpoint'
     *
     * @param flow Incoming flow of type 'FlowType'. Allowed values are PROVISIONING and TRANSACTION.
     * @param massList List of mass endpoints of internal type 'CertificateInfo'
     * @return List of mass endpoints of internal type 'MdsEndpoint'
     * @throws FmcInternalException in case the provided flow is not either PROVISIONING or TRANSACTION
     */

    public static List<MdsEndpoint> toMassEntries(FlowType flow, List<CertificateInfo> massList)
            throws FmcInternalException {
        if ((FlowType.PROVISIONING != flow) && (FlowType.TRANSACTION != flow)) {
            throw new FmcInternalException("supports only provisioning or transaction flows");
        }

        List<MdsEndpoint> massesList = new ArrayList<MdsEndpoint>();
        for (CertificateInfo mass : massList) {
            FmcLogManager.v(logTag, "received dnsName: " + mass.getDnsName() + "  and certificate: " + mass.getCertificate() + " for usage: "
                    + mass.getUsage());
            if ("both".equals(mass.getUsage())) {
                MdsEndpoint massEntry = new MdsEndpoint(mass.getDnsName(), mass.getCertificate(), mass.getCertificate1(), flow);
                massesList.add(massEntry);
            } else if ((FlowType.PROVISIONING == flow) && ("provisioning".equals(mass.getUsage()))) {
                MdsEndpoint massEntry = new MdsEndpoint(mass.getDnsName(), mass.getCertificate(), mass.getCertificate1(),
                        FlowType.PROVISIONING);
                massesList.add(massEntry);
            } else if ((FlowType.TRANSACTION == flow) && ("transaction".equals(mass.getUsage()))) {
                MdsEndpoint massEntry = new MdsEndpoint(mass.getDnsName(), mass.getCertificate(), mass.getCertificate1(), FlowType.TRANSACTION);
                massesList.add(massEntry);
            }
        }
        return massesList;
    }

    /**
     * Converts a list of internal type 'MdsEndpoint' to a list of internal type 'CertificateInfo'
     *
     * @param flow Incoming flow of type 'FlowType'. TRANSACTION sets usage "transaction", any other value sets
     *        usage "provisioning".
     * @param massList List of mass endpoints of internal type 'MdsEndpoint'
     * @return List of mass endpoints of internal type 'CertificateInfo'
     */
    public static List<CertificateInfo> toMassBeans(FlowType flow, List<MdsEndpoint> massList) {
        List<CertificateInfo> massesList = new ArrayList<CertificateInfo>();
        if (null != massList) {
            for (MdsEndpoint mass : massList) {
                CertificateInfo massEntry = new CertificateInfo();
                massEntry.setDnsName(mass.getDnsUrl());
                massEntry.setCertificate(mass.getCert());
                massEntry.setCertificate1(mass.getSecondCert());
                massEntry.setUsage((FlowType.TRANSACTION == flow) ? "transaction" : "provisioning");
                massEntry.setParameterList(new ArrayList<>());
                massesList.add(massEntry);
            }
        }
        return massesList;
    }

    /**
     * Reads the content from an input stream into a byte array output stream.
     * 
     * @param in The input stream.
     * @return The content read as a byte array output stream. Please note that the content is not validated.<br>
     * <code>null</code> if the input stream is <code>null</code>.
     * @throws FmcInternalException if reading fails
     */
    public static ByteArrayOutputStream readAll(InputStream in) throws FmcInternalException {
        if (in == null) {
            return null;
        }

        // prepare to save output stream
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int count = -1;
        try {
            while ((count = in.read(data)) != -1) {
                out.write(data, 0, count);
            }
        } catch (IOException e) {
            throw new FmcInternalException(e.getMessage(), e);
        }

        return out;
    }

    /**
     * Serialize the data as provided and write it to the output stream. Used for json serialization.
     * 
     * @param data The data
     * @param output The output stream
     * @throws FmcInternalException
     */
    public static void serializeTo(byte[] encryptionkey, OutputStream output, Object data) throws FmcInternalException {
        if (verboseLogging) {
            serializeLogged(encryptionkey, output, data);
        } else {
            serializer.encodeStream(encryptionkey, output, data);
        }
    }

    /**
     * Serialize the data as provided and return it as a byte array. Used for json serialization.
     * 
     * @param data The data
     * @throws FmcInternalException
     */
    public static byte[] serialize(byte[] encryptionkey, Object data) throws FmcInternalException {
        ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
        serializeTo(encryptionkey, memoryStream, data);
        return memoryStream.toByteArray();
    }

    /**
     * Deserialize an input stream as an object of the given class. Used for json deserialization.
     * 
     * @param <T>
     * @param input The input stream
     * @param targetClass
     * @return The converted object
     * @throws FmcInternalException If the deserialization could not be performed.
     */
    public static <T> T deserialize(byte[] encryptionkey, InputStream input, Class<T> targetClass) throws FmcInternalException {
        try {
            if (verboseLogging) {
                return deserializeLogged(encryptionkey, input, targetClass);
            } else {
                return serializer.decodeStream(encryptionkey, input, targetClass);
            }
        } catch (Exception e) {
            // We return with a well known exception can be handled by the caller(s)
            throw new FmcInternalException("Deserialization failed", e);
        }
    }

    /**
     * Deserialize string as an object of the given class. Used for json deserialization.
     * 
     * @param <T>
     * @param input The input string
     * @param targetClass
     * @return The converted object
     * @throws FmcInternalException If the deserialization could not be performed.
     */
    public static <T> T deserializeFromString(byte[] encryptionkey, String input, Class<T> targetClass) throws FmcInternalException {
        try {
            if (verboseLogging) {
                return deserializeLogged(encryptionkey, new ByteArrayInputStream(input.getBytes()), targetClass);
            } else {
                return serializer.decodeString(encryptionkey, input, targetClass);
            }
        } catch (Exception e) {
            // We return with a well known exception can be handled by the caller(s)
            throw new FmcInternalException("Deserialization failed", e);
        }
    }

    //**** private methods

    /**
     * Serialize and logs the data as given. Used for json serialization. Used only for logging by the serialize
     * methods.
     * 
     * @param output The output stream
     * @param data The data
     * @throws FmcInternalException
     */
    private static void serializeLogged(byte[] encryptionkey, OutputStream output, Object data) throws FmcInternalException {
        ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
        serializer.encodeStream(encryptionkey, memoryStream, data);
        FmcLogManager.v(logTag, (data != null) ? "serialization for class: " + data.getClass().getSimpleName() + "  " + memoryStream.toString()
                : "serialization for class:" + data);

        try {
            output.write(memoryStream.toByteArray());
        } catch (IOException e) {
            throw new FmcInternalException("Storing data to output stream failed.", e);
        }
    }

    /**
     * Deserialize and log an input stream as an object of the given class. Used for json serialization. Used only for
     * logging by the deserialize methods.
     * 
     * @param <T>
     * @param input The input stream
     * @param targetClass
     * @return The converted object
     * @throws FmcInternalException
     */
    private static <T> T deserializeLogged(byte[] encryptionkey, InputStream input, Class<T> targetClass) throws FmcInternalException {
        ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int count = -1;
        try {
            while ((count = input.read(data)) != -1) {
                memoryStream.write(data, 0, count);
            }
        } catch (IOException e) {
            throw new FmcInternalException(e.getMessage(), e);
        }

        FmcLogManager.v(logTag, "deserialization for class: " + targetClass.getSimpleName() + "  " + memoryStream.toString());
        InputStream in = new ByteArrayInputStream(memoryStream.toByteArray());
        return serializer.decodeStream(encryptionkey, in, targetClass);
    }

}
