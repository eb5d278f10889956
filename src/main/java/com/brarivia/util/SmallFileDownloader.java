package com.brarivia.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
* The SmallFileDownloader class can download small text files such as HTML, RSS,
* or other text-based or plain text content.  It has the ability to read HTTP error
* codes and follow redirects.
*/
public class SmallFileDownloader implements Runnable {
    
    /**
     * streamIsGood returning true ends the download, and false moves on to the next transport.
     * statusUpdate returning false aborts everything. noMoreTransports is called once, when every
     * transport has failed.
     */
    public interface SmallFileListener {
        public boolean streamIsGood(
              SmallFileDownloader dler, HttpConnection con, InputStream stream);
        public boolean statusUpdate(SmallFileDownloader dler, String status,
                int step, int totalSteps);
        public void noMoreTransports(SmallFileDownloader dler);
    }

    public interface ConnectionPreparer {
        public void prepareConnection(SmallFileDownloader dler,
              HttpConnection con) throws IOException;
    }

    private PlatformHelper helper = null;
    /**
     * Must match the value guessCookieVersion returns for Netscape-style cookies.
     */
    private static int VERSION_NETSCAPE = 0;
    private static ConnectionPreparer DEFAULT_CONNECTION_PREPARER =
          new ConnectionPreparer() {
        public void prepareConnection(SmallFileDownloader dler,
                HttpConnection con) throws IOException {
            con.setRequestMethod(HttpConnection.GET);
        }
    };

    /**
     * Appended to by run while it works. getLog returns this live buffer, not a copy.
     */
    private StringBuffer log = new StringBuffer();
    private String userAgent = null;
    private int maxRedirects = 0;
    private int transportsAttempted = 0;
    private String url;
    private SmallFileListener listener;
    private ConnectionPreparer connectionPreparer;

    public int getNumberTransportsAttempted() {
        return this.transportsAttempted;
    }
    
    /**
     * Create a SmallFileDownloader with the given url, listener, and
     * number of times to follow redirects.
     * @param helper an object that can be passed to platform-specific code to retrieve settings
     * @param url the URL to download
     * @param listener the listener to get led along by this downloader
     * @param maxRedirects how many redirects to follow
     * @param preparer the connection-preparer that prepares the HttpConnection for this downloader
     */
    public SmallFileDownloader(PlatformHelper helper, String url, SmallFileListener listener,
            int maxRedirects, ConnectionPreparer preparer) {
        this.url = url;
        this.listener = listener;
        this.maxRedirects = maxRedirects;
        this.connectionPreparer = preparer;
        this.helper = helper;
    }

    /**
     * Create a SmallFileDownloader with the given url, listener, and connnectionPreparer.
     * The SmallFileDownloader will not follow redirects.
     * @param helper an object that can be passed to platform-specific code to retrieve settings
     * @param url the URL to download
     * @param listener the listener to get led along by this downloader
     * @param preparer the connection-preparer that prepares the HttpConnection for this downloader
     */
    public SmallFileDownloader(PlatformHelper helper, String url, SmallFileListener listener,
            ConnectionPreparer preparer) {
        this(helper, url, listener, 0, preparer);
    }

    /**
     * Create a SmallFileDownloader with the given url, listener, and redirect count.
     * The SmallFileDownloader will perform a simple GET request
     * @param helper an object that can be passed to platform-specific code to retrieve settings
     * @param url the URL to download
     * @param listener the listener to get led along by this downloader
     * @param maxRedirects how many redirects to follow
     */
    public SmallFileDownloader(PlatformHelper helper, String url, SmallFileListener listener, int maxRedirects) {
        this(helper, url, listener, maxRedirects, DEFAULT_CONNECTION_PREPARER);
    }

    /**
     * Create a SmallFileDownloader with the given url, and listener.
     * The SmallFileDownloader will perform a simple GET request and will
     * not follow redirects.
     * @param helper an object that can be passed to platform-specific code to retrieve settings
     * @param url the URL to download
     * @param listener the listener to get led along by this downloader
     */
    public SmallFileDownloader(PlatformHelper helper, String url, SmallFileListener listener) {
        this(helper, url, listener, DEFAULT_CONNECTION_PREPARER);
    }

