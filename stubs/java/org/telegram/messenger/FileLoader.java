// Stand-in for the messenger client's downloads (not the client): a load writes the document's
// bytes to its file at once.
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.io.RandomAccessFile;

public class FileLoader {
    private static final FileLoader instance = new FileLoader();

    public static FileLoader getInstance(int account) {
        return instance;
    }

    public static File getPathToAttach(TLRPC.Document document) {
        return new File(ApplicationLoader.applicationContext.getCacheDir(), document.id + "_" + document.file_name);
    }

    public void loadFile(TLRPC.Document document, Object parentObject, int priority, int cacheType) {
        try (RandomAccessFile file = new RandomAccessFile(getPathToAttach(document), "rw")) {
            // Only sets the length at once, so the file holds zeros, unlike the client's download
            // over time.
            file.setLength(document.size);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
