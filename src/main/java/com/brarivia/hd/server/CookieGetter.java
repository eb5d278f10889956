/*
 * Makes one getCookie request without a database and keeps the cookie value from the reply.
 * getCookie returns null until a reply containing it has been processed.
 */
package com.brarivia.hd.server;

import com.brarivia.hd.HdConstants;
import com.brarivia.hd.Settings;
import com.brarivia.util.Log;
import com.brarivia.util.PlatformHelper;
import com.brarivia.util.SmallFileDownloader;

import java.util.Hashtable;

public class CookieGetter extends ServerCommunication {

    /**
     * Set from the reply's "cookie" entry; null if that entry is absent.
     */
    private String cookie;

    public CookieGetter(PlatformHelper helper,
                        Settings s,
                        Log log,
                        String email,
                        byte[] localPassword,
                        String serverPassword) {
        super(helper, s, log, email, localPassword, serverPassword);
    }

    /**
     * Runs once with no retry; ServerCommunication.run holds the class lock around it.
     */
    protected void reallyRun() {
        try {
            final PostData pd = buildPostData("getCookie", this.settings, null);

            if (!cancelled) {
                final SmallFileDownloader dl = new SmallFileDownloader(
                        helper,
                        HdConstants.APP_SERVLET_URL,
                        this,
                        4,
                        pd
                );
                dl.start(false);
            }
        } catch (Throwable e) {
            this.uiError = new UiError("Unexpected error getting cookie from server: " + e.toString());
        }
    }

    protected void processData(PostData pd, Hashtable hash) {
        cookie = (String) hash.get("cookie");
    }

    public String getCookie() {
        return cookie;
    }
}