    /**
     * With false, the whole download blocks the calling thread.
     */
    public void start(boolean newThread) {
        if (newThread)
            new Thread(this).start();
        else
            this.run();
    }

    public StringBuffer getLog() {
        return this.log;
    }

    /**
     * Keeps looping until the listener accepts a stream, the listener aborts, or the factory runs
     * out of transports.
     */
    public void run() {
        log.append("Attempting to download ");
        log.append(url);
        log.append('\n');

        InputStream is = null;

        // Connection-string suffix handed to the factory along with the URL.
        String parameters = ";ConnectionTimeout=15000";

        HttpConnectionFactory factory =
            new PlatformHttpConnectionFactory(this.helper,
                this.url,
                parameters,
                HttpConnectionFactory.DEFAULT_TRANSPORT_ORDER);

        try {
            HttpConnection connection = null;
            String transportName;
            int progress = 0; //keep track for listener/progress bar
            // Starts at 5 and grows by one for each followed redirect. Progress carries over
            // between transports.
            int progressMax = 5; //5 steps ahead of time (currently, alteast)

            while(true) {
                // A fresh jar for each transport. Cookies persist across redirects on one
                // transport but are never sent on another.
                Hashtable cookieJar = new Hashtable();
                connection = factory.getNextConnection();
                transportName = HttpConnectionFactory.getTransportName(factory.getLastTransport());
                this.log.append("Attempting via ");
                this.log.append(transportName);
                this.log.append('\n');
                this.transportsAttempted++;

                int redirects = 0;
                Vector redirectUrls = new Vector(); //keep track of redirect
                String redirectUrl = null;
                while(true) {
                    int progressBefore = progress; //keep track for listener/progress bar

                    attempt:
                    try {
                        if (progressBefore > progressMax) {
                            System.err.println("WTF");
                        }
                        if (userAgent != null)
                            connection.setRequestProperty("User-Agent", userAgent);

                        //we report the step 'before', then increment
                        String status = SU.concat("Attempting via ", transportName);
                        // The step reported is the one before the increment, so the first attempt
                        // reports step 0 of 5.
                        progress = progressBefore + 1;
                        if (!this.listener.statusUpdate(this, status, progressBefore, progressMax))
                            return;

                        // Cookies and headers must be set before getResponseCode sends the
                        // request. The preparer runs after the cookies, so it can override the
                        // Cookie header.
                        sendCookieJar(cookieJar, connection);

                        // The preparer may be null when a constructor was given null. In that case
                        // a plain GET is used.
                        if (this.connectionPreparer == null) {
                            DEFAULT_CONNECTION_PREPARER.prepareConnection(this, connection);
                        } else {
                            this.connectionPreparer.prepareConnection(this, connection);
                        }

                        int responseCode = connection.getResponseCode();
                        // Filled before any redirect, so cookies set by the redirecting response
                        // go to the next hop.
                        fillCookieJar(cookieJar, connection);

                        if (responseCode == HttpConnection.HTTP_OK) {
                            //create an InputStream from which we can read the contents of the web page
                            is = connection.openInputStream();
                            // The stream is closed in the finally block, so the listener must
                            // consume it inside streamIsGood.
                            if (this.listener.streamIsGood(this, connection, is)) {
                                log.append("Listener was happy");
                                return;
                            }
                            break attempt; //to the redirect check
                        }
                        // Only 300 to 303 and 307 count as redirects. Every other status is logged
                        // and ends this attempt.
                        if (responseCode < HttpConnection.HTTP_MULT_CHOICE || responseCode > HttpConnection.HTTP_SEE_OTHER) {
                            if (responseCode != HttpConnection.HTTP_TEMP_REDIRECT) {
                                log.append("HTTP Response code: ");
                                log.append(responseCode);
                                log.append('\n');
                                break attempt; //to the redirect check
                            }
                        }

                        //we've been redirected
                        redirectUrl = getResponseHeader(connection, "Location");
                        if (redirectUrl != null) {
                            // Relative Location values are resolved against the URL that answered.
                            redirectUrl = URL.makeAbsoluteUrl(connection.getURL(), redirectUrl);
                            if (redirectUrls.contains(redirectUrl)) {
                                this.log.append("Infinite redirect detected, not redirecting.\n");
                                // A URL seen before forces the count past the limit, so the inner
                                // loop ends and the next transport is tried.
                                redirects = this.maxRedirects + 1;
                                redirectUrl = null;
                            } else {
                                this.log.append("Redirected to ");
                                this.log.append(redirectUrl);
                                this.log.append('\n');
                                redirects++;
                                progressMax++;
                                redirectUrls.addElement(redirectUrl);
                            }
                        }
                    } catch (Exception e) {
                        this.log.append(transportName).append(": ").append(e.getClass().getName()).append(" -- ").append(e.getMessage()).append('\n');
                    } finally {
                        // Both are closed after every attempt, including a successful return, and
                        // set to null. A null connection is what ends the inner loop when no
                        // redirect follows.
                        if(is != null) {
                            try {is.close(); is = null;} catch (Exception e) {}
                        }
                        if(connection != null) {
                            try {connection.close(); connection = null;} catch (Exception e) {}
                        }
                    }

                    //if we break here, we will attempt a different transport on the next iteration
                    if (redirects > this.maxRedirects)
                        break;

                    if(redirectUrl != null) {
                        // The redirect is opened on the same transport that received it. A null
                        // result ends the inner loop below.
                        connection = factory.openUsingLastTransport(redirectUrl);
                        if (connection == null)
                            this.log.append("Redirect URL was invalid");
                        redirectUrl = null;
                    }

                    if (connection == null)
                        break;
                }
            }
        } catch (NoMoreTransportsException e) {
            this.log.append("No available transports (out of coverage or disabled in settings)");
            // Exceptions from the listener are ignored here so that run ends quietly.
            try {this.listener.noMoreTransports(this);} catch (Exception e1) {}
        }
    }

