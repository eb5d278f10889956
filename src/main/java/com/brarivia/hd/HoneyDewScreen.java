/*
 * Base activity for screens that use HoneyDewService. A subclass calls connectToService or
 * connectToServiceOrParent, and the service then arrives through HdServiceConnection or a
 * ServiceContainer parent. When it arrives, the screen builds a ContextActionFacilitator, shows
 * ads and registers itself as the service's UI listener, but only while resumed; onPause and
 * onResume switch that registration off and on. Error dialogs, update-message dialogs and browser
 * launches go through the facilitator or static helpers, which other listeners can also call.
 * onDestroy undoes whichever connection path was taken.
 */
package com.brarivia.hd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.brarivia.hd.messages.UpdateMessage;
import com.brarivia.hd.server.UiError;
import com.brarivia.util.PlatformHelper;

public abstract class HoneyDewScreen extends VmScreen implements UiError.ActionFacilitator, ServiceListener, PlatformHelper, HoneyDewService.UiListener, HdAdActivity {
	
	/**
	 * Stays null until a connection arrives, and registerUiListener does nothing while it is null.
	 */
	private HoneyDewService service;
	private HdServiceConnection serviceConnection;
	private ContextActionFacilitator caf;
	/**
	 * Set only by the base onServiceConnected, so onUnManagedServiceConnected can detect an
	 * override that skipped super.
	 */
	private boolean serviceConnectedSuperCalled;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the screen, so the
	 * dialogs posted by doUiError and doUiMessages are built on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			//unused
		}
	};
	/**
	 * True between onResume and onPause, so a service that connects after onResume still gets this
	 * screen registered as its UI listener.
	 */
	private boolean active;
	
	/**
	 * Holds a context, handler and service so that UiError actions can run for any Context, not
	 * just a HoneyDewScreen.
	 */
	public static class ContextActionFacilitator implements UiError.ActionFacilitator  {

        Context context;
        private HoneyDewService service;
        private Handler handler;

        public ContextActionFacilitator(Context context, Handler handler, HoneyDewService service) {
            this.context = context;
            this.service = service;
            this.handler = handler;
        }

        /**
         * Posts to the handler, then builds a dialog with one Button per UiError button; a click
         * runs that button's action with this facilitator as the target and only then dismisses
         * the dialog.
         */
        public void doUiError(final UiError newError) {
            handler.post(new Runnable() {
                public void run() {
                    // subclassed to reach the protected non-cancelable constructor
                    final Dialog d = new Dialog(context, false, (DialogInterface.OnCancelListener) null) {
                    };
                    d.setTitle(newError.getTitle());
                    // Window features must be requested before content is added, so this comes
                    // before setContentView.
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.setContentView(R.layout.ui_error_dlg);
                    TextView msg = (TextView) d.findViewById(R.id.MessageText);
                    msg.setText(newError.getMessage());
                    UiError.UiErrorButton[] buttons = newError.getButtons();
                    ViewGroup buttonHolder = (ViewGroup) d.findViewById(R.id.ButtonHolder);
                    for (int i = 0; i < buttons.length; i++) {
                        final UiError.UiErrorButton button = buttons[i];
                        Button b = new Button(context);
                        b.setText(button.label);
                        b.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                newError.doAction(button.action, ContextActionFacilitator.this);
                                d.dismiss();
                            }
                        });
                        buttonHolder.addView(b);
                    }
                    d.show();
                }
            });
		}



		/**
		 * Clears both password arguments and persists the settings immediately through save.
		 */
		public void invalidatePassword() {
			Settings s = service.getSettings();
			s.setPassword(null,null);
			s.save();
		}

		public void doBrowser(String url) {
			HoneyDewScreen.doBrowser(context,url);
		}

		
	};

	/**
	 * Implemented by a parent activity that owns the service binding and hands the service to
	 * child screens through ServiceListener callbacks.
	 */
	public static interface ServiceContainer {
		
		void addServiceListener(ServiceListener sl);
		void removeServiceListener(ServiceListener sl);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected final void connectToService() {
		this.serviceConnection = HoneyDewScreen.bindService(this,true);
	}
	
	/**
	 * For a screen that can be a tab: embedded in a ServiceContainer parent, the service arrives
	 * through the listener; standalone, this screen binds itself. onDestroy undoes either path.
	 */
	protected final void connectToServiceOrParent() {
		// With a parent that is not a ServiceContainer, neither path runs and service stays null.
		Activity parent = getParent();
		if(parent == null)
			connectToService();
		else if(parent instanceof ServiceContainer)
			((ServiceContainer) parent).addServiceListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isBound turns false after onServiceDisconnected, and it also stays false for a screen
		// that never bound itself, so unbindService is skipped in those cases.
		if(this.serviceConnection != null && serviceConnection.isBound())
			unbindService(this.serviceConnection);
		if(getParent() instanceof ServiceContainer)
			((ServiceContainer) getParent()).removeServiceListener(this);
	}

	/**
	 * Returns at once; the service comes later through HdServiceConnection.onServiceConnected.
	 * selfManaged is false only on the public path, which rejects HoneyDewScreen listeners so that
	 * screens keep the connection in their own field for onDestroy.
	 */
	private static HdServiceConnection bindService(ServiceListener l, boolean selfManaged) {
		
		if(selfManaged == false && l instanceof HoneyDewScreen)
			throw new IllegalArgumentException("Children of HoneyDewScreen should call connectToService()");
		HdServiceConnection serviceConnection = new HdServiceConnection(l);
		Intent i = new Intent().setClass(l.getContext(), HoneyDewService.class);
		l.getContext().bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		return serviceConnection;
	}
	
	public static HdServiceConnection bindService(ServiceListener l) {
		return HoneyDewScreen.bindService(l,false);
	}

	public static void doBrowser(Context context, String url) {
		context.startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse( url)));
		
	}
	
	/**
	 * Both branches open the URL with ACTION_VIEW; before the service connects, this screen is
	 * used as the Context.
	 */
	public void doBrowser(String url) {
		if(caf != null)
			caf.doBrowser(url);
		else
			HoneyDewScreen.doBrowser(this,url);
		
	}

	/**
	 * Before the service connects, caf is null and the error is dropped without being shown.
	 */
	public void doUiError(UiError newError) {
		if(caf != null)
			caf.doUiError(newError);
		
	}

	public void invalidatePassword() {
		if(caf != null)
			caf.invalidatePassword();
	}

	public Context getContext() {
		return this;
	}

    /**
     * Overrides must call super, or onUnManagedServiceConnected throws; this also registers the UI
     * listener if the screen is already resumed and adds ads.
     */
    public void onServiceConnected(HoneyDewService service) {
        caf = new ContextActionFacilitator(this,handler,service);
        serviceConnectedSuperCalled = true;
        this.service = service;
        if(active)
            registerUiListener(true);
        HoneyDewScreen.doAds(service,this);
    }

    /**
     * Static so any HdAdActivity can use it; it adds an ad view only when the layout has an
     * AdContainer and the settings say the app is not paid.
     */
    public static void doAds(HoneyDewService service, HdAdActivity adAct) {
        Activity act = adAct.getActivity();
        ViewGroup adContainer = (ViewGroup) (act.findViewById(R.id.AdContainer));

        if(adContainer != null) {
            if(!service.getSettings().getIsPaid()) {
                AdWhirlLayout adWhirlLayout = (AdWhirlLayout) act.getLayoutInflater().inflate(R.layout.adwhirl, null);
                adWhirlLayout.setAdWhirlInterface(adAct);
                RelativeLayout.LayoutParams adWhirlLayoutParams;
                // Build.VERSION.SDK is a string, so it is parsed; for example "3" gives a fixed
                // height of 52, while "4" or higher gives WRAP_CONTENT.
                if(Integer.parseInt(Build.VERSION.SDK) <= 3)
                    adWhirlLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 52);
                else
                    adWhirlLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                adWhirlLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adContainer.addView(adWhirlLayout, adWhirlLayoutParams);
                adContainer.invalidate();
            }
        }
    }


	@Override
	protected void onPause() {
		super.onPause();
		active = false;
		
		// Unregistering here means the service calls back only into a screen that is between
		// onResume and onPause.
		registerUiListener(false);
	}

	private void registerUiListener(boolean register) {
		if(service != null) {
			if(register)
				service.setUiListener(this);
			else
				service.removeUiListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		active = true;
		registerUiListener(true);
	}

	/**
	 * The connection calls this, and it delegates to the overridable onServiceConnected, then
	 * checks the flag that only the base implementation sets.
	 */
	public final void onUnManagedServiceConnected(HoneyDewService service) {
		onServiceConnected(service);
		this.service = service;
		if(serviceConnectedSuperCalled == false)
			throw new RuntimeException( "super.onServiceConnected not called");
		if(active)
			registerUiListener(true);
		
	}

	public void doUiMessages(UpdateMessage[] msgs) {
		HoneyDewScreen.doUiMessages(service, this, handler,msgs);
		
	}
	
	/**
	 * Returns without any dialog when service is null. Each message adds its summary, a blank
	 * line, its detail and a blank line, so two messages give "S1\n\nD1\n\nS2\n\nD2\n\n".
	 */
	public static void doUiMessages(final HoneyDewService service, final Context context, final Handler handler, final UpdateMessage[] msgs) {
		if(service == null)
			return;
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < msgs.length; i++) {
			UpdateMessage m = msgs[i];
			sb.append(m.getSummary());
			sb.append("\n\n");
			sb.append(m.getDetail());
			sb.append("\n\n");
		}
		final String content = sb.toString();
		
		handler.post(new Runnable() {
			

			public void run() {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    
					public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				        	context.startActivity( new Intent(context, TextScreen.class).putExtra("title", "HoneyDew Update Summary").putExtra("content", content));
				            break;

				        case DialogInterface.BUTTON_NEGATIVE:
				            //No button clicked
				            break;
				        }
				        // Runs for both Yes and No, so the service is told to reset these messages
				        // whichever button is pressed.
				        service.resetUiMessages(msgs);
				    }
				    
				};

				    AlertDialog.Builder builder = new AlertDialog.Builder(context);
				    builder.setMessage("HoneyDew updates have been received. View the details?").setPositiveButton("Yes", dialogClickListener)
				        .setNegativeButton("No", dialogClickListener).show();
			}
		});
	}

	public void adWhirlGeneric() {
		
	}

	/**
	 * Satisfies HdAdActivity so that doAds can look up AdContainer in this screen's own layout.
	 */
	public Activity getActivity() {

        return this;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case R.id.SettingsMenuItem:
        	startActivity(new Intent(this, SettingsScreen.class));
            return true;
        case R.id.HelpMenuItem:
        	// Each subclass supplies the value of the "helpScreen" extra through getHelpName.
        	startActivity(new Intent(this, HelpScreen.class).putExtra("helpScreen", getHelpName()));
            return true;
        default:
            
        	return super.onOptionsItemSelected(item);
    }
	}

	protected abstract String getHelpName();

	/**
	 * Tracks whether the service is currently bound so that onDestroy knows whether to call
	 * unbindService.
	 */
	public static class HdServiceConnection implements ServiceConnection {
		private ServiceListener listener;
		private boolean isBound;
		private HoneyDewService service;

		public HdServiceConnection(ServiceListener l) {

			this.listener = l;
		}

		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The cast requires the binder to be a HoneyDewService.LocalBinder, so the service
			// must run in the same process.
			service = ((HoneyDewService.LocalBinder) binder).getService();
			isBound = true;

			// Forwards to onUnManagedServiceConnected rather than onServiceConnected, so that a
			// HoneyDewScreen listener runs its super-call check.
			listener.onUnManagedServiceConnected(service);
		}

		public void onServiceDisconnected(ComponentName name) {
			isBound = false;
		}

		public boolean isBound() {
			
			return isBound;
		}

	}
	

	
}
