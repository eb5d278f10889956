/*
 * An Android Activity subclass that adds no members of its own.
 */
package net.rim.device.api.ui;

import android.app.Activity;

public class Screen extends Activity
{
	
}
