package net.rim.device.api.util;

/**
 * Compares two Object instances for order.
 * 
 */
public interface Comparator extends java.util.Comparator<Object>
{
}
