/*
 * Shared base for server exchanges. A subclass's reallyRun builds a request with buildPostData and
 * hands it to SmallFileDownloader with this object as listener. The PostData writes the JSON body
 * when the connection is prepared. The reply goes through streamIsGood, which parses the JSON and
 * runs processHash; that applies account, payment and encryption flags to Settings and then calls
 * the subclass's processData. Outcomes are reported through the done, cancelled, success and
 * uiError fields.
 */
package com.brarivia.hd.server;

import com.brarivia.hd.BuildConstants;
import com.brarivia.hd.Settings;
import com.brarivia.hd.model.Database;
import com.brarivia.honeydew.web.DatabaseTranslator;
import com.brarivia.util.Log;
import com.brarivia.util.OpenSslCryptor;
import com.brarivia.util.PlatformHelper;
import com.brarivia.util.PlatformHttpConnectionFactory;
import com.brarivia.util.SmallFileDownloader;
import com.brarivia.util.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

import json.noextra.JSONException;
import json.noextra.JSONObject;
import json.noextra.JSONTokener;

import net.rim.device.api.io.NoCopyByteArrayOutputStream;
import net.rim.device.api.util.Arrays;

public abstract class ServerCommunication implements Runnable, SmallFileDownloader.SmallFileListener {

    /**
     * Set when no further attempt is wanted, such as after a uiFail reply or when transports run
     * out.
     */
    protected boolean done;
    protected boolean cancelled;
    protected boolean success;
    /**
     * Last error for the user; getUiError hides it once success is set.
     */
    protected UiError uiError;
    protected Log log;
    protected Settings settings;
    protected PlatformHelper helper;
    private String email;
    private String serverPassword;
    private byte[] localPassword;
    private String resetCode;
    private boolean create;

    public ServerCommunication(PlatformHelper helper,
                               Settings s,
                               Log log,
                               String email,
                               byte[] localPassword,
                               String serverPassword) {
        this(helper, s, log, email, localPassword, serverPassword, false, null);
    }

    public ServerCommunication(PlatformHelper helper,
                               Settings s,
                               Log log,
                               String email,
                               byte[] localPassword,
                               String serverPassword,
                               boolean create,
                               String resetCode) {
        this.email = email;
        this.create = create;
        this.log = log;
        this.serverPassword = serverPassword;
        this.localPassword = localPassword;
        this.settings = s;
        this.helper = helper;
        this.resetCode = resetCode;
    }

    /**
     * Builds the JSON request with credentials, flags, action, app version, platform and the
     * stored database version, plus the serialized database when d is given. That database is
     * encrypted when the settings flag is on. The returned PostData records whether a database was
     * attached and which version was sent.
     */
    protected PostData buildPostData(String action,
                                     Settings s,
                                     Database d)
            throws IOException, JSONException, OpenSslCryptor.VmCryptoException {
        final Hashtable output = new Hashtable();
        output.put("email", email);
        output.put("password", serverPassword);

        final boolean encrypt = s.getRequireEncryption();
        if (encrypt) {
            output.put("encrypted", new Integer(1));
        }

        if (create) {
            output.put("createAccount", new Integer(1));
        }

        if (resetCode != null) {
            output.put("resetCode", resetCode);
        }

        output.put("action", action);
        output.put("honeydewVersion", BuildConstants.getAppVersion(s.getPlatformHelper()));
        output.put("platform", BuildConstants.PLATFORM);

        final long dbVersion = s.getDatabaseVersion();
        output.put("dbVersion", new Long(dbVersion));

        int dbLength = 0;
        if (d != null) {
            final String result = DatabaseTranslator.generateWebDatabaseString(encrypt, localPassword, d);
            output.put("database", result);
            dbLength = result.length();
        }

        // Sets the initial capacity only: the database text plus room for the other fields, to
        // limit regrowth.
        final NoCopyByteArrayOutputStream baos = new NoCopyByteArrayOutputStream(dbLength + 1000);
        final OutputStreamWriter w = new OutputStreamWriter(baos, "UTF-8");

        JSONObject.write(output, w);

        w.flush();
        baos.flush();
        // Flushing the writer before close pushes any buffered UTF-8 bytes into baos.
        w.close();

        final PostData pd = new PostData();
        pd.postData = baos.getByteArray();
        // The array from getByteArray can be longer than the data, so length records the bytes
        // actually written, and prepareConnection sends only those.
        pd.length = baos.size();

        pd.containsDb = (d != null);
        pd.sentVersion = dbVersion;

        return pd;
    }

    public void cancel() {
        cancelled = true;
    }

    public UiError getUiError() {
        return (success ? null : uiError);
    }

