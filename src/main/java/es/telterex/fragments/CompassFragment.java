/*
 * Shows a compass heading from the orientation sensor: each event rotates an arrow image and shows
 * the heading in degrees and as one of eight compass points. The lock toggle sets locked and stops
 * the sensor. onResume, restoreCompass and unlocking register the sensor again only while it is
 * unlocked. In broadcast mode, an "ACTION_REQUIRED" broadcast for FIELDTYPE_COMPASS records a list
 * position, and the next lock sends the shown heading with that position in an "ACTION_SUCCESS"
 * broadcast.
 */
package es.telterex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import es.telterex.adapters.FieldTypeSpinnerAdapter;
import es.telterex.extras.Utils;
import es.telterex.ingeotab.R;

@SuppressLint("InflateParams")
public class CompassFragment extends Fragment implements SensorEventListener, CompoundButton.OnCheckedChangeListener {
	
	BroadcastReceiver broadcastReceiver;
	boolean broadcastModeEnabled;
	SensorManager sensorManager;
	/**
	 * Kept across pauses so onResume and restoreCompass do not restart a frozen compass.
	 */
	boolean locked = false;
	Sensor orientator;
	/**
	 * -1 means no request is pending, so locking sends no broadcast.
	 */
	int position;
	/**
	 * Raw heading from the last event, before the portrait adjustment.
	 */
	public float degrees;
	/**
	 * Heading shown on screen and sent on lock, shifted by 90 degrees on portrait-native devices.
	 */
	public float representationDegrees;
	boolean isHardwarePortrait;

	public float getDegrees()
	{
		return degrees;
	}

	public void setDegrees(float degrees)
	{
		this.degrees = degrees;
	}

	/**
	 * Nueva instancia del fragment brújula
	 * @param broadcastModeEnabled <code>true</code> si se necesita modo broadcast; <code>false</code> en caso contrario
	 * @return La instancia del fragment creada
	 */
	public static CompassFragment newInstance(boolean broadcastModeEnabled){

		CompassFragment fragment = new CompassFragment();
		fragment.broadcastModeEnabled = broadcastModeEnabled;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_compass, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		orientator = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		((ToggleButton)getView().findViewById(R.id.TB_brujula_locker)).setOnCheckedChangeListener(this);

		isHardwarePortrait = Utils.getDeviceDefaultOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!locked)
			sensorManager.registerListener(this, orientator, SensorManager.SENSOR_DELAY_UI);

		if (broadcastModeEnabled){
			broadcastReceiver = new BroadcastReceiver(){

				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getExtras().getInt("ACTION") == FieldTypeSpinnerAdapter.FIELDTYPE_COMPASS)
						position = intent.getExtras().getInt("POSITION");
				}
			};

			getActivity().registerReceiver(broadcastReceiver, new IntentFilter("ACTION_REQUIRED"));
			// Reset on each resume so only a request received after resuming is answered.
			position = -1;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);

		if (broadcastModeEnabled)
			getActivity().unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Splits the circle into eight 45-degree sectors centred on the points; values outside 22.5 to
	 * 337.5, including negatives and 360 or more, fall through to N, so 100 gives E and 350 gives
	 * N.
	 */
	private String getDirectionFromDegrees(float degrees){
		return (degrees >= 22.5 && degrees < 67.5 ? "NE" :
			degrees >= 67.5 && degrees < 112.5 ? "E" :
				degrees >= 112.5 && degrees < 157.5 ? "SE" :
					degrees >= 157.5 && degrees < 202.5 ? "S" :
						degrees >= 202.5 && degrees < 247.5 ? "SW" :
							degrees >= 247.5 && degrees < 292.5 ? "W" :
								degrees >= 292.5 && degrees < 337.5 ? "NW" : "N");
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		degrees = event.values[0];
		setDegrees(degrees);
		// The arrow turns opposite to the heading; on a landscape-native device a heading of 30
		// rotates it to 330.
		float rudder = isHardwarePortrait ? event.values[0]+90 : event.values[0];
		getView().findViewById(R.id.IV_brujula_flecha).setRotation(-rudder+360);
		representationDegrees = degrees;
		if (isHardwarePortrait)
		{
			// Adds 90 and wraps values above 270; 300 becomes 30 and 200 becomes 290, while
			// exactly 270 becomes 360, which maps to N.
			if (degrees > 270)
				representationDegrees = degrees + 90 - 360;
			else
				representationDegrees = degrees + 90;
		}
		((TextView) getView().findViewById(R.id.TV_brujula_orientacion)).setText(getDirectionFromDegrees(representationDegrees));
		((TextView) getView().findViewById(R.id.TV_brujula_grados)).setText(String.format(getString(R.string.compass_format), representationDegrees));
		
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Do nothing
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isChecked){
			locked = false;
			sensorManager.registerListener(this, orientator, SensorManager.SENSOR_DELAY_UI);
		} else {
			locked = true;
			sensorManager.unregisterListener(this);
			if (broadcastModeEnabled && position != -1){
				//Send broadcast message to fieldnotebook activity
				Intent i = new Intent("ACTION_SUCCESS");
				i.putExtra("ACTION", FieldTypeSpinnerAdapter.FIELDTYPE_COMPASS);
				i.putExtra("POSITION", position);
				// Unlike the clinometer, which sends an array, this sends a single float under
				// VALUES.
				i.putExtra("VALUES", representationDegrees);
				getActivity().sendBroadcast(i);
				position = -1;
			}
		}
	}
	
	/**
	 * Dejar de escuchar los eventos del sensor
	 */
	public void stopCompass()
	{
		// Leaves locked untouched, so restoreCompass resumes listening unless the toggle is on.
		sensorManager.unregisterListener(this);
	}
	
	public void restoreCompass()
	{
		if (!locked)
			sensorManager.registerListener(this, orientator, SensorManager.SENSOR_DELAY_UI);
	}
}
