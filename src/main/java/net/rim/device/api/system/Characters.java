package net.rim.device.api.system;

/**
 * Defines character constants.
 */
public class Characters
{
	/**
	 * Represents a volume up button.
	 */
	public static final int CONTROL_VOLUME_UP   = 24;
	
	/**
	 * Represents a volume down button.
	 */
	public static final int CONTROL_VOLUME_DOWN = 25;
}
