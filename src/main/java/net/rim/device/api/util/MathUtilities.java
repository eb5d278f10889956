package net.rim.device.api.util;

/**
 * A collection of useful math functions.
 */
public class MathUtilities
{
    /**
     * @param min The minimum return value
     * @param val The value we want clamped
     * @param max The maximum return value
     * @return the given value, if it is within the range of (min,max), or min or max
     * if out of bounds.
     */
    public static int clamp(int min, int val, int max)
    {
        // If min exceeds max, values above max return max and all others return min.
        return (val > max) ? max : ((val < min) ? min : val);
    }

}
