/*
 * Helpers for releasing I/O resources. Each close method skips a null argument and catches
 * IOException, logging it instead of rethrowing. The plural variants loop over their varargs, so
 * one stream that fails to close does not stop the rest. closeStreams closes the input stream
 * before any of the outputs.
 */
package com.ralvivia.freja.mobile.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Small helper class.
 */
public class StreamUtils {

    /**
     * Closes an input stream.
     * 
     * @param inStream The input stream
     */
    public static void closeInputStream(InputStream inStream) {
        if (null != inStream) {
            try {
                inStream.close();
            } catch (IOException e) {
                FmcLogManager.e("WSResourceManager", "Cannot close input stream " , e);
            }
        }
    }

    /**
     * The input stream is closed first, then each output in argument order; any of them may be
     * null.
     */
    public static void closeStreams(InputStream inStream, OutputStream... out) {
        closeInputStream(inStream);
        closeOutputStreams(out);
    }

    /**
     * Closes an output stream.
     * 
     * @param out The output stream
     */
    public static void closeOutputStream(OutputStream out) {
        if (null != out) {
            try {
                out.close();
            } catch (IOException e) {
                FmcLogManager.e("WSResourceManager", "Cannot close output stream " , e);
            }
        }
    }

    /**
     * Disconnects a connection.
     * 
     * @param conn The connection
     */
    public static void disconnectConnection(HttpURLConnection conn) {
        // disconnect throws no checked exception, so the null check is the only guard needed.
        if (null != conn) {
            conn.disconnect();
        }
    }

    public static void closeInputStreams(InputStream... inStreams) {
        for (InputStream in : inStreams) {
            closeInputStream(in);
        }        
    }

    public static void closeOutputStreams(OutputStream... outStreams) {
        for (OutputStream out : outStreams) {
            closeOutputStream(out);
        }
    }
}
