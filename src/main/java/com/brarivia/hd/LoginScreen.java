/*
 * Drives sign-in, account creation and password reset through one form whose state (login, create
 * or reset) decides which view groups are attached. Submitting checks the fields. If the password
 * field still holds the KEEP_PASSWORD marker, it logs in with the stored password. Otherwise it
 * first runs a password calculation task, and when that task completes, onForegroundTaskComplete
 * starts the login task. LoginRunner wraps CheckinRunner and exposes its error. On success the
 * screen closes once settings no longer need login info. The state survives recreation through the
 * saved bundle and can also be chosen by an intent extra.
 */
package com.brarivia.hd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brarivia.hd.model.Database;
import com.brarivia.hd.server.CheckinRunner;
import com.brarivia.hd.server.UiError;
import com.brarivia.ui.ForegroundTask;
import com.brarivia.util.Log;
import com.brarivia.util.PlatformUtilities;

public class LoginScreen extends HoneyDewScreen implements View.OnClickListener
{
    /**
     * Carries one of the STATE_ values; read only when there is no saved instance state.
     */
    public static final String INTENT_EXTRA_STATE = "loginState";
    private int state = STATE_LOGIN;
    /**
     * Marker text placed in the password field when a password is already stored; submitting it
     * unchanged reuses the stored password.
     */
    static final String KEEP_PASSWORD = "KEEP_EXISTING";
    public static final int STATE_LOGIN = 0;
    public static final int STATE_CREATE = 1;
    public static final int STATE_RESET = 2;
    /**
     * Key under which onSaveInstanceState stores the state.
     */
    private static final String STATE_BUNDLE_KEY = "loginIsCreating";

