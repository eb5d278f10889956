/*
 * Shows and edits the account and sync settings held by the HoneyDew service. onCreate builds the
 * sync-interval spinner, wires each button and calls connectToService. The service then arrives
 * through onServiceConnected, which stores it and calls refresh. refresh copies the stored
 * settings into the spinner and labels, swaps which account container sits inside the wrapper, and
 * runs again on every resume. onPause writes the chosen interval back and marks the settings
 * changed. Actions that need the service show a retry toast while it is still null, and the
 * account-management login runs through runForegroundTask.
 */
package com.brarivia.hd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brarivia.hd.model.Category;
import com.brarivia.hd.server.CookieGetter;
import com.brarivia.hd.server.UiError;
import com.brarivia.hd.ui.SpinnerObject;
import com.brarivia.ui.ForegroundTask;
import com.brarivia.util.PlatformUtilities;
import com.brarivia.util.SU;

public class SettingsScreen 
	extends HoneyDewScreen
{
    /**
     * Each item carries an Integer interval in milliseconds. refresh selects the item matching the
     * stored setting, and onPause saves the selected item's value.
     */
    private Spinner checkForUpdates;
    private Button changePasswordButton;
    /**
     * Stays null until onServiceConnected runs. Every action and lifecycle step that touches
     * settings checks it first.
     */
    private HoneyDewService service;
    /**
     * After refresh, the wrapper holds only one of the two containers below. The other is kept
     * alive only through its field, so it can be added back later.
     */
    private ViewGroup loggedInWrapper;
    private ViewGroup loggedInContent;
    private ViewGroup notLoggedInContent;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.settings);
        
        // Sync intervals in milliseconds; 0 means only at start.
        this.checkForUpdates = (Spinner) findViewById(R.id.CheckForUpdates);
        // Each value is minutes × 60000; for example, 30 × 60 × 1000 = 1800000. The value 0 makes
        // UpdaterService.scheduleUpdate set no alarm, since it only schedules when the interval is
        // above 0.
        this.checkForUpdates.setAdapter(new ArrayAdapter<SpinnerObject>(
                this,
                android.R.layout.simple_spinner_item,
                new SpinnerObject[] {
                        new SpinnerObject("At Start Only", Integer.valueOf(0)),
                        new SpinnerObject("Every 30 Minutes", Integer.valueOf(1800000)),
                        new SpinnerObject("Every 60 Minutes", Integer.valueOf(3600000)),
                        new SpinnerObject("Every 90 Minutes", Integer.valueOf(5400000)),
                        new SpinnerObject("Every 2 Hours", Integer.valueOf(7200000)),
                        new SpinnerObject("Every 3 Hours", Integer.valueOf(10800000)),
                        new SpinnerObject("Every 4 Hours", Integer.valueOf(14400000)),
                        new SpinnerObject("Every 6 Hours", Integer.valueOf(21600000)),
                        new SpinnerObject("Every 8 Hours", Integer.valueOf(28800000)),
                        new SpinnerObject("Every 12 Hours", Integer.valueOf(43200000)),
                        new SpinnerObject("Every 24 Hours", Integer.valueOf(86400000))
                }));
        
        Button b = (Button) findViewById(R.id.ImportButton);
        b.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                doImport();
            }
        });
        b = (Button) findViewById(R.id.ExportButton);
        b.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	doExport();
            }
        });
        b = (Button) findViewById(R.id.PurgeButton);
        b.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	doPurge();
            }
        });
        
        b = (Button) findViewById(R.id.ManageAccountButton);
        b.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                doManageAccount();
            }
        });
        
        b = (Button) findViewById(R.id.LogOut);
        b.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                doLogout();
            }
        });
        
        b = (Button) findViewById(R.id.LoginButton);
        b.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	doLogin();
            }
        });
        
        this.changePasswordButton = (Button) findViewById(R.id.ChangePasswordButton);
        this.changePasswordButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                doChangePassword();
            }
        });
        
        // These containers must be captured here, before the first refresh. refresh detaches one
        // of them, and findViewById could no longer reach a detached view.
        this.loggedInWrapper = (ViewGroup) findViewById(R.id.LoggedInWrapper);
        this.loggedInContent = (ViewGroup) findViewById(R.id.LoggedInContainer);
        this.notLoggedInContent = (ViewGroup) findViewById(R.id.NotLoggedInContainer);

        // Until onServiceConnected fires, service stays null, so refresh leaves the controls at
        // their layout defaults.
        connectToService();
    }

    private void doLogin()
    {
    	startActivity(new Intent(this, LoginScreen.class));
    }

    private void doLogout()
    {
    	// refresh runs immediately after the password is invalidated. It re-reads needsLoginInfo,
    	// so the account section switches containers without waiting for a resume.
    	if (this.service != null)
    	{
    		this.service.invalidatePassword();
    		refresh();
    		
    		Toast.makeText(this, "Logged out.", 3*1000).show();
    	}
    	else
    	{
    		Toast.makeText(this, "Screen still loading, please try again in a few seconds...", 3*1000).show();
    	}
    }

    private void doChangePassword()
    {
    	if (this.service != null)
    	{
    		// The button reads "Change Password" or "Forgot Password" depending on login state,
    		// but the same call runs either way. The stored email is passed as is, and refresh
    		// shows it may be null.
    		LoginScreen.doPasswordChange(
    				this.service.getSettings().getEmail(),
    				this);
    	}
    	else
    	{
    		Toast.makeText(this, "Screen still loading, please try again in a few seconds...", 3*1000).show();
    	}
    }

    private void doManageAccount()
    {
    	if (this.service == null)
    	{
    		Toast.makeText(this, "Screen still loading, please try again in a few seconds...", 3*1000).show();
    		return;
    	}
    	// The task logs in through CookieGetter with the stored email, password and server
    	// password. If no cookie comes back, it reports the getter's UiError, or a generic one
    	// when the getter gave none. Otherwise it opens the management page with the cookie
    	// appended to the URL.
    	ForegroundTask task = new ForegroundTask.ForegroundTaskImpl() {
    		@Override
    		public boolean hasProgress() 
    		{
    			return false;
    		}
    		@Override
    		public void doAction() 
    		{
    			CookieGetter g = new CookieGetter(SettingsScreen.this,
    					SettingsScreen.this.service.getSettings(),
    					SettingsScreen.this.service.getLog(),
    					SettingsScreen.this.service.getSettings().getEmail(),
    					SettingsScreen.this.service.getSettings().getPassword(),
    					SettingsScreen.this.service.getSettings().getServerPassword());
    			// run() executes inline, inside doAction, so the cookie and error are ready to
    			// read right after it returns.
    			g.run();

    			String cookie = g.getCookie();
    			if (cookie == null)
    			{
    				UiError err = g.getUiError();
    				if (err != null)
    				{
    					SettingsScreen.this.doUiError(err);
    				}
    				else
    				{
    					SettingsScreen.this.doUiError(new UiError("There was an unknown error logging into the " +
    							"management server, please try again later or contact support."));
    				}
    			}
    			else
    			{
    				// The cookie is URL-encoded because it becomes part of the URL itself.
    				SettingsScreen.this.doBrowser(HdConstants.MANAGE_ACCOUNT_URL + SU.urlEncode(cookie));
    			}
    		}
    	};
    	
    	this.runForegroundTask("Logging into server...", task);
    }
    
    private void doPurge()
    {
    	startActivity(new Intent(this, PurgeScreen.class));
    }
    
    private void doExport()
    {
    	// Unlike the other actions, this one does nothing and shows no toast while the service is
    	// null.
    	if (this.service != null)
    	{
    	    String email = "";
    	    String subject = "HoneyDew Export";
	    
    	    StringBuffer b = new StringBuffer();
	    
            // Deleted entries are written too, so the export carries every category's full
            // contents.
            final boolean includeDeleted = true;
	    
            Category[] cats = this.service.getDatabase().getSortedCategories();
            for (int i = 0; i < cats.length; i++)
            {
                cats[i].toStringBuffer(b, includeDeleted);
            }
            String emailBody = b.toString();
	    
            String emailCc = "";
    	    
            // The recipient and cc are empty strings, which leaves them for the user to fill in
            // the mail app.
            PlatformUtilities.email(this, email, emailCc, subject, emailBody, null, null, null);
    	}
    }
    
    private void doImport()
    {
    	startActivity(new Intent(this, ImportScreen.class));
    }
    
    @Override
    public void onServiceConnected(HoneyDewService service)
    {
        super.onServiceConnected(service);
                
        // Set the values of the controls to their current settings.
        
        this.service = service;
        
        // This refresh is the first point at which the controls show real settings.
        refresh();
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// Refreshing here means changes made in screens launched from this one, such as
    	// LoginScreen, show up when the user returns.
    	refresh();
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
        
    	// only save values if the service is connected.
    	
        if (this.service != null)
        {
        	// If the service never connected, the spinner choice is dropped. Otherwise the Integer
        	// value is saved, and the settings are marked changed.
        	service.getSettings().setSyncInterval((Integer) ((SpinnerObject)this.checkForUpdates.getSelectedItem()).value);
        	service.markSettingsChanged();
        }
    }
    
    private void refresh()
    {
        // Set the values of the controls to their current settings.
    	
        if (this.service != null)
        {
        	Settings s = this.service.getSettings();
        	boolean isLoggedIn = !s.needsLoginInfo();
        	
        	// getPosition returns a negative index when the stored interval is not in the list,
        	// for example 600000. The spinner then keeps its current item, and onPause saves that
        	// item's value.
        	int pos = SpinnerObject.getPosition(this.checkForUpdates, Integer.valueOf(s.getSyncInterval()));
        	if (pos >= 0)
        	{
        		this.checkForUpdates.setSelection(pos);
        	}
        	
        	if (isLoggedIn)
        	{
        		// addView would reject a view that already has a parent, so a container is added
        		// only when it is absent. removeView on a view that is not a child leaves the
        		// wrapper unchanged.
        		if (this.loggedInWrapper.indexOfChild(this.loggedInContent) == -1)
        		{
        			this.loggedInWrapper.addView(this.loggedInContent);
        		}
        		this.loggedInWrapper.removeView(this.notLoggedInContent);

        		this.changePasswordButton.setText("Change Password");
        	}
        	else
        	{
        		if (this.loggedInWrapper.indexOfChild(this.notLoggedInContent) == -1)
        		{
        			this.loggedInWrapper.addView(this.notLoggedInContent);
        		}
        		this.loggedInWrapper.removeView(this.loggedInContent);

        		this.changePasswordButton.setText("Forgot Password");
        	}

        	String email = s.getEmail();
        	// A null email is shown as an empty label.
        	setTextViewText((TextView) findViewById(R.id.AccountEmail),
        			email == null ? "" : email);
        	        	
        	setTextViewText((TextView) findViewById(R.id.AccountType),
        			s.getIsPaid() ? "Premium" : "Free");

        	setTextViewText((TextView) findViewById(R.id.EncryptionEnabled),
        			s.getRequireEncryption() ? "Yes" : "No");
        }
    }
    
    @Override
    protected String getHelpName() 
    {
    	return HdConstants.HELP_PAGE_ANDROID_SETTINGS;
    }
    
    /**
     * Skips views missing from the layout, so refresh does not depend on every label existing.
     */
    private void setTextViewText(TextView t, String text)
    {
    	if (t != null)
    	{
    		t.setText(text);
    	}
    }
}
