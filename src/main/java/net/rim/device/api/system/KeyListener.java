package net.rim.device.api.system;

/*
 * Empty stub interface.
 */
public interface KeyListener 
{
			
}
