package com.my.televip.features;

import com.my.televip.logging.Logger;
import com.my.televip.messages.MessageStorage;

import java.io.File;

/** The module's folder of kept secret media. */
public final class KeptSecretMedia {
    private KeptSecretMedia() {}

    /** Deletes the folder with everything in it. */
    public static void clear() {
        delete(new File(MessageStorage.getStorageFile(), "SecretMedia"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // Depth first, because a directory must be empty before File.delete removes it. listFiles
        // gives null for a plain or missing file.
        if (children != null) for (File child : children) delete(child);
        // A failure is only logged, and the rest of the tree is still deleted.
        if (file.exists() && !file.delete()) Logger.w("Cannot delete " + file);
    }
}
