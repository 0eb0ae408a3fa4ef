/*
 * Turns accelerometer readings into tilt angles, shows them as text, and draws a bubble or level
 * pointer on a transparent surface. onActivityCreated creates the arrays, the sensor and the
 * button handlers, and loads any saved calibration. In broadcast mode, onResume leaves the sensor
 * off and waits for an "ACTION_REQUIRED" broadcast; otherwise it starts listening through
 * initialize. Each sensor event runs onSensorChanged, which subtracts the calibration offsets and
 * calls drawCanvas. Checking the lock toggle stops the sensor and saves the shown values; with a
 * pending position in broadcast mode, it also sends them back in an "ACTION_SUCCESS" broadcast.
 */
package es.telterex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import es.telterex.adapters.FieldTypeSpinnerAdapter;
import es.telterex.extras.AppPreferences;
import es.telterex.extras.Utils;
import es.telterex.ingeotab.FieldNotebookActivity;
import es.telterex.ingeotab.MainActivity;
import es.telterex.ingeotab.R;
import es.telterex.objects.PRFClinometerStorableValues;
import es.telterex.objects.PRFClinometerValues;

/**
 * The fragment is both the accelerometer listener and the lock toggle listener, so registering or
 * unregistering it with the sensor manager starts or stops the live readings.
 */
@SuppressLint({"InflateParams", "DefaultLocale"})
public class ClinometerFragment extends Fragment implements SensorEventListener, CompoundButton.OnCheckedChangeListener {

	// Created in onResume only when broadcast mode is on, and unregistered in onPause under the
	// same condition.
	BroadcastReceiver broadcastReceiver;
	// Set only by newInstance; decides whether onResume waits for a broadcast request or starts
	// the sensor at once.
	boolean broadcastModeEnabled;
	SensorManager sensorManager;
	Sensor sensor;
	// True when the device's natural orientation is portrait; onSensorChanged then remaps the X
	// and Y accelerometer axes.
	boolean isHardwarePortrait;
	// Axis readings taken as zero at calibration, subtracted from each axis before the pointer is
	// moved.
	float[] vZeroCalibratedValues;
	// Angles taken as zero at calibration, subtracted from degreesValues to get uiDegrees.
	float[] dZeroCalibratedValues;
	// Uncalibrated angles in degrees from the latest event: X tilt, Y tilt, then their
	// root-sum-square.
	float[] degreesValues;
	// Latest accelerometer axes after remapping, read by the calibrate button.
	float[] axisValues;
	// Calibrated angles shown in the text views, saved on lock and sent in the result broadcast.
	float[] uiDegrees;
	// Calibrated axes that drawCanvas scales to offset the pointer from the surface centre.
	float[] uiAxis;
	// Records which mode drawCanvas last drew; on lock, false makes the broadcast send 0 for Y and
	// Z.
	boolean bubbleMode;
	// List position from the "ACTION_REQUIRED" broadcast; -1 means no request is pending, so
	// locking sends nothing.
	int position;
	
	// Set to this in onActivityCreated so the anonymous click listeners can pass the fragment, not
	// themselves, to the sensor manager.
	private ClinometerFragment instance;

