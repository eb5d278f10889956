/*
 * Adapts drawing calls that take integer x, y, width and height boxes onto an Android Canvas,
 * using one shared TextPaint for color, alpha and style. The shape methods switch the paint's
 * style to fill or stroke for one call and then restore it, so the caller's style survives each
 * call. The alpha field mirrors the paint's alpha and is reapplied whenever the color changes.
 * pushContext and popContext must be called in matching pairs, because they save and restore the
 * canvas clip.
 */
package net.rim.device.api.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

public class Graphics 
{
	/**
	 * The canvas that every draw call targets; it is set once by the constructor.
	 */
	private Canvas c;
	private TextPaint tp;
	private Paint.FontMetricsInt fm;
	private float [] vertCache;
	
	/**
	 * These rectangles are reused on each drawBitmap call, so no Rect is allocated per draw.
	 */
	private Rect bmpSrcRect;
	private Rect bmpDstRect;

	/**
	 * Receives the canvas clip bounds in getDrawingOffset.
	 */
	private Rect tempRect;
	int alpha; // the same alpha as used in the paint
	
	/**
	 * A box reused by both the outlined and the filled round-rectangle methods.
	 */
	private RectF tempRectF;
	
	  /**
	   * Alpha starts at 255, fully opaque.
	   */
	  public Graphics(Canvas canvas) 
	  {
		this.alpha = 255;
	    this.tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	    this.fm = this.tp.getFontMetricsInt();
	    this.bmpSrcRect = new Rect();
	    this.bmpDstRect = new Rect();
	    this.tempRect = new Rect();
	    this.tempRectF = new RectF();
	    this.c = canvas;
	  }
	  
	  /**
	   * The copied region is not scaled. For example, x 10, y 20, width 30, height 40, left 5 and
	   * top 0 copy the bitmap box 5..35 by 0..40 onto the canvas box 10..40 by 20..60.
	   */
	  public void drawBitmap(int x, int y, int width, int height, Bitmap b, int left, int top)
	  {
		  this.bmpSrcRect.left = left;
	      this.bmpSrcRect.top = top;
	      // The width by height region at (left, top) of the bitmap is copied to the same size box
	      // at (x, y).
	      this.bmpSrcRect.right = left + width;
	      this.bmpSrcRect.bottom = top + height;
	      this.bmpDstRect.left = x;
	      this.bmpDstRect.top = y;
	      this.bmpDstRect.right = (x + width);
	      this.bmpDstRect.bottom = (y + height);
	      c.drawBitmap(b, this.bmpSrcRect, this.bmpDstRect, this.tp);
	  }
	  
	  public void setFont(Font font)
	  {
		  // Font changes are ignored.
	  }
	  
	  public void drawLine(int x1, int y1, int x2, int y2)
	  {
		  c.drawLine(x1, y1, x2, y2, tp);
	  }
	  
	  public void getDrawingOffset(XYPoint offset)
	  {
		  // The offset is the top-left corner of the current clip; if getClipBounds reports an
		  // empty clip, the offset falls back to (0, 0).
		  if( c.getClipBounds(this.tempRect) ) {
			  offset.x = tempRect.left;
			  offset.y = tempRect.top;
		  } else {
			  offset.x = 0;
			  offset.y = 0;
		  }
	  }
	  
	  public void setColor(int foreground)
	  {
		  this.tp.setColor(foreground);
		  // Paint.setColor takes its alpha from the color's top byte, so the stored global alpha
		  // has to be reapplied here; otherwise Color.RED (0x00ff0000) would draw at alpha 0.
		  this.tp.setAlpha(this.alpha);
	  }
	  
	  public void setGlobalAlpha(int transparency)
	  {
		  // The value is stored as well as applied, so that later setColor calls keep this
		  // transparency.
		  this.alpha = transparency;
		  this.tp.setAlpha(transparency);
	  }
	  
	  public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	  {
		  // The style is saved and restored so that stroke mode does not carry over into later
		  // fill or text calls.
		  Paint.Style curStyle = this.tp.getStyle();
		  this.tp.setStyle(Paint.Style.STROKE);
		  this.tempRectF.left = x;
		  this.tempRectF.top = y;
		  this.tempRectF.right = (x + width);
		  this.tempRectF.bottom = (y + height);
		  this.c.drawRoundRect(this.tempRectF, arcWidth, arcHeight, this.tp);
		  this.tp.setStyle(curStyle);
	  }

