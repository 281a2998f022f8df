/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). It does not locate by
 * itself: each start() hands the registered listeners, on the main looper as the SDK's callback
 * comes, the newest location that Android's LocationManager holds (GPS when the option opens it,
 * network, passive). When none holds one yet, the first update from those providers is handed on.
 * One fix per start(), until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean waiting;

	// 等待中的第一次更新；各提供者可能同时送来同一位置，只交出一次
	private final LocationListener updates = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (waiting) {
				waiting = false;
				manager().removeUpdates(this);
				deliver(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(new Runnable() {
			public void run() {
				locate();
			}
		});
	}

	public void stop() {
		started = false;
		waiting = false;
		handler.removeCallbacksAndMessages(null);
		manager().removeUpdates(updates);
	}

	private LocationManager manager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private void locate() {
		LocationManager manager = manager();
		List<String> providers = new ArrayList<String>();
		if (option.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		providers.add(LocationManager.PASSIVE_PROVIDER);
		providers.retainAll(manager.getAllProviders());
		try {
			Location newest = null;
			for (String provider : providers) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
			if (newest != null) {
				deliver(newest);
				return;
			}
			waiting = true;
			for (String provider : providers) {
				manager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// 没有定位权限时与SDK一样不给出位置
		}
	}

	private void deliver(Location location) {
		if (!started) {
			return;
		}
		BDLocation fix = new BDLocation(location);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(fix);
		}
	}
}
