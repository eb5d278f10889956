/*
 * Stand-in for the app's web server, which can't be had here: accounts, passwords and each
 * account's stored database live in memory, for runs and tests on this machine. It answers the app
 * servlet (/app, actions checkin and getCookie), the password-reset page (/reset, shows the reset
 * code instead of mailing it) and the manage-account page (/manage, switches required encryption).
 */
package standin;

import com.brarivia.honeydew.web.DatabaseCatalog;
import com.brarivia.honeydew.web.WebDatabase;
import com.brarivia.util.Utilities;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import json.noextra.JSONObject;

public class HoneyDewServer {

    private static final String INVALIDATE_PASSWORD = "action:invalidatePassword";

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> cookies = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private static class Account {
        String email;
        String password;
        boolean requireEncryption;
        WebDatabase database;
        long version;
        String resetCode;
    }

    private HoneyDewServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static HoneyDewServer start(int port) throws IOException {
        final HoneyDewServer s = new HoneyDewServer(port);
        s.server.start();
        return s;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final HoneyDewServer s = start(port);
        System.out.println(s.getBaseUrl());
    }

    // Requests are handled one at a time, all state changes happen under this lock.
    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            final String path = ex.getRequestURI().getPath();
            final Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.equals("/app")) {
                handleApp(ex);
            } else if (path.equals("/reset")) {
                handleReset(ex, query);
            } else if (path.equals("/manage")) {
                handleManage(ex, query);
            } else {
                sendHtml(ex, 404, "Not found", "<p>Not found.</p>");
            }
        } finally {
            ex.close();
        }
    }

    // The app servlet

    private void handleApp(HttpExchange ex) throws IOException {
        final Hashtable req;
        try {
            req = JSONObject.JSONObject(readBody(ex.getRequestBody()));
        } catch (Exception e) {
            sendJson(ex, uiFail("Error", "Bad request", "Ok", ""));
            return;
        }
        sendJson(ex, answer(req));
    }

    private Hashtable<String, Object> answer(Hashtable req) {
        final String email = string(req.get("email")).toLowerCase();
        final String password = string(req.get("password"));
        final String resetCode = (String) req.get("resetCode");

        Account a = accounts.get(email);
        if (Utilities.safeParseBoolean(req.get("createAccount"), false)) {
            if (a != null) {
                return uiFail("Create Account", "An account already exists for " + email + ".", "Ok", "");
            }
            a = new Account();
            a.email = email;
            a.password = password;
            accounts.put(email, a);
        } else if (a == null) {
            return uiFail("Log In", "There is no account for " + email + ".", "Ok", "");
        }

        if (resetCode != null) {
            if (a.resetCode == null || !a.resetCode.equals(resetCode)) {
                return uiFail("Reset Password", "Incorrect reset code.",
                        "Reset Password", resetUrl(email), "Ok", "");
            }
            a.password = password;
            a.resetCode = null;
        }

        if (!a.password.equals(password)) {
            return uiFail("Log In", "Incorrect password.",
                    "Reset Password", resetUrl(email), "Log In Again", INVALIDATE_PASSWORD);
        }

        final Hashtable<String, Object> reply = new Hashtable<>();
        reply.put("responseCode", "ok");
        reply.put("requireEncryption", a.requireEncryption);
        reply.put("isPaid", false);

        final String action = string(req.get("action"));
        if (action.equals("checkin")) {
            checkin(a, req, reply);
        } else if (action.equals("getCookie")) {
            final String cookie = randomHex(16);
            cookies.put(cookie, a);
            reply.put("cookie", cookie);
        } else {
            return uiFail("Error", "Unknown action " + action + ".", "Ok", "");
        }
        return reply;
    }

    private void checkin(Account a, Hashtable req, Hashtable<String, Object> reply) {
        final String database = (String) req.get("database");
        final long dbVersion = Utilities.safeParseLong(req.get("dbVersion"), 0);

        if (database != null && dbVersion >= a.version) {
            // A newer version than ours only comes from a client that talked to an earlier run.
            if (a.requireEncryption && !Utilities.safeParseBoolean(req.get("encrypted"), false)) {
                // Refused; the reply tells the client to encrypt and it uploads again.
                return;
            }
            final String deviceName = string(req.get("platform"));
            a.database = new WebDatabase(0, deviceName, System.currentTimeMillis(), new DatabaseCatalog(), database);
            a.version++;
            reply.put("updateAccepted", true);
            reply.put("currentVersion", a.version);
            reply.put("pubDate", a.database.getPubDate());
        } else if (a.database != null && a.version > dbVersion) {
            reply.put("currentDatabase", a.database.getDatabase());
            reply.put("currentVersion", a.version);
            reply.put("pubDate", a.database.getPubDate());
            if (database != null) {
                reply.put("updateAccepted", false);
            }
        }
    }

    private static Hashtable<String, Object> uiFail(String title, String message, String... buttons) {
        final Hashtable<String, Object> reply = new Hashtable<>();
        reply.put("responseCode", "uiFail");
        reply.put("title", title);
        reply.put("message", message);
        reply.put("autoAction", false);
        reply.put("buttonCount", buttons.length / 2);
        for (int i = 0; i < buttons.length / 2; i++) {
            reply.put("button" + i + "Label", buttons[2 * i]);
            reply.put("button" + i + "Url", buttons[2 * i + 1]);
        }
        return reply;
    }

    private String resetUrl(String email) {
        return getBaseUrl() + "reset?email=" + URLEncoder.encode(email, StandardCharsets.UTF_8);
    }

    // The password-reset page, standing in for the reset mail

    private void handleReset(HttpExchange ex, Map<String, String> query) throws IOException {
        final String email = query.getOrDefault("email", "").toLowerCase();
        final Account a = accounts.get(email);
        if (a == null) {
            sendHtml(ex, 404, "Reset Password", "<p>There is no account for " + escape(email) + ".</p>");
            return;
        }
        a.resetCode = String.format("%06d", random.nextInt(1000000));
        sendHtml(ex, 200, "Reset Password", "<p>Reset code for " + escape(email) + ": <b>" + a.resetCode
                + "</b></p>\n<p>Enter it in the app together with a new password.</p>");
    }

    // The manage-account page

    private void handleManage(HttpExchange ex, Map<String, String> query) throws IOException {
        final String cookie = query.getOrDefault("cookie", "");
        final Account a = cookies.get(cookie);
        if (a == null) {
            sendHtml(ex, 403, "Manage Account", "<p>Not logged in.</p>");
            return;
        }
        final String encryption = query.get("encryption");
        if (encryption != null) {
            a.requireEncryption = encryption.equals("1");
        }
        final String link = "/manage?cookie=" + URLEncoder.encode(cookie, StandardCharsets.UTF_8)
                + "&amp;encryption=" + (a.requireEncryption ? "0" : "1");
        sendHtml(ex, 200, "Manage Account", "<p>Account: " + escape(a.email) + "</p>\n"
                + "<p>Encryption required: <b>" + (a.requireEncryption ? "yes" : "no") + "</b></p>\n"
                + "<p><a href=\"" + link + "\">" + (a.requireEncryption ? "Stop requiring" : "Require")
                + " encryption</a></p>");
    }

    // Helpers

    private static Map<String, String> parseQuery(String rawQuery) {
        final Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String part : rawQuery.split("&")) {
                final int idx = part.indexOf('=');
                if (idx > 0) {
                    query.put(URLDecoder.decode(part.substring(0, idx), StandardCharsets.UTF_8),
                            URLDecoder.decode(part.substring(idx + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String readBody(InputStream is) throws IOException {
        return new String(is.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange ex, Hashtable<String, Object> reply) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final Writer w = new OutputStreamWriter(bytes, StandardCharsets.UTF_8);
        try {
            JSONObject.write(reply, w);
        } catch (json.noextra.JSONException e) {
            throw new IOException(e.getMessage());
        }
        w.flush();
        send(ex, 200, "application/json; charset=UTF-8", bytes.toByteArray());
    }

    private static void sendHtml(HttpExchange ex, int status, String title, String body) throws IOException {
        final String page = "<html><head><title>" + title + "</title></head><body>\n<h1>" + title + "</h1>\n"
                + body + "\n</body></html>\n";
        send(ex, status, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        final OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
    }

    private String randomHex(int bytes) {
        final byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Utilities.bytesToHex(b);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String string(Object o) {
        return o == null ? "" : o.toString();
    }
}
