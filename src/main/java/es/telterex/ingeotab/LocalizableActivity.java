/*
 * Base activity that keeps GPS updates running and relays each fix to the registered
 * ILocalizableActivity listeners. On every resume it checks whether the GPS provider is on. If it
 * is off, a non-cancellable dialog offers the location settings, opened with request code 532, and
 * the return from there checks again. Updates are removed only in onDestroy, not in onPause, so
 * fixes keep arriving while the activity is in the background.
 */
package es.telterex.ingeotab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import es.telterex.extras.AppLogHandler;
import es.telterex.interfaces.ILocalizableActivity;

import java.util.ArrayList;

public class LocalizableActivity extends Activity implements
		android.content.DialogInterface.OnClickListener, LocationListener {
	
	private LocationManager locationManager;
	private final String CURRENT_PROVIDER = LocationManager.GPS_PROVIDER; 
	/**
	 * 15000 ms, the minimum time between updates passed to requestLocationUpdates.
	 */
	private final int locationUpdatesInterval = 1000 * 15;
	
	private ArrayList<ILocalizableActivity> onLocationChangedListener;
	private AlertDialog gpsDialog;
	
	/**
	 * There is no duplicate check, so a listener added twice is notified twice.
	 */
	public void addLocationChangeListener(ILocalizableActivity locationChangedListener)
	{
		onLocationChangedListener.add(locationChangedListener);
	}
	
	public void removeLocationChangeListener(ILocalizableActivity locationChangedListener)
	{
		onLocationChangedListener.remove(locationChangedListener);
	}
	
	public LocalizableActivity()
	{
		onLocationChangedListener = new ArrayList<ILocalizableActivity>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		enableGPS();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		disableLocationService();
	}
	
	private void enableGPS()
	{
		if (!locationManager.isProviderEnabled(CURRENT_PROVIDER))
		{
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setMessage(R.string.main_request_enable_gps);
			alertBuilder.setCancelable(false);
			alertBuilder.setPositiveButton(R.string.main_request_enable_gps_btn, this);
			// Back from the settings, onActivityResult and then onResume both come here, so a
			// dialog still on screen is not shown twice.
			if (gpsDialog == null || !gpsDialog.isShowing())
				gpsDialog = alertBuilder.show();
		}
		else 
		{
			// Calling this again on each resume with the same listener replaces the earlier
			// request rather than adding a second one.
			locationManager.requestLocationUpdates(CURRENT_PROVIDER, locationUpdatesInterval, 0, this);
		}
	}
	
	public void disableLocationService()
	{
		locationManager.removeUpdates(this);
	}
	
	public void enableLocationService()
	{
		enableGPS();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// 532 matches the code that onClick uses to open the settings screen; any other code is
		// only passed to super.
		if(requestCode == 532)
		{
			enableGPS();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();
		// The provider is checked again after dismissing, because GPS may have been turned on
		// while the dialog was showing.
		if (!locationManager.isProviderEnabled(CURRENT_PROVIDER))
		{
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(intent, 532);
		}
		else
			locationManager.requestLocationUpdates(CURRENT_PROVIDER, locationUpdatesInterval, 1, this);
	}

	@Override
	public void onLocationChanged(Location location) 
	{
		AppLogHandler.putLogVerbose("LOCATION ADQUIRED!");
		// Listeners are called in the order they were added. One must not add or remove listeners
		// from inside its own onLocationChanged, since the list is being iterated.
		if(onLocationChangedListener != null && onLocationChangedListener.size() > 0)
		for(ILocalizableActivity activity : this.onLocationChangedListener)
			activity.onLocationChanged(location);
	}

	@Override
	public void onProviderDisabled(String provider) 
	{
		
	}

	@Override
	public void onProviderEnabled(String provider) 
	{
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
		
	}
}
