package net.rim.device.api.util;

/**
 * A collection of String utilities, which can be used to perform
 * case insensitive comparisons and searches.
 */
public class StringUtilities
{
    /**
     * Compare two strings for equality, allowing for nulls.
     * That is to say, this function will return true if str1
     * and str2 are both null or both not null and their
     * char sequences are identical.
     * 
     * @param str1 First string to compare
     * @param str2 Second string to compare
     * 
     * @return true if they are both null or both of the same
     * string value, false otherwise
     */
    public static boolean strEqual(String str1, String str2)
    {
    	boolean equal = false;
        if(str1 == null){
        	// Two nulls are equal, and a null never equals a non-null string.
        	equal = str2 == null;
        } else if(str2 != null){
        	equal = str1.equals(str2);
        }
        return equal;
    }

    /**
     * Compare two strings for equality in a case insensitive
     * fashion, allowing for null Strings. All upper case
     * characters are converted to lower case before the check. 
     * 
     * @param str1 First string to compare
     * @param str2 Second string to compare
     * 
     * @return true if they are both null or both of the same
     * string value, regardless of case, and false otherwise
     */
    public static boolean strEqualIgnoreCase(String str1, String str2)
    {
    	boolean equal = false;
    	if(str1 == null)  {
    		equal = str2 == null;
    	} else if(str2 != null) {
    		// Both strings are lowercased with the default locale, so results can vary between
    		// locales.
    		equal = str1.toLowerCase().equals(str2.toLowerCase());
    	}
    	return equal;
    }

    public static int compareToIgnoreCase (String str1, String str2)
    {
        // Unlike strEqual, null input is rejected with an explicit NullPointerException.
        if (str1 == null || str2 == null)
        {
            throw new NullPointerException ();
        }
        // Uppercases with the default locale, then compares by char value. Only the sign of the
        // result is meaningful.
        return str1.toUpperCase().compareTo(str2.toUpperCase());
    }

    /**
     * @return true if the string s starts with the given prefix, ignoring case
     * @param s the String to search
     * @param subs the prefix which we'd like to find at the start of s
     */
    public static boolean startsWithIgnoreCase(String s, String subs)
    {
        // A null s or subs throws NullPointerException.
        s = s.toUpperCase();
        subs = subs.toUpperCase();
        return s.startsWith(subs);
    }

    /**
     * compare two Objects' case insensitive string value.
     * @param o1 First object to compare
     * @param o2 Second object to compare
     * @return <ul>
     *         <li> <code>0</code> if both are null.
     *         <li> <code>-1</code> if o1 is null.
     *         <li> <code>1</code> if o2 is null.
     *         <li> the return value from comparing the objects string value ignoring case.
     *         </ul>
     */
    public static int compareObjectToStringIgnoreCase(Object o1, Object o2)
    {
        int result;
        // Nulls sort before any non-null object, and two nulls compare as equal.
        if (o1 == null)
        {
            // o1 is null, return -1 unless o2 is null in which case return 0.
            result = o2 == null ? 0 : -1;
        }
        else if(o2 == null)
        {
            // o2 is null, return 1.
            result = 1;
        }
        else
        {
            // Compares the uppercased toString values, so objects of different types can be
            // ordered together.
            result = o1.toString().toUpperCase().compareTo(o2.toString().toUpperCase());
        }
        return result;
    }

    // Does nothing.
    public static void append(StringBuffer output, byte[] message, int offset, int messageLength)
    {
    }
}
