package com.brarivia.util;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

/**
 * Opens an HTTP connection by walking an ordered list of transports. Each call to
 * getNextConnection resumes where the previous one stopped, and BIS and WAP2 also step through
 * sub-transports by index.
 */
public abstract class HttpConnectionFactory {
    // Static transport identifiers we use to decide the order of
    // transports and to allow/disallow specific transports

    // The BES TCP tunnel to the BES server
    public static final int TRANSPORT_BES         = 0x02;

    // The BIS TCP tunnel to the BIS gateway
    public static final int TRANSPORT_BIS         = 0x04;

    // Direct TCP tunnel
    public static final int TRANSPORT_DIRECT_TCP  = 0x08;

    // Carrier supplied internet connection
    public static final int TRANSPORT_WAP2        = 0x10;

    // WiFi
    public static final int TRANSPORT_WIFI        = 0x01;

    // convenience mask for transports carrier supplies
    public static final int TRANSPORTS_CARRIER_ONLY =
        TRANSPORT_DIRECT_TCP | TRANSPORT_WAP2;

    // convenience mask that causes access to all available transports
    public static final int TRANSPORTS_ANY =
        TRANSPORTS_CARRIER_ONLY | TRANSPORT_WIFI | TRANSPORT_BES | TRANSPORT_BIS;

    // convenience mask that causes avoidance of carrier-supplied transports
    // when possible
    public static final int TRANSPORTS_AVOID_CARRIER =
        TRANSPORTS_ANY & ~TRANSPORTS_CARRIER_ONLY;

    // Default transport order by transport identifier.
    public static final int[] DEFAULT_TRANSPORT_ORDER =
    {
        TRANSPORT_WIFI,
        TRANSPORT_BIS,
        TRANSPORT_BES,
        TRANSPORT_DIRECT_TCP,
        TRANSPORT_WAP2
    };

    // Cached length of the default order, used by the loops below.
    private static final int TRANSPORT_COUNT = DEFAULT_TRANSPORT_ORDER.length;

    /**
     * The URL after trimming. It is passed to every getConnection attempt.
     */
    private String mUrl;
    protected String extraParameters;
    /**
     * Caller's array is stored as given, not copied. It must not be null, since getNextConnection
     * reads its length.
     */
    private int[] transports;
    /**
     * Stays 0 until the first successful getNextConnection.
     */
    private int lastTransport;

    /**
     * curIndex selects the transport. curSubIndex selects the next sub-transport for BIS and WAP2
     * and goes back to 0 when one of those is exhausted.
     */
    private int curIndex = 0;
    private int curSubIndex = 0;

    /**
     * Static, so it is shared by all subclasses, and only the first factory built triggers
     * staticInit().
     */
    private static boolean initComplete = false;

    public HttpConnectionFactory( String url ) {
        // An allowed mask of 0 becomes TRANSPORTS_ANY in transportMaskToArray.
        this(url, null, 0);
    }

    public HttpConnectionFactory( String url,
                                  int allowedTransports ) {
        this(url, null, allowedTransports);
    }

    public HttpConnectionFactory( String url,
                                  int[] transportPriority ) {
        this( url, null, transportPriority );
    }

    public HttpConnectionFactory( String url,
                                  String extraParameters,
                                  int allowedTransports ) {
        this( url, extraParameters, transportMaskToArray(allowedTransports) );
    }

    public HttpConnectionFactory( String url,
                                  String extraParameters,
                                  int[] transportPriority ) {
        //static constructor type stuff, roughly once per runtime
        if( !initComplete ) {
            // This runs from the base constructor, before any subclass field initializers or
            // constructor body, so staticInit() must not depend on them.
            staticInit();
            initComplete = true;
        }

        //parameter checking
        if( null == url ) {
            throw new IllegalArgumentException( "Null URL passed in" );
        }

        // Prefix check only, after trim and lower-casing, so "https" passes as well.
        url = url.trim();
        if( !url.toLowerCase().startsWith( "http" ) ) {
            throw new IllegalArgumentException(
                    "URL not http or https" );
        }

        mUrl = url;
        this.extraParameters = extraParameters;
        this.transports = transportPriority;
    }

    public HttpConnection getNextConnection()
            throws NoMoreTransportsException
    {
        HttpConnection con = null;
        int curTransport = 0;

        // Each getConnection call for a known transport advances curIndex, or for BIS and WAP2
        // curSubIndex, so the loop moves forward after every failed attempt.
        while( null == con && curIndex < transports.length ) {
            // cache the current transport so we know if it changes
            curTransport = transports[ curIndex ];

            // get a connection of the current connection type
            con = getConnection( mUrl, curTransport );
        }

        if( null == con ) {
            throw new NoMoreTransportsException();
        }

        // Updated only on success, so a failed call leaves the previous value.
        lastTransport = curTransport;
        return con;
    }