	  public void drawShadedFilledPath(int[] xPts, int[] yPts, byte[] pointTypes, int[] colors, int[] offsets)
	  {
		  Path p = new Path();
		  int numPoints = xPts.length;
		  // The path starts at the first point, visits every point in order and closes back to the
		  // first point. xPts[0] is read, so at least one point is required.
		  p.moveTo(xPts[0], yPts[0]);
	      for(int i = 0; i < numPoints; ++i)	      {
	         p.lineTo(xPts[i], yPts[i]);
	      }
	      p.lineTo(xPts[0], yPts[0]);
	      
	      // Backup the current color & style from the paint;
	      Paint.Style curStyle = this.tp.getStyle();
	      int curColor = this.tp.getColor();

	      // Fill the path with the first color only.
	      this.tp.setStyle(Paint.Style.FILL);
	      this.tp.setColor(colors[0]);
	      // The alpha is reapplied after setColor, for the same reason as in setColor.
	      this.tp.setAlpha(this.alpha);
	      this.c.drawPath(p, this.tp);
	      
	      // Restore the color & style.
	      this.tp.setStyle(curStyle);
	      // Restoring the saved color also restores the alpha that was stored with it.
	      this.tp.setColor(curColor);
	  }
	  
	  public void drawText(String text, int x, int y)
	  {
		  // Flags 6 selects left alignment, and the width runs from x to the canvas's right edge;
		  // for example, x 20 on a 320-wide canvas gives a width of 300.
		  drawText(text, x, y, 6, this.c.getWidth() - x); // 6 - left aligned
	  }
	  
	  public static void drawText(Canvas c, String text, int x, int y, int flags, int width, TextPaint tp)
	  {
		  // Null text draws nothing and leaves the alignment untouched.
		  if(text != null) {
			  Paint.Align currentAlign = tp.getTextAlign();
			  // The tests run from most bits to fewest. 6 wins whenever bits 2 and 4 are both set,
			  // so flags 7 is left aligned; 5 needs bits 1 and 4; 4 alone centers the text. Flags
			  // that match none of these keep the paint's current alignment and leave x unchanged.
			  if( ( flags & 6 ) == 6 ) { 
				  tp.setTextAlign(Paint.Align.LEFT);  
			  } else if( ( flags & 5 ) == 5 ) { 
				  tp.setTextAlign(Paint.Align.RIGHT); 
				  // Right alignment places the end of the text at x + width.
				  x += width; 
			  } else if( ( flags & 4 ) == 4 ) { 
				  tp.setTextAlign(Paint.Align.CENTER); 
				  // Centering places the text at the middle of the box; for example, a width of
				  // 101 gives x + 50.
				  x += (width >> 1);
			  }
			  // y is the top of the text; shift it down to the baseline
			  int shiftedY = y - tp.getFontMetricsInt().ascent;
			  c.drawText(text, x, shiftedY, tp);
			  tp.setTextAlign(currentAlign); // restore the previous alignment
		  }
	  }

	  public void drawText(String text, int x, int y, int flags, int width)
	  {
		  drawText(this.c, text, x, y, flags, width, this.tp);
	  }
	  
	  public void pushContext(int x, int y, int width, int height, int xOffset, int yOffset)
	  {
		  // Any nonzero offset throws before the canvas is saved, so in that case no popContext is
		  // owed.
		  if( xOffset != 0 || yOffset != 0 ) throw new RuntimeException("Don't support offsets");
		  // Each save must be matched by a popContext call, whose restore also removes this clip.
		  this.c.save();
		  this.c.clipRect(x, y, x + width, y + height);
	  }
	  
	  public void popContext()
	  {
		  this.c.restore();
	  }

	  public int getGlobalAlpha()
	  {
		  return this.alpha;
	  }
	  
	  public void fillRect(int x, int y, int width, int height)
	  {
		  Paint.Style curStyle = this.tp.getStyle();
		  this.tp.setStyle(Paint.Style.FILL);
		  // Width and height are converted to the right and bottom edges that Canvas expects.
		  this.c.drawRect(x, y, x + width, y + height, this.tp);
		  this.tp.setStyle(curStyle);
	  }
	  
	  public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	  {
		  Paint.Style curStyle = this.tp.getStyle();
		  this.tp.setStyle(Paint.Style.FILL);
		  this.tempRectF.left = x;
		  this.tempRectF.top = y;
		  this.tempRectF.right = (x + width);
		  this.tempRectF.bottom = (y + height);
		  this.c.drawRoundRect(this.tempRectF, arcWidth, arcHeight, this.tp);
		  this.tp.setStyle(curStyle);
	  }
	  
	  public void drawRect(int x, int y, int width, int height)
	  {
		  Paint.Style curStyle = this.tp.getStyle();
		  this.tp.setStyle(Paint.Style.STROKE);
		  this.c.drawRect(x, y, x + width, y + height, this.tp);
		  this.tp.setStyle(curStyle);
	  }
}
