/*
 * Key code constants, with key() returning its argument unchanged; the volume codes match the
 * volume constants in Characters.
 */
package net.rim.device.api.ui;

public class Keypad
{
	public static final int KEY_CONVENIENCE_1 = 1;
	public static final int KEY_CONVENIENCE_2 = 2;
	public static final int KEY_VOLUME_DOWN	  = 25;
	public static final int KEY_VOLUME_UP     = 24;
	public static final int KEY_SPEAKERPHONE  = 91;

	public static int key(int keycode)
	{
		return keycode;
	}

}