    /**
     * Exceptions from reallyRun become a UI error instead of escaping the thread.
     */
    public void run() {

        // A class-level lock means only one run() body executes at a time, across every subclass
        // and instance.
        synchronized (ServerCommunication.class) {

            try {
                reallyRun();
            } catch (Throwable e) {
                uiError = new UiError("Unexpected error updating with server: " + e.toString());
            }
        }
    }

    /**
     * Called when every transport has failed. Zero attempted transports is reported as no
     * coverage, and any other count as a server problem; an error already set is kept.
     */
    public void noMoreTransports(SmallFileDownloader dler) {
        this.done = true;

        if (this.uiError == null) {
            if (dler.getNumberTransportsAttempted() == 0) {
                this.uiError = new UiError("Unable to connect to server (out of coverage)");
            } else {
                this.uiError = new UiError("Unable to connect to server (server down?)");
            }
        }

    }

    /**
     * Returns false once cancel() has been called.
     */
    public boolean statusUpdate(SmallFileDownloader dler,
                                String msg,
                                int pos,
                                int max) {
        return !this.cancelled;
    }

    /**
     * Returns true only when the reply was parsed and processed without an exception, and parse
     * errors go to the downloader's log. A cancelled run skips processing and returns false.
     */
    public boolean streamIsGood(SmallFileDownloader dler,
                                HttpConnection req,
                                InputStream is) {
        boolean rval = false;

        if (!this.cancelled) {
            try {
                final InputStreamReader sr = new InputStreamReader(is, "UTF-8");
                final JSONTokener jt = new JSONTokener(sr);
                final Hashtable hash = JSONObject.JSONObject(jt);

                // The downloader's connection preparer is the PostData the subclass passed in, so
                // processData sees what was sent.
                processHash((PostData) dler.getConnectionPreparer(), hash);
                rval = true;
            } catch (Exception e) {
                dler.getLog().append("Error parsing JSON stream: " + e.toString());
            }
        }

        return rval;
    }

    private void processHash(PostData pd, Hashtable hash) throws UnsupportedEncodingException {
        if (this.cancelled) {
            return;
        }

        // If it wasn't OK, we have a special message we can display back to the end user and bail
        final String responseCode = (String) hash.get("responseCode");
        // On "uiFail", the user error is built from the reply itself, and the method returns
        // before any settings change.
        if ("uiFail".equals(responseCode)) {
            uiError = new UiError(hash, settings.getActionFacilitator());
            done = true;
            return;
        }

        final boolean requireEncryption = Utilities.safeParseBoolean(hash.get("requireEncryption"), false);
        final boolean isPaid = Utilities.safeParseBoolean(hash.get("isPaid"), false);

        // If the account creds have changed, update them on local store.
        if (!Arrays.equals(this.localPassword, settings.getPassword())) {
            // The entered credentials are stored only after the server has answered without
            // uiFail.
            settings.setPassword(this.localPassword, this.serverPassword);
            settings.setEmail(this.email);
        }

        // If our payment status has changed, update it in the settings object.
        if (isPaid != settings.getIsPaid()) {
            settings.setIsPaid(isPaid);
        }

        // If the server tells us to use encryption, update settings object to turn it on.
        if (requireEncryption != settings.getRequireEncryption()) {
            settings.setRequireEncryption(requireEncryption);
        }

        // Persist the updated settings
        settings.save();

        // Settings are saved before processData, so account changes persist even if that call
        // fails.
        processData(pd, hash);
    }

    protected byte[] getLocalPassword() {
        return this.localPassword;
    }

    protected abstract void processData(PostData pd, Hashtable hash);

    protected abstract void reallyRun();

    /**
     * Holds the request body and what it carried; it also acts as the downloader's connection
     * preparer.
     */
    protected static class PostData implements SmallFileDownloader.ConnectionPreparer {

        private byte[] postData;
        private int length;
        public boolean containsDb;
        public long sentVersion;

        /**
         * Sends the body as a POST with a UTF-8 content type and an explicit length. The finally
         * block closes the stream only if writing failed, since os is set to null after a normal
         * close.
         */
        public void prepareConnection(SmallFileDownloader dler, HttpConnection connection) throws IOException {
            OutputStream os = null;

            try {

                // The Android connection wrapper needs output enabled before its stream is opened
                // for the body.
                if (connection instanceof PlatformHttpConnectionFactory.AndroidHttpConnection) {
                    ((PlatformHttpConnectionFactory.AndroidHttpConnection) connection).setDoOutput(true);
                }

                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-type", "text/plain; charset=UTF-8");
                connection.setRequestProperty("Content-length", String.valueOf(this.length));
                os = connection.openOutputStream();
                os.write(this.postData, 0, this.length);
                os.close();
                os = null;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
