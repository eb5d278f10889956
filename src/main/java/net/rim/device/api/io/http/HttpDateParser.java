package net.rim.device.api.io.http;

import java.util.Date;

/**
 * Utilities for parsing and formatting HTTP dates.
 */
public class HttpDateParser
{
	/**
	 * Parses a textual representation of HTTP date/time format and returns it as a number of milliseconds since January 1, 1970, UTC.
	 * @param pubDate the date text
	 * @return the parsed time, or -1 if the text cannot be parsed
	 */
	static public long parse( String pubDate )
	{
		// Any exception from Date.parse becomes -1, so a real time of exactly -1 ms looks the same
		// as a failure.
		try {
			return Date.parse(pubDate);
		} catch( Exception e ) {
			return -1;
		}
	}

}
