/*
 * Runs the main field-map screen. In onActivityCreated it copies a bundled offline basemap package
 * to external storage, places the compass, track, map, layer and map-list fragments into their
 * frames, routes button clicks to onClick and subscribes to location updates. Location fixes flow
 * through onLocationChanged into the status labels and, while a track is recording, into the
 * tracks fragment and the map. Clicks toggle panels, cycle the basemap, or add and list points of
 * interest. Adding a point writes a station row plus one answer row per form field before opening
 * the field notebook, and MapsListFragment reports its map counts back through onActionFinished.
 */
package es.telterex.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.esri.android.map.MapOptions.MapType;

import es.telterex.complex_operations.ImportComplexOperations;
import es.telterex.database.DbManagerCampo;
import es.telterex.database.DbManagerEstacionamiento;
import es.telterex.database.DbManagerFormulario;
import es.telterex.database.DbManagerRespuesta;
import es.telterex.database_objects.DboCampo;
import es.telterex.database_objects.DboEstacionamiento;
import es.telterex.database_objects.DboFormulario;
import es.telterex.database_objects.DboRespuesta;
import es.telterex.extras.AppPreferences;
import es.telterex.extras.CoordinatesTransformationHelper;
import es.telterex.ingeotab.FieldNotebookActivity;
import es.telterex.ingeotab.LocalizableActivity;
import es.telterex.ingeotab.MainActivity;
import es.telterex.ingeotab.R;
import es.telterex.interfaces.ILocalizableActivity;
import es.telterex.interfaces.IMapLoaderHandler;
import es.telterex.objects.HelperPoint;
import es.telterex.objects.UIScordinatesConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

/* Este fragmento contendra el control sobre todo lo demas. El mapa del campo en si mismo */
@SuppressLint("InflateParams")
public class MainFragment extends Fragment implements View.OnClickListener, ILocalizableActivity, IMapLoaderHandler {

    /**
     * Holds the last fix from onLocationChanged. It stays null until the first update, and while
     * it is null the add-point button only shows the no-position dialog.
     */
    private Location currentlocation;

    /**
     * Package-visible, so LegendFragmentMapList reads it directly to look up layers by URL.
     */
    MapViewFragment mapViewFragment;
    CompassFragment compassFragment;
    TracksTooltipFragment tracksTooltipFragment;
    LayersTooltipFragment layersTooltipFragment;
    MapsListFragment mapsListFragment;
    /**
     * Replaced by a new instance on every legend button press.
     */
    LegendFragmentMapList legendFragment;

