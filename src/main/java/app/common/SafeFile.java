package app.common;

import android.util.AtomicFile;

import java.io.File;

/**
 * Writes a file as a whole or not at all (startWrite, then finishWrite or failWrite).
 */
public class SafeFile extends AtomicFile {

    public SafeFile(File file) {
        super(file);
    }
}
