/*
 * Runs a background update and schedules the next one. onCreate binds to HoneyDewService. When
 * onUnManagedServiceConnected fires, it runs an update only if the system background-data setting
 * allows it, then schedules the next alarm, unbinds and stops itself. scheduleUpdate is static so
 * any caller holding a service and a context can set the same one-shot alarm.
 */
package com.brarivia.hd;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;

/**
 * Runs an update in the background and schedules the next one.
 *
 */
public class UpdaterService
    extends Service
    implements ServiceListener
{
    HoneyDewScreen.HdServiceConnection connection;
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        // The connection is kept so it can be unbound once the work is done.
        connection = HoneyDewScreen.bindService(this);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public Context getContext()
    {
        return this;
    }

    public void onUnManagedServiceConnected(HoneyDewService service)
    {
        ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getBackgroundDataSetting())
        {
            service.runUpdate();    
        }
        
        // The next alarm is scheduled even when background data is off, so later runs still check
        // again.
        scheduleUpdate(service, this);
        unbindService(connection);
        stopSelf();
    }
    
    public static void scheduleUpdate(HoneyDewService service, Context context)
    {
        long syncInterval = service.getSettings().getSyncInterval(); 
        // An interval of 0 ("At Start Only") sets no alarm. An interval of 1800000 fires 30
        // minutes after now.
        if (syncInterval > 0)
        {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, AlarmReceiver.class);
            // FLAG_CANCEL_CURRENT with the fixed request code 0 cancels any earlier PendingIntent
            // for this receiver. As a result, only the newest alarm delivers.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
            am.set(
                    AlarmManager.RTC_WAKEUP, 
                    System.currentTimeMillis() + syncInterval, 
                    pi);
        }
    }
}