	/**
	 * Nueva instancia del fragment clinometro
	 * @param broadcastModeEnabled <code>true</code> si se necesita modo broadcast; <code>false</code> en caso contrario
	 * @return La instancia del fragment creada
	 */
	public static ClinometerFragment newInstance(boolean broadcastModeEnabled){
		ClinometerFragment fragment = new ClinometerFragment();
		fragment.broadcastModeEnabled = broadcastModeEnabled;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_clinometer, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The arrays start at zero so drawing and calibration work before the first sensor event
		// arrives.
		instance = this;
		
		isHardwarePortrait = Utils.getDeviceDefaultOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT;
		vZeroCalibratedValues = new float[]{0,0,0};
		dZeroCalibratedValues = new float[]{0,0,0};
		axisValues = new float[]{0,0,0};
		degreesValues = new float[]{0,0,0};
		uiDegrees = new float[]{0,0,0};
		uiAxis = new float[]{0,0,0};

		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		((ToggleButton)getView().findViewById(R.id.BT_clinometro_bloqueo)).setOnCheckedChangeListener(this);
		
		// Stores the current readings as the new zero, both in preferences for later sessions and
		// in the offsets used by the next event; for example, if degreesValues[0] is 3.2 when
		// pressed, a later reading of 3.2 shows 0.
		getView().findViewById(R.id.BT_calibrar_clinometro).setOnClickListener(new View.OnClickListener(){
	
			@Override
			public void onClick(View v) {
				AppPreferences prefs = new AppPreferences(getActivity());
				prefs.storeClinometerCalibration(axisValues[0], axisValues[1], axisValues[2], degreesValues[0], degreesValues[1], degreesValues[2]);
				
				vZeroCalibratedValues[0] = axisValues[0];
				vZeroCalibratedValues[1] = axisValues[1];
				vZeroCalibratedValues[2] = axisValues[2];
				dZeroCalibratedValues[0] = degreesValues[0];
				dZeroCalibratedValues[1] = degreesValues[1];
				dZeroCalibratedValues[2] = degreesValues[2];
			}
		});
		
		// Stops the sensor before handing control to whichever of the two host activity types
		// contains the fragment.
		getView().findViewById(R.id.BT_clinometro_close).setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				sensorManager.unregisterListener(instance);
				if (getActivity() instanceof MainActivity)
					((MainActivity)getActivity()).closeClinometer();
				if (getActivity() instanceof FieldNotebookActivity)
					((FieldNotebookActivity)getActivity()).closeClinometer();
			}
		});
		
		// A saved calibration replaces the zero offsets; when getClinometerCalibration returns
		// null they stay at zero.
		AppPreferences prefs = new AppPreferences(getActivity());
		PRFClinometerValues calibradas = prefs.getClinometerCalibration();
		if (calibradas != null){
			vZeroCalibratedValues[0] = calibradas.getvX();
			vZeroCalibratedValues[1] = calibradas.getvY();
			vZeroCalibratedValues[2] = calibradas.getvZ();
			dZeroCalibratedValues[0] = calibradas.getdX();
			dZeroCalibratedValues[1] = calibradas.getdY();
			dZeroCalibratedValues[2] = calibradas.getdZ();
		}
		
		((SurfaceView) getView().findViewById(R.id.SV_clinometro_buble)).setZOrderOnTop(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The receiver records the requested list position and asks the host FieldNotebookActivity
		// to open the clinometer; requests whose ACTION is not FIELDTYPE_CLINO are ignored.
		if (broadcastModeEnabled){
			broadcastReceiver = new BroadcastReceiver(){

				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getExtras().getInt("ACTION") == FieldTypeSpinnerAdapter.FIELDTYPE_CLINO){
						position = intent.getExtras().getInt("POSITION");
						((FieldNotebookActivity)getActivity()).openClinometer();
					}
				}
			};

			getActivity().registerReceiver(broadcastReceiver, new IntentFilter("ACTION_REQUIRED"));
			// Reset on every resume so a lock before a new request sends no result.
			position = -1;
		} else {
			initialize();
		}
	}

	/**
	 * Incializa el clinometro registrando el Listener del sensor
	 */
	public void initialize() {
		// With the lock toggle on, the saved values are redrawn instead of listening, so a frozen
		// reading survives a pause.
		if (!((ToggleButton)getView().findViewById(R.id.BT_clinometro_bloqueo)).isChecked()){
			sensorManager.registerListener(instance, sensor, SensorManager.SENSOR_DELAY_UI);
		} else {
			putClinoLockedValues();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistered on every pause, even when the lock has already stopped the sensor.
		sensorManager.unregisterListener(this);
		if (broadcastModeEnabled){
			getActivity().unregisterReceiver(broadcastReceiver);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		//Valores del acelerometro
		axisValues = event.values;
		float alfa;
		float beta;
		float gamma;

		//Transformación de valores depediendo de la orientacion por defecto del hardware (PORTRAIT/LANDSCAPE)
		if (isHardwarePortrait){
			// On portrait-native devices X and Y are exchanged with Y negated, so alfa and beta
			// follow the same axes as on landscape-native ones; for example, raw values (0, -9.8,
			// 0) give alfa 9.8 and beta 0.
			alfa = -event.values[1];
			beta = event.values[0];
			gamma = event.values[2];
			axisValues[0] = alfa;
			axisValues[1] = beta;
			axisValues[2] = gamma;
		} else {
			alfa = event.values[0];
			beta = event.values[1];
			gamma = event.values[2];
		}		

		System.out.println(0);
			

		//Calculo y reparto los ángulos de inclinación
		degreesValues[0] = (float) (Math.atan2((double)alfa, gamma)/(Math.PI / 180));
		degreesValues[1] = (float) (Math.atan2((double)beta, gamma)/(Math.PI / 180));
		// Combined tilt from the two angles, treated as legs of a right triangle; for example, 3
		// and 4 degrees give 5.
		degreesValues[2] = (float) Math.sqrt(Math.pow(degreesValues[0], 2) + Math.pow(degreesValues[1], 2));

		// Offsets are applied after the angles are computed, so degreesValues stays uncalibrated
		// and can itself be stored as the next zero.
		uiDegrees[0] = degreesValues[0] - dZeroCalibratedValues[0];
		uiDegrees[1] = degreesValues[1] - dZeroCalibratedValues[1];
		uiDegrees[2] = degreesValues[2] - dZeroCalibratedValues[2];
		
		uiAxis[0] = alfa - vZeroCalibratedValues[0];
		uiAxis[1] = beta - vZeroCalibratedValues[1];
		uiAxis[2] = gamma - vZeroCalibratedValues[2];
		
		//Si las medidas son muy altas, las calculo con otro algoritmo
		if (degreesValues[1] > 70 || degreesValues[1] < -70){
			// Direction of gravity in the screen plane, +-90 when the X axis lies level, so the X
			// angle below is the tilt of the X axis, in the same axes on every device.
			uiDegrees[0] = (float) Math.toDegrees(Math.atan2(beta, -alfa));
			// Past 70 degrees of Y tilt, the X angle is folded by 90 toward zero and skips the
			// calibration offset; for example, 95 gives 5, -85 gives 5, and exactly 0 gives 90.
			if (uiDegrees[0] > 0){
				uiDegrees[0] = uiDegrees[0] - 90;
			} else {
				uiDegrees[0] = uiDegrees[0] + 90;
			}
		}

		//Pintar UI
		drawCanvas();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Do nothing
	}

	/**
	 * Función que pone la salida en la UI y dibuja el canvas
	 */
	private void drawCanvas(){
		//UI output
		((TextView) getView().findViewById(R.id.TV_clinometro_axis_x)).setText(String.format(getString(R.string.compass_xyz_format), uiDegrees[0]));
		((TextView) getView().findViewById(R.id.TV_clinometro_axis_y)).setText(String.format(getString(R.string.compass_xyz_format), uiDegrees[1]));
		((TextView) getView().findViewById(R.id.TV_clinometro_axis_z)).setText(String.format(getString(R.string.compass_xyz_format), uiDegrees[2]));

		//Canvas animation
		SurfaceView surface = (SurfaceView) getView().findViewById(R.id.SV_clinometro_buble);
		SurfaceHolder surfaceHolder = surface.getHolder();
		/*
		 * Para que sea transparente
		 */
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

		// lockCanvas returns null while the surface is not ready; nothing is drawn then, though
		// the text views have already been updated.
		Canvas canvas = surfaceHolder.lockCanvas();
		if (canvas != null){

			// Clearing with CLEAR erases the previous pointer so the transparent surface shows the
			// layout beneath.
			canvas.drawColor(Color.TRANSPARENT,  PorterDuff.Mode.CLEAR);

			// Uses the same 70-degree test as onSensorChanged, so for live readings the drawing
			// mode matches how uiDegrees[0] was computed.
			if (degreesValues[1] > 70 || degreesValues[1] < -70){ //LEVEL MODE
				bubbleMode = false;
				// Level mode hides the Y and Z rows and the bubble background, leaving only the
				// level image.
				getView().findViewById(R.id.RL_clinometro_axis_y_container).setVisibility(View.GONE);
				getView().findViewById(R.id.RL_clinometro_axis_z_container).setVisibility(View.GONE);
				getView().findViewById(R.id.IV_clinometro_buble).setVisibility(View.GONE);
				getView().findViewById(R.id.IV_clinometro_level).setVisibility(View.VISIBLE);
				// The pointer bitmap is decoded on each draw, drawn at half size centred on the
				// surface, and recycled after drawing.
				Bitmap bubble = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.clinometro_panel_bg_opcion2_puntero);
				float finalWidthBubble = (float) (bubble.getWidth()*0.5);
				float finalHeightBubble = (float) (bubble.getHeight()*0.5);
				float leftBubble = surface.getWidth()/2-finalWidthBubble/2;
				float topBubble = surface.getHeight()/2-finalHeightBubble/2;
				float rightBubble = leftBubble+finalWidthBubble;
				float bottomBubble = topBubble+finalHeightBubble;
				// One axis unit moves the pointer a twentieth of the surface width, using integer
				// division; on a 400-pixel surface, uiAxis[0] of 2 shifts it 40 pixels right.
				float alfaZone = surface.getWidth()/20;
				float alfaMovement = uiAxis[0] * alfaZone * 1;
				float left = leftBubble + alfaMovement;
				// In level mode the pointer moves only horizontally.
				float top = topBubble;
				float right = rightBubble + alfaMovement;
				float bottom = bottomBubble;
				Rect rect = new Rect((int)left, (int)top, (int)right, (int)bottom);
				canvas.drawBitmap(bubble, null, rect, null);
				bubble.recycle();

			}else { //BUBBLE MODE
				bubbleMode = true;
				getView().findViewById(R.id.RL_clinometro_axis_y_container).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.RL_clinometro_axis_z_container).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.IV_clinometro_buble).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.IV_clinometro_level).setVisibility(View.GONE);
				Bitmap bubble = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.clinometro_panel_bg_opcion1_puntero);
				float scale = 0.5f;
				float finalWidthBubble = bubble.getWidth()*scale;
				float finalHeightBubble = bubble.getHeight()*scale;
				float leftBubble = surface.getWidth()/2-finalWidthBubble/2;
				float topBubble = surface.getHeight()/2-finalHeightBubble/2;
				float rightBubble = leftBubble+finalWidthBubble;
				float bottomBubble = topBubble+finalHeightBubble;
				float alfaZone = surface.getWidth()/20;
				// The bubble also moves vertically, with the sign flipped so positive beta moves
				// it up; on a 600-pixel-high surface, uiAxis[1] of 1.5 moves it 45 pixels up.
				float betaZone = surface.getHeight()/20;
				float alfaMovement = uiAxis[0] * alfaZone * 1;
				float betaMovement = uiAxis[1] * betaZone * -1;
				float left = leftBubble + alfaMovement;
				float top = topBubble + betaMovement;
				float right = rightBubble + alfaMovement;
				float bottom = bottomBubble + betaMovement;
				Rect rect = new Rect((int)left, (int)top, (int)right, (int)bottom);
				canvas.drawBitmap(bubble, null, rect, null);
				bubble.recycle();
			}

			// Releases the canvas taken by lockCanvas; this line runs only when the lock
			// succeeded.
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the toggle resumes live readings; checking it freezes the current values.
		if (!isChecked){
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		} else {
			sensorManager.unregisterListener(this);
			// Saved so initialize can redraw the frozen reading after a pause.
			storeClinoLockedValues();
			if (broadcastModeEnabled && position != -1){
				//Send broadcast message to fieldnotebook activity
				Intent i = new Intent("ACTION_SUCCESS");
				i.putExtra("ACTION", FieldTypeSpinnerAdapter.FIELDTYPE_CLINO);
				i.putExtra("POSITION", position);
				// In level mode the Y and Z rows are hidden, so 0 is sent for them.
				i.putExtra("VALUES", new float[]{uiDegrees[0], (bubbleMode ? uiDegrees[1] : 0), (bubbleMode ? uiDegrees[2] : 0)});
				getActivity().sendBroadcast(i);
				if (getActivity() instanceof FieldNotebookActivity)
					((FieldNotebookActivity)getActivity()).closeClinometer();
				// Clears the request so a later lock does not send a second result.
				position = -1;
			}
		}
	}
	
	/**
	 * Almacena los valores que se muestran en pantalla para luego mostrarlos
	 * al continuar con el clinómetro
	 */
	private void storeClinoLockedValues(){
		// Stores the calibrated values that are on screen, not the raw readings.
		new AppPreferences(getActivity()).storeClinometerStoredValues(new PRFClinometerStorableValues(uiAxis[0], uiAxis[1], uiAxis[2], uiDegrees[0], uiDegrees[1], uiDegrees[2]));
	}
	
	/**
	 * Muestra en pantalla los valores registrados al bloquear la pantalla del clinometro
	 */
	private void putClinoLockedValues(){
		// Redraws the saved values; drawCanvas picks the mode from degreesValues, which hold the
		// last live reading, or zeros if no reading has arrived yet.
		PRFClinometerStorableValues values = new AppPreferences(getActivity()).getClinometerStoredValues();
		uiAxis[0] = values.getvX();
		uiAxis[1] = values.getvY();
		uiAxis[2] = values.getvZ();
		uiDegrees[0] = values.getdX();
		uiDegrees[1] = values.getdY();
		uiDegrees[2] = values.getdZ();
		drawCanvas();
	}
}
