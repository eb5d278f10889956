package net.rim.device.api.synchronization;

/**
 * Empty stub of the SyncItem class.
 */
public class SyncItem
{

}
