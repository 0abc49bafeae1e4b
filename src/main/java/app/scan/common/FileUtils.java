/*
 * Resolves paths under external storage, using the public Documents folder from API level R on and
 * the storage root before that. It also writes byte arrays to files.
 */
package app.scan.common;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static File getFile(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), path);
        }
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    public static long getFreeSpace() {
        // Measures the base folder given by getFile(""); the result is 0 if that path does not
        // exist.
        return getFile("").getFreeSpace();
    }

    public static void writeFile(String path, byte[] data) throws IOException {
        // path is used as given and is not resolved through getFile; the finally block closes the
        // stream even when the write fails.
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