    /**
     * Shares curIndex and curSubIndex with getNextConnection and advances them. Before any success
     * lastTransport is 0, which matches no case, so the result is null.
     */
    public HttpConnection openUsingLastTransport(String url) {
        return getConnection(url, lastTransport);
    }


    private HttpConnection getConnection( String url, int curTransport ) {
        HttpConnection con = null;

        switch( curTransport ) {

            case TRANSPORT_BES:
                // if the connection could not be opened for this
                // transport, return null so the next one will
                // be tried
                ++curIndex;
                curSubIndex = 0;
                try
                {
                    con = getBesConnection( url );
                } catch (Exception e) {
                    // ignored; the next transport will be tried
                }

                break;
            case TRANSPORT_BIS:
                // if we get a NoMoreTransportsException, we need to
                // advance the transportset here instead of in the
                // client
                while( null == con )
                {
                    // Other exceptions are swallowed and the loop tries the next sub-index. It
                    // leaves only on success or NoMoreTransportsException.
                    try
                    {
                        // advance the subIndex so we'll get the
                        // next transport in the list on the
                        // next call
                        con = getBisConnection( url, curSubIndex++ );
                    } catch (NoMoreTransportsException nmte) {
                        // all carriers are exhausted, advance the index
                        // so we can move to the next transport
                        ++curIndex; curSubIndex = 0;
                        break;
                    } catch (Exception e) {
                        // ignored; the next sub-transport will be tried
                    }
                }
                break;

            case TRANSPORT_DIRECT_TCP:
                // if the connection could not be opened for this
                // transport, return null so the next one will
                // be tried
                ++curIndex;
                try
                {
                    con = getTcpConnection( url );
                } catch (Exception e) {
                    // ignored; the next transport will be tried
                }

                break;

            case TRANSPORT_WAP2:

                // if we get a NoMoreTransportsException, we need to
                // advance the transportset here instead of in the
                // client
                while( null == con )
                {
                    try
                    {
                        // advance the subIndex so we'll get the
                        // next transport in the list
                        con = getWap2Connection( url, curSubIndex++ );
                    } catch (NoMoreTransportsException nmte) {
                        // all carriers are exhausted, advance the index
                        // so we can move to the next transport
                        ++curIndex; curSubIndex = 0;
                        break;
                    } catch (Exception e) {
                        // ignored; the next sub-transport will be tried
                    }
                }
                break;

            case TRANSPORT_WIFI:
                ++curIndex; //wifi is only ever attempted once
                curSubIndex = 0;
                try
                {
                    con = getWifiConnection( url );
                } catch (Exception e) {
                    // ignored; the next transport will be tried
                }

                break;

            default:
                // unknown transport identifier: no connection
                break;
        }

        return con;
    }

    public int getLastTransport() {
        return lastTransport;
    }

    protected abstract void staticInit();

    protected abstract HttpConnection getWifiConnection(String url)
            throws IOException;

    protected abstract HttpConnection getBesConnection(String url)
            throws IOException;

    protected abstract HttpConnection getTcpConnection(String url)
            throws IOException;

    protected abstract HttpConnection getWap2Connection(
            String url,
            int subIdx )
            throws NoMoreTransportsException, IOException;

    protected abstract HttpConnection getBisConnection(
            String url,
            int subIdx )
            throws NoMoreTransportsException, IOException;

    public static String getTransportName( int transport ) {
        switch( transport ) {
            case TRANSPORT_BES:
                return "BES";
            case TRANSPORT_BIS:
                return "BIS";
            case TRANSPORT_DIRECT_TCP:
                return "TCP";
            case TRANSPORT_WAP2:
                return "WAP2";
            case TRANSPORT_WIFI:
                return "WiFi";

            default:
                return "Invalid Transport";
        }
    }

    /**
     * Output keeps DEFAULT_TRANSPORT_ORDER, not bit order. Example: mask 0x18 gives {DIRECT_TCP,
     * WAP2}, and TRANSPORTS_AVOID_CARRIER (0x07) gives {WIFI, BIS, BES}.
     */
    private static int[] transportMaskToArray( int transportMask )
    {
        if( 0 == transportMask ) {
            transportMask = TRANSPORTS_ANY;
        }

        int transportCount = 0; int i = 0;

        // First pass counts matches so the array can be sized exactly for the second pass.
        for( ; i < TRANSPORT_COUNT; ++i ) {
            if(( DEFAULT_TRANSPORT_ORDER[i] & transportMask ) != 0 ) {
                ++transportCount;
            }
        }

        int[] transports = new int[ transportCount ]; int idx = 0;
        for( i = 0; i < TRANSPORT_COUNT; ++i ) {
            if(( DEFAULT_TRANSPORT_ORDER[i] & transportMask ) != 0 ) {
                transports[ idx++ ] = DEFAULT_TRANSPORT_ORDER[ i ];
            }
        }

        return transports;
    }
}
