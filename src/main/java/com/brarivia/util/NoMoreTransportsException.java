package com.brarivia.util;

// Thrown when we've exhausted all valid transports
public class NoMoreTransportsException extends Exception
{
    /**
     * Also thrown by getNextConnection once every listed transport fails.
     */
    public NoMoreTransportsException()
    {
       super();
    }

    public NoMoreTransportsException( String message )
    {
        super( message );
    }
}
