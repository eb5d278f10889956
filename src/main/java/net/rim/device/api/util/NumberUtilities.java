package net.rim.device.api.util;

/**
 * A collection of numeric utilities.
 */
public class NumberUtilities
{
    /**
     * Lowercase hexadecimal digit characters stored as bytes, indexed by digit value.
     */
    protected static final byte[] HEX_CHARS = { (byte)'0', (byte)'1', (byte)'2',
        (byte)'3', (byte)'4', (byte)'5', (byte)'6', (byte)'7', (byte)'8',
        (byte)'9', (byte)'a', (byte)'b', (byte)'c', (byte)'d', (byte)'e',
        (byte)'f' };

    /**
     * Get string representation of b based on radix
     * 
     * @param b
     *            Number to be represented, treated as unsigned
     * @param radix
     *            Radix for conversion
     * @param minDigits
     *            Minimum number of digits in resulting string
     * 
     * @return String representation of b in desired radix with the desired
     *         minimum number of digits.
     */
    public static String toString(byte b, int radix, int minDigits)
    {
        // Masking with 0xFF treats b as unsigned, so (byte)-1 in radix 16 gives ff rather than -1.
        String s = Integer.toString(b & 0xFF, radix);
        
        if (s.length() < minDigits) {
        	StringBuffer sb = new StringBuffer(minDigits);
        	// Pads on the left with zeros. For example, 10 in radix 16 with minDigits 2 gives 0a.
        	for(int j = minDigits - s.length(); j > 0; j--) {
        		sb.append('0');
        	}
        	sb.append(s);
        	s = sb.toString();
        }
        return s;
    }
}
