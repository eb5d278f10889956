/*
 * Gives the HttpConnectionFactory its Android connections. Only the direct TCP path builds one: an
 * AndroidHttpConnection over java.net's HttpURLConnection, with a timeout read from the factory's
 * extra parameters. The other four paths yield nothing, either returning null or throwing
 * NoMoreTransportsException. AndroidHttpConnection fulfils the MIDP HttpConnection interface by
 * forwarding each call to a single HttpURLConnection.
 */
package com.brarivia.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import javax.microedition.io.HttpConnection;

/**
 * Android has one transport, the device's own network, which this factory offers as direct TCP.
 * WiFi and BES give no connection, and BIS and WAP2 have no sub-transports, so each is passed over
 * once.
 */
public class PlatformHttpConnectionFactory extends HttpConnectionFactory {

    /**
     * The key searched for in extraParameters; its value runs to the next ';' or to the end of the
     * string.
     */
    private static final String TIMEOUT_PARAMETER = ";ConnectionTimeout=";

    /**
     * The helper is taken for the factory's other platforms; Android needs nothing from it.
     */
    public PlatformHttpConnectionFactory(PlatformHelper helper, String url, String extraParameters,
            int[] transportPriority) {
        super(url, extraParameters, transportPriority);
    }

    protected void staticInit() {
    }

    protected HttpConnection getWifiConnection(String url) {
        return null;
    }

    protected HttpConnection getBesConnection(String url) {
        return null;
    }

    protected HttpConnection getTcpConnection(String url) throws IOException {
        // The connection is only prepared here; HttpURLConnection connects when a response or
        // stream is first asked for.
        return new AndroidHttpConnection(url, getTimeout());
    }

    protected HttpConnection getWap2Connection(String url, int subIdx) throws NoMoreTransportsException {
        throw new NoMoreTransportsException();
    }

    protected HttpConnection getBisConnection(String url, int subIdx) throws NoMoreTransportsException {
        throw new NoMoreTransportsException();
    }

    /**
     * The milliseconds of ";ConnectionTimeout=N" in the extra parameters, or 0 (no limit).
     */
    private int getTimeout() {
        final String p = this.extraParameters;
        // A null parameter string counts as having no timeout.
        final int at = p == null ? -1 : p.indexOf(TIMEOUT_PARAMETER);
        if (at < 0) {
            return 0;
        }
        final int start = at + TIMEOUT_PARAMETER.length();
        final int end = p.indexOf(';', start);
        // Example: ";deviceside=true;ConnectionTimeout=15000;x" puts start just past the '=' and
        // end at the following ';', giving 15000. With no later ';' the rest of the string is
        // taken. safeParseInt is given 0 as its fallback.
        return Utilities.safeParseInt(end < 0 ? p.substring(start) : p.substring(start, end), 0);
    }

    /**
     * MIDP's HttpConnection over java.net. As in MIDP, header index 0 is the first header field;
     * HttpURLConnection's index 0 is the status line, so indexes are shifted by one. Redirects are
     * not followed here: SmallFileDownloader follows them itself.
     */
    public static class AndroidHttpConnection implements HttpConnection {

        private final HttpURLConnection con;

        /**
         * timeout is in milliseconds, as getTimeout reads it, and it bounds both the connect and
         * each read.
         */
        public AndroidHttpConnection(String url, int timeout) throws IOException {
            con = (HttpURLConnection) new java.net.URL(url).openConnection();
            // This must be set before connecting; with it off, a 3xx response reaches the caller
            // along with its Location header.
            con.setInstanceFollowRedirects(false);
            // A timeout of 0 means no limit in both java.net setters, which matches getTimeout's
            // default.
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
        }

        public void setDoOutput(boolean doOutput) {
            con.setDoOutput(doOutput);
        }

        public String getURL() {
            return con.getURL().toString();
        }

        public String getProtocol() {
            return con.getURL().getProtocol();
        }

        public String getHost() {
            return con.getURL().getHost();
        }

        public String getFile() {
            // Only the path is returned, without the query, which getQuery gives separately.
            return con.getURL().getPath();
        }

        public String getRef() {
            return con.getURL().getRef();
        }

        public String getQuery() {
            return con.getURL().getQuery();
        }

        public int getPort() {
            final int port = con.getURL().getPort();
            // java.net gives -1 when the URL names no port, so the scheme's default is returned
            // instead, such as 80 for http.
            return port < 0 ? con.getURL().getDefaultPort() : port;
        }

        public String getRequestMethod() {
            return con.getRequestMethod();
        }

        public void setRequestMethod(String method) throws IOException {
            con.setRequestMethod(method);
        }

        public String getRequestProperty(String key) {
            return con.getRequestProperty(key);
        }

        public void setRequestProperty(String key, String value) {
            con.setRequestProperty(key, value);
        }

        public int getResponseCode() throws IOException {
            return con.getResponseCode();
        }

        public String getResponseMessage() throws IOException {
            return con.getResponseMessage();
        }

        public long getExpiration() {
            return con.getExpiration();
        }

        public long getDate() {
            return con.getDate();
        }

        public long getLastModified() {
            return con.getLastModified();
        }

        public String getHeaderField(String name) {
            return con.getHeaderField(name);
        }

        public int getHeaderFieldInt(String name, int def) {
            return con.getHeaderFieldInt(name, def);
        }

        public long getHeaderFieldDate(String name, long def) {
            return con.getHeaderFieldDate(name, def);
        }

        public String getHeaderField(int n) {
            // For a response of "HTTP/1.1 200 OK" followed by "Content-Type: text/plain",
            // getHeaderField(0) here gives "text/plain".
            return con.getHeaderField(n + 1);
        }

        public String getHeaderFieldKey(int n) {
            return con.getHeaderFieldKey(n + 1);
        }

        public String getType() {
            return con.getContentType();
        }

        public String getEncoding() {
            return con.getContentEncoding();
        }

        public long getLength() {
            // getContentLengthLong gives -1 when the length is unknown, as MIDP's getLength does.
            return con.getContentLengthLong();
        }

        public InputStream openInputStream() throws IOException {
            // For error statuses such as 404, HttpURLConnection throws an IOException here, while
            // getResponseCode still reads the status.
            return con.getInputStream();
        }

        public DataInputStream openDataInputStream() throws IOException {
            return new DataInputStream(openInputStream());
        }

        public OutputStream openOutputStream() throws IOException {
            return con.getOutputStream();
        }

        public DataOutputStream openDataOutputStream() throws IOException {
            return new DataOutputStream(openOutputStream());
        }

        public void close() {
            // Ends the java.net connection, which may close the socket instead of keeping it for
            // reuse.
            con.disconnect();
        }
    }
}
