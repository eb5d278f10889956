package net.rim.device.api.util;

/**
 * A collection of static methods for working with characters.
 */
public class CharacterUtilities
{
    /**
     * Determine if the given character represents a letter,
     * as defined by Character.isLetter.
     * 
     * @param c The character in question.
     * @return True if the character represents a letter.
     */
    public static boolean isLetter(char c)
    {
        // Only char values are accepted, so characters outside the 16-bit range cannot be tested
        // here.
        return java.lang.Character.isLetter(c);
    }
}
