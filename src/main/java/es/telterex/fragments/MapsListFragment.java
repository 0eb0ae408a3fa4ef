package es.telterex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import es.telterex.adapters.MapsListAdapter;
import es.telterex.database.DbManagerMapas;
import es.telterex.database_objects.DboMapa;
import es.telterex.extras.AppPreferences;
import es.telterex.ingeotab.MainActivity;
import es.telterex.ingeotab.R;
import es.telterex.interfaces.IMapLoaderHandler;
import es.telterex.interfaces.IOnlinePreferencesChanged;
import es.telterex.objects.IgmeMap;
import es.telterex.objects.IgmeMapCollection;

import java.util.ArrayList;

/**
 * Lists the maps available in the current online or offline mode and keeps their checked state in
 * step with IgmeMapCollection. It reports active and available counts to the handler.
 */
@SuppressLint("InflateParams")
public class MapsListFragment extends Fragment implements View.OnClickListener, IgmeMapCollection.IBindableCollection,
        IOnlinePreferencesChanged {

    MapsListAdapter adapter;

    private IMapLoaderHandler iMapLoaderHandler;

    /**
     * Must be set before the first count update for the handler to receive the initial totals.
     */
    public void setiMapLoaderHandler(IMapLoaderHandler iMapLoaderHandler) {
        this.iMapLoaderHandler = iMapLoaderHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_maps_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Suscribirse a cambios en la preferencia de onLine / Offline
        AppPreferences.setiOnlinePreferencesChanged(this);

        // Suscribirse a cambios de propiedades en los mapas de la coleccion
        IgmeMapCollection.getInstance().addListener(this);

        // Para operaciones con la cabecera del listado
        getView().findViewById(R.id.IV_fragment_maps_list_header).setOnClickListener(this);

        cargarMapas();
    }

    @Override
    public void onDestroyView() {
        IgmeMapCollection.getInstance().removeListener(this);
        AppPreferences.setiOnlinePreferencesChanged(null);
        super.onDestroyView();
    }

    private void cargarMapas() {

        boolean isOnLine = AppPreferences.getisOnlineConnection(getActivity());
        // Instancia de la base de datos
        DbManagerMapas dbManagerMapas = new DbManagerMapas(getActivity());

        // Obtener el conjunto de datos de la base de datos, filtrado bien por online, o bien
        // por offline
        ArrayList<IgmeMap> dataSource = new ArrayList<>();

        // Offline, the query drops rows whose DS_URL contains "http", and the loop further keeps
        // only maps with a cache. Online, every returned row is listed.
        ArrayList<Object> mapas = dbManagerMapas
                .getMany(isOnLine ? "" : "DS_URL not like '%http%'",
                        "");

        if (mapas != null) {
            for (Object item : mapas) {
                IgmeMap igmeMap = new IgmeMap((DboMapa) item);

                if(isOnLine){
                    // En modo online se agregan todas las capas
                    dataSource.add(igmeMap);
                }

                if (!isOnLine && igmeMap.hasCache()) {
                    dataSource.add(igmeMap);
                }
            }
        }

        // Instanciar el adaptador
        adapter = new MapsListAdapter(getActivity(), R.id.LV_maps, 0, dataSource);
        ((ListView) getView().findViewById(R.id.LV_maps)).setAdapter(adapter);
        for (IgmeMap enabledMap : IgmeMapCollection.getInstance().getEnabledMaps())
            onMapPushed(enabledMap);

        // Actualizar informacion sobre los mapas
        updateMapsCountInfo();
    }

    /**
     * Requires cargarMapas to have run, since the current adapter's count is compared below.
     */
    public void refrescarMapas(boolean preferencesOnOffLineChange) {

        boolean isOnLine = AppPreferences.getisOnlineConnection(getActivity());
        // Instancia de la base de datos
        DbManagerMapas dbManagerMapas = new DbManagerMapas(getActivity());

        // Obtener el conjunto de datos de la base de datos, filtrado bien por online, o bien
        // por offline
        ArrayList<IgmeMap> dataSource = new ArrayList<>();

        ArrayList<Object> mapas = dbManagerMapas
                .getMany(isOnLine ? "" : "DS_URL not like '%http%'",
                        "");

        // Reiniciar la coleccion de mapas
        IgmeMapCollection.getInstance().reset();

        if (mapas != null) {
            for (Object item : mapas) {
                IgmeMap igmeMap = new IgmeMap((DboMapa) item);

                if(isOnLine){
                    // En modo online se agregan todas las capas
                    dataSource.add(igmeMap);
                }

                if (!isOnLine && igmeMap.hasCache()) {
                    dataSource.add(igmeMap);
                }
            }
        }

        // Cambiar el conjunto de datos del adaptador sobre LV
        // SOLO cuando se han detectado cambios en el dataset
        if (dataSource.size() != adapter.getCount() || preferencesOnOffLineChange) {
            // Rebuilds only when the count changes or the flag is true. For example, 5 maps before
            // and 5 after with a false flag keeps the old adapter and its items.
            adapter = new MapsListAdapter(getActivity(), R.id.LV_maps, 0, dataSource);
            ((ListView) getView().findViewById(R.id.LV_maps)).setAdapter(adapter);
        }

        // Actualizar informacion sobre los mapas
        updateMapsCountInfo();
    }

    /**
     * Reads the adapter from the ListView, so it counts whichever adapter is shown; a map counts
     * as active when it is checked. The handler receives the same two numbers shown here.
     */
    private void updateMapsCountInfo() {
        // Actualizar la informacion de mapas activos vs disponibles

        MapsListAdapter mapsListAdapter = (MapsListAdapter) ((ListView) getView()
                .findViewById(R.id.LV_maps)).getAdapter();

        // Contador de mapas activos ---------
        int mapasActivos = 0;
        for (int i = 0; i < mapsListAdapter.getCount(); i++)

            // Si el mapa esta activo se reconoce como activo
            if (mapsListAdapter.getItem(i).isChecked())
                mapasActivos++;
        //------------------------------------
        // Notificar los nuevos valores de mapas disponibles
        ((TextView) getView().findViewById(R.id.TV_fragment_maps_maps_list_title))
                .setText(String.format("%d %s", mapasActivos, getActivity().getResources()
                        .getString(R.string.fragment_map_list_mapas_activos)));
        ((TextView) getView().findViewById(R.id.TV_fragment_maps_maps_list_description))
                .setText(String.format("%d %s", mapsListAdapter.getCount(), getActivity().getResources()
                        .getString(R.string.fragment_map_list_mapas_disponibles)));

        if (iMapLoaderHandler != null)
            iMapLoaderHandler.onActionFinished(mapasActivos, mapsListAdapter.getCount());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.IV_fragment_maps_list_header) {
            ((MainActivity) getActivity()).closeMapsList();
        }
    }

    /*--------------------------
    *---- METODOS DE BINDING
    ---------------------------*/

    @Override
    public void onMapPushed(IgmeMap igmeMap) {
        // Activar el mapa en el adaptador
        MapsListAdapter adapter = (MapsListAdapter) ((ListView) getView().findViewById(R.id.LV_maps)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every item with the same map code is checked, not only the first.
            if (adapter.getItem(i).getCdMapa() == igmeMap.getCdMapa()) {
                adapter.getItem(i).setChecked(true);
            }
        }
        adapter.notifyDataSetChanged();

        // Actualizar informacion sobre los mapas
        updateMapsCountInfo();
    }

    @Override
    public void onMapRemoved(IgmeMap igmeMap) {
        // Desactivar el mapa en el adaptador

        if(igmeMap != null) {
            MapsListAdapter adapter = (MapsListAdapter) ((ListView) getView().findViewById(R.id.LV_maps)).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i).getCdMapa() == igmeMap.getCdMapa()) {
                    adapter.getItem(i).setChecked(false);
                }
            }
        }
        // Runs even for a null map, so the list is redrawn and the counts are resent.
        this.adapter.notifyDataSetChanged();

        // Actualizar informacion sobre los mapas
        updateMapsCountInfo();
    }

    @Override
    public void onMapForward(IgmeMap igmeMap) {
    }

    @Override
    public void onMapBackward(IgmeMap igmeMap) {
    }

    @Override
    public void onMapOpacityChanged(IgmeMap igmeMap) {
    }

    @Override
    public void onPreferenceChange(boolean isOnline) {
        // The online flag doubles as the rebuild flag. While online the list is always rebuilt;
        // offline, only when the count changes.
        refrescarMapas(isOnline);
    }

}
