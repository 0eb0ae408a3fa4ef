/*
 * Lists the map services of an ArcGIS server, lets the user filter them by name, and stores a
 * chosen one as a map. On start a RequestArcGISServer task walks folders, then each folder's
 * services, then each service's details through MapsHttpOperations, showing progress text as it
 * goes. On success it keeps the result in server and binds it to the expandable list. Typing in
 * the filter box rebuilds a trimmed copy of that server for the adapter; tapping a service stores
 * it through CreateMapFromService, then reloads the host's map list and removes this fragment.
 * onPause cancels a running listing and onResume restarts it with the same cache flag.
 */
package es.telterex.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import es.telterex.adapters.AvailableMapsExpandableAdapter;
import es.telterex.database.DbManagerMapas;
import es.telterex.database_objects.DboMapa;
import es.telterex.extras.AppLogHandler;
import es.telterex.http_objects.HttpIgmeRequestObject;
import es.telterex.http_objects.HttpIgmeServiceInfo;
import es.telterex.http_objects.HttpIgmeServiceRequestObject;
import es.telterex.http_operations.MapsHttpOperations;
import es.telterex.ingeotab.MapsConfigurationActivity;
import es.telterex.ingeotab.R;
import es.telterex.interfaces.IAdapterDependableActivity;
import es.telterex.interfaces.IFileSelectListener;
import es.telterex.objects.ArcGIS_Extent;
import es.telterex.objects.ArcGIS_Folder;
import es.telterex.objects.ArcGIS_Server;
import es.telterex.objects.ArcGIS_Service;

import java.util.ArrayList;

@SuppressLint({"InflateParams","DefaultLocale"})
public class AvailableMapsFragment extends Fragment implements ExpandableListView.OnChildClickListener,TextWatcher,View.OnClickListener,IFileSelectListener{

    // Created only when a listing succeeds; expandAllGroups and the filter read it, so both need a
    // finished load first.
    AvailableMapsExpandableAdapter adapter;
    // The full, unfiltered listing; every filter pass starts from it, so clearing the box restores
    // every folder.
    ArcGIS_Server server;
    // Set by onChildClick just before CreateMapFromService runs, and read by it on the worker
    // thread.
    ArcGIS_Service selectedService;
    IAdapterDependableActivity iAdapterDependableActivity;
    MapsWorkflowFragment mapsWorkflowFragment;

    // The latest listing task, kept so onPause can cancel it and onResume can restart it.
    RequestArcGISServer asyncTask;

    public void setiAdapterDependableActivity(
            IAdapterDependableActivity iAdapterDependableActivity) {
        this.iAdapterDependableActivity = iAdapterDependableActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_available_maps, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((EditText)getView().findViewById(R.id.ET_fragment_available_maps)).setEnabled(false);
        ((EditText)getView().findViewById(R.id.ET_fragment_available_maps)).addTextChangedListener(this);

        getView().findViewById(R.id.BT_refrescar_cache).setOnClickListener(this);
        getView().findViewById(R.id.BT_Cancel).setOnClickListener(this);

        // The first load passes false for refreshCache; only the refresh button passes true.
        asyncTask = new RequestArcGISServer(false);
        asyncTask.execute(0);
    }

