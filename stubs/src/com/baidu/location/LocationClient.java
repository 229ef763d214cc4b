/*
 * Stand-in for the Baidu location SDK's LocationClient (a device's location service; not served by any
 * registry here). requestLocation() answers the registered listeners on the main thread with a fix whose
 * city and address come from this JVM's settings -Dbaidu.location.city and -Dbaidu.location.addr; unset,
 * the fix has no city and no address, which the app treats as a failed fix.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context, LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		final BDLocation location = new BDLocation(System.getProperty("baidu.location.city"),
				System.getProperty("baidu.location.addr"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}
}
