/*
 * Runs the checkin exchange with the server. Each attempt posts account data, adding the local
 * database when the server copy needs updating, and processData handles the reply. A reply that
 * carries a database is merged into the local one. If the merge says the server copy is behind,
 * done stays false and the next attempt uploads the merged database. At most three attempts are
 * made, and settings are saved after each handled reply.
 */
package com.brarivia.hd.server;

import com.brarivia.hd.HdConstants;
import com.brarivia.hd.Settings;
import com.brarivia.hd.messages.UpdateMessage;
import com.brarivia.hd.model.ChangeSet;
import com.brarivia.hd.model.Database;
import com.brarivia.honeydew.web.DatabaseTranslator;
import com.brarivia.util.Log;
import com.brarivia.util.PlatformHelper;
import com.brarivia.util.SmallFileDownloader;
import com.brarivia.util.Utilities;

import java.util.Hashtable;

public class CheckinRunner extends ServerCommunication {

    /**
     * Starts true when no publish date is stored, so the first request already uploads the
     * database; processData later sets it from the merge result.
     */
    boolean remoteNeedsChanges;
    /**
     * Incremented by loop and capped at 3 by keepGoing.
     */
    private int attempts = 0;
    private Database database;

    public CheckinRunner(PlatformHelper helper, Database d, Settings s, Log log, String email, String deviceName,
                         byte[] localPassword, String serverPassword) {
        // Delegates with create false and no reset code; the delegate takes deviceName after
        // serverPassword.
        this(helper, d, s, log, email, localPassword, serverPassword, deviceName, false, null);
    }

    public CheckinRunner(PlatformHelper helper, Database d, Settings s, Log log, String email, byte[] localPassword,
                         String serverPassword, String deviceName, boolean create, String resetCode) {
        super(helper, s, log, email, localPassword, serverPassword, create, resetCode);

        if (s.getPubDate() <= 0) {
            this.remoteNeedsChanges = true;
        }

        this.database = d;
    }

    /**
     * Example: with a stored publish date, attempt 1 sends no database. If the reply's database
     * merges in and merge returns true, remoteNeedsChanges becomes true and attempt 2 uploads. An
     * accepted upload then sets done and the loop ends.
     */
    protected boolean keepGoing() {
        // If done, cancelled or successful, bail
        if (done || cancelled || success) {
            return false;
        }

        // If we've made 3 attempts to run the cycle, bail
        if (attempts >= 3) {
            return false;
        }

        // Always make the first attempt; afterwards keep going only while the remote needs changes
        return attempts <= 0 || this.remoteNeedsChanges;
    }

    /**
     * run() in ServerCommunication holds the class lock around this loop.
     */
    protected void reallyRun() {
        while (keepGoing()) {
            this.loop();
        }
    }

    public void loop() {
        attempts++;

        try {
            // The database is attached only when the server copy needs changes; otherwise only
            // account and version fields go.
            final PostData pd = buildPostData("checkin", this.settings, remoteNeedsChanges ? this.database : null);

            if (!cancelled) {
                final SmallFileDownloader dl = new SmallFileDownloader(helper, HdConstants.APP_SERVLET_URL, this,
                        4, pd);
                dl.start(false);
            }
        } catch (Throwable e) {
            // done is not set here, so another attempt follows only if remoteNeedsChanges is set
            // and the limit isn't reached.
            this.uiError = new UiError("Unexpected error updating with server: " + e.toString());
        }
    }

    /**
     * Called after the shared reply handling in ServerCommunication; pd tells whether this request
     * carried the database.
     */
    protected void processData(PostData pd, Hashtable hash) {
        final String currentDatabase = (String) hash.get("currentDatabase");
        final Settings s = this.settings;

        // Process update
        Database currentDb = this.database;
        boolean needToSave = false;
        try {
            if (currentDb != null) {
                currentDb = s.getDatabase();
            }

            synchronized (currentDb) {
                // Missing or unparsable values fall back to 0 and false.
                final long currentVersion = Utilities.safeParseLong(hash.get("currentVersion"), 0);
                final boolean weSentUpdates = pd.containsDb;
                final boolean serverSentDb = currentDatabase != null && currentDatabase.length() > 0;
                final boolean updateAccepted = Utilities.safeParseBoolean(hash.get("updateAccepted"), false);

                // After an accepted upload, the server's version and publish date become the local
                // ones and the run ends.
                if (weSentUpdates && updateAccepted) {
                    s.setDatabaseVersion(currentVersion);
                    s.setPubDate(Utilities.safeParseLong(hash.get("pubDate"), 0));
                    done = true;
                } else if (serverSentDb) {
                    try {
                        final Database remoteDatabase = DatabaseTranslator.parseWebDatabaseString(getLocalPassword(),
                                currentDatabase);
                        final ChangeSet changes = new ChangeSet("");
                        // The merge result decides whether the next attempt uploads.
                        remoteNeedsChanges = Database.merge(currentDb, remoteDatabase, changes);

                        // If we don't think the remote DB needs changes, consider the job done.
                        if (!remoteNeedsChanges) {
                            s.setPubDate(Utilities.safeParseLong(hash.get("pubDate"), 0));
                            done = true;
                        }

                        if (changes.getSize() > 0) {
                            needToSave = true;
                            // We need to wrap up the list of messages in a purty box for the UI screen to display
                            s.postUiMessage(new UpdateMessage(changes));
                        }
                    } catch (Exception ex) {
                        // Nothing was merged, so the stored version stays, the error is shown and
                        // no retry follows, since it would get the same copy.
                        this.uiError = new UiError("Unable to read the server's database: " + ex.toString());
                        done = true;
                        return;
                    }

                    // The version only moves forward: with 7 stored and 5 in the reply, 7 stays.
                    if (currentVersion > s.getDatabaseVersion()) {
                        s.setDatabaseVersion(currentVersion);
                    }
                } else {
                    // Nothing was exchanged, so consider the job done.
                    done = true;
                }

                // Persist changes
                s.save();
                // The database is written only when the merge recorded changes. Settings are saved
                // on every path except a failed parse, which returns early.
                if (needToSave) {
                    s.saveDatabase();
                }
            }
        } catch (Throwable t) {
            // Recorded for display; keepGoing still decides whether another attempt runs.
            this.uiError = new UiError("Unexpected error while processing updates: " + t.toString());
        }
    }
}
