/*
 * Empties a directory recursively and leaves the directory itself in place.
 */
package app.scan;

import java.io.File;

public class DirectoryCleaner {
    private final File dir;

    public DirectoryCleaner(File dir) {
        this.dir = dir;
    }

    public void clean() {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a readable directory, and then nothing is deleted.
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectories are emptied first because File.delete fails on a directory that
                // still has entries.
                new DirectoryCleaner(file).clean();
            }
            file.delete();
        }
    }
}
