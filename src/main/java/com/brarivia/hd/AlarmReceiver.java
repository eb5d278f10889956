package com.brarivia.hd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that UpdaterService.scheduleUpdate sets and starts UpdaterService, which
 * syncs and sets the next alarm.
 */
public class AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        context.startService(new Intent(context, UpdaterService.class));
    }
}
