/*
 * A TextPaint that is antialiased and can take a text size; getHeight computes the font's line
 * spacing once and caches it.
 */
package net.rim.device.api.ui;

import android.text.TextPaint;

public class Font extends TextPaint
{
	private int height = -1;
	
	public Font()
	{
		super(ANTI_ALIAS_FLAG);
	}	
	
	public Font(int size)
	{
		this();
		this.setTextSize(size);
	}


	public int getHeight() 
	{
	  if (this.height == -1) {
	    this.height = getFontMetricsInt(null);
	  }
	  return this.height;
	}
}
