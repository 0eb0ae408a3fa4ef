/*
 * Handles touch gestures on the map's parking-point layer (layerEstacionamientos). A tap selects a
 * point and draws a three-button tooltip (edit, move, delete) as extra graphics on that same
 * layer. A long press stores a new point together with empty answers for every field of the form.
 * A drag moves either the selected point or the point with its tooltip, and lifting the finger
 * writes the new WGS84 coordinates to the database. In scale mode, two taps measure a geodesic
 * distance. The selection id, the three tooltip ids and the mapDragEnabled/mapMoving flags carry
 * state between callbacks, and every handler reads the fragment given to setParentInstance.
 */
package es.telterex.extras;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;

import com.esri.android.map.MapOnTouchListener;
import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.GeometryException;
import com.esri.core.geometry.LinearUnit;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;

import es.telterex.complex_operations.EstacionamientosComplexOperations;
import es.telterex.database.DbManagerCampo;
import es.telterex.database.DbManagerEstacionamiento;
import es.telterex.database.DbManagerFormulario;
import es.telterex.database.DbManagerRespuesta;
import es.telterex.database_objects.DboCampo;
import es.telterex.database_objects.DboEstacionamiento;
import es.telterex.database_objects.DboFormulario;
import es.telterex.database_objects.DboRespuesta;
import es.telterex.fragments.MapViewFragment;
import es.telterex.ingeotab.FieldNotebookActivity;
import es.telterex.ingeotab.MainActivity;
import es.telterex.ingeotab.R;
import es.telterex.objects.UISubvistaListadoPoisItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every override ends by passing the event to MapOnTouchListener, so normal map navigation keeps
 * working. The one exception is onDragPointerMove, which consumes the drag while a point is being
 * moved.
 */
public class MyTouchListener extends MapOnTouchListener {

    /**
     * Graphic id of the selected point in layerEstacionamientos, or -1 when nothing is selected.
     * restorePointView, the tooltip methods and the edit/delete/move actions all find the list
     * item through this id with findByGraphicId.
     */
    public int selectedGraphicId = -1;

    /**
     * Nothing in this class sets this flag to true. While it is true and a point is selected, drag
     * events move the point itself, and onDragPointerUp saves the point and then resets both this
     * flag and the selection.
     */
    public boolean mapDragEnabled = false;

    /**
     * The fragment that owns the map view, the layers, the current mode, the POI list and the
     * scale state. Nearly every method dereferences it.
     */
    private MapViewFragment parentInstance;

    /**
     * Ids of the three tooltip graphics, each -1 while no tooltip is drawn. drawToolTip treats
     * graphicEditarId == -1 as "no tooltip exists", and hideTooltip sets all three back to -1.
     */
    int graphicEditarId = -1;
    int graphicMoverId = -1;
    int graphicBorrarId = -1;

    /**
     * True from the first drag event that starts on the move button until the finger is lifted.
     * While it is set, later move events skip the hit test and the map does not pan.
     */
    boolean mapMoving = false;
    public MyTouchListener(Context context, MapView view) {
        super(context, view);
    }

    public void setParentInstance(MapViewFragment fragment) {
        this.parentInstance = fragment;
    }

    /**
     * Gives the currently selected point its normal icon again: the plain marker if its answers
     * are complete, the incidence marker if not. It does nothing when there is no selection or no
     * list item matches the id. It never clears selectedGraphicId, so callers must reset or
     * overwrite it themselves.
     */
    private void restorePointView() {
        if (this.selectedGraphicId != -1) {
            UISubvistaListadoPoisItem poiItem = this.parentInstance.findByGraphicId(this.selectedGraphicId);
            if (poiItem != null) {
                PictureMarkerSymbol bottlePict = new PictureMarkerSymbol(this.parentInstance.getResources().getDrawable(poiItem.isRespuestaCompletas() ? R.drawable.mapa_point_mini : R.drawable.mapa_point_incidencia_mini));
                this.parentInstance.layerEstacionamientos.updateGraphic(this.selectedGraphicId, bottlePict);
            }
        }
    }

    /**
     * Stores the id and swaps that graphic's icon to the edit marker. The previous selection is
     * not restored here, so callers run restorePointView first.
     */
    private void selectCurrentPoi(int id) {
        this.selectedGraphicId = id;
        PictureMarkerSymbol bottlePict = new PictureMarkerSymbol(this.parentInstance.getResources().getDrawable(R.drawable.mapa_point_edit_mini));
        this.parentInstance.layerEstacionamientos.updateGraphic(this.selectedGraphicId, bottlePict);
    }

