/*
 * Gathers location fixes from whichever of the GPS and network providers are enabled and passes
 * each one, with a running count, to the subclass through onUpdateLocation. start calls stop
 * first, so calling start again drops the old registrations and timer before new ones begin. The
 * timer's finish also runs stop, so updates have ended before onLocationTimeout is called. The
 * subclass is told of progress, a missing provider and a timeout through the other abstract
 * methods, and currentLocation keeps the latest fix for getCurrentLocation.
 */
package travel.itours.miyama;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;

/**
 * Listens to the GPS and network providers and hands each fix to onUpdateLocation. With a
 * timeout (ms, 0 for none) it reports the time left each second and gives up when it runs out.
 */
public abstract class BetterLocationManager implements LocationListener {
	/**
	 * Search length in milliseconds, read only when start runs, so set it before calling start.
	 * Zero or less starts no timer, and the search then runs until stop is called.
	 */
	public long timeout = 0;
	protected Location currentLocation;
	private LocationManager locationManager;
	private CountDownTimer timer;
	private int updateCount;

	public BetterLocationManager(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	public Location getCurrentLocation() {
		return currentLocation;
	}

	public void start() {
		stop();
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!gps && !network) {
			// Posted, so the caller's waiting dialog is up before this is told.
			new Handler().post(new Runnable() {
				public void run() {
					onLocationProviderNotAvailable();
				}
			});
			return;
		}
		// Reset here so that the first fix of each search is reported as 1.
		updateCount = 0;
		if (gps) {
			// A minimum time and distance of zero ask for every fix the provider produces.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		}
		if (network) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		}
		if (timeout > 0) {
			// Ticks every 1000 ms. With a timeout of 15000, onLocationProgress sees about 15000,
			// 14000 and so on down, and then 0 from onFinish.
			timer = new CountDownTimer(timeout, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					onLocationProgress(millisUntilFinished);
				}

				@Override
				public void onFinish() {
					onLocationProgress(0);
					// Runs before onLocationTimeout, so updates have already ended when the
					// subclass handles the timeout.
					stop();
					onLocationTimeout();
				}
			};
			timer.start();
		}
	}

	public void stop() {
		locationManager.removeUpdates(this);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		currentLocation = location;
		updateCount++;
		onUpdateLocation(location, updateCount);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	protected abstract void onUpdateLocation(Location location, int updateCount);

	protected abstract void onLocationProgress(long millisUntilFinished);

	protected abstract void onLocationProviderNotAvailable();

	protected abstract void onLocationTimeout();
}
