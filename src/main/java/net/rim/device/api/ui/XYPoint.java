/*
 * A mutable integer point that getDrawingOffset fills in place.
 */
package net.rim.device.api.ui;

public class XYPoint
{
  public int x;
  public int y;
}
