package com.ralvivia.freja.mobile.core;

import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A class to make useful file writing via java.io easier. Inspired by AtomicFile. To write:
 * <ol>
 * <li>Call openForWrite() to open the file for writing. The returned FileOutputStream can be used for writing.</li>
 * <li>When finished, flush() the output stream and call finishWrite() with the result to atomically replace the file.</li>
 * </ol>
 */
class BackupFileWriter {

    private static final String logTag = "j";

    private final File file, backupFile;

    /**
     * Create a new BackupFileWriter for the specified file name.
     */
    public BackupFileWriter(File file) {
        this.file = file;
        backupFile = new File(file.getPath() + ".bak");
    }

    /**
     * Syncs the stream to the underlying storage.
     * 
     * @param stream the stream to sync
     * @return <code>false</code> if the sync failed, otherwise <code>true</code>
     */
    static boolean syncStream(FileOutputStream stream) {

        if (stream != null) {
            try {
                stream.getFD().sync();
            } catch (IOException e) {
                // Getting exception indicates the underlying FD is invalid and there is nothing we can easily do to
                // recover, so just say we couldn't sync it.
                FmcLogManager.e(logTag, "Exception thrown ", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Open the atomic file for writing. The returned FileOutputStream can only be used for writing, and when you are
     * done with it, you must call finishWrite() on this BackupFileWriter instance.
     * 
     * @throws FmcInternalException
     */
    public FileOutputStream openForWrite() throws FmcInternalException {
        // Rename any existing file to the backup file
        if (file.exists()) {
            if (!backupFile.exists()) {
                if (!file.renameTo(backupFile)) {
                    FmcLogManager.w(logTag, "Couldn't rename file " + file + " to backup file " + backupFile);
                }
            } else {
                // If we have backup, current file might be somewhat corrupt, so we delete it
                file.delete();
            }
        }
        // Open the real output stream
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e1) {
            FmcLogManager.e(logTag, "Exception thrown ", e1);
            // Try to create the directory if it's not there.
            if (!file.getParentFile().mkdir()) {
                throw new FmcInternalException("Couldn't create directory " + file, e1);
            }
            try {
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e2) {
                FmcLogManager.e(logTag, "Exception thrown ", e2);
                throw new FmcInternalException("Couldn't create " + file, e2);
            }
        }
        return fos;
    }

    /**
     * Call when an error occurs while writing. The given stream is closed, the associated file is deleted and the
     * backup file is restored.
     */
    public void abortWrite(FileOutputStream str) {
        if (str != null) {
            // Sync the stream to flush cached operations out
            syncStream(str);
            try {
                str.close();
                file.delete();
                backupFile.renameTo(file);
            } catch (IOException e1) {
                FmcLogManager.w(logTag, "failWrite: Got exception:", e1);
            }
        }
    }

    /**
     * Closes, sync the file associated with output stream and removes the backup file.
     * 
     * @param str output stream to be manipulated
     */
    public void finishWrite(FileOutputStream str) {

        if (str != null) {
            syncStream(str);
            try {
                str.close();
                backupFile.delete();
            } catch (IOException e) {
                FmcLogManager.w(logTag, "finishWrite: Got exception:", e);
            }
        }
    }

}
