// Stand-in for the location SDK's client, which can't be had here: see README, stubs.
// It reports where the platform's LocationManager says the device is (a run or test sets that),
// with the district the platform's Geocoder names for the place, else the fix's extra "district".
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public boolean isStarted() {
		return started;
	}

	/** Reports the last known fix to the listeners on the main thread; returns 0 when asked. */
	public int requestLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (fix == null || l.getTime() > fix.getTime())) fix = l;
			} catch (SecurityException e) {
				// no permission: no fix
			}
		}
		if (fix == null) return 1;
		String district = fix.getExtras() != null ? fix.getExtras().getString("district") : null;
		try {
			List<Address> places = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (places != null && !places.isEmpty()) {
				Address a = places.get(0);
				if (a.getSubLocality() != null || a.getLocality() != null) {
					district = a.getSubLocality() != null ? a.getSubLocality() : a.getLocality();
				}
			}
		} catch (Exception e) {
			// no geocoder: the place has no district
		}
		final BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), district);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : listeners) l.onReceiveLocation(location);
			}
		});
		return 0;
	}
}