    ViewGroup confirmGroup;
    private Button cancel;
    private Button login;
    private Button help;
    private Button offline;
    private Button password;
    private Button create;
    EditText email;
    EditText pass1;
    EditText pass2;
    EditText resetCode;
    private ViewGroup resetGroup;
    private HoneyDewService service;
    ViewGroup confirmHolder;
    private ViewGroup cancelHolder;
    private ViewGroup loginHolder;
    private ViewGroup resetHolder;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent extra, which in turn wins over the default STATE_LOGIN.
        if(savedInstanceState != null) {
        	this.state = savedInstanceState.getInt(STATE_BUNDLE_KEY, STATE_LOGIN);
        } else {
        	this.state = getIntent().getIntExtra(INTENT_EXTRA_STATE, this.state);
        }
        setContentView(R.layout.login);
        confirmGroup = (ViewGroup)findViewById(R.id.ConfirmGroup);
        confirmHolder = (ViewGroup)findViewById(R.id.ConfirmHolder);
		cancelHolder = (ViewGroup)findViewById(R.id.CancelHolder);
		loginHolder = (ViewGroup)findViewById(R.id.LoginHolder);
        cancel = (Button)findViewById(R.id.CancelButton);
        login = (Button)findViewById(R.id.LoginButton);
        help = (Button)findViewById(R.id.HelpButton);
        offline = (Button)findViewById(R.id.WorkLocallyButton);
        password = (Button)findViewById(R.id.ForgotPasswordButton);
        create = (Button)findViewById(R.id.CreateAccountButton);
        email = (EditText)findViewById(R.id.EmailInput);
        pass1 = (EditText)findViewById(R.id.Password1Input);
        pass2 = (EditText)findViewById(R.id.Password2Input);
        resetCode = (EditText)findViewById(R.id.ResetCodeInput);
        this.resetGroup = (ViewGroup)findViewById(R.id.ResetGroup);
        this.resetHolder = (ViewGroup)findViewById(R.id.ResetHolder);
        cancel.setOnClickListener(this);
        login.setOnClickListener(this);
        help.setOnClickListener(this);
        offline.setOnClickListener(this);
        password.setOnClickListener(this);
        create.setOnClickListener(this);
        setState(this.state);
        // Fields are bound before connecting, since onServiceConnected writes into email and
        // pass1.
        connectToService();
    }

    public void onClick(View v)
    {
        if(v == login) {
            doAction();
        }
        else if(v == cancel) {
            setState(STATE_LOGIN);
        }
        else if(v == help) {
            doBrowser(HdConstants.HELP_SITE + HdConstants.HELP_PAGE_ANDROID_LOGIN);

        }
        else if(v == offline) {
            // Working locally just closes this screen without signing in.
            finish();
        }
        else if(v == password) {
            // Trimmed and lowercased, matching the form doAction uses for login.
            String lEmail = lc(trim(email.getText()));
            if(lEmail == null || lEmail.length() == 0) {
            	Toast.makeText(LoginScreen.this, "Please specify your email address.", 5000).show();
            	return;
            }
            doPasswordChange(lEmail, this);
        }
        else if(v == create) {
            // From login this button opens the create form; in create or reset state it submits,
            // and setState has changed its label to match.
            if(state == STATE_LOGIN) {
                setState(STATE_CREATE);
            } else {
                doAction();
            }
        }
    }

    /**
     * Static so other screens can start a reset. The dialog offers two steps: open the reset web
     * page for the email, or enter a code. Entering a code switches this screen to reset state in
     * place, or otherwise starts a LoginScreen in that state.
     */
    public static void doPasswordChange(final String email, final Context context) {
    	
    	DialogInterface.OnClickListener getResetCode = new DialogInterface.OnClickListener()
    	{
    		public void onClick(DialogInterface dialog, int which)
    		{
    			doBrowser(context, HdConstants.PASSWORD_RESET_URL + email);
    			return;
    		}
    	};
    	DialogInterface.OnClickListener enterResetCode = new DialogInterface.OnClickListener()
    	{
    		public void onClick(DialogInterface dialog, int which)
    		{
    			if(context instanceof LoginScreen) {
    				((LoginScreen)context).setState(STATE_RESET);
    			} else {
    				context.startActivity(new Intent(context, LoginScreen.class).putExtra(LoginScreen.INTENT_EXTRA_STATE, LoginScreen.STATE_RESET));
    			}
    			return;
    		}
    	};
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setPositiveButton("Step 1: Get a reset code", getResetCode);
    	builder.setNegativeButton("Step 2: Enter reset code", enterResetCode);
    	builder.show();
    }

    /**
     * Checks run in order: password present, confirmation matches (create/reset), email present,
     * reset code present (reset only). The first failure shows a toast and stops, as does a service
     * not yet connected.
     */
    private void doAction()
    {
        String email = lc(trim(this.email.getText()));
        String pass1 = this.pass1.getText().toString();
        String pass2 = this.pass2.getText().toString();
        String resetCode = trim(this.resetCode.getText().toString());
        if(pass1 == null || pass1.length() == 0)
        {
            Toast.makeText(LoginScreen.this, "Please enter your password", 4000).show();
            return;
        }
        if((state == STATE_CREATE || state == STATE_RESET) && !pass1.equals(pass2))
        {
            Toast.makeText(LoginScreen.this, "Passwords don't match!", 4000).show();
            return;
        }
        if(email == null || email.length() == 0)
        {
            Toast.makeText(LoginScreen.this, "Email is blank!", 4000).show();
            return;
        }
        if(state == STATE_RESET && (resetCode == null || resetCode.length() == 0))
        {
            Toast.makeText(LoginScreen.this, "Reset code is blank!", 4000).show();
            return;
        }
        // The reset code goes to the login only in reset state.
        if(state != STATE_RESET) {
        	resetCode = null;
        }
        if(service == null)
        {
            Toast.makeText(LoginScreen.this, "Screen still loading, please try again in a few seconds...", 4000).show();
            return;
        }
        Settings s = service.getSettings();
        byte[] localPassword = s.getPassword();
        // The marker is untouched and a stored password exists, so log in with the stored local
        // and server passwords and skip recalculation.
        if(KEEP_PASSWORD.equals(pass1) && localPassword != null) {
            runForegroundTask("Logging in...", new LoginRunner(
                   service, service.getDatabase(), s, service.getLog(), email, 
                   localPassword, s.getServerPassword(), "", state == STATE_CREATE, resetCode));
        } else {
            // Otherwise derive the passwords first; the login starts when this task completes.
            runForegroundTask(Settings.PASSWD_CALC_MSG[0], new Settings.PasswordCalculator(email, pass1, null));
        }
    }

    /**
     * Null text stays null, which the callers' null checks rely on.
     */
    private String trim(CharSequence text) {
    	return text == null ? null: text.toString().trim();
    }

    private String lc(CharSequence text) {
          return text == null ? null: text.toString().toLowerCase();
      }

    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putInt(STATE_BUNDLE_KEY, this.state);
    }
    
    public void setState(int state)
    {
        boolean showLogin = false;
        boolean showConfirm = false;
        boolean showCancel = false;
        boolean showReset = false;
        String createLabel = null;
        // Create and reset both show the confirm field and Cancel; only reset shows the code
        // field; only login shows the login button.
        switch(state) {
	        case STATE_LOGIN:
	            showLogin = true;
	            showConfirm = false;
	            showCancel = false;
	            showReset = false;
	            createLabel = "Create Account (It's Free!)";
	            break;
	        case STATE_CREATE:
	            showLogin = false;
	            showConfirm = true;
	            showCancel = true;
	            showReset = false;
	            createLabel = "Create Account";
	            break;
	        case STATE_RESET:
	            showLogin = false;
	            showConfirm = true;
	            showCancel = true;
	            showReset = true;
	            createLabel = "Change Password";
	            break;
        }
        setViewable(login, loginHolder, showLogin);
        setViewable(confirmGroup, confirmHolder, showConfirm);
        setViewable(cancel, cancelHolder, showCancel);
        setViewable(resetGroup, resetHolder, showReset);
        create.setText(createLabel);
        // Stored last; doAction and onForegroundTaskComplete read it to choose create and reset
        // behavior.
        this.state = state;
    }
    
    private void setViewable(View view, ViewGroup holder, boolean showView) {
        if(showView) {
        	// Attaches only when absent, so repeated setState calls never add a view twice; an
        	// added view goes to the end of its holder.
        	if(holder.indexOfChild(view) == -1) {
        		holder.addView(view);
        	}
        } else {
        	holder.removeView(view);
        }
    }

    public void showConfirm(boolean show){
    }

    public boolean confirmShown()
    {
        // The confirm group counts as shown while it is attached to its holder.
        return confirmHolder.indexOfChild(confirmGroup) >= 0;
    }

    public void onServiceConnected(HoneyDewService s)
    {
        super.onServiceConnected(s);
        service = s;
        Settings ss = s.getSettings();
        String email = ss.getEmail();
        // Only empty fields are prefilled, so text the user typed or the system restored is kept.
        if(email != null && this.email.getText().length() == 0)
            this.email.setText(email);
        // A stored password is shown only as the marker, never as its real value.
        if(ss.getPassword() != null && this.pass1.getText().length() == 0)
            this.pass1.setText(KEEP_PASSWORD);
    }

    public void onForegroundTaskComplete(ForegroundTask task)
    {
        super.onForegroundTaskComplete(task);
        String resetCode;
        if(task instanceof LoginRunner)
        {
            LoginRunner r = (LoginRunner)task;
            UiError err = r.getError();
            // With no error, the screen closes only once settings no longer need login info;
            // otherwise it stays open.
            if(err != null)
                doUiError(err);
            else if(!service.getSettings().needsLoginInfo())
                finish();
        } else
        if(task instanceof Settings.PasswordCalculator)
        {
            Settings.PasswordCalculator pc = (Settings.PasswordCalculator)task;
            Settings.PasswordContainer result = pc.getResult();
            if(result == null)
            {
                doUiError(new UiError("Error calculating encrypted password!"));
            } else {
	        	// The reset code is read from the field again here, since doAction does not keep
	        	// it; the create flag also comes from the current state.
	        	if(this.state == STATE_RESET) {
	        		resetCode = trim(this.resetCode.getText().toString());
	        	} else {
	        		resetCode =  null;
	        	}
                runForegroundTask("Logging in...", new LoginRunner(
                    service, service.getDatabase(), service.getSettings(), service.getLog(),
                   	result.email, result.storagePassword, result.serverPassword, "",
                   	this.state == STATE_CREATE, resetCode));
            }
        }
    }
    
    protected String getHelpName()
    {
        return HdConstants.HELP_PAGE_ANDROID_LOGIN;
    }

    public static class LoginRunner extends ForegroundTask.ForegroundTaskImpl
    {

		public LoginRunner(HoneyDewService service, Database d, Settings s, Log log, String email, byte[] localPassword, String serverPassword, String deviceName, boolean create, String resetCode) {
			// Each login builds its own CheckinRunner with the given credentials; both callers
			// pass an empty device name.
			this.runner = new CheckinRunner(service, d, s, log, email, localPassword, serverPassword, deviceName, create, resetCode);
			this.log = log;
		}

		public UiError getError() {
			// Its own error if one is set, otherwise the checkin's UI error.
			return this.err != null ? this.err : this.runner.getUiError();
		}

		public void doAction() {
			try {
				runner.run();
			} catch(Throwable t) {
				log.error("Unexpected error logging in: " + PlatformUtilities.throwableToString(t));
			}
		}

		public boolean hasProgress() {
			return false;
		}
        private UiError err;
        private CheckinRunner runner;
        private Log log;
    }
}
