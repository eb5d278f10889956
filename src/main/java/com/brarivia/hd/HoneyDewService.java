package com.brarivia.hd;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.brarivia.hd.messages.UpdateMessage;
import com.brarivia.hd.model.Database;
import com.brarivia.hd.server.CheckinRunner;
import com.brarivia.hd.server.UiError;
import com.brarivia.util.Log;
import com.brarivia.util.PlatformHelper;
import com.brarivia.util.RunnableQueue;
import com.brarivia.util.Serializer;
import com.brarivia.util.WeakListenerUtilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Vector;

import net.rim.device.api.util.IntHashtable;

/**
 * Holds the settings, the database and the log for every screen, saves them in the app's files and
 * runs the sync with the server in the background. Screens bind it and get it through LocalBinder.
 */
public class HoneyDewService
    extends Service
    implements Settings.SaverLoader, PlatformHelper, UiError.ActionFacilitator
{
    private static final String SETTINGS_FILE = "settings";
    private static final String DATABASE_FILE = "database";

    /**
     * What a screen offers the service: the received updates, and errors to show.
     */
    public static interface UiListener
    {
        public void doUiMessages(UpdateMessage[] msgs);

        public void doUiError(UiError error);
    }

    public static interface DatabaseChangedListener
    {
        public void databaseChanged(Database d);
    }

    public class LocalBinder extends Binder
    {
        public HoneyDewService getService()
        {
            return HoneyDewService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Log log = new Log(20000);
    private final RunnableQueue updates = new RunnableQueue();
    private final Vector uiMessages = new Vector();
    private WeakReference[] databaseListeners;
    private UiListener uiListener;
    private Settings settings;
    private Database database;

    /**
     * Loads what was saved, then starts the sync that runs at start; UpdaterService schedules the
     * next ones.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        IntHashtable table = null;
        try
        {
            DataInputStream in = new DataInputStream(openFileInput(SETTINGS_FILE));
            table = (IntHashtable) new Serializer().deserialize(in);
            in.close();
        }
        catch (IOException e)
        {
            log.info("No settings loaded:", e.toString());
        }
        this.settings = new Settings(this, table == null ? new IntHashtable() : table);
        try
        {
            DataInputStream in = new DataInputStream(openFileInput(DATABASE_FILE));
            this.database = Database.fromDataStream(in);
            in.close();
        }
        catch (IOException e)
        {
            log.info("No database loaded:", e.toString());
            this.database = new Database();
        }
        startService(new Intent(this, UpdaterService.class));
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    public Settings getSettings()
    {
        return settings;
    }

    public Database getDatabase()
    {
        return database;
    }

    public Log getLog()
    {
        return log;
    }

    public Context getContext()
    {
        return this;
    }

    public UiError.ActionFacilitator getActionFacilitator()
    {
        return this;
    }

    public PlatformHelper getPlatformHelper()
    {
        return this;
    }

    /**
     * Does nothing until an account is logged in. The sync runs on the service's worker thread,
     * one at a time; its error goes to the screen and the database listeners hear of the result.
     */
    public void runUpdate()
    {
        final Settings s = this.settings;
        if (s.needsLoginInfo())
        {
            return;
        }
        updates.runRunnable(new Runnable()
        {
            public void run()
            {
                CheckinRunner runner = new CheckinRunner(HoneyDewService.this, database, s, log, s.getEmail(),
                        s.getDeviceName(), s.getPassword(), s.getServerPassword());
                runner.run();
                UiError error = runner.getUiError();
                if (error != null)
                {
                    doUiError(error);
                }
                fireDatabaseChanged();
            }
        });
    }

    /**
     * Called after every change to the database: saves it, tells the listeners, and marks it
     * unpublished so the next sync uploads it.
     */
    public void setChanged()
    {
        saveDatabase();
        fireDatabaseChanged();
        settings.setPubDate(0);
        saveSettings();
    }

    /**
     * Saves the settings and schedules the next sync at the interval they hold.
     */
    public void markSettingsChanged()
    {
        saveSettings();
        UpdaterService.scheduleUpdate(this, this);
    }

    public synchronized void saveSettings()
    {
        try
        {
            DataOutputStream out = new DataOutputStream(openFileOutput(SETTINGS_FILE, Context.MODE_PRIVATE));
            new Serializer().serialize(settings.getTable(), out);
            out.close();
        }
        catch (IOException e)
        {
            log.error("Saving settings failed:", e.toString());
        }
    }

    public synchronized void saveDatabase()
    {
        try
        {
            DataOutputStream out = new DataOutputStream(openFileOutput(DATABASE_FILE, Context.MODE_PRIVATE));
            Database.toDataStream(out, database, true);
            out.close();
        }
        catch (IOException e)
        {
            log.error("Saving database failed:", e.toString());
        }
    }

    /**
     * Kept until a screen has shown it and calls resetUiMessages.
     */
    public void postUiMessage(UpdateMessage updateMessage)
    {
        uiMessages.addElement(updateMessage);
        UiListener l = this.uiListener;
        if (l != null)
        {
            l.doUiMessages(getUiMessages());
        }
    }

    public void resetUiMessages(UpdateMessage[] msgs)
    {
        for (int i = 0; i < msgs.length; i++)
        {
            uiMessages.removeElement(msgs[i]);
        }
    }

    private UpdateMessage[] getUiMessages()
    {
        synchronized (uiMessages)
        {
            UpdateMessage[] msgs = new UpdateMessage[uiMessages.size()];
            uiMessages.copyInto(msgs);
            return msgs;
        }
    }

    /**
     * The screen in front; it is offered the messages that are still pending.
     */
    public void setUiListener(UiListener l)
    {
        this.uiListener = l;
        if (!uiMessages.isEmpty())
        {
            l.doUiMessages(getUiMessages());
        }
    }

    public void removeUiListener(UiListener l)
    {
        if (this.uiListener == l)
        {
            this.uiListener = null;
        }
    }

    /**
     * The listener is handed the database at once, and again after every change.
     */
    public synchronized void addDatabaseListener(DatabaseChangedListener l)
    {
        databaseListeners = WeakListenerUtilities.addListener(databaseListeners, l);
        l.databaseChanged(database);
    }

    public synchronized void removeDatabaseListener(DatabaseChangedListener l)
    {
        databaseListeners = WeakListenerUtilities.removeListener(databaseListeners, l);
    }

    private synchronized void fireDatabaseChanged()
    {
        WeakListenerUtilities.fireEvent(databaseListeners, new WeakListenerUtilities.WeakListenerEventGun()
        {
            public void fireEvent(Object listener)
            {
                ((DatabaseChangedListener) listener).databaseChanged(database);
            }
        });
    }

    /**
     * Errors from a background sync go to the screen in front; with none, they stay in the log.
     */
    public void doUiError(UiError error)
    {
        UiListener l = this.uiListener;
        if (l != null)
        {
            l.doUiError(error);
        }
        else
        {
            log.error("Sync error:", error.getMessage());
        }
    }

    public void doBrowser(String url)
    {
        // Started from the service, the browser needs a task of its own.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void invalidatePassword()
    {
        settings.setPassword(null, null);
        settings.save();
    }
}
