/*
 * Shows the configuration menu and keeps its controls in step with stored app preferences. When
 * the activity is created, the fragment reads the online-connection and sound flags into its
 * toggle buttons and into cached fields. It then fills the coordinate-system spinner from the
 * database and selects the saved entry before attaching click and selection listeners. Clicks flip
 * the cached flags and write them back, open other configuration screens or close the menu, and
 * later spinner choices are saved as the current coordinate system.
 */
package es.telterex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import es.telterex.adapters.CordinatesSystemAdapter;
import es.telterex.database.DbManagerSCoordenadas;
import es.telterex.database_objects.DboSCoordenadas;
import es.telterex.extras.AppPreferences;
import es.telterex.ingeotab.AcercaDeActivity;
import es.telterex.ingeotab.MainActivity;
import es.telterex.ingeotab.MapsConfigurationActivity;
import es.telterex.ingeotab.NotebookConfigurationActivity;
import es.telterex.ingeotab.R;
import es.telterex.objects.UIScordinatesConfiguration;

import java.util.ArrayList;

/**
 * Clase para cargar la tabla fragment_configuration.xml
 * que carga la informacion del opcion del menu Configuracion.
 * 
 */
@SuppressLint("InflateParams")
public class ConfigurationFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemSelectedListener
{
	/**
	 * Cached copy of the online-connection preference; the click handler writes the opposite of
	 * this value rather than reading the toggle's checked state, so it must stay in step with the
	 * button.
	 */
	private boolean isOnline;
	/**
	 * Cached copy of the sound preference, kept in step with the TB_Sounds toggle in the same way
	 * as isOnline.
	 */
	private boolean soundEnabled;
	/**
	 * Filled by loadCordinatesSystem and also backing the spinner adapter, so onItemSelected can
	 * index it by spinner position.
	 */
	ArrayList<DboSCoordenadas> sistemasCoordenadas;
	/**
	 * Guard that swallows the first selection callback; loadCordinatesSystem sets it back to true
	 * on each load.
	 */
	boolean isFirstTime;
	public ConfigurationFragment()
	{
		isFirstTime =true;
	}
	/**
	 * Only set to true in this class, just before the maps configuration screen is started.
	 */
	public boolean gotoMapsConfig=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflates without a parent, so the root layout parameters are not resolved against
		// container; the class-level SuppressLint covers the lint warning this causes.
		return inflater.inflate(R.layout.fragment_configuration, null);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// getView() is used inside these loaders, so they can only run once onCreateView has
		// returned a view.
		loadOnlineButtonfromPreferences(getActivity());
		loadSoundEnabledfromPreferences(getActivity());
		loadCordinatesSystem();
		getView().findViewById(R.id.BT_configuracion_close).setOnClickListener(this);
		getView().findViewById(R.id.BT_configurar_mapas).setOnClickListener(this);
		getView().findViewById(R.id.BT_configurar_cuaderno).setOnClickListener(this);
		getView().findViewById(R.id.BT_acerca_de).setOnClickListener(this);
		getView().findViewById(R.id.TB_OnOffline).setOnClickListener(this);
		getView().findViewById(R.id.TB_Sounds).setOnClickListener(this);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.BT_configuracion_close:
				((MainActivity)getActivity()).closeConfigurationMenu();
				break;
			
			// The ToggleButton flips its own checked state; here only the stored value changes,
			// e.g. with isOnline true the preference is written as false and the flag follows.
			case R.id.TB_OnOffline:
				if (isOnline)
				{
					AppPreferences.setisOnlineConnection(getActivity(), false);
					isOnline=false;
				}
				else
				{
					AppPreferences.setisOnlineConnection(getActivity(), true);
					isOnline=true;
				}
				break;
			case R.id.BT_configurar_cuaderno:
				startActivity(new Intent(getActivity(), NotebookConfigurationActivity.class));
				break;
			case R.id.BT_configurar_mapas:
				gotoMapsConfig=true;
				startActivity(new Intent(getActivity(), MapsConfigurationActivity.class));
				break;
			case R.id.BT_acerca_de:
				startActivity(new Intent(getActivity(), AcercaDeActivity.class));
				break;
			