    @Override
    public void onPause() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the list and the
        // filter box are not updated by it; onResume starts a listing cancelled here again.
        if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED)
            asyncTask.cancel(true);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (asyncTask != null && asyncTask.isCancelled()) {
            // An AsyncTask runs only once, so a new instance is made; it copies the cancelled
            // task's refreshCache so a resumed refresh still refreshes.
            asyncTask = new RequestArcGISServer(asyncTask.refreshCache);
            asyncTask.execute(0);
        }
    }

    private void expandAllGroups(){
        ExpandableListView expandableListView = (ExpandableListView)getView().findViewById(R.id.ELV_available_maps);
        // Expands every group of the current adapter; it is run after each bind and each filter
        // pass so matches show without tapping.
        for ( int i=0; i < adapter.getGroupCount(); i++ )
            expandableListView.expandGroup(i);
    }

    private class CreateMapFromService extends AsyncTask<Integer, String, Boolean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // Runs the database insert off the UI thread; createMapFromService returns true
            // whenever it finishes, so onPostExecute then acts if the activity is still attached.
            return createMapFromService();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Skipped when the screen was left while the map was stored.
            if (result && getActivity() != null){
                reloadMaps();
                removeThisFragment();
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // The child is looked up in the adapter, so while a filter is active the positions refer
        // to the filtered copy, not to server.
        selectedService = (ArcGIS_Service) adapter.getChild(groupPosition, childPosition);
        new CreateMapFromService().execute(v.getId());
        // Returning false reports the click as not handled.
        return false;
    }

    // Builds the map row from the service's name, description and URL; the centre, zoom and size
    // are set to "0.0"/"0.0", empty and 0 for every new map.
    public boolean createMapFromService(){
        DbManagerMapas managerMapas = new DbManagerMapas(getActivity());
        DboMapa mapaNuevo = new DboMapa();
        mapaNuevo.setDsMapa(selectedService.getName());
        mapaNuevo.setDsDescripcion(selectedService.getDescription());
        mapaNuevo.setCenterLat("0.0");
        mapaNuevo.setCenterLng("0.0");
        mapaNuevo.setCenterZoom("");
        mapaNuevo.setNmSize(0.0);
        mapaNuevo.setDsUrl(selectedService.getUrl());
        managerMapas.insert(mapaNuevo);
        return true;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Matching is a case-insensitive substring test: typing "Geo" keeps a service
                // named "MapaGeologico", since "geo" occurs in "mapageologico".
                String textToSearch = text.toString().toLowerCase();
                if (textToSearch.length() == 0){
                    adapter.setServer(server);
                }else {
                    // A fresh server object is built so server itself is never changed, and each
                    // later edit filters the full list again.
                    ArcGIS_Server filteredServer = new ArcGIS_Server();
                    ArrayList<ArcGIS_Folder> arcGIS_Folders = new ArrayList<ArcGIS_Folder>();
                    filteredServer.setFolders(arcGIS_Folders);
                    //recorrer foreach carpeta
                    for(ArcGIS_Folder current: server.getFolders()){
                        //crear la lista de servicios
                        ArrayList<ArcGIS_Service> arcGIS_Services = new ArrayList<ArcGIS_Service>();
                        //recorrer foreach servicio
                        for(ArcGIS_Service currentService: current.getServices()){
                            //en caso de encontrar una coincidencia, agregarlo a la nueva lista
                            if (currentService.getName().toLowerCase().contains(textToSearch)){
                                arcGIS_Services.add(currentService);
                                AppLogHandler.putLogInfo("Service: " + currentService.getName());
                            }
                        }
                        //en caso de que se hubieran agregado servicios, agregar esa nueva
                        //lista a una nueva carpeta
                        if (arcGIS_Services.size() > 0){
                            // Folders with no match are left out, so the list shows only groups
                            // that hold results.
                            ArcGIS_Folder arcGIS_Folder = new ArcGIS_Folder();
                            arcGIS_Folder.setFolderName(current.getFolderName());
                            arcGIS_Folder.setServices(arcGIS_Services);
                            //y entonces agregar esa carpeta a la lista de carpetas filtradas
                            arcGIS_Folders.add(arcGIS_Folder);
                            AppLogHandler.putLogInfo("Folder: " + arcGIS_Folder.getFolderName());
                        }
                    }
                    //setear el servidor filtrado en el adaptador
                    adapter.setServer(filteredServer);
                }
                expandAllGroups();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {}

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the map request code together with RESULT_OK makes the host refresh, passing the
        // list id and 0.
        if (requestCode == MapsWorkflowFragment.REQUESTED_MAP_CODE){
            if (resultCode == Activity.RESULT_OK){
                if (iAdapterDependableActivity != null){
                    iAdapterDependableActivity.onAdapterActionReceived(R.id.ELV_available_maps, 0);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.BT_refrescar_cache){
            // Replaces asyncTask, so pause and resume now track this refreshing listing.
            asyncTask = new RequestArcGISServer(true);
            asyncTask.execute(0);
        }

        if (v.getId() == R.id.BT_Cancel){
            removeThisFragment();
        }
    }

    public void removeThisFragment(){
        // commit schedules the removal; the fragment leaves on a later pass of the main thread.
        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
    }

    public void reloadMaps(){
        // The host must be a MapsConfigurationActivity; any other host makes this cast throw
        // ClassCastException.
        MapsConfigurationActivity activityConf = (MapsConfigurationActivity)getActivity();
        activityConf.reloadDataDownloadedMapsFragment();
    }

    @Override
    public void onFileSelected(int flagContext, String filePath) {
        // Each of the four workflow buttons hides the workflow frame and removes
        // mapsWorkflowFragment; accept and online-only also ask the host to refresh the list.
        if (flagContext == R.id.BT_workflow_internet){
            getView().findViewById(R.id.FL_maps_workflow).animate().alpha(0);
            getView().findViewById(R.id.FL_maps_workflow).setVisibility(View.GONE);
            getActivity().getFragmentManager().beginTransaction().remove(mapsWorkflowFragment).commit();
        }

        if (flagContext == R.id.BT_workflow_cancelar){
            getView().findViewById(R.id.FL_maps_workflow).animate().alpha(0);
            getView().findViewById(R.id.FL_maps_workflow).setVisibility(View.GONE);
            getActivity().getFragmentManager().beginTransaction().remove(mapsWorkflowFragment).commit();
        }

        if (flagContext == R.id.BT_workflow_aceptar){
            getView().findViewById(R.id.FL_maps_workflow).animate().alpha(0);
            getView().findViewById(R.id.FL_maps_workflow).setVisibility(View.GONE);
            getActivity().getFragmentManager().beginTransaction().remove(mapsWorkflowFragment).commit();
            if (iAdapterDependableActivity != null){
                iAdapterDependableActivity.onAdapterActionReceived(R.id.ELV_available_maps, 0);
            }
        }

        if (flagContext == R.id.BT_workflow_solo_online){
            getView().findViewById(R.id.FL_maps_workflow).animate().alpha(0);
            getView().findViewById(R.id.FL_maps_workflow).setVisibility(View.GONE);
            getActivity().getFragmentManager().beginTransaction().remove(mapsWorkflowFragment).commit();
            if (iAdapterDependableActivity != null){
                iAdapterDependableActivity.onAdapterActionReceived(R.id.ELV_available_maps, 0);
            }
        }
    }

    private class RequestArcGISServer extends AsyncTask<Integer, String, ArcGIS_Server>{

        /**
         * Passed to MapsHttpOperations, and copied by onResume when a cancelled task is restarted.
         */
        boolean refreshCache;
        TextView textView;

        public RequestArcGISServer(boolean refreshCache) {
            super();
            this.refreshCache = refreshCache;
        }

        @Override
        protected void onPreExecute() {
            // Shows the progress overlay; onPostExecute hides it only on success, while on failure
            // it keeps the error text and hides just the progress bar.
            getView().findViewById(R.id.RL_fragment_available_maps).setVisibility(View.VISIBLE);
            textView = (TextView) getView().findViewById(R.id.TV_progress_fragment_available_maps);
        }

        @Override
        protected ArcGIS_Server doInBackground(Integer... params) {
            MapsHttpOperations mapsHttpOperations =
                    new MapsHttpOperations(getActivity(),refreshCache);
            //obtener el objeto ArcGIS_Server
            ArcGIS_Server arcGIS_Server = new ArcGIS_Server();
            // Called directly from the worker thread instead of through publishProgress;
            // onProgressUpdate posts the text with runOnUiThread so the view is only touched on
            // the main thread.
            onProgressUpdate(getString(R.string.progress_dialog_available_maps_message_01));
            //iniciar el request, manejado por la clase MapsHttpOpreations
            try{
                // If this request fails, setFolders is skipped, and onPostExecute reports a server
                // whose folders are null as a failed listing.
                HttpIgmeRequestObject igmeRequestObject =
                        mapsHttpOperations.getFolders();
                //setear las variables del nodo en el ArcGIS_Server
                arcGIS_Server.setCurrentVersion(igmeRequestObject.getCurrentVersion());
                arcGIS_Server.setFolders(new ArrayList<ArcGIS_Folder>());
                //iterar sobre cada carpeta encontrada
                for (String currentFolder : igmeRequestObject.getFolders()) {
                    ArcGIS_Folder arcGIS_Folder = new ArcGIS_Folder();
                    arcGIS_Folder.setFolderName(currentFolder);
                    arcGIS_Folder.setServices(new ArrayList<ArcGIS_Service>());

                    onProgressUpdate(String.format(getString(R.string.progress_dialog_available_maps_message_02), currentFolder));

                    // A folder that fails to load is skipped while the remaining folders are still
                    // read.
                    try{
                        //pedir el objeto
                        HttpIgmeRequestObject igmeFolderObject = mapsHttpOperations.getMapsInFolder(currentFolder);
                        //obtener cada servicio
                        for (HttpIgmeServiceRequestObject requestServiceInfo : igmeFolderObject.getServices()) {
                            onProgressUpdate(String.format(getString(R.string.progress_dialog_available_maps_message_03),requestServiceInfo.getName()));
                            // A service whose details fail is dropped while its folder is kept;
                            // for example, three services with one failing give a folder of two.
                            try{
                                HttpIgmeServiceInfo serviceInfo = mapsHttpOperations.getMapinfo(requestServiceInfo.getName());
                                ArcGIS_Service service = new ArcGIS_Service();
                                service.setName(serviceInfo.getMapName());
                                service.setDescription(serviceInfo.getDescription());
                                // Services without document info get an empty title and empty
                                // comments rather than null.
                                if (serviceInfo.getDocumentInfo() != null){
                                    service.setDocumentTitle(serviceInfo.getDocumentInfo().getTitle());
                                    service.setDocumentComments(serviceInfo.getDocumentInfo().getComments());
                                }else {
                                    service.setDocumentTitle("");
                                    service.setDocumentComments("");
                                }
                                // Copies the initial extent together with its spatial reference
                                // WKID; a service with no extent throws here and is dropped by the
                                // catch below.
                                service.setInitialExtent(new ArcGIS_Extent(
                                        serviceInfo.getInitialExtent().getXmin(),
                                        serviceInfo.getInitialExtent().getYmin(),
                                        serviceInfo.getInitialExtent().getXmax(),
                                        serviceInfo.getInitialExtent().getYmax(),
                                        serviceInfo.getInitialExtent().getSpatialReference().getWkid()));
                                service.setUrl(serviceInfo.getMapURL());
                                arcGIS_Folder.getServices().add(service);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // solo se agrega la carpeta si se pudieron recorrer sus servicios
                        arcGIS_Server.getFolders().add(arcGIS_Folder);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                onProgressUpdate(getString(R.string.progress_dialog_available_maps_message_0E));
            }
            // Returned even after a top-level failure, so onPostExecute judges success by whether
            // folders were set.
            return arcGIS_Server;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Only the first string is shown, and each call replaces the previous message.
            final String texto = values[0];
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView.setText(texto);
                }
            });
        }

        @Override
        protected void onPostExecute(ArcGIS_Server result) {
            // The folders check catches a listing that failed before setFolders ran.
            if (result == null || result.getFolders() == null){
                onProgressUpdate(getString(R.string.progress_dialog_available_maps_message_0E));
                getView().findViewById(R.id.PB_progress_fragment_available_maps).setVisibility(View.GONE);
            }else {
                server = result;
                // Each successful load creates a new adapter that replaces any earlier one, and
                // server becomes the base for later filtering.
                adapter = new AvailableMapsExpandableAdapter(getActivity(),server);

                ExpandableListView expandableListView = (ExpandableListView) getView().findViewById(R.id.ELV_available_maps);
                expandableListView.setAdapter(adapter);
                expandAllGroups();
                expandableListView.setOnChildClickListener(AvailableMapsFragment.this);

                ((EditText)getView().findViewById(R.id.ET_fragment_available_maps)).setEnabled(true);
                ((EditText)getView().findViewById(R.id.ET_fragment_available_maps)).setImeOptions(EditorInfo.IME_ACTION_DONE);

                getView().findViewById(R.id.RL_fragment_available_maps).setVisibility(View.GONE);
            }
        }
    }
}
