package com.brarivia.hd;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TabHost;

import java.util.Vector;

/**
 * The launcher: tabs for adding and for the list, with the ad below them. It binds the service
 * once and hands it to the tab screens, which register as ServiceListeners.
 */
public class MainScreen extends TabActivity implements HoneyDewScreen.ServiceContainer, HdAdActivity, ServiceListener {

	private HoneyDewScreen.HdServiceConnection serviceConnection;
	private HoneyDewService service;
	private final Vector<ServiceListener> serviceListeners = new Vector<ServiceListener>();
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("add").setIndicator("Add").setContent(new Intent(this, AddScreen.class)));
		tabHost.addTab(tabHost.newTabSpec("list").setIndicator("List").setContent(new Intent(this, ListScreen.class)));

		serviceConnection = HoneyDewScreen.bindService(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (serviceConnection.isBound())
			unbindService(serviceConnection);
	}

	public Context getContext() {
		return this;
	}

	public void onUnManagedServiceConnected(HoneyDewService service) {
		this.service = service;
		HoneyDewScreen.doAds(service, this);
		// Screens that registered before the service arrived get it now.
		ServiceListener[] listeners = serviceListeners.toArray(new ServiceListener[0]);
		for (int i = 0; i < listeners.length; i++)
			listeners[i].onUnManagedServiceConnected(service);
	}

	/**
	 * A screen that registers after the service has connected gets it as soon as the main thread
	 * is free: screens register in onCreate, before their own setup is done.
	 */
	public void addServiceListener(final ServiceListener sl) {
		serviceListeners.add(sl);
		if (service != null) {
			handler.post(new Runnable() {
				public void run() {
					if (serviceListeners.contains(sl))
						sl.onUnManagedServiceConnected(service);
				}
			});
		}
	}

	public void removeServiceListener(ServiceListener sl) {
		serviceListeners.remove(sl);
	}

	public Activity getActivity() {
		return this;
	}

	public void adWhirlGeneric() {
	}
}
