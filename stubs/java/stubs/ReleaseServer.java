// Stand-in for the release servers the module asks (not those servers): an in-process https
// handler that serves the files under stubs/releases/<host>/<path> (or the folder the system
// property releases.root names) and refuses every other host as unknown.
package stubs;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;

public final class ReleaseServer {
    private ReleaseServer() {}

    /** Answers every https request of this JVM from now on; once per JVM. */
    public static synchronized void install() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    return new Connection(url);
                }
            } : null);
        } catch (Error alreadyInstalled) {
            // The JVM keeps the first factory; it answers the same way.
        }
    }

    private static final class Connection extends HttpsURLConnection {
        private Path file;

        Connection(URL url) {
            super(url);
        }

        @Override
        public void connect() throws UnknownHostException {
            if (connected) return;
            Path host = Paths.get(System.getProperty("releases.root", "stubs/releases")).resolve(url.getHost());
            if (!Files.isDirectory(host)) throw new UnknownHostException(url.getHost());
            file = host.resolve(url.getPath().replaceFirst("^/+", ""));
            connected = true;
        }

        @Override
        public int getResponseCode() throws UnknownHostException {
            connect();
            return Files.isRegularFile(file) ? HTTP_OK : HTTP_NOT_FOUND;
        }

        @Override
        public InputStream getInputStream() throws java.io.IOException {
            if (getResponseCode() != HTTP_OK) throw new FileNotFoundException(url.toString());
            return Files.newInputStream(file);
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public String getCipherSuite() {
            // This stub returns a fixed suite even before connect(), unlike the JDK's
            // HttpsURLConnection, which throws IllegalStateException until a connection is
            // established.
            return "TLS_AES_128_GCM_SHA256";
        }

        @Override
        public Certificate[] getLocalCertificates() {
            return null;
        }

        @Override
        public Certificate[] getServerCertificates() {
            return new Certificate[0];
        }
    }
}