    /**
     * Shows a non-cancelable dialog whose only button closes it. The message comes from a string
     * resource id.
     */
    private void showInfoDialog(int msgId) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this.parentInstance.getActivity());
        adb.setCancelable(false);
        adb.setPositiveButton(R.string.dialog_boton_Aceptar, null);
        adb.setTitle(R.string.fragment_main_dialog);
        adb.setMessage(msgId);
        adb.show();
    }

    /**
     * Cuando el usuario realiza un click en la pantalla
     */
    public boolean onSingleTap(final MotionEvent point) {

        // Se comprueba si se tiene seleccionado algun punto de estacionamiento, en caso de ser
        // asi se le cambia el icono y se selecciona el actual.
        if (!this.mapDragEnabled && this.parentInstance.currentMode == MapViewFragment.MapMode.EDIT && this.parentInstance.iPoisSuperiorSelectionHandler != null) {
            // In edit mode with a selection handler attached, a hit test with a 48-pixel tolerance
            // picks the first graphic under the finger. That graphic becomes the selection, and
            // the handler receives its parking entity.
            int[] id = this.parentInstance.layerEstacionamientos.getGraphicIDs(point.getX(), point.getY(), 48);
            if (id.length > 0) {
                this.restorePointView();
                this.selectCurrentPoi(id[0]);
                // This runs after selectCurrentPoi, so selectedGraphicId already holds the new hit
                // when the list item is looked up.
                this.parentInstance.iPoisSuperiorSelectionHandler.onSelectedPoiChanged(this.parentInstance.findByGraphicId(this.selectedGraphicId).getDboEstacionamiento());
            }
        }

        // This check is independent of the edit-mode block above. In main mode a tap either feeds
        // the scale measurement or acts on the points and the tooltip.
        if (this.parentInstance.currentMode == MapViewFragment.MapMode.MAIN) {
            // The scale tool works as a small state machine. The first tap stores and pins the
            // start point. The second tap stores the end point, draws the line and shows the
            // distance. A third tap finds both points set, clears them, and then falls through to
            // start a new measurement at that same tap.
            if (this.parentInstance.boolEscale) {
                try {
                    // Clearing both points here is what lets the same tap become the new start in
                    // the next block.
                    if (this.parentInstance.pInitEscaleInCoord != null && this.parentInstance.pEndEscaleInCoord != null) {
                        ((MainActivity) this.parentInstance.getActivity()).buttonEscaleSetText("");
                        this.parentInstance.layerEscale.removeAll();
                        this.parentInstance.pInitEscaleInCoord = null;
                        this.parentInstance.pEndEscaleInCoord = null;
                    }

                    if (this.parentInstance.pInitEscaleInCoord == null) {
                        this.parentInstance.pInitEscaleInCoord = this.parentInstance.mapView.toMapPoint(point.getX(), point.getY());

                        Drawable icon = this.parentInstance.getResources().getDrawable(R.drawable.escala_pin);

                        PictureMarkerSymbol pmsInitEscale = new PictureMarkerSymbol(icon);

                        Log.i("MARKER", pmsInitEscale.getHeight() + " " + pmsInitEscale.getWidth());

                        Graphic graphicInit = new Graphic(this.parentInstance.pInitEscaleInCoord, pmsInitEscale);

                        this.parentInstance.layerEscale.addGraphic(graphicInit);

                    } else if (this.parentInstance.pEndEscaleInCoord == null) {

                        // This is the second tap, so the start point is already stored.
                        this.parentInstance.pEndEscaleInCoord = this.parentInstance.mapView.toMapPoint(point.getX(), point.getY());

                        // Se transforman las coordenadas a geograficas para poder calcular la distancia geodesica
                        Point pInitTempEscale = (Point) GeometryEngine.project(this.parentInstance.pInitEscaleInCoord, this.parentInstance.mapView.getSpatialReference(), SpatialReference.create(4326));
                        Point pEndTempEscale = (Point) GeometryEngine.project(this.parentInstance.pEndEscaleInCoord, this.parentInstance.mapView.getSpatialReference(), SpatialReference.create(4326));

                        // Se establecen los simbolos de los pines para la escala
                        PictureMarkerSymbol pmsInitEscale = new PictureMarkerSymbol(this.parentInstance.getResources().getDrawable(R.drawable.escala_pin));

                        // The layer is emptied and both pins are added again, so it ends up
                        // holding exactly the start pin, the end pin and the line. Both pins share
                        // one symbol object.
                        this.parentInstance.layerEscale.removeAll();

                        Graphic graphicInit = new Graphic(this.parentInstance.pInitEscaleInCoord, pmsInitEscale);
                        this.parentInstance.layerEscale.addGraphic(graphicInit);

                        Graphic graphicEnd = new Graphic(this.parentInstance.pEndEscaleInCoord, pmsInitEscale);
                        this.parentInstance.layerEscale.addGraphic(graphicEnd);


                        // Se crea una línea con el PolyLine para visualizar en el mapa
                        Polyline lineToShow = new Polyline();
                        // The visible line uses map coordinates, while the distance below is
                        // computed from the two points projected to WGS84.
                        lineToShow.startPath(this.parentInstance.pInitEscaleInCoord);
                        lineToShow.lineTo(this.parentInstance.pEndEscaleInCoord);

                        // Se calcula la distancia entre los dos puntos en metros
                        double dist = GeometryEngine.geodesicDistance(pInitTempEscale, pEndTempEscale, SpatialReference.create(4326), (LinearUnit) LinearUnit.create(9001));

                        SimpleLineSymbol sls = new SimpleLineSymbol(this.parentInstance.getResources().getColor(R.color.black), 3);
                        Graphic graphicLine = new Graphic(lineToShow, sls);

                        // Pasamos la información al layer
                        this.parentInstance.layerEscale.addGraphic(graphicLine);

                        // Se pasa la distancia de metros a kilometros para su lectura a no ser que sea inferior a 1km
                        String ud = " km";
                        // Worked example: 2345.678 m becomes 2.345678 and shows as "2.35 km",
                        // while 850.0 m shows as "850 m" because "#.##" drops trailing zeros.
                        // Exactly 1000 m stays "1000 m", since the test is strictly greater than.
                        if (dist > 1000) {
                            dist = dist / 1000;
                        } else {
                            ud = " m";
                        }

                        // Se formatean los decimales del resultado
                        DecimalFormat df = new DecimalFormat("#.##");

                        // Se le pasa al activity la información a mostrar de la escala
                        String strToShow = df.format(dist) + ud;
                        ((MainActivity) this.parentInstance.getActivity()).buttonEscaleSetText(strToShow);

                    }
                } catch (GeometryException e) {
                    // After a geometry failure both stored points are cleared, so the next tap
                    // starts a new measurement. Only then is the alert shown.
                    this.parentInstance.pInitEscaleInCoord = null;
                    this.parentInstance.pEndEscaleInCoord = null;
                    AlertDialog.Builder adb = new AlertDialog.Builder(this.parentInstance.getActivity());
                    adb.setCancelable(false);
                    adb.setPositiveButton(R.string.dialog_boton_Aceptar, null);
                    adb.setTitle(R.string.fragment_main_dialog);
                    adb.setMessage(this.parentInstance.getActivity().getResources().getString(R.string.alert_map_view_point_null));
                    adb.show();
                }
            } else {

                // Se busca el elemento clicado en el layer de estacionamientos
                int id[] = this.parentInstance.layerEstacionamientos.getGraphicIDs(point.getX(), point.getY(), 48);

                // En caso de existir alguno se busca a que estacionamiento pertenece
                if (id.length > 0) {

                    // The tooltip buttons live on the same layer as the points, so the hit is
                    // first compared with the three tooltip ids. A hit on the move button does
                    // nothing on a tap, because moving is handled by the drag callbacks.
                    if(id[0] == this.graphicEditarId || id[0] == this.graphicMoverId || id[0] == this.graphicBorrarId) {

                        if(id[0] == this.graphicEditarId) {
                            // Editing requires both lookups, the form and a parking record, to
                            // return non-null. Each missing one has its own dialog.
                            DbManagerFormulario dbManagerFormulario = new DbManagerFormulario(this.parentInstance.getActivity());
                            DboFormulario currentFormulario = (DboFormulario)dbManagerFormulario.getOne(null);

                            DbManagerEstacionamiento dbManagerEstacionamiento = new DbManagerEstacionamiento(this.parentInstance.getActivity());
                            DboEstacionamiento firstEstacionamiento = (DboEstacionamiento)dbManagerEstacionamiento.getOne(null);

                            if (currentFormulario != null) {
                                if (firstEstacionamiento != null) {
                                    Intent fieldNotebookIntent = new Intent(this.parentInstance.getActivity(), FieldNotebookActivity.class);
                                    fieldNotebookIntent.setAction(FieldNotebookActivity.INTENT_ACTION_EDIT_POI);
                                    // The activity receives the parking code of the selected
                                    // point, looked up through selectedGraphicId rather than
                                    // through the id of the tapped button.
                                    fieldNotebookIntent.putExtra(FieldNotebookActivity.INTENT_EXTRA_EDIT_POI_ID, this.parentInstance.findByGraphicId(this.selectedGraphicId).getDboEstacionamiento().getCdEstacionamiento());
                                    this.parentInstance.startActivity(fieldNotebookIntent);

                                    // restorePointView needs the old id, so it must run before
                                    // selectedGraphicId is reset to -1.
                                    this.restorePointView();
                                    this.hideTooltip();
                                    this.selectedGraphicId = -1;

                                } else {
                                    this.showInfoDialog(R.string.fragment_main_dialog_exiten_estacionamientos);
                                }
                            } else {
                                this.showInfoDialog(R.string.fragment_main_dialog_configurar_formulario);
                            }
                        }

                        // Delete asks for confirmation first. The dialog is kept in the fragment's
                        // deleteDialog, and either button sets that back to null.
                        if(id[0] == this.graphicBorrarId) {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.parentInstance.getActivity());
                            alertBuilder.setTitle(R.string.fragment_subvista_listado_pois_dialog_borrar_title);
                            alertBuilder.setMessage(R.string.fragment_subvista_listado_pois_dialog_borrar_message);
                            alertBuilder.setNegativeButton(R.string.dialog_boton_cancelar,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MyTouchListener.this.parentInstance.deleteDialog = null;
                                }
                            });
                            alertBuilder.setPositiveButton(R.string.dialog_boton_confirmar,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The selected id is read when the button is pressed, not when
                                    // the tap happened.
                                    UISubvistaListadoPoisItem poiItem = MyTouchListener.this.parentInstance.findByGraphicId(MyTouchListener.this.selectedGraphicId);
                                    // The steps run in this order: database deletion, removal from
                                    // the in-memory list, removal of the point's graphic, and then
                                    // the tooltip is hidden and the selection cleared.
                                    EstacionamientosComplexOperations.deteleEstacionamiento(poiItem, MyTouchListener.this.parentInstance.getActivity());
                                    MyTouchListener.this.parentInstance.estacionamientos.remove(poiItem);
                                    MyTouchListener.this.parentInstance.layerEstacionamientos.removeGraphic(MyTouchListener.this.selectedGraphicId);

                                    MyTouchListener.this.hideTooltip();
                                    MyTouchListener.this.selectedGraphicId = -1;

                                    MyTouchListener.this.parentInstance.deleteDialog = null;
                                }
                            });
                            this.parentInstance.deleteDialog =  alertBuilder.show();
                        }


                    } else {
                        // Se establece la vuelta al vista normal del punto anteriormente seleccionado
                        this.restorePointView();

                        // Se cambia el icono del punto actual para indicar que esta seleccionado
                        this.selectCurrentPoi(id[0]);

                        // Se lanza el ToolTip
                        this.drawToolTip();
                    }
                } else {
                    // Se restaura el punto en caso de tenerlo seleccionado y se deselecciona
                    this.restorePointView();
                    // A tap on empty map removes the tooltip and clears the selection before the
                    // tap goes to the search-point click handling.
                    this.hideTooltip();
                    this.selectedGraphicId = -1;

                    // Se llama al metodo de comprobación de selección de punto de busqueda
                    this.parentInstance.mapViewHelper.proccessClick(point);
                }
            }
        }
        // The base listener receives the tap in every mode and branch.
        return super.onSingleTap(point);
    }

    /**
     * Cuando el usuario realiza doble click en la pantalla
     */
    public boolean onDoubleTap(MotionEvent point) {
        // Moves the tooltip to match the current scale before the event reaches the base listener.
        this.adjustTooltip();
        return super.onDoubleTap(point);
    }

    /**
     * New tooltip graphics are created only when a point is selected and no tooltip exists yet.
     * Otherwise the existing tooltip is only repositioned. Offsets are proportional to the map
     * scale: at scale 6800, edit sits at x-100, y+194.29, move at x, y+194.29, and delete at
     * x+100, y+194.29.
     */
    public void drawToolTip() {
        if (this.selectedGraphicId > -1 && this.graphicEditarId == -1) {

            // If the selected id no longer resolves to a graphic, no tooltip is drawn.
            if(this.parentInstance.layerEstacionamientos.getGraphic(selectedGraphicId) != null) {
                PictureMarkerSymbol EditarSymbol = new PictureMarkerSymbol(this.parentInstance.getActivity().getResources().getDrawable(R.drawable.mapa_point_edit_tooltip_bto_editar_press));
                PictureMarkerSymbol MoverSymbol = new PictureMarkerSymbol(this.parentInstance.getActivity().getResources().getDrawable(R.drawable.mapa_point_edit_tooltip_bto_mover_press));
                PictureMarkerSymbol BorrarSymbol = new PictureMarkerSymbol(this.parentInstance.getActivity().getResources().getDrawable(R.drawable.mapa_point_edit_tooltip_bto_borrar_press));

                // Each button position starts from a copy of the point's geometry, so the point
                // itself keeps its place.
                Point editarPoint = (Point) this.parentInstance.layerEstacionamientos.getGraphic(this.selectedGraphicId).getGeometry().copy();
                editarPoint.setX(editarPoint.getX() - (this.parentInstance.mapView.getScale() / 68));
                editarPoint.setY(editarPoint.getY() + (this.parentInstance.mapView.getScale() / 35));

                Point moverPoint = (Point) this.parentInstance.layerEstacionamientos.getGraphic(this.selectedGraphicId).getGeometry().copy();
                moverPoint.setY(moverPoint.getY() + (this.parentInstance.mapView.getScale() / 35));

                Point borrarPoint = (Point) this.parentInstance.layerEstacionamientos.getGraphic(this.selectedGraphicId).getGeometry().copy();
                borrarPoint.setX(borrarPoint.getX() + (this.parentInstance.mapView.getScale() / 68));
                borrarPoint.setY(borrarPoint.getY() + (this.parentInstance.mapView.getScale() / 35));

                Graphic editarGraphic = new Graphic(editarPoint, EditarSymbol);
                Graphic moverGraphic = new Graphic(moverPoint, MoverSymbol);
                Graphic borrarGraphic = new Graphic(borrarPoint, BorrarSymbol);

                // The returned ids are what onSingleTap and onDragPointerMove compare hits
                // against.
                this.graphicEditarId = this.parentInstance.layerEstacionamientos.addGraphic(editarGraphic);
                this.graphicMoverId = this.parentInstance.layerEstacionamientos.addGraphic(moverGraphic);
                this.graphicBorrarId = this.parentInstance.layerEstacionamientos.addGraphic(borrarGraphic);
            }
        } else {
            this.adjustTooltip();
        }
    }

    /**
     * Uses the same offsets as drawToolTip and onDragPointerMove (scale/68 sideways, scale/35
     * upward). A change to the layout has to be made in all three places.
     */
    public void adjustTooltip() {
        if (this.selectedGraphicId > -1) {
            Point pointOrigin = (Point) this.parentInstance.layerEstacionamientos.getGraphic(selectedGraphicId).getGeometry();

            Point editarPoint = (Point) pointOrigin.copy();
            editarPoint.setX(editarPoint.getX() - (this.parentInstance.mapView.getScale() / 68));
            editarPoint.setY(editarPoint.getY() + (this.parentInstance.mapView.getScale() / 35));

            Point moverPoint = (Point) pointOrigin.copy();
            moverPoint.setY(moverPoint.getY() + (this.parentInstance.mapView.getScale() / 35));

            Point borrarPoint = (Point) pointOrigin.copy();
            borrarPoint.setX(borrarPoint.getX() + (this.parentInstance.mapView.getScale() / 68));
            borrarPoint.setY(borrarPoint.getY() + (this.parentInstance.mapView.getScale() / 35));

            this.parentInstance.layerEstacionamientos.updateGraphic(this.graphicEditarId, editarPoint);
            this.parentInstance.layerEstacionamientos.updateGraphic(this.graphicMoverId, moverPoint);
            this.parentInstance.layerEstacionamientos.updateGraphic(this.graphicBorrarId, borrarPoint);
        }
    }

    /**
     * Removes the three button graphics and resets their ids to -1, so the next drawToolTip builds
     * a fresh tooltip. Callers invoke it whether or not a tooltip is shown.
     */
    public void hideTooltip() {
        this.parentInstance.layerEstacionamientos.removeGraphic(this.graphicEditarId);
        this.parentInstance.layerEstacionamientos.removeGraphic(this.graphicMoverId);
        this.parentInstance.layerEstacionamientos.removeGraphic(this.graphicBorrarId);
        this.graphicEditarId = -1;
        this.graphicMoverId = -1;
        this.graphicBorrarId = -1;
    }

    /**
     * Cuando se mantiene el dedo pulsado durante un tiempo en la pantalla
     */
    public void onLongPress(MotionEvent point) {
        // The base listener is called first, and only then is a point created.
        super.onLongPress(point);
        if (this.parentInstance.currentMode == MapViewFragment.MapMode.MAIN) {
            // Creation happens only in main mode. A null result, which means no form or a failed
            // insert or an exception, leaves the map unchanged.
            DboEstacionamiento dboEstacionamiento = this.insertPoiOnTouchLocation(point);
            if (dboEstacionamiento != null) {
                UISubvistaListadoPoisItem newPoiItem = new UISubvistaListadoPoisItem();
                // The new item has no answers attached. The icon chosen below depends on what
                // isRespuestaCompletas reports for it.
                newPoiItem.setRespuestasEstacionamiento(null);
                newPoiItem.setDboEstacionamiento(dboEstacionamiento);

                PictureMarkerSymbol bottlePict = new PictureMarkerSymbol(this.parentInstance.getResources().getDrawable(newPoiItem.isRespuestaCompletas() ? R.drawable.mapa_point_mini : R.drawable.mapa_point_incidencia_mini));
                // This reverses the storage order used at insert time: CoordsY (longitude) is
                // passed as x and CoordsX (latitude) as y before projecting into the map's spatial
                // reference.
                Point punto = (Point) GeometryEngine.project(CoordinatesTransformationHelper.fromDatabaseValue(newPoiItem.getDboEstacionamiento().getCoordsY()), CoordinatesTransformationHelper.fromDatabaseValue(newPoiItem.getDboEstacionamiento().getCoordsX()), this.parentInstance.mapView.getSpatialReference());
                Graphic graphic = new Graphic(punto, bottlePict);

                // Storing the layer id on the item is what lets findByGraphicId resolve this point
                // later.
                newPoiItem.setGrapichId(this.parentInstance.layerEstacionamientos.addGraphic(graphic));
                this.parentInstance.estacionamientos.add(newPoiItem);
                // The old selection gets its normal icon back first, and then the new point is
                // selected. If a tooltip is already shown, drawToolTip only adjusts it, which
                // moves the existing buttons to the new point.
                this.restorePointView();
                this.selectedGraphicId = newPoiItem.getGrapichId();
                this.selectCurrentPoi(newPoiItem.getGrapichId());
                this.drawToolTip();
            }
        }
    }

    /**
     * Builds a parking record at the touch location with the current time, Z set to 0, error set
     * to 0, the current form's code and the coordinate system from app preferences. It inserts the
     * record and then adds one empty answer per form field.
     */
    private DboEstacionamiento insertPoiOnTouchLocation(MotionEvent point) {
        try {
            // Obtengo el formulario actual
            DbManagerFormulario dbManagerFormulario = new DbManagerFormulario(this.parentInstance.getActivity());
            DboFormulario currentFormulario = (DboFormulario)dbManagerFormulario.getOne(null);

            if (currentFormulario == null) {
                // Aviso al usuario de que debe configurar un formulario
                this.showInfoDialog(R.string.fragment_main_dialog_configurar_formulario);
            } else {

                DboEstacionamiento newEstacionamiento = new DboEstacionamiento();
                newEstacionamiento.setFcEstacionamiento(Calendar.getInstance());

                // Se obtienen las coordenadas del punto a partir del MotionEvent
                Point pointInView = this.parentInstance.mapView.toMapPoint(point.getX(), point.getY());

                // Se proyecta el punto obtenido desde el motion event al sistema WGS84
                Point pointInWGS84 = (Point) GeometryEngine.project(pointInView, this.parentInstance.mapView.getSpatialReference(), SpatialReference.create(4326));

                // Latitude (the WGS84 Y) is stored in CoordsX and longitude in CoordsY.
                // onLongPress reads them back in that order, and onDragPointerUp writes them the
                // same way.
                newEstacionamiento.setCoordsX(CoordinatesTransformationHelper.toDatabaseValue(pointInWGS84.getY()));
                newEstacionamiento.setCoordsY(CoordinatesTransformationHelper.toDatabaseValue(pointInWGS84.getX()));
                newEstacionamiento.setCoordsZ(CoordinatesTransformationHelper.toDatabaseValue(0.0));
                newEstacionamiento.setNmError(0);
                newEstacionamiento.setCdFormulario(currentFormulario.getCdFormulario());
                newEstacionamiento.setCdSistemaCoordenadas(AppPreferences.getScoordinatesValue(this.parentInstance.getActivity()).getCdSCoordenadas());

                // Me preparo el Manager de estacionamientos y guardo el nuevo
                DbManagerEstacionamiento dbManagerEstacionamiento = new DbManagerEstacionamiento(this.parentInstance.getActivity());
                DboEstacionamiento poiInserted = (DboEstacionamiento)dbManagerEstacionamiento.insert(newEstacionamiento);

                if (poiInserted != null) {
                    // Me preparo el Manager de campos y obtengo todos los elementos del formulario seleccionado
                    DbManagerCampo dbManagerCampo = new DbManagerCampo(this.parentInstance.getActivity());
                    // For form 7 this builds the filter "CD_FORMULARIO = 7" and the ordering
                    // "NM_ORDEN ASC".
                    ArrayList<Object> campos = dbManagerCampo.getMany(String.format("%s = %d", "CD_FORMULARIO", currentFormulario.getCdFormulario()), String.format("%s ASC", "NM_ORDEN"));

                    // Returns null when there is no form, when the insert returns null, or when
                    // any exception is thrown. A form with no fields yields the inserted object
                    // with no answers, so the stored POI is also drawn.
                    if (campos != null && campos.size() > 0) {
                        // Me preparo el Manager de respuestas y creo una respuesta con cada campo
                        DbManagerRespuesta dbManagerRespuesta = new DbManagerRespuesta(this.parentInstance.getActivity());

                        // Each answer row links the form, the field and the new parking code, with
                        // no value set.
                        for (Object campo : campos) {
                            DboCampo dboCampo = (DboCampo)campo;
                            DboRespuesta dboRespuesta = new DboRespuesta();
                            dboRespuesta.setCdFormulario(currentFormulario.getCdFormulario());
                            dboRespuesta.setCdCampo(dboCampo.getCdCampo());
                            dboRespuesta.setCdEstacionamiento(poiInserted.getCdEstacionamiento());
                            dbManagerRespuesta.insert(dboRespuesta);
                        }
                    }
                    return poiInserted;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean onDragPointerMove(MotionEvent from, MotionEvent to) {


        // With mapDragEnabled on, the selected point follows the finger. The tooltip is not moved
        // by this path.
        if (this.selectedGraphicId != -1) {
            if (this.mapDragEnabled) {
                // Se obtienen las coordenadas del punto a partir del MotionEvent
                Point pointInView = this.parentInstance.mapView.toMapPoint(to.getX(), to.getY());

                // Se cambia la posición del punto seleccionado
                this.parentInstance.layerEstacionamientos.updateGraphic(this.selectedGraphicId, pointInView);
            }
        }

        // Se comprueba si se ha pulsado el tooltip para mover el punto
        if (this.parentInstance.currentMode == MapViewFragment.MapMode.MAIN) {

            // A tolerance of 1 means the drag only counts as a tooltip move when it starts almost
            // exactly on the move button. Taps use 48. Once the move has started the button has
            // left the drag's start point, so later events keep moving without the test.
            int[] idPoint = this.mapMoving ? new int[] { this.graphicMoverId } : this.parentInstance.layerEstacionamientos.getGraphicIDs(from.getX(), from.getY(), 1);

            // The tooltip move only starts when the drag begins on the move button. From then on
            // mapMoving keeps it going.
            if (idPoint.length > 0) {
                if (idPoint[0] == this.graphicMoverId) {
                    this.mapMoving = true;

                    // Se obtienen las coordenadas del punto a partir del MotionEvent
                    Point pointInView = this.parentInstance.mapView.toMapPoint(to.getX(), to.getY());

                    // The point is placed scale/35 below the finger, so the move button, which
                    // sits scale/35 above the point, stays under the finger. Example: at scale
                    // 3500 with the finger at y=1000, the point goes to y=900 and edit/delete go
                    // to y=1000, each 51.47 sideways.
                    Point idPointNewPosition = (Point) this.parentInstance.layerEstacionamientos.getGraphic(this.selectedGraphicId).getGeometry().copy();
                    idPointNewPosition.setX(pointInView.getX());
                    idPointNewPosition.setY(pointInView.getY() - (this.parentInstance.mapView.getScale() / 35));

                    Point editarPoint = (Point) idPointNewPosition.copy();
                    editarPoint.setX(editarPoint.getX() - (this.parentInstance.mapView.getScale() / 68));
                    editarPoint.setY(editarPoint.getY() + (this.parentInstance.mapView.getScale() / 35));

                    Point borrarPoint = (Point) idPointNewPosition.copy();
                    borrarPoint.setX(borrarPoint.getX() + (this.parentInstance.mapView.getScale() / 68));
                    borrarPoint.setY(borrarPoint.getY() + (this.parentInstance.mapView.getScale() / 35));

                    // The move button is placed exactly at the finger. The other two buttons and
                    // the point are updated from the computed positions.
                    this.parentInstance.layerEstacionamientos.updateGraphic(this.graphicMoverId, pointInView);
                    this.parentInstance.layerEstacionamientos.updateGraphic(this.graphicBorrarId, borrarPoint);
                    this.parentInstance.layerEstacionamientos.updateGraphic(this.graphicEditarId, editarPoint);
                    this.parentInstance.layerEstacionamientos.updateGraphic(this.selectedGraphicId, idPointNewPosition);
                }

            }

        }

        // Returns true while a point or the tooltip is being moved, which consumes the drag so the
        // map does not pan. Otherwise the base listener handles the drag.
        return this.mapMoving ? this.mapMoving : this.mapDragEnabled ? this.mapDragEnabled : super.onDragPointerMove(from, to);
    }

    @Override
    public boolean onDragPointerUp(MotionEvent from, MotionEvent to) {

        // Se comprueba si se tiene chequeado el mapDragEnabled, momento en el que se pulso el
        // mantener la posición del punto del mapa
        if (this.mapDragEnabled) {
            // Se selecciona el elemento con el selectedGraphicId y se actualizan sus coordenadas en la bdd
            UISubvistaListadoPoisItem poiItem = this.parentInstance.findByGraphicId(this.selectedGraphicId);
            Point mapPoint = (Point) this.parentInstance.layerEstacionamientos.getGraphic(this.selectedGraphicId).getGeometry();
            Point geographicPoint = (Point) GeometryEngine.project(mapPoint, this.parentInstance.mapView.getSpatialReference(), SpatialReference.create(4326));
            poiItem.getDboEstacionamiento().setCoordsX(CoordinatesTransformationHelper.toDatabaseValue(geographicPoint.getY()));
            poiItem.getDboEstacionamiento().setCoordsY(CoordinatesTransformationHelper.toDatabaseValue(geographicPoint.getX()));
            DbManagerEstacionamiento dbManagerEstacionamiento = new DbManagerEstacionamiento(this.parentInstance.getActivity());
            dbManagerEstacionamiento.update(poiItem.getDboEstacionamiento());

            // Se establece la vuelta al vista normal del punto anteriormente seleccionado
            PictureMarkerSymbol bottlePict = new PictureMarkerSymbol(this.parentInstance.getResources().getDrawable(R.drawable.mapa_point_edit_mini));
            this.parentInstance.layerEstacionamientos.updateGraphic(this.selectedGraphicId, bottlePict);
            this.selectedGraphicId = -1;
            // Resetting the flag and the selection means the next drag pans the map again unless
            // the flag is set once more.
            this.mapDragEnabled = false;
        }



        // After a tooltip move the selection and tooltip stay in place, so the point can be moved
        // again. Clearing mapMoving makes the next drag run the hit test again.
        if (this.mapMoving) {
            // Se selecciona el elemento con el selectedGraphicId y se actualizan sus coordenadas en la bdd
            UISubvistaListadoPoisItem poiItem = this.parentInstance.findByGraphicId(this.selectedGraphicId);
            Point mapPoint = (Point) this.parentInstance.layerEstacionamientos.getGraphic(this.selectedGraphicId).getGeometry();
            Point geographicPoint = (Point) GeometryEngine.project(mapPoint, this.parentInstance.mapView.getSpatialReference(), SpatialReference.create(4326));
            poiItem.getDboEstacionamiento().setCoordsX(CoordinatesTransformationHelper.toDatabaseValue(geographicPoint.getY()));
            poiItem.getDboEstacionamiento().setCoordsY(CoordinatesTransformationHelper.toDatabaseValue(geographicPoint.getX()));
            DbManagerEstacionamiento dbManagerEstacionamiento = new DbManagerEstacionamiento(this.parentInstance.getActivity());
            dbManagerEstacionamiento.update(poiItem.getDboEstacionamiento());
            this.mapMoving = false;
        }


        // The base listener still receives the end of every drag.
        return super.onDragPointerUp(from, to);
    }
}
