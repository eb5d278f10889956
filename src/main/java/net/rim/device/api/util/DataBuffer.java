/*
 * Declares an empty public class with no fields or methods.
 */
package net.rim.device.api.util;

public class DataBuffer {

}