			case R.id.TB_Sounds:
				if (soundEnabled)
				{
					AppPreferences.setSoundEnabled(getActivity(), false);
					soundEnabled=false;
				}
				else
				{
					AppPreferences.setSoundEnabled(getActivity(), true);
					soundEnabled=true;
				}
				
				break;
		}
		
	}
	public void loadOnlineButtonfromPreferences(Context context)
	{
		boolean preferenceValue = AppPreferences.getisOnlineConnection(context);

		if (preferenceValue)
		{

			((ToggleButton) getView().findViewById(R.id.TB_OnOffline)).setChecked(true);
			isOnline=true;
		}
		else
		{

			((ToggleButton) getView().findViewById(R.id.TB_OnOffline)).setChecked(false);
			isOnline=false;
		}
		
	}
	
	public void loadSoundEnabledfromPreferences(Context context)
	{
		boolean preferenceValue = AppPreferences.getSoundEnabled(context);
		if (preferenceValue)
		{
			
			((ToggleButton) getView().findViewById(R.id.TB_Sounds)).setChecked(true);
			soundEnabled=true;
		}
		else
		{
			
			((ToggleButton) getView().findViewById(R.id.TB_Sounds)).setChecked(false);
			soundEnabled=false;
		}
	}
	private void loadCordinatesSystem()
	{
		isFirstTime=true;
		Spinner spinnerSistemasCoordenadas = (Spinner) getView().findViewById(R.id.S_configurar_coordenada);
		
		sistemasCoordenadas = new ArrayList<DboSCoordenadas>();
		
		DbManagerSCoordenadas dbManagerSCoordenadas = new DbManagerSCoordenadas(getActivity());
		// Each returned Object is cast to DboSCoordenadas, so a row of another type would throw
		// ClassCastException.
		ArrayList<Object> items = dbManagerSCoordenadas.getMany(null, null);
		for (Object item : items)
		{
			sistemasCoordenadas.add((DboSCoordenadas) item);

		}
		CordinatesSystemAdapter adapterSistemasCoordenadas = new CordinatesSystemAdapter(getActivity().getApplicationContext(),0,sistemasCoordenadas);
		spinnerSistemasCoordenadas.setAdapter(adapterSistemasCoordenadas);
		// The loop selects the index whose code matches the saved one; if several match, the last
		// one wins, and if none match the spinner keeps its default selection.
		UIScordinatesConfiguration item=AppPreferences.getScoordinatesValue(getActivity());
		for (int i=0;i<adapterSistemasCoordenadas.getCount();i++)
		{
			
			if (item.getCdSCoordenadas()==adapterSistemasCoordenadas.getItem(i).getCdSCoordenadas())
			{
				spinnerSistemasCoordenadas.setSelection(i);
			}
		}
		// The listener is attached after setSelection, but the spinner still delivers an initial
		// callback, which isFirstTime absorbs.
		spinnerSistemasCoordenadas.setOnItemSelectedListener(this);
		
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id)
	{
		// La primera seleccion la lanza el propio spinner al cargarse
		if (!isFirstTime)
		{
			// A new configuration is built from the chosen row's code, description and wkid, e.g.
			// position 2 stores the third list element's values.
			UIScordinatesConfiguration itemConfiguration= new UIScordinatesConfiguration();
			// Position indexes sistemasCoordenadas directly because that same list backs the adapter, so
			// both share one order.
			itemConfiguration.setCdSCoordenadas(sistemasCoordenadas.get(position).getCdSCoordenadas());
			itemConfiguration.setDsSCoordenas(sistemasCoordenadas.get(position).getDsSCoordenas());
			itemConfiguration.setWkid(sistemasCoordenadas.get(position).getWkid());
			AppPreferences.setScoordinatesValue(getActivity(), itemConfiguration);
		}
		else
		{
			// From here on, every user selection is written to the preferences.
			isFirstTime=false;
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
	
}
