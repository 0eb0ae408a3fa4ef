/*
 * Builds the field notebook screen around the estacionamiento records read from the database,
 * ordered by CD_ESTACIONAMIENTO descending. It places a compass, an editable map and a slider of
 * those records into their frames, then wires buttons that swap a detail subview (list, notebook,
 * photos or sketch) into one shared frame. The slider reports selection changes back here so the
 * map is recentred, and the map is given the slider as its own selection handler. Subviews are
 * created once and reused, and whichever one was opened last is registered with the slider so it
 * follows the selected record. On the first resume, the activity's intent action picks the subview
 * to open.
 */
package es.telterex.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.telterex.complex_operations.EstacionamientosComplexOperations;
import es.telterex.database.DbManagerEstacionamiento;
import es.telterex.database_objects.DboEstacionamiento;
import es.telterex.ingeotab.FieldNotebookActivity;
import es.telterex.ingeotab.R;
import es.telterex.interfaces.IAdapterDependableActivity;
import es.telterex.interfaces.IPoisSuperiorSelectionHandler;
import es.telterex.objects.UISubvistaListadoPoisItem;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class FieldNotebookFragment extends Fragment implements View.OnClickListener,IAdapterDependableActivity, IPoisSuperiorSelectionHandler {

    /**
     * Child fragments are created in onActivityCreated, and the subview fields stay null until
     * their button is first pressed.
     */
    CompassFragment compassFragment;
    MapViewFragment mapViewFragment;
    PoisSuperiorFragment poisSuperiorFragment;
    /**
     * The same list object is handed to the slider and the list subview, and deletions remove from
     * it. loadEstacionamientos replaces it with a new list, so it must run before anything
     * receives it.
     */
    ArrayList<DboEstacionamiento> estacionamientos = new ArrayList<>();
    SubvistaListadoPoisFragment subvistaListadoPoisFragment;
    SubvistaCroquisFragment subvistaCroquisFragment;
    SubvistaFotosFragment subvistaFotosFragment;
    SubvistaCuadernoCampoFragment subvistaCuadernoCampoFragment;

    /**
     * Makes onResume act on the intent only once, so coming back to the screen does not reopen a
     * subview.
     */
    boolean isFirstTime = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cuaderno_campo, null);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before PoisSuperiorFragment.newInstance, which receives the list built here.
        loadEstacionamientos();

        //Brujula
        compassFragment = CompassFragment.newInstance(true);
        // FragmentTransaction.commit only schedules the change, so the child fragments' views are
        // not ready when this method returns.
        getFragmentManager().beginTransaction().replace(R.id.FL_cuaderno_campo_brujula, compassFragment).commit();
        //Mapa
        mapViewFragment = MapViewFragment.newInstance(MapViewFragment.MapMode.EDIT);
        getFragmentManager().beginTransaction().replace(R.id.FL_cuaderno_campo_mapa, mapViewFragment).commit();
        //Pois Superiors
        poisSuperiorFragment = PoisSuperiorFragment.newInstance(estacionamientos);
        getFragmentManager().beginTransaction().replace(R.id.FL_cuaderno_campo_slider_pois, poisSuperiorFragment).commit();

        // The slider reports to this fragment, whose onSelectedPoiChanged recentres the map, while
        // the map reports selections to the slider.
        poisSuperiorFragment.setMapViewSelectedPoiListener(this);
        mapViewFragment.setiPoisSuperiorSelectionHandler(poisSuperiorFragment);

        //Botons
        getView().findViewById(R.id.BT_cuaderno_campo_back).setOnClickListener(this);
        getView().findViewById(R.id.BT_cuaderno_campo_clinometro).setOnClickListener(this);
        getView().findViewById(R.id.BT_cuaderno_campo_listado).setOnClickListener(this);
        getView().findViewById(R.id.BT_cuaderno_campo_cuaderno).setOnClickListener(this);
        getView().findViewById(R.id.BT_cuaderno_campo_photo).setOnClickListener(this);
        getView().findViewById(R.id.BT_cuaderno_campo_nota).setOnClickListener(this);
        getView().findViewById(R.id.BT_cuaderno_campo_desplazar).setOnClickListener(this);
        getView().findViewById(R.id.BT_cuaderno_campo_centrar).setOnClickListener(this);
        getView().findViewById(R.id.BT_cuaderno_campo_borrar).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isFirstTime) {
            // EDIT_POI below opens the notebook first and then moves the slider to the record code
            // taken from the intent extras.
            if(getActivity().getIntent().getAction() == FieldNotebookActivity.INTENT_ACTION_ADD_POI)
                onClick(getView().findViewById(R.id.BT_cuaderno_campo_cuaderno));
            if(getActivity().getIntent().getAction() == FieldNotebookActivity.INTENT_ACTION_LIST_POI)
                onClick(getView().findViewById(R.id.BT_cuaderno_campo_listado));
            if (getActivity().getIntent().getAction() == FieldNotebookActivity.INTENT_ACTION_EDIT_POI) {
                onClick(getView().findViewById(R.id.BT_cuaderno_campo_cuaderno));
                poisSuperiorFragment.navigateToCdEstacionamiento(getActivity().getIntent().getExtras().getInt(FieldNotebookActivity.INTENT_EXTRA_EDIT_POI_ID));
            }
            isFirstTime = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Each button has its own independent test, so a click matches at most one branch.
        if(v.getId() == R.id.BT_cuaderno_campo_back)
            getActivity().onBackPressed();
        if(v.getId() == R.id.BT_cuaderno_campo_clinometro)
            ((FieldNotebookActivity)getActivity()).openClinometer();
        if(v.getId() == R.id.BT_cuaderno_campo_listado){
            // The list subview hides the slider frame, and the notebook, photo and sketch branches
            // show it again.
            getView().findViewById(R.id.FL_cuaderno_campo_slider_pois).setVisibility(View.GONE);
            if(subvistaListadoPoisFragment == null)
                subvistaListadoPoisFragment = new SubvistaListadoPoisFragment();
            // The current list is passed in on every open, so the subview reflects earlier
            // deletions.
            subvistaListadoPoisFragment.loadDataForFragment(estacionamientos);
            subvistaListadoPoisFragment.setiAdapterDependableActivity(this);
            getFragmentManager().beginTransaction().replace(R.id.FL_cuaderno_campo_item_menu, subvistaListadoPoisFragment).commit();
        }
        // With an empty list this button does nothing at all.
        if(v.getId() == R.id.BT_cuaderno_campo_cuaderno && estacionamientos.size() > 0){
            showPoisSuperiorFragment();
            if(subvistaCuadernoCampoFragment == null)
                subvistaCuadernoCampoFragment = new SubvistaCuadernoCampoFragment();
            // The notebook takes the selected record object itself, while photos and sketch take
            // only its code.
            subvistaCuadernoCampoFragment.setEstacionamiento(poisSuperiorFragment.getSelectedEstacionamiento());
            getFragmentManager().beginTransaction().replace(R.id.FL_cuaderno_campo_item_menu, subvistaCuadernoCampoFragment).commit();
            // From now on, moving the slider updates this subview until another subview replaces
            // it as handler.
            poisSuperiorFragment.setiPoisSuperiorSelectionHandler(subvistaCuadernoCampoFragment);
        }

        if(v.getId() == R.id.BT_cuaderno_campo_photo) {
            showPoisSuperiorFragment();
            if (subvistaFotosFragment == null)
                subvistaFotosFragment = new SubvistaFotosFragment();
            subvistaFotosFragment.setCdEstacionamiento(poisSuperiorFragment.getSelectedEstacionamiento().getCdEstacionamiento());
            getFragmentManager().beginTransaction().replace(R.id.FL_cuaderno_campo_item_menu, subvistaFotosFragment).commit();
            poisSuperiorFragment.setiPoisSuperiorSelectionHandler(subvistaFotosFragment);
        }

        if(v.getId() == R.id.BT_cuaderno_campo_nota) {
            showPoisSuperiorFragment();
            if (subvistaCroquisFragment == null)
                subvistaCroquisFragment = new SubvistaCroquisFragment();
            subvistaCroquisFragment.setCdEstacionamiento(poisSuperiorFragment.getSelectedEstacionamiento().getCdEstacionamiento());
            getFragmentManager().beginTransaction().replace(R.id.FL_cuaderno_campo_item_menu, subvistaCroquisFragment).commit();
            poisSuperiorFragment.setiPoisSuperiorSelectionHandler(subvistaCroquisFragment);
        }

        // Hands the map the selected record's code so that record's point can be dragged.
        if(v.getId() == R.id.BT_cuaderno_campo_desplazar)
            mapViewFragment.enableEstacionamientoToMove(poisSuperiorFragment.getSelectedEstacionamiento().getCdEstacionamiento());

        if(v.getId() == R.id.BT_cuaderno_campo_centrar)
            mapViewFragment.centerAtSelectedPoi(poisSuperiorFragment.getSelectedEstacionamiento().getCdEstacionamiento());

        if(v.getId() == R.id.BT_cuaderno_campo_borrar){
            // Deletion asks for confirmation first; the cancel button has no listener and only
            // dismisses the dialog.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle(R.string.fragment_subvista_listado_pois_dialog_borrar_title);
            dialogBuilder.setMessage(R.string.fragment_subvista_listado_pois_dialog_borrar_message);
            dialogBuilder.setNegativeButton(R.string.dialog_boton_cancelar, null);
            dialogBuilder.setPositiveButton(R.string.dialog_boton_confirmar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UISubvistaListadoPoisItem item = new UISubvistaListadoPoisItem();
                    item.setDboEstacionamiento(poisSuperiorFragment.getSelectedEstacionamiento());
                    // The database delete goes through a list-item wrapper. The same object is
                    // then removed from the shared list, and ArrayList.remove(Object) matches it
                    // with equals.
                    EstacionamientosComplexOperations.deteleEstacionamiento(item, getActivity());
                    estacionamientos.remove(poisSuperiorFragment.getSelectedEstacionamiento());
                    // Leaving the screen when no records remain does not stop the following
                    // updates from running.
                    if(estacionamientos.size() == 0)
                        getActivity().onBackPressed();
                    // The slider picks a new selection, the map reloads its data, and the list is
                    // refreshed only while it is on screen.
                    poisSuperiorFragment.estacionamientoErased();
                    mapViewFragment.loadData();
                    if(subvistaListadoPoisFragment != null && subvistaListadoPoisFragment.isVisible())
                        subvistaListadoPoisFragment.refreshList(estacionamientos);
                }
            });
            dialogBuilder.show();
        }
    }

    /**
     * Shows the slider frame again after the list subview has hidden it.
     */
    private void showPoisSuperiorFragment(){getView().findViewById(R.id.FL_cuaderno_campo_slider_pois).setVisibility(View.VISIBLE);}

    private void  loadEstacionamientos(){
        // A new list replaces the field rather than clearing the old one, so fragments built
        // earlier keep their own reference.
        estacionamientos = new ArrayList<>();
        DbManagerEstacionamiento dbManagerEstacionamiento = new DbManagerEstacionamiento(getActivity());
        ArrayList<Object> objects = dbManagerEstacionamiento.getMany(null, String.format("%s DESC", "CD_ESTACIONAMIENTO"));
        // A null result leaves the list empty; each element is cast to DboEstacionamiento.
        if(objects != null)
            for(Object item: objects)
                estacionamientos.add((DboEstacionamiento)item);
    }

    @Override
    public void onAdapterActionReceived(int actionableViewId, int position) {
        // Tapping a list row passes the row value to both the slider and the map, then opens the
        // notebook as if its button had been pressed.
        if(actionableViewId == R.id.LL_listitem_subvista_listado_pois){
            poisSuperiorFragment.navigateToCdEstacionamiento(position);
            mapViewFragment.centerAtSelectedPoi(position);
            onClick(getView().findViewById(R.id.BT_cuaderno_campo_cuaderno));
        }
        // The list's delete icon: with no records left the screen is closed. Otherwise the slider
        // updates its selection, the map drops the item at that position and recentres on the
        // slider's new selection.
        if(actionableViewId == R.id.IV_listitem_subvista_listado_pois_ico_basurita){
            if(estacionamientos.size() == 0)
                getActivity().onBackPressed();
            poisSuperiorFragment.estacionamientoErased();
            mapViewFragment.deleteEstacionamiento(position);
            mapViewFragment.centerAtSelectedPoi(poisSuperiorFragment.getSelectedEstacionamiento().getCdEstacionamiento());
        }
    }

    @Override
    public void onSelectedPoiChanged(DboEstacionamiento estacionamiento) {
        // Each selection change in the slider recentres the map on that record's code.
        mapViewFragment.centerAtSelectedPoi(estacionamiento.getCdEstacionamiento());
    }

}
