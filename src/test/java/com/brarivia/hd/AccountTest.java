package com.brarivia.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, create account, reset password and manage account, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Creates the account on the server as the login screen does, which logs the service in. */
    private static void createAccount(HoneyDewService service, String email, String password) {
        assertNull(ServerSyncTest.login(service, email, password, true, null));
    }

    private static LoginScreen loginScreen(int state) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginScreen.class)
                .putExtra(LoginScreen.INTENT_EXTRA_STATE, state);
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class, intent).setup().get();
        TestHost.idle();
        return screen;
    }

    private static void fill(LoginScreen screen, String email, String password, String confirm) {
        screen.email.setText(email);
        screen.pass1.setText(password);
        screen.pass2.setText(confirm);
    }

    /** Lets the foreground tasks and the server exchanges run until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 40 && !condition.call(); i++) {
            TestHost.settle();
        }
        assertTrue(condition.call());
    }

    private static String fetch(String url) throws Exception {
        String[] page = ServerSyncTest.get(url);
        assertEquals("200", page[0]);
        return page[1];
    }

    @Test
    public void createAccountLogsInAndCloses() throws Exception {
        Settings s = TestHost.service().getSettings();
        LoginScreen screen = loginScreen(LoginScreen.STATE_CREATE);
        String email = ServerSyncTest.email();
        fill(screen, email, "secret", "secret");

        screen.findViewById(R.id.CreateAccountButton).performClick();
        await(screen::isFinishing);

        assertFalse(s.needsLoginInfo());
        assertEquals(email, s.getEmail());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndLogInAgainForgetsThePassword() throws Exception {
        HoneyDewService service = TestHost.service();
        String email = ServerSyncTest.email();
        createAccount(service, email, "right");
        LoginScreen screen = loginScreen(LoginScreen.STATE_LOGIN);
        assertEquals(email, screen.email.getText().toString());
        screen.pass1.setText("wrong");

        screen.findViewById(R.id.LoginButton).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.MessageText) != null);

        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Incorrect password.", ((TextView) error.findViewById(R.id.MessageText)).getText().toString());
        ViewGroup buttons = (ViewGroup) error.findViewById(R.id.ButtonHolder);
        assertEquals(2, buttons.getChildCount());
        assertEquals("Reset Password", ((Button) buttons.getChildAt(0)).getText().toString());
        Button again = (Button) buttons.getChildAt(1);
        assertEquals("Log In Again", again.getText().toString());
        assertNotNull(service.getSettings().getPassword());

        again.performClick();

        assertNull(service.getSettings().getPassword());
        assertNull(Robolectric.buildService(HoneyDewService.class).create().get().getSettings().getPassword());
        assertFalse(error.isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void forgotPasswordGetsAResetCodeAndSetsANewPassword() throws Exception {
        HoneyDewService service = TestHost.service();
        String email = ServerSyncTest.email();
        createAccount(service, email, "old");
        String oldServerPassword = service.getSettings().getServerPassword();
        service.invalidatePassword();
        LoginScreen screen = loginScreen(LoginScreen.STATE_LOGIN);

        // Step 1 opens the reset page, which stands in for the mail with the code.
        screen.findViewById(R.id.ForgotPasswordButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(HdConstants.PASSWORD_RESET_URL + email, browser.getDataString());
        Matcher code = Pattern.compile("<b>(\\d+)</b>").matcher(fetch(browser.getDataString()));
        assertTrue(code.find());

        // Step 2 turns this screen into the reset form.
        screen.findViewById(R.id.ForgotPasswordButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.idle();
        assertEquals("Change Password", ((Button) screen.findViewById(R.id.CreateAccountButton)).getText());
        screen.resetCode.setText(code.group(1));
        fill(screen, email, "new", "new");
        screen.findViewById(R.id.CreateAccountButton).performClick();
        await(screen::isFinishing);

        assertFalse(service.getSettings().needsLoginInfo());
        assertFalse(oldServerPassword.equals(service.getSettings().getServerPassword()));
    }

    @Test
    public void manageAccountOpensTheAccountPageWithACookie() throws Exception {
        HoneyDewService service = TestHost.service();
        createAccount(service, ServerSyncTest.email(), "secret");
        SettingsScreen screen = Robolectric.buildActivity(SettingsScreen.class).setup().get();
        TestHost.idle();

        screen.findViewById(R.id.ManageAccountButton).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String url = browser.getDataString();
        assertTrue(url, url.startsWith(HdConstants.MANAGE_ACCOUNT_URL) && url.length() > HdConstants.MANAGE_ACCOUNT_URL.length());
        assertTrue(fetch(url).contains("Encryption required"));
    }

    @Test
    public void inputIsCheckedInOrderBeforeAnythingRuns() {
        TestHost.service();
        LoginScreen login = loginScreen(LoginScreen.STATE_LOGIN);
        login.email.setText("someone@example.com");
        login.findViewById(R.id.LoginButton).performClick();
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());

        LoginScreen create = loginScreen(LoginScreen.STATE_CREATE);
        fill(create, "", "one", "two");
        create.findViewById(R.id.CreateAccountButton).performClick();
        assertEquals("Passwords don't match!", ShadowToast.getTextOfLatestToast());
        create.pass2.setText("one");
        create.findViewById(R.id.CreateAccountButton).performClick();
        assertEquals("Email is blank!", ShadowToast.getTextOfLatestToast());

        LoginScreen reset = loginScreen(LoginScreen.STATE_RESET);
        fill(reset, "someone@example.com", "one", "one");
        reset.findViewById(R.id.CreateAccountButton).performClick();
        assertEquals("Reset code is blank!", ShadowToast.getTextOfLatestToast());

        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void loginBeforeTheServiceConnectsAsksToWait() {
        TestHost.serviceNeverConnects();
        LoginScreen screen = loginScreen(LoginScreen.STATE_LOGIN);
        fill(screen, "someone@example.com", "secret", "");

        screen.findViewById(R.id.LoginButton).performClick();

        assertEquals("Screen still loading, please try again in a few seconds...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStatesShowOnlyTheirOwnFields() {
        TestHost.service();
        LoginScreen screen = loginScreen(LoginScreen.STATE_LOGIN);
        Button create = (Button) screen.findViewById(R.id.CreateAccountButton);
        assertShown(screen, true, false, false, false);
        assertEquals("Create Account (It's Free!)", create.getText().toString());

        create.performClick();
        assertShown(screen, false, true, true, false);
        assertEquals("Create Account", create.getText().toString());

        screen.findViewById(R.id.CancelButton).performClick();
        assertShown(screen, true, false, false, false);

        screen.setState(LoginScreen.STATE_RESET);
        assertShown(screen, false, true, true, true);

        screen.findViewById(R.id.WorkLocallyButton).performClick();
        assertTrue(screen.isFinishing());
    }

    private static void assertShown(LoginScreen s, boolean login, boolean confirm, boolean cancel, boolean reset) {
        assertEquals(login, s.findViewById(R.id.LoginButton) != null);
        assertEquals(confirm, s.confirmShown());
        assertEquals(cancel, s.findViewById(R.id.CancelButton) != null);
        assertEquals(reset, s.findViewById(R.id.ResetCodeInput) != null);
    }
}
