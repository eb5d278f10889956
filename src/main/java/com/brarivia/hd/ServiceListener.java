/*
 * Callback contract that supplies a Context and receives an unmanaged HoneyDewService connection.
 */
package com.brarivia.hd;

import android.content.Context;

public interface ServiceListener
{
  public Context getContext();
  public void onUnManagedServiceConnected(HoneyDewService hds);
}
