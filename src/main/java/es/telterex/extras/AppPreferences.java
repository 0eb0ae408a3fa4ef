package es.telterex.extras;

import android.content.Context;
import android.content.SharedPreferences;

import com.esri.core.geometry.Point;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;

import es.telterex.database.DbManagerSCoordenadas;
import es.telterex.database_objects.DboSCoordenadas;
import es.telterex.interfaces.IOnlinePreferencesChanged;
import es.telterex.objects.IgmeMap;
import es.telterex.objects.MapState;
import es.telterex.objects.PRFClinometerStorableValues;
import es.telterex.objects.PRFClinometerValues;
import es.telterex.objects.UIScordinatesConfiguration;

import java.util.ArrayList;

/**
 * The app's settings, kept in one SharedPreferences file. The static methods take the Context of
 * each call; the clinometer values are read and written through an instance bound to a Context.
 */
public class AppPreferences {

	private static final String PREFERENCES_NAME = "INGEOTAB_PREFERENCES";
	private static final String KEY_MAP_TYPE = "MAP_TYPE";
	private static final String KEY_ONLINE = "ONLINE_CONNECTION";
	private static final String KEY_SOUND = "SOUND_ENABLED";
	private static final String KEY_SCOORDINATES = "SCOORDINATES";
	private static final String KEY_MAP_MAPS = "MAP_STATE_MAPS";
	private static final String KEY_MAP_X = "MAP_STATE_X";
	private static final String KEY_MAP_Y = "MAP_STATE_Y";
	private static final String KEY_MAP_SCALE = "MAP_STATE_SCALE";
	private static final String KEY_CLINO_CALIBRATION = "CLINOMETER_CALIBRATION";
	private static final String KEY_CLINO_STORED = "CLINOMETER_STORED_VALUES";

	private static IOnlinePreferencesChanged iOnlinePreferencesChanged;

	private Context context;

	public AppPreferences(Context context) {
		this.context = context;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void setiOnlinePreferencesChanged(IOnlinePreferencesChanged listener) {
		iOnlinePreferencesChanged = listener;
	}

	/**
	 * "MAPTYPE_TOPO", "MAPTYPE_SATELLITE" or "MAPTYPE_STREET"; "MAPTYPE_TOPO" until set.
	 */
	public static void setMapType(Context context, String mapType) {
		getPreferences(context).edit().putString(KEY_MAP_TYPE, mapType).apply();
	}

	public static String getMapType(Context context) {
		return getPreferences(context).getString(KEY_MAP_TYPE, "MAPTYPE_TOPO");
	}

	/**
	 * Saved before the listener hears of it, because the listener reads the value back.
	 */
	public static void setisOnlineConnection(Context context, boolean isOnline) {
		getPreferences(context).edit().putBoolean(KEY_ONLINE, isOnline).apply();
		if (iOnlinePreferencesChanged != null)
			iOnlinePreferencesChanged.onPreferenceChange(isOnline);
	}

	public static boolean getisOnlineConnection(Context context) {
		return getPreferences(context).getBoolean(KEY_ONLINE, true);
	}

	public static void setSoundEnabled(Context context, boolean enabled) {
		getPreferences(context).edit().putBoolean(KEY_SOUND, enabled).apply();
	}

	public static boolean getSoundEnabled(Context context) {
		return getPreferences(context).getBoolean(KEY_SOUND, true);
	}

	public static void setScoordinatesValue(Context context, UIScordinatesConfiguration value) {
		getPreferences(context).edit().putString(KEY_SCOORDINATES, new Gson().toJson(value)).apply();
	}

	/**
	 * Never null: until one is chosen, catalogue row 1 is read from the database and stored.
	 */
	public static UIScordinatesConfiguration getScoordinatesValue(Context context) {
		String json = getPreferences(context).getString(KEY_SCOORDINATES, null);
		if (json != null)
			return new Gson().fromJson(json, UIScordinatesConfiguration.class);
		DboSCoordenadas row = (DboSCoordenadas) new DbManagerSCoordenadas(context).getOne("CD_SISTEMA_COORDENADAS = 1");
		UIScordinatesConfiguration value = new UIScordinatesConfiguration();
		value.setCdSCoordenadas(row.getCdSCoordenadas());
		value.setDsSCoordenas(row.getDsSCoordenas());
		value.setWkid(row.getWkid());
		setScoordinatesValue(context, value);
		return value;
	}

	/**
	 * Center and scale are kept as numbers and the maps as JSON. A state without a center is not
	 * saved, so a saved state always has one.
	 */
	public static void setMapSavedState(Context context, MapState mapState) {
		Point center = mapState.getMapCenter();
		if (center == null)
			return;
		getPreferences(context).edit()
				.putString(KEY_MAP_MAPS, new Gson().toJson(mapState.getEnabledMaps()))
				.putLong(KEY_MAP_X, Double.doubleToLongBits(center.getX()))
				.putLong(KEY_MAP_Y, Double.doubleToLongBits(center.getY()))
				.putLong(KEY_MAP_SCALE, Double.doubleToLongBits(mapState.getMapScale()))
				.apply();
	}

	/**
	 * null until a state has been saved.
	 */
	public static MapState getMapSavedState(Context context) {
		SharedPreferences prefs = getPreferences(context);
		String maps = prefs.getString(KEY_MAP_MAPS, null);
		if (maps == null)
			return null;
		MapState mapState = new MapState();
		ArrayList<IgmeMap> enabledMaps = new Gson().fromJson(maps, new TypeToken<ArrayList<IgmeMap>>(){}.getType());
		if (enabledMaps != null)
			mapState.setEnabledMaps(enabledMaps);
		mapState.setMapCenter(new Point(Double.longBitsToDouble(prefs.getLong(KEY_MAP_X, 0)), Double.longBitsToDouble(prefs.getLong(KEY_MAP_Y, 0))));
		mapState.setMapScale(Double.longBitsToDouble(prefs.getLong(KEY_MAP_SCALE, 0)));
		return mapState;
	}

	/**
	 * Arguments: axis x, y, z, then degrees x, y, z.
	 */
	public void storeClinometerCalibration(float vX, float vY, float vZ, float dX, float dY, float dZ) {
		getPreferences(context).edit().putString(KEY_CLINO_CALIBRATION, new PRFClinometerValues(vX, vY, vZ, dX, dY, dZ).toJson()).apply();
	}

	/**
	 * null while no calibration is stored.
	 */
	public PRFClinometerValues getClinometerCalibration() {
		String json = getPreferences(context).getString(KEY_CLINO_CALIBRATION, null);
		try {
			return json != null ? new PRFClinometerValues(json) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	public void storeClinometerStoredValues(PRFClinometerStorableValues values) {
		getPreferences(context).edit().putString(KEY_CLINO_STORED, values.toJson()).apply();
	}

	/**
	 * All zeros while nothing is stored.
	 */
	public PRFClinometerStorableValues getClinometerStoredValues() {
		String json = getPreferences(context).getString(KEY_CLINO_STORED, null);
		if (json != null) {
			try {
				return new PRFClinometerStorableValues(json);
			} catch (JSONException e) {
				AppLogHandler.putLogError(e);
			}
		}
		return new PRFClinometerStorableValues(0, 0, 0, 0, 0, 0);
	}
}