    /**
     * One "name=value;" pair per stored value, so {a: [1, 2]} sends "a=1;a=2;". An empty jar sends
     * no Cookie header.
     */
    private void sendCookieJar(Hashtable cookieJar, HttpConnection con)
          throws IOException {
        StringBuffer cookieHeader = new StringBuffer();
        Enumeration names = cookieJar.keys();
        while(names.hasMoreElements()) {
            String name = (String)names.nextElement();
            Vector values = (Vector)cookieJar.get(name);
            for(int i = 0; i < values.size(); i++) {
                cookieHeader.append(name);
                cookieHeader.append('=');
                cookieHeader.append((String)values.elementAt(i));
                cookieHeader.append(';');
            }
        }
        if (cookieHeader.length() > 0) {
            con.setRequestProperty("Cookie", cookieHeader.toString());
        }
    }

    /**
     * Header keys are scanned by index until the first null key and matched to set-cookie
     * case-insensitively. Netscape values are kept whole because Expires dates contain commas.
     * Other values are split on commas outside quotes.
     */
    private void fillCookieJar(Hashtable cookieJar, HttpConnection con) {
        try {
            String cookieLabel = "set-cookie";
            Vector cookies = new Vector(); //decide Netscape or HTTP version
            Hashtable newCookies = new Hashtable();
            String headerKey;
            int i = 0;
            do {
                headerKey = con.getHeaderFieldKey(i);
                if ((headerKey != null) && headerKey.toLowerCase().equals(cookieLabel)) {
                    String cookieVal = con.getHeaderField(i);
                    if (guessCookieVersion(cookieVal) == VERSION_NETSCAPE)
                        cookies.addElement(cookieVal);
                    else
                        splitMultiCookies(cookies, cookieVal);
                }
                i++;
            } while (headerKey != null);

            for(i = 0; i < cookies.size(); i++) {
                convertCookie(newCookies, (String)cookies.elementAt(i));
            }

            // The jar is touched only after every header has been parsed, so an exception leaves
            // it unchanged. A name set in this response replaces all earlier values for that name.
            Enumeration newNames = newCookies.keys();
            while(newNames.hasMoreElements()) {
                String newName = (String)newNames.nextElement();
                cookieJar.put(newName, newCookies.get(newName));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the first ';' segment is used, so "id=42; Path=/" stores "42" under "id". A segment
     * without '=' is ignored, and a repeated name appends another value.
     */
    private static void convertCookie(Hashtable cookieJar, String header) {
        Vector tokens = Utilities.splitOnChar(
                header, ';');
        if(tokens.size() > 0) {
            String namevaluePair = (String)tokens.elementAt(0);
            int index = namevaluePair.indexOf('=');
            if(index != -1) {
                String name = namevaluePair.substring(0, index).trim();
                String value = namevaluePair.substring(index + 1).trim();
                Vector values = (Vector)cookieJar.get(name);
                if (values == null) {
                    values = new Vector();
                    values.addElement(value);
                    cookieJar.put(name, values);
                } else {
                    values.addElement(value);
                }
            }
        }
    }

    /**
     * Quote parity tracks whether a comma sits inside a quoted value. 'a=1, b="x,y"' yields "a=1"
     * and ' b="x,y"'; the leading space is trimmed later. A header with no comma is added whole.
     */
    private static void splitMultiCookies(Vector cookies, String header) {
        int quoteCount = 0;
        int q = 0;
        for(int p = 0; p < header.length(); p++) {
            //split on commas outside of quoted values
            char c = header.charAt(p);
            if (c == '\"') quoteCount++;
            if ((c == ',') && ((quoteCount % 2) == 0)) {
                cookies.addElement(header.substring(q, p));
                q = p + 1;
            }
        }
        cookies.addElement(header.substring(q));
    }


    /**
     * Expires wins over Version and Max-Age. With none of the three present, the result is 0
     * (Netscape).
     */
    private static int guessCookieVersion(String header) {
        int version = VERSION_NETSCAPE;

        String s = header.toLowerCase();
        if (s.indexOf("expires=") != -1) {
            // only Netscape style cookies have "Expires"
            version = VERSION_NETSCAPE;
        }
        else if (s.indexOf("version=") != -1) {
            // only RFC 2965 cookies have "Version"
            version = 1;
        }
        else if (s.indexOf("max-age") != -1) {
            // only RFC 2965 cookies have "Max-Age"
            version = 1;
        }
        return version;
    }

    /**
     * Tries the exact name, then the lower-case name, then a case-insensitive scan of all keys.
     * Returns null when the header is absent or on any exception.
     */
    public static String getResponseHeader(HttpConnection con, String header) {
        String headerVal = null;
        try {
            headerVal = con.getHeaderField(header);
            if (headerVal == null) {
                //if header not found, make lower-case
                header = header.toLowerCase();
                headerVal = con.getHeaderField(header.toLowerCase());
            }
            if (headerVal == null) {
                //still not found: look for the header to make sure
                int i = 0;
                String headerKey;
                do {
                    headerKey = con.getHeaderFieldKey(i++);
                    if ((headerKey != null) && headerKey.toLowerCase().equals(header)) {
                        headerVal = con.getHeaderField(headerKey);
                        break;
                    }
                } while ((headerKey != null));
            }
        } catch (Exception e) {
            headerVal = null;
        }
        return headerVal;
    }

    public String getUrl() {
        return this.url;
    }

    public SmallFileListener getListener() {
        return this.listener;
    }

    public void setListener(SmallFileListener listener) {
        this.listener = listener;
    }
    
    /**
     * Returns the User-Agent string being used for requests
     * 
     * @return user agent string
     */
    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Set user-agent for requests executed by this downloader.
     * 
     * @param userAgent The desired user-agent string.
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
    
    public ConnectionPreparer getConnectionPreparer() {
        return this.connectionPreparer;
    }
    
}