    public MainFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, null);
    }

    /**
     * Cuando la actividad este completamente iniciada, es el momento de implementar
     * la logica y cargar las configuraciones necesarias y recuperar la referencia
     * con otros fragmentos.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Any exception during the copy is caught and ignored, so the fragments below are still
        // set up when the copy cannot be made.
        try {
            // The raw offlinebasemap resource is copied to offlinebasemap.tpk under a folder named
            // after the package on external storage. This happens every time the activity is
            // created, and FileOutputStream truncates any earlier copy.
            File path = new File(Environment.getExternalStorageDirectory(), getActivity().getPackageName());
            if (!path.exists())
                path.mkdir();

            File basemapCacheDir = new File(path.getAbsolutePath(), "offlinebasemap.tpk");

            FileOutputStream out = new FileOutputStream(basemapCacheDir);
            InputStream in = getResources().openRawResource(R.raw.offlinebasemap);

            // Chunks of up to 1024 bytes are copied until read returns -1 at end of stream.
            byte[] buff = new byte[1024];
            int read = 0;

            try {
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } finally {
                // The finally block closes both streams even when a write throws.
                in.close();
                out.close();
            }
        } catch (Exception e) {

        }


        // Brujula -------------------------------------------------------------------------------
        compassFragment = CompassFragment.newInstance(false);
        // Each replace is committed as its own transaction. The commits run later on the main
        // thread, so the new fragments have not yet created their views when this method
        // continues.
        getFragmentManager().beginTransaction().replace(R.id.FL_brujula, compassFragment).commit();
        //----------------------------------------------------------------------------------------

        // MANEJADORES DE TRACKS ---------------------------------------------------------------------
        tracksTooltipFragment = new TracksTooltipFragment();
        getFragmentManager().beginTransaction().replace(R.id.FL_tracks_tooltip, tracksTooltipFragment).commit();
        //-----------------------------------------------------------------------------------------

        // MapView Fragment -------------------------------------------------------------------------
        mapViewFragment = MapViewFragment.newInstance(MapViewFragment.MapMode.MAIN);
        // The map fragment is created in MAIN mode. onClick and onLocationChanged depend on this
        // field being set here first.
        getFragmentManager().beginTransaction().replace(R.id.FL_map_view, mapViewFragment).commit();
        //----------------------------------------------------------------------------------------

        // MANEJADOR DE CAPAS -------------------------------------------------------------------------
        layersTooltipFragment = new LayersTooltipFragment();
        getFragmentManager().beginTransaction().replace(R.id.FL_layers_tooltip, layersTooltipFragment).commit();
        //----------------------------------------------------------------------------------------

        // MapsList Fragment -------------------------------------------------------------------------
        mapsListFragment = new MapsListFragment();
        getFragmentManager().beginTransaction().replace(R.id.FL_maps_list, mapsListFragment).commit();
        //----------------------------------------------------------------------------------------

        mapsListFragment.setiMapLoaderHandler(this);

        // Manejadores de los botones
        getView().findViewById(R.id.BT_preferencias).setOnClickListener(this);
        getView().findViewById(R.id.BT_clinometro).setOnClickListener(this);
        getView().findViewById(R.id.BT_tracking).setOnClickListener(this);
        getView().findViewById(R.id.BT_layers).setOnClickListener(this);
        getView().findViewById(R.id.BT_show_listado_mapas).setOnClickListener(this);
        getView().findViewById(R.id.BT_main_add_poi).setOnClickListener(this);
        getView().findViewById(R.id.BT_main_list_poi).setOnClickListener(this);
        getView().findViewById(R.id.BT_legend).setOnClickListener(this);

        // Manejadores de tipo de visualizacion
        getView().findViewById(R.id.BT_change_basemap).setOnClickListener(this);
        // The tag holds the basemap the button loads on its next press. Starting at SATELLITE
        // means the first press shows satellite.
        getView().findViewById((R.id.BT_change_basemap)).setTag(MapType.SATELLITE);

        getView().findViewById(R.id.BT_getEscale).setOnClickListener(this);


        // Subscribirse a las actualizaciones de ubicacion
        ((LocalizableActivity) getActivity()).addLocationChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every click first hides any open map callout, which requires the map fragment's MapView
        // to exist.
        mapViewFragment.getMapView().getCallout().hide();

        // A GONE panel becomes VISIBLE, and any other state becomes GONE.
        if (view.getId() == R.id.BT_tracking) {
            getView().findViewById(R.id.FL_tracks_tooltip).setVisibility(
                    getView().findViewById(R.id.FL_tracks_tooltip).getVisibility() == View.GONE
                            ? View.VISIBLE : View.GONE
            );
        }

        if (view.getId() == R.id.BT_layers) {
            getView().findViewById(R.id.FL_layers_tooltip).setVisibility(
                    getView().findViewById(R.id.FL_layers_tooltip).getVisibility() == View.GONE
                            ? View.VISIBLE : View.GONE
            );
        }

        if (view.getId() == R.id.BT_clinometro) {

            ((MainActivity) getActivity()).openClinometer();
        }

        if (view.getId() == R.id.BT_preferencias) {

            ((MainActivity) getActivity()).openConfigurationMenu();
        }

        // This button only opens the list. It is closed from MapsListFragment's header through
        // MainActivity.closeMapsList.
        if (view.getId() == R.id.BT_show_listado_mapas) {
            getView().findViewById(R.id.FL_maps_list).setVisibility(View.VISIBLE);
        }

        if (view.getId() == R.id.BT_main_add_poi) {
            // The notebook opens only when the point and all its answer rows were written. The
            // request code matches one of those checked in onActivityResult.
            if (insertNewPoiOnCurrentLocation()) {
                Intent intent = new Intent(getActivity(), FieldNotebookActivity.class);
                intent.setAction(FieldNotebookActivity.INTENT_ACTION_ADD_POI);
                startActivityForResult(intent, 123456987);
            }
        }

        if (view.getId() == R.id.BT_main_list_poi) {
            // Validar que existe un formulario
            DboFormulario dboFormulario = (DboFormulario) new DbManagerFormulario(getActivity()).getOne(null);
            DboEstacionamiento dboEstacionamiento = (DboEstacionamiento) new DbManagerEstacionamiento(getActivity())
                    .getOne(null);
            if (dboFormulario != null) {
                if (dboEstacionamiento != null) {

                    Intent intent = new Intent(getActivity(), FieldNotebookActivity.class);
                    intent.setAction(FieldNotebookActivity.INTENT_ACTION_LIST_POI);
                    startActivityForResult(intent, 10);
                } else
                    showInfoDialog(R.string.fragment_main_dialog_exiten_estacionamientos);
            } else
                showInfoDialog(R.string.fragment_main_dialog_configurar_formulario);

        }

        if (view.getId() == R.id.BT_change_basemap) {
            // Only one of the three branches below runs, because currentType keeps the value read
            // here even after the tag changes. The cycle is SATELLITE, then STREETS, then TOPO,
            // then back to SATELLITE. Each press stores the loaded type as a preference and shows
            // the icon of the next type.
            MapType currentType = (MapType) view.getTag();

            // Cargar el mapa
            mapViewFragment.changeBasemap(currentType);

            if (currentType == MapType.TOPO) {
                // Actualizar el tag a satellite del topo
                AppPreferences.setMapType(getActivity(), "MAPTYPE_TOPO");

                view.setTag(MapType.SATELLITE);
                ((ImageView) view).setImageResource(R.drawable.workflow_mapas_02_basemap_image_press);
            }

            if (currentType == MapType.SATELLITE) {
                // Actualizar el tag a STREETS
                AppPreferences.setMapType(getActivity(), "MAPTYPE_SATELLITE");

                view.setTag(MapType.STREETS);
                ((ImageView) view).setImageResource(R.drawable.workflow_mapas_02_basemap_streets_press);
            }

            if (currentType == MapType.STREETS) {
                // Actualizar el tag a TOPO
                AppPreferences.setMapType(getActivity(), "MAPTYPE_STREET");

                view.setTag(MapType.TOPO);
                ((ImageView) view).setImageResource(R.drawable.workflow_mapas_02_basemap_topo_press);
            }
        }

        if (view.getId() == R.id.BT_getEscale) {
            mapViewFragment.checkIfGetEscale();
        }
        // A fresh LegendFragmentMapList is built on each press, so its list reflects the maps
        // enabled at that moment.
        if (view.getId() == R.id.BT_legend) {
            legendFragment = new LegendFragmentMapList();
            getFragmentManager().beginTransaction().replace(R.id.FL_legend, legendFragment).commit();

            // The test here is the reverse of the other toggles. A VISIBLE or INVISIBLE frame is
            // hidden, and a GONE frame is shown.
            getView().findViewById(R.id.FL_legend).setVisibility(
                    getView().findViewById(R.id.FL_legend).getVisibility() != View.GONE
                            ? View.GONE : View.VISIBLE
            );
        }
    }

    /**
     * Builds a non-cancelable dialog. Accept just closes it, and the import button opens the
     * import dialog.
     */
    private void showInfoDialog(int message_string_id) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_boton_Aceptar, null);
        builder.setNegativeButton("Importar datos", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                new ImportComplexOperations(getActivity())
                        .showImportDialog(new ImportComplexOperations.IImportListener() {
                            @Override
                            public void OnImportProgress() {
                            }

                            @Override
                            public void OnImportCompleted() {
                                // When an import completes, the dialog is dismissed and the whole
                                // activity is finished.
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        });

            }
        });
        builder.setTitle(R.string.fragment_main_dialog);
        builder.setMessage(message_string_id);
        builder.show();
    }

    /**
     * Stops location updates and the compass. It must not run before onActivityCreated has created
     * compassFragment.
     */
    public void disableFuncions() {
        // Para saber la ubicacion
        ((MainActivity) getActivity()).disableLocationService();
        // Para las orientaciones
        compassFragment.stopCompass();
    }

    /**
     * Reverses disableFuncions by restarting the location service and restoring the compass.
     */
    public void enableFunctions() {
        // Para saber la ubicacion
        ((MainActivity) getActivity()).enableLocationService();

        // Para las orientaciones
        compassFragment.restoreCompass();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Recuperar la nueva situacion geografica

        currentlocation = location;
        // The status labels are redrawn in the coordinate system chosen in preferences, and a null
        // configuration leaves them unchanged.
        uploadLocation(AppPreferences.getScoordinatesValue(getActivity()));

        // Determina si se esta grabando una ruta. y en caso de ser asi grabar la posicion
        if (tracksTooltipFragment.isSavingTrack()) {
            tracksTooltipFragment.saveThisLocation(location);

            mapViewFragment.refreshTracks();
        }
    }

    /**
     * Copies the counts into this fragment's own header labels. For example, 2 and 5 give "2
     * <active text>" and "5 <available text>".
     */
    @Override
    public void onActionFinished(int mapasActivos, int mapasDisponibles) {

        // Notificar los nuevos valores de mapas disponibles
        ((TextView) getView().findViewById(R.id.TV_fragment_main_maps_list_title))
                .setText(String.format("%d %s", mapasActivos, getActivity().getResources()
                        .getString(R.string.fragment_map_list_mapas_activos)));

        ((TextView) getView().findViewById(R.id.TV_fragment_main_maps_list_description))
                .setText(String.format("%d %s", mapasDisponibles, getActivity().getResources()
                        .getString(R.string.fragment_map_list_mapas_disponibles)));
    }

    /**
     * Returns true only when a position exists, a form exists, the station insert returns a row
     * and the form has at least one field. With no fields the station row is still written, but
     * the result stays false.
     */
    private boolean insertNewPoiOnCurrentLocation() {
        boolean result = false;


        // # Verificar que exista una posicion
        if (currentlocation != null) {
            // # Recuperar el id del formulario
            DboFormulario dboFormulario = (DboFormulario) new DbManagerFormulario(getActivity()).getOne(null);

            if (dboFormulario != null) {

                // Crear un nuevo POI con los datos de localizacion en la base de datos
                DboEstacionamiento dboEstacionamiento = new DboEstacionamiento();

                dboEstacionamiento.setFcEstacionamiento(Calendar.getInstance());
                // X is taken from latitude, Y from longitude and Z from altitude, each converted
                // by toDatabaseValue.
                dboEstacionamiento.setCoordsX(CoordinatesTransformationHelper.toDatabaseValue(currentlocation.getLatitude()));
                dboEstacionamiento.setCoordsY(CoordinatesTransformationHelper.toDatabaseValue(currentlocation.getLongitude()));
                dboEstacionamiento.setCoordsZ(CoordinatesTransformationHelper.toDatabaseValue(currentlocation.getAltitude()));

                // Accuracy in meters is truncated, so 7.8 is stored as 7.
                dboEstacionamiento.setNmError((int) currentlocation.getAccuracy());
                dboEstacionamiento.setCdFormulario(dboFormulario.getCdFormulario());
                // The coordinate system code is taken from preferences at insert time.
                dboEstacionamiento.setCdSistemaCoordenadas(AppPreferences.getScoordinatesValue(getActivity()).getCdSCoordenadas());

                DbManagerEstacionamiento dbManagerEstacionamiento = new DbManagerEstacionamiento(getActivity());
                // The returned object supplies the station id linked to each answer below. A null
                // return skips creating answers.
                dboEstacionamiento = (DboEstacionamiento) dbManagerEstacionamiento.insert(dboEstacionamiento);

                if (dboEstacionamiento != null) {

                    // Crear un nuevo registro de respuestas para cada campo del formulario
                    DbManagerCampo dbManagerCampo = new DbManagerCampo(getActivity());
                    // Fields are selected by form code in NM_ORDEN order. For example, form 3
                    // gives "CD_FORMULARIO = 3" with "NM_ORDEN ASC".
                    ArrayList<Object> campos = dbManagerCampo.getMany(
                            String.format("%s = %d", "CD_FORMULARIO", dboFormulario.getCdFormulario()),
                            String.format("%s ASC", "NM_ORDEN"));

                    if (campos != null && campos.size() > 0) {
                        DbManagerRespuesta dbManagerRespuesta = new DbManagerRespuesta(getActivity());
                        for (Object item : campos) {
                            DboRespuesta dboRespuesta = new DboRespuesta();

                            dboRespuesta.setCdFormulario(dboFormulario.getCdFormulario());
                            dboRespuesta.setCdCampo(((DboCampo) item).getCdCampo());
                            dboRespuesta.setCdEstacionamiento(dboEstacionamiento.getCdEstacionamiento());

                            // Each answer row links the form, one field and the new station, so
                            // the notebook has one answer per field.
                            dbManagerRespuesta.insert(dboRespuesta);
                        }
                        result = true;
                    }
                }

            } else
                showInfoDialog(R.string.fragment_main_dialog_configurar_formulario);
        } else {
            showInfoDialog(R.string.fragment_main_dialog_no_hay_posicion);
        }
        return result;
    }

    private void uploadLocation(UIScordinatesConfiguration scordinatesConfiguration) {
        if (scordinatesConfiguration != null)
            loadLocationInterface(this.currentlocation, scordinatesConfiguration.getWkid());
    }

    /**
     * Converts the fix into a point in the given wkid before the labels are drawn.
     */
    private void loadLocationInterface(Location loc, int wkid) {
        HelperPoint helperPoint = CoordinatesTransformationHelper.coordinateToPoint(loc, wkid);

        uploadInterface(helperPoint);
    }

    private void uploadInterface(HelperPoint helperPoint) {
        // Location updates can arrive after the view is gone, so nothing is drawn without one.
        if (getView() != null) {
            // The labels change only when both latitude and longitude are present. The error is
            // rounded to whole meters, so 7.6 shows as "8m".
            if (helperPoint != null
                    && helperPoint.getLatitude() != null
                    && helperPoint.getLongitude() != null) {
                ((TextView) (getView().findViewById(R.id.TV_main_status_latitud))).setText(String.format("%s' N", helperPoint.getLatitude()));
                ((TextView) (getView().findViewById(R.id.TV_main_status_longitud))).setText(String.format("%s' E", helperPoint.getLongitude()));
                ((TextView) (getView().findViewById(R.id.TV_main_status_altitud))).setText(String.format("%sm", helperPoint.getAltiude()));
                ((TextView) (getView().findViewById(R.id.TV_main_status_error))).setText(String.format("%.0fm", helperPoint.getNmError()));
                ((TextView) (getView().findViewById(R.id.TV_main_status_scoord))).setText(String.format("%d", AppPreferences.getScoordinatesValue(getActivity()).getWkid()));
            }

        }
    }

    /**
     * The online flag is passed as the change argument. When online, the list adapter is always
     * rebuilt; when offline, it is rebuilt only if the map count differs.
     */
    public void refreshMap() {
        // Cuando se realiza un cambio en cualquier configuracion debe refrescarse el mapa y
        // el listado de mapas
        mapsListFragment.refrescarMapas(AppPreferences.getisOnlineConnection(getActivity()));
    }

    public void navigateToTack(int cdTrack) {
        mapViewFragment.navigateToTrack(cdTrack);
    }

    public MapViewFragment getMapViewFragment() {
        return mapViewFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes match the list and add-point launches. After either one returns, the map
        // fragment saves its navigation state.
        if (requestCode == 10 || requestCode == 123456987)
            mapViewFragment.persistActivityNavigationState();
    }
}
