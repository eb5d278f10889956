package net.rim.device.api.util;

/**
 * Marker interface for objects that may be stored persistently.
 */

public interface Persistable {

}
