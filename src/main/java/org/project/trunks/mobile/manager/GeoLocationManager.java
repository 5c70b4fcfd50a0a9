/*
 * Finds the device position through Android's LocationManager and passes each later update to
 * native code. getLocation registers this object for updates, reads the last GPS fix with a short
 * retry and falls back to the network provider. onLocationChanged then stores each new fix and
 * hands it to nativeupdatePosition. The context sits in a static field shared by all instances,
 * and it must be set before isGPSEnabled, getLocation or onProviderEnabled runs.
 */
package org.project.trunks.mobile.manager;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.ToastManager;

public class GeoLocationManager implements LocationListener {
	static TLogger logger = new TLogger(GeoLocationManager.class);
	
	static LocationListener locationListener=null;

	static Activity _mainClassInstance = null;

	static Context myAndroidContext = null;

	protected LocationManager locationManager;

	// flag for GPS status
	boolean isGPSEnabled = false;

	// flag for network status
	boolean isNetworkEnabled = false;

	// flag for location availability
	boolean canGetLocation = false;
	Location location; // location
	double latitude; // latitude
	double longitude; // longitude

	// The minimum distance to change Updates in meters
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

	static GeoLocationManager instance = null;

	public void onLocationChanged(Location location) {
		logger.d("******* GeoLocationManager - RLOC: onLocationChanged");
		// Overwrites the fix that getLocation may return next, then pushes it to native code.
		this.location = location;
		invokeNativeCode();
	}

	public void onProviderDisabled(String provider) {
		logger.d("******* GeoLocationManager - RLOC: onProviderDisabled");
	}

	public void onProviderEnabled(String provider) {
		LocationManager lManager = (LocationManager) myAndroidContext
				.getSystemService(Context.LOCATION_SERVICE);

		logger.d("******* GeoLocationManager - RLOC: onProviderEnabled");

		Location location = lManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		// no fix known yet
		if (location == null) {
			return;
		}

		// The coordinates go into locals, so the stored location and fields stay unchanged; only
		// the log shows them.
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		logger.d("******* GeoLocationManager - RLOC: onProviderEnabled "
				+ latitude + " " + longitude);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		logger.d("******* GeoLocationManager - RLOC: onStatusChanged");
	}

	public GeoLocationManager(Activity mainClass) {
		// Writes the static context, so creating another instance replaces the context that every
		// instance uses.
		myAndroidContext = mainClass;
	}

	public static void setContext(Context android_context, Activity mainClass) {
		logger.d("******* GeoLocationManager - RLOC: setContext");
		myAndroidContext = android_context;
		_mainClassInstance = mainClass;
	}

	public void run(Context android_context) {
		logger.d("******* GeoLocationManager - RLOC: run");

		myAndroidContext = android_context;
	}

	public boolean isGPSEnabled() {
		// The system service is fetched once and cached here, while getLocation fetches it again
		// on every call.
		if (locationManager == null) {
			locationManager = (LocationManager) myAndroidContext
					.getSystemService(Context.LOCATION_SERVICE);
		}
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public Location getLocation(Activity a) {
		return getLocation(a, false);
	}
	
	public Location getLocation(Activity a, boolean display) {

		try {
			locationManager = (LocationManager) myAndroidContext
					.getSystemService(Context.LOCATION_SERVICE);

			// getting GPS status
			isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status
			isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// With both providers off, nothing is requested and the method returns whatever
			// location was stored before, possibly null.
			if (!isGPSEnabled && !isNetworkEnabled) {
				// no network provider is enabled
			} else {
				this.canGetLocation = true;
				// First try the GPS provider
				if (isGPSEnabled) {

					// Clearing the fix makes the loop below read a fresh value instead of stopping
					// at once on an old one.
					location = null;
					// Registers this listener for GPS updates at most every 60000 ms (1000 * 60 *
					// 1) and every 10 metres, so onLocationChanged keeps firing after this method
					// returns.
					if (locationManager != null) {
						// fire request location update
						locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER,
								MIN_TIME_BW_UPDATES,
								MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
						logger.d("GPS -- GPS Enabled");
						// get the location by gps
						int retry = 1;
						// retry starts at 1 and the loop stops at 3, so there are at most two
						// reads: a miss sets retry to 2 and sleeps 1500 ms, and a second miss sets
						// it to 3 and sleeps again, blocking the calling thread for up to 3
						// seconds.
						while (location == null && retry < 3) {
							location = locationManager
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							logger.d("******* GeoLocationManager(GPS) ("+retry+") - location = " + location);
							if (location != null) {
								latitude = location.getLatitude();
								longitude = location.getLongitude();
								logger.d("******* GeoLocationManager - LOC by GPS ("+retry+") : lat/lon => " + latitude + " / " + longitude);
								if (display) new ToastManager().showSuccessToast(a, "GPS location : " + latitude + " / " + longitude); 
							} else {
								retry += 1;
								Thread.sleep(1500);
							}
						}
						if (location == null) {
							logger.w("******* GeoLocationManager - No location by GPS");
							if (display) new ToastManager().showErrorToast(a, "No location by GPS"); 
						}
					}
				}

				// Fall back to the network provider
				if (isNetworkEnabled && location == null) {
					// The network provider is tried only when the stored location is still null;
					// with GPS off, a fix left from an earlier call also skips this branch.
					if (locationManager != null) {
						locationManager.requestLocationUpdates(
								LocationManager.NETWORK_PROVIDER,
								MIN_TIME_BW_UPDATES,
								MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
						logger.d("Network -- Network Enabled");
						location = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						logger.d("******* GeoLocationManager(Network) - location = " + location);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
							logger.d("******* GeoLocationManager - LOC by Network : lat/lon => " + latitude + " / " + longitude);
							if (display) new ToastManager().showSuccessToast(a, "Network location : " + latitude + " / " + longitude); 
						} else {
							if (display) new ToastManager().showErrorToast(a, "No location by GPS"); 
						}
					}
				}
			}
		} catch (Throwable t) {
			// Any error, including an interrupted sleep, is logged, and the stored location is
			// still returned.
			logger.e("******* GeoLocationManager - ERROR ", t);
		}

		//If exception or location not found, may be null
		return location;
	}

	public void invokeNativeCode() {
		// Refreshes the latitude and longitude fields from the stored fix before handing them to
		// native code.
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		try {
			nativeupdatePosition(latitude, longitude);
		} catch (Throwable t) {
			// A failure of the native call is only logged at debug level.
			logger.d("******* GeoLocationManager - invokeNativeCode - ERROR : " + t.getMessage());
		}
	}

	/**
	 * Implemented through JNI; it receives latitude then longitude, in degrees.
	 */
	private native void nativeupdatePosition(double lati, double longi);

}
