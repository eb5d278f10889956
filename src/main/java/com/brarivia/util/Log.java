/*
 * Keeps an in-memory tail of log text and echoes each accepted entry to System.err. Every level
 * method passes its pieces to a write overload. That overload drops the entry when its level is
 * below logLevel; otherwise it joins the pieces with single spaces, ends the entry with a newline,
 * and trims buf once it grows past maxSize. setLevel controls filtering for all later calls, and
 * the default lets only ERROR and FATAL through.
 */
package com.brarivia.util;

public final class Log {
    /**
     * Levels are compared numerically, so setLevel(INFO) passes INFO, WARN, ERROR and FATAL (30 to
     * 60) and drops TRACE and DEBUG.
     */
    public static final int TRACE = 10;
    public static final int DEBUG = 20;
    public static final int INFO = 30;
    public static final int WARN = 40;
    public static final int ERROR = 50;
    public static final int FATAL = 60;

    /**
     * Holds the retained log text; truncIfNecessary cuts it back after each accepted write once it
     * passes maxSize.
     */
    MyStringBuilder buf;

    private int logLevel = ERROR; // checked on every write; keep it a plain field
    private int maxSize;
    private int truncSize;
    private long startTime = System.currentTimeMillis();


    public Log( int maxSize, int truncSize ) {
        // A trim target above the limit is rejected with IllegalArgumentException.
        if( truncSize > maxSize ) {
            throw new IllegalArgumentException();
        }
        this.maxSize = maxSize;
        this.truncSize = truncSize;
        buf = new MyStringBuilder( maxSize + 100 );
    }

    public Log( int maxSize ) {
        // Trims to half the limit, e.g. Log(1000) keeps 500 characters after each trim.
        this(maxSize, maxSize / 2);
    }

    public void setLevel( int logLevel ) {
        this.logLevel = logLevel;
    }

    public final void trace( String s ) {
        write(TRACE, s);
    }

    public final void trace( String s1, String s2 ) {
        write(TRACE, s1, s2);
    }

    public final void trace( String s1, String s2, String s3 ) {
        write(TRACE, s1, s2, s3);
    }

    public final void trace( String s1, String s2, String s3, String s4 ) {
        write(TRACE, s1, s2, s3, s4);
    }

    public final void debug( String s ) {
        write(DEBUG, s);
    }

    public final void debug( String s1, String s2 ) {
        write(DEBUG, s1, s2);
    }

    public final void debug( String s1, String s2, String s3 ) {
        write(DEBUG, s1, s2, s3);
    }

    public final void debug( String s1, String s2, String s3, String s4 ) {
        write(DEBUG, s1, s2, s3, s4);
    }

    public final void info( String s ) {
        write(INFO, s);
    }

    public final void info( String s1, String s2 ) {
        write(INFO, s1, s2);
    }

    public final void info( String s1, String s2, String s3 ) {
        write(INFO, s1, s2, s3);
    }

    public final void info( String s1, String s2, String s3, String s4 ) {
        write(INFO, s1, s2, s3, s4);
    }

    public final void warn( String s ) {
        write(WARN, s);
    }

    public final void warn( String s1, String s2 ) {
        write(WARN, s1, s2);
    }

    public final void warn( String s1, String s2, String s3 ) {
        write(WARN, s1, s2, s3);
    }

    public final void warn( String s1, String s2, String s3, String s4 ) {
        write(WARN, s1, s2, s3, s4);
    }

    public final void error( String s ) {
        write(ERROR, s);
    }

    public final void error( String s1, String s2 ) {
        write(ERROR, s1, s2);
    }

    public final void error( String s1, String s2, String s3 ) {
        write(ERROR, s1, s2, s3);
    }

    public final void error( String s1, String s2, String s3, String s4 ) {
        write(ERROR, s1, s2, s3, s4);
    }

    public final void fatal( String s ) {
        write(FATAL, s);
    }

    public final void fatal( String s1, String s2 ) {
        write(FATAL, s1, s2);
    }

    public final void fatal( String s1, String s2, String s3 ) {
        write(FATAL, s1, s2, s3);
    }

    public final void fatal( String s1, String s2, String s3, String s4 ) {
        write(FATAL, s1, s2, s3, s4);
    }

    /**
     * Synchronized, so entries that different threads write through this Log do not interleave in
     * buf or on the console.
     */
    private final synchronized void write( int level, String s ) {
        if( level >= logLevel ) {
            // Console output is not limited; only buf is trimmed.
            System.err.println( s );
            buf.append( s );
            buf.append( '\n' );
            truncIfNecessary();
        }
    }

    /**
     * Works like the single-part write, with parts separated by one space, e.g. ("a","b") logs "a
     * b".
     */
    private final synchronized void write( int level, String s1, String s2 ) {
        if( level >= logLevel ) {
            System.err.print( s1 );
            System.err.print( ' ' );
            System.err.println( s2 );
            buf.append( s1 );
            buf.append( ' ' );
            buf.append( s2 );
            buf.append( '\n' );
            truncIfNecessary();
        }
    }

    private final synchronized void write( int level, String s1, String s2, String s3 ) {
        if( level >= logLevel ) {
            System.err.print( s1 );
            System.err.print( ' ' );
            System.err.print( s2 );
            System.err.print( ' ' );
            System.err.println( s3 );
            buf.append( s1 );
            buf.append( ' ' );
            buf.append( s2 );
            buf.append( ' ' );
            buf.append( s3 );
            buf.append( '\n' );
            truncIfNecessary();
        }
    }

    private final synchronized void write( int level, String s1, String s2, String s3, String s4 ) {
        if( level >= logLevel ) {
            System.err.print( s1 );
            System.err.print( ' ' );
            System.err.print( s2 );
            System.err.print( ' ' );
            System.err.print( s3 );
            System.err.print( ' ' );
            System.err.println( s4 );
            buf.append( s1 );
            buf.append( ' ' );
            buf.append( s2 );
            buf.append( ' ' );
            buf.append( s3 );
            buf.append( ' ' );
            buf.append( s4 );
            buf.append( '\n' );
            truncIfNecessary();
        }
    }

    private final void appendTime() {
        int diffMillis = (int) (System.currentTimeMillis() - startTime);

        buf.append(diffMillis / 1000);
        buf.append(':');
        buf.append(' ');
    }

    private final synchronized void truncIfNecessary() {
        // Trimming waits until the limit is passed and then removes the oldest text in one step.
        // With maxSize 1000, truncSize 500 and length 1030, delete(0, 530) leaves the newest 500
        // characters, so the first remaining line may start partway through an entry.
        if( buf.length() > maxSize ) {
            buf.delete( 0, buf.length() - truncSize );
        }
    }
}
