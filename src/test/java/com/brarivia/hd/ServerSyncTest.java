/*
 * Runs devices, each a HoneyDewService from TestHost, against the HTTP server the app points at.
 * The tests cover creating and joining accounts, syncing edits between devices, password reset,
 * the manage page, required encryption and error buttons, plus SmallFileDownloader's redirect and
 * connect handling against a local HttpServer or a closed port. The helpers drive the app's own
 * classes directly. login runs LoginScreen.LoginRunner with keys from Settings.PasswordCalculator,
 * sync calls runUpdate and waits on a latch fed by a database listener, and get and serverCopy
 * speak HTTP to the server themselves. Each test takes fresh email addresses, so accounts on the
 * shared server do not clash.
 */
package com.brarivia.hd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brarivia.hd.messages.UpdateMessage;
import com.brarivia.hd.model.Category;
import com.brarivia.hd.model.Database;
import com.brarivia.hd.model.Item;
import com.brarivia.hd.server.BadEncryptionKeyException;
import com.brarivia.hd.server.CookieGetter;
import com.brarivia.hd.server.UiError;
import com.brarivia.honeydew.web.DatabaseTranslator;
import com.brarivia.util.SU;
import com.brarivia.util.SmallFileDownloader;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.io.HttpConnection;

import json.noextra.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Devices (each its own HoneyDewService) log in, sync and manage their account against the
 * stand-in server. All devices of a test are created first: they share the files dir, and a
 * service created later would load what an earlier one saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {

    /**
     * Counts email() calls so that each address within a run is distinct; the nanoTime part keeps
     * addresses apart between runs against the same server.
     */
    private static final AtomicInteger ACCOUNTS = new AtomicInteger();

    /** A screen in front of a device: keeps what the service hands it. */
    static class Screen implements HoneyDewService.UiListener {
        /**
         * Both lists are synchronized because the service may call the listener from its
         * background sync while the test thread reads them.
         */
        final List<UpdateMessage> messages = Collections.synchronizedList(new ArrayList<>());
        final List<UiError> errors = Collections.synchronizedList(new ArrayList<>());

        public void doUiMessages(UpdateMessage[] msgs) {
            Collections.addAll(messages, msgs);
        }

        public void doUiError(UiError error) {
            errors.add(error);
        }
    }

    @Test
    public void secondDeviceReceivesTheAccountsItems() {
        HoneyDewService a = TestHost.service(), b = TestHost.service();
        String email = email();
        add(a, "Groceries", "Milk");
        // A null result means login reported no error; create=true makes the account, and the
        // items a already holds become the account's content, as b finds Milk below.
        assertNull(login(a, email, "secret", true, null));
        assertFalse(a.getSettings().needsLoginInfo());

        // With create=false, b joins the existing account and receives its items during login
        // itself, with no sync call.
        assertNull(login(b, email, "secret", false, null));
        assertTrue(has(b, "Groceries", "Milk"));
        Screen screen = new Screen();
        b.setUiListener(screen);
        // Setting the listener hands b's login update to the screen: exactly one message, whose
        // detail marks the added item with a leading "+".
        assertEquals(1, screen.messages.size());
        assertTrue(screen.messages.get(0).getDetail().contains("+Milk"));
    }

    @Test
    public void changesOnEitherDeviceReachTheOther() throws Exception {
        HoneyDewService a = TestHost.service(), b = TestHost.service();
        String email = email();
        add(a, "Groceries", "Milk");
        assertNull(login(a, email, "secret", true, null));
        assertNull(login(b, email, "secret", false, null));

        // Both change before either syncs: a's upload is taken, b's is refused, b merges the
        // server's newer copy and uploads the merge, then a merges that.
        add(a, "Groceries", "Bread");
        Database db = b.getDatabase();
        db.getCategoryByName("Groceries").removeItem(db.getItemByName("Milk"));
        // The database was edited directly, so, as add() does, the service is told it changed
        // before the syncs.
        b.setChanged();
        sync(a);
        sync(b);
        sync(a);

        for (HoneyDewService d : new HoneyDewService[] {a, b}) {
            assertTrue(has(d, "Groceries", "Bread"));
            assertFalse(has(d, "Groceries", "Milk"));
        }
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        HoneyDewService a = TestHost.service(), b = TestHost.service();
        String email = email();
        assertNull(login(a, email, "secret", true, null));

        UiError error = login(b, email, "guess", false, null);
        assertEquals("Incorrect password.", error.getMessage());
        assertTrue(b.getSettings().needsLoginInfo());
    }

    @Test
    public void resetCodeFromThePageSetsANewPassword() throws Exception {
        HoneyDewService a = TestHost.service(), b = TestHost.service();
        String email = email();
        assertNull(login(a, email, "old", true, null));

        // The reset page shows a numeric code in bold. The regex takes the digits between the b
        // tags, and login passes them as the reset argument along with the new password.
        String[] page = get(HdConstants.PASSWORD_RESET_URL + email);
        assertEquals("200", page[0]);
        Matcher code = Pattern.compile("<b>(\\d+)</b>").matcher(page[1]);
        assertTrue(code.find());
        assertNull(login(b, email, "new", false, code.group(1)));
        assertFalse(b.getSettings().needsLoginInfo());

        // a still holds the old password: its background sync brings the refusal to its screen.
        Screen screen = new Screen();
        a.setUiListener(screen);
        sync(a);
        assertEquals("Incorrect password.", screen.errors.get(0).getMessage());
    }

    @Test
    public void cookieOpensTheManagePage() throws Exception {
        HoneyDewService a = TestHost.service();
        String email = email();
        assertNull(login(a, email, "secret", true, null));

        // The cookie goes into the query string, so it is URL-encoded.
        String[] page = get(HdConstants.MANAGE_ACCOUNT_URL + SU.urlEncode(cookie(a)));
        assertEquals("200", page[0]);
        assertTrue(page[1].contains(email));
        // An unknown cookie value must get 403 rather than any account's page.
        assertEquals("403", get(HdConstants.MANAGE_ACCOUNT_URL + "0123456789abcdef")[0]);
    }

    @Test
    public void requiredEncryptionEncryptsTheServersCopy() throws Exception {
        HoneyDewService a = TestHost.service(), b = TestHost.service();
        String email = email();
        add(a, "Groceries", "Milk");
        assertNull(login(a, email, "secret", true, null));
        // Adding encryption=1 to the manage URL is how the test switches on required encryption
        // for the account, and the page must answer 200.
        String[] page = get(HdConstants.MANAGE_ACCOUNT_URL + SU.urlEncode(cookie(a)) + "&encryption=1");
        assertEquals("200", page[0]);

        // The first upload, still plain, is refused and tells the device to encrypt; the next
        // one is encrypted.
        add(a, "Groceries", "Salt");
        sync(a);
        assertTrue(a.getSettings().getRequireEncryption());
        sync(a);

        // serverCopy checks in as a device at database version 0, so the reply carries the
        // account's whole current database string.
        String copy = serverCopy(email, a.getSettings().getServerPassword());
        // The MIME decoder accepts Base64 that contains line breaks; the decoded bytes must start
        // with the five ASCII characters "HD_DB".
        byte[] raw = Base64.getMimeDecoder().decode(copy);
        assertEquals("HD_DB", new String(raw, 0, 5, StandardCharsets.US_ASCII));
        // The header starts right after those five bytes, hence offset 5 and length raw.length -
        // 5.
        assertArrayEquals(new byte[] {1}, (byte[]) DatabaseTranslator
                .readHeader(new ByteArrayInputStream(raw, 5, raw.length - 5))
                .get(DatabaseTranslator.HEADER_ENCRYPT_KEY));
        // A storage key derived from a different password for the same email must fail with
        // BadEncryptionKeyException instead of yielding a database.
        byte[] otherKey = keys(email, "other").storagePassword;
        assertThrows(BadEncryptionKeyException.class,
                () -> DatabaseTranslator.parseWebDatabaseString(otherKey, copy));

        // A second device with the right password can read the encrypted copy, and it also takes
        // on the encryption requirement.
        assertNull(login(b, email, "secret", false, null));
        assertTrue(has(b, "Groceries", "Salt"));
        assertTrue(b.getSettings().getRequireEncryption());
    }

    @Test
    public void aServerCopyUnderTheOldPasswordIsReportedAndKept() throws Exception {
        HoneyDewService a = TestHost.service(), b = TestHost.service();
        String email = email();
        add(a, "Groceries", "Milk");
        assertNull(login(a, email, "old", true, null));
        assertEquals("200", get(HdConstants.MANAGE_ACCOUNT_URL + SU.urlEncode(cookie(a)) + "&encryption=1")[0]);
        add(a, "Groceries", "Salt");
        // As in the previous test, the first sync is refused and switches on encryption, and the
        // second uploads the encrypted copy.
        sync(a);
        sync(a);

        // After a reset the new password cannot read the copy encrypted under the old one.
        Matcher code = Pattern.compile("<b>(\\d+)</b>").matcher(get(HdConstants.PASSWORD_RESET_URL + email)[1]);
        assertTrue(code.find());
        UiError error = login(b, email, "new", false, code.group(1));

        // Passing the message as the assertion text shows the full server message if the prefix
        // check fails.
        assertTrue(error.getMessage(), error.getMessage().startsWith("Unable to read the server's database"));
        // b's database version stays 0, the same value serverCopy sends for a device that holds no
        // database.
        assertEquals(0, b.getSettings().getDatabaseVersion());
        // The copy is fetched with b's new server password, yet it still opens only with the
        // storage key derived from the old password.
        String copy = serverCopy(email, b.getSettings().getServerPassword());
        assertTrue(DatabaseTranslator.parseWebDatabaseString(keys(email, "old").storagePassword, copy)
                .getCategoryByName("Groceries", false).hasItem(new Item("Salt")));
    }

    // Server errors, redirects and a closed server

    @Test
    public void uiFailButtonsInvalidateThePasswordAndOpenTheirPage() {
        HoneyDewService a = TestHost.service();
        String email = email();
        assertNull(login(a, email, "secret", true, null));

        // A refused login leaves the stored account as it was.
        UiError error = login(a, email, "guess", false, null);
        assertFalse(a.getSettings().needsLoginInfo());
        UiError.UiErrorButton[] buttons = error.getButtons();
        // The refusal offers two buttons. Index 1 makes the stored login invalid, and index 0
        // opens a page in a browser.
        assertEquals(2, buttons.length);
        // doAction runs the chosen button's action against the service; only after this does the
        // device need login info again.
        error.doAction(buttons[1].action, a);
        assertTrue(a.getSettings().needsLoginInfo());

        error = login(a, email, "guess", false, null);
        error.doAction(error.getButtons()[0].action, a);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser intent is captured by the shadow application, and its URL is the server's
        // reset page for this account.
        assertTrue(browser.getDataString().startsWith(TestHost.server() + "reset?email="));
    }

    @Test
    public void redirectsAreFollowedUpToTheLimitWithTheCookiesSetOnTheWay() throws Exception {
        // Port 0 takes a free port, and a backlog of 0 leaves the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        // A one-element array lets the handler lambda hand the last request's Cookie header back
        // to the test thread.
        String[] sent = new String[1];
        // "/n" redirects to "/n-1"; "/0" answers.
        http.createContext("/", ex -> {
            // The path "/4" parses to 4 hops left; "/0" is the final answer.
            int hops = Integer.parseInt(ex.getRequestURI().getPath().substring(1));
            if (hops > 0) {
                // Every hop sets two cookies named after its hop count. The final request then
                // shows whether cookies from the first redirect (a4, b4) and the last one (a1)
                // were all sent along.
                ex.getResponseHeaders().add("Set-Cookie", "a" + hops + "=1; Path=/");
                ex.getResponseHeaders().add("Set-Cookie", "b" + hops + "=2; Path=/");
                ex.getResponseHeaders().add("Location", base + "/" + (hops - 1));
                // A length of -1 sends the response with no body.
                ex.sendResponseHeaders(302, -1);
            } else {
                sent[0] = ex.getRequestHeaders().getFirst("Cookie");
                ex.sendResponseHeaders(200, -1);
            }
            ex.close();
        });
        http.start();
        try {
            Listener listener = new Listener();
            // Starting at /4 takes four redirects (/4, /3, /2, /1 to /0), which fits the limit of
            // 4 given here, so the stream reaches the listener.
            new SmallFileDownloader(null, base + "/4", listener, 4).start(false);
            assertTrue(listener.accepted);
            assertTrue(String.valueOf(sent[0]).contains("a4=1") && sent[0].contains("b4=2") && sent[0].contains("a1=1"));

            Listener tooMany = new Listener();
            // Starting at /5 needs five redirects, one more than the limit, so the listener never
            // sees a stream.
            new SmallFileDownloader(null, base + "/5", tooMany, 4).start(false);
            assertFalse(tooMany.accepted);
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void closedServerEndsAfterTheOneTransportWithAConnectError() throws Exception {
        int port;
        // Binding port 0 and then closing the socket leaves a known local port with nothing
        // listening on it.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        CookieGetter getter = new CookieGetter(null, null, null, "x@test.example", new byte[32], "00");
        SmallFileDownloader dl = new SmallFileDownloader(null, "http://127.0.0.1:" + port + "/app", getter, 4, null);
        // Running the download on its own thread and joining for 20 seconds makes a downloader
        // that keeps trying fail the test instead of hanging it.
        Thread run = new Thread(() -> dl.start(false));
        run.start();
        run.join(20000);

        assertFalse("still walking transports", run.isAlive());
        assertEquals(1, dl.getNumberTransportsAttempted());
        // The CookieGetter passed as the listener ends with the connect error message and no
        // cookie.
        assertEquals("Unable to connect to server (server down?)", getter.getUiError().getMessage());
        assertNull(getter.getCookie());
    }

    // Helpers

    static class Listener implements SmallFileDownloader.SmallFileListener {
        boolean accepted;

        public boolean streamIsGood(SmallFileDownloader d, HttpConnection con, InputStream is) {
            // Records that a stream reached the listener and accepts it by returning true.
            return accepted = true;
        }

        public boolean statusUpdate(SmallFileDownloader d, String status, int step, int total) {
            return true;
        }

        public void noMoreTransports(SmallFileDownloader d) {
        }
    }

    static String email() {
        // The third call in a run, for example, gives "sync3-" followed by the current nanoTime
        // and "@test.example".
        return "sync" + ACCOUNTS.incrementAndGet() + "-" + System.nanoTime() + "@test.example";
    }

    private static Settings.PasswordContainer keys(String email, String password) {
        // Derives the storage key and server password from email and password; doAction runs on
        // the calling thread, so getResult is ready right after it.
        Settings.PasswordCalculator calc = new Settings.PasswordCalculator(email, password, null);
        calc.doAction();
        return calc.getResult();
    }

    static UiError login(HoneyDewService s, String email, String password, boolean create, String reset) {
        Settings.PasswordContainer k = keys(email, password);
        // The runner gets both derived secrets, the create flag and the reset code, which is null
        // when there is none. It runs on the test thread, and getError is null on success.
        LoginScreen.LoginRunner runner = new LoginScreen.LoginRunner(s, s.getDatabase(), s.getSettings(),
                s.getLog(), email, k.storagePassword, k.serverPassword, "", create, reset);
        runner.doAction();
        return runner.getError();
    }

    private static String cookie(HoneyDewService s) {
        Settings st = s.getSettings();
        // A new CookieGetter logs in with the email and both passwords stored in the settings, and
        // the helper fails the test if no cookie comes back.
        CookieGetter g = new CookieGetter(s, st, s.getLog(), st.getEmail(), st.getPassword(), st.getServerPassword());
        g.run();
        assertNotNull(g.getCookie());
        return g.getCookie();
    }

    private static void add(HoneyDewService s, String category, String item) {
        Database d = s.getDatabase();
        // Unlike has(), which passes false and checks for null, this uses the one-argument lookups
        // to get the category and item it links.
        d.getCategoryByName(category).addItem(d.getItemByName(item));
        s.setChanged();
    }

    private static boolean has(HoneyDewService s, String category, String item) {
        Category c = s.getDatabase().getCategoryByName(category, false);
        Item i = s.getDatabase().getItemByName(item, false);
        // A missing category or item counts as not present instead of causing an exception.
        return c != null && i != null && c.hasItem(i);
    }

    /** Runs the service's background sync and waits until it has told the database listeners. */
    private static void sync(HoneyDewService s) throws InterruptedException {
        // The helper returns only after the listener has been called twice. The 30-second await
        // makes assertTrue fail instead of waiting forever.
        CountDownLatch told = new CountDownLatch(2);
        HoneyDewService.DatabaseChangedListener l = d -> told.countDown();
        s.addDatabaseListener(l);
        s.runUpdate();
        assertTrue(told.await(30, TimeUnit.SECONDS));
        // The listener is removed so that later syncs do not count down a latch nobody waits on.
        s.removeDatabaseListener(l);
        TestHost.idle();
    }

    /** Status code and body of a GET. */
    static String[] get(String url) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        int code = con.getResponseCode();
        // For codes of 400 or more HttpURLConnection has no input stream to read, so the body
        // comes from the error stream, for example the 403 page.
        try (InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream()) {
            return new String[] {String.valueOf(code), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
        }
    }

    /** The database string the server sends a device that has none yet. */
    private static String serverCopy(String email, String serverPassword) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(HdConstants.APP_SERVLET_URL).openConnection();
        con.setDoOutput(true);
        // dbVersion 0 makes the request look like a device with no database, so the reply carries
        // the account's current one under currentDatabase.
        String body = "{\"email\":\"" + email + "\",\"password\":\"" + serverPassword
                + "\",\"action\":\"checkin\",\"dbVersion\":0}";
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = con.getInputStream()) {
            // The library's static JSONObject method parses the reply into a Hashtable keyed by
            // field name.
            Hashtable reply = JSONObject.JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return (String) reply.get("currentDatabase");
        }
    }
}
