/*
 * Shows an ArcGIS map that draws stored tracks, stored points (estacionamientos) and the device
 * position over a local tiled basemap, and mirrors the maps of the shared IgmeMapCollection as
 * extra layers. onActivityCreated stacks the graphics layers, puts the basemap underneath, and
 * registers the collection, location, touch and zoom listeners. When the map reports INITIALIZED,
 * onStatusChanged picks the map type, loads the data, then restores the saved centre, scale and
 * maps or centres on the points. Collection layers go in at positionalLayerIndex, which the push
 * and remove callbacks keep counting. onPause writes the view state to preferences, and the next
 * initialization or persistActivityNavigationState reads it back.
 */
package es.telterex.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapOptions;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISLocalTiledLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MultiPoint;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;

import es.telterex.complex_operations.EstacionamientosComplexOperations;
import es.telterex.database.DbManagerTrack;
import es.telterex.database.DbManagerTrackPoi;
import es.telterex.database_objects.DboTrack;
import es.telterex.database_objects.DboTrackPoi;
import es.telterex.extras.AppLogHandler;
import es.telterex.extras.AppPreferences;
import es.telterex.extras.ArcGISMapViewHelper;
import es.telterex.extras.CoordinatesTransformationHelper;
import es.telterex.extras.MyTouchListener;
import es.telterex.ingeotab.CroquisMapViewActivity;
import es.telterex.ingeotab.FieldNotebookActivity;
import es.telterex.ingeotab.LocalizableActivity;
import es.telterex.ingeotab.MainActivity;
import es.telterex.ingeotab.R;
import es.telterex.interfaces.ILocalizableActivity;
import es.telterex.interfaces.IPoisSuperiorSelectionHandler;
import es.telterex.objects.IgmeMap;
import es.telterex.objects.IgmeMapCollection;
import es.telterex.objects.MapState;
import es.telterex.objects.UISubvistaListadoPoisItem;
import es.telterex.objects.UITrackWithPois;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The lint suppression covers onCreateView, which inflates the layout with a null parent.
 */
@SuppressLint("InflateParams")
public class MapViewFragment extends Fragment implements OnStatusChangedListener, OnZoomListener, ILocalizableActivity, IgmeMapCollection.IBindableCollection 
{
	/**
	 * Index where the next collection map layer is inserted. It starts at 2, rises by one per
	 * pushed map and falls by one per removed map, so later maps stack above earlier ones;
	 * onStatusChanged reads the value 2 as no map added to this view yet.
	 */
	private int positionalLayerIndex = 2;
	
	/**
	 * True while scale measuring is on. checkIfGetEscale copies it from MainActivity's scale
	 * button.
	 */
	public boolean boolEscale;
	
	/**
	 * Set only through newInstance. A null value counts as neither MAIN nor EDIT, so no touch
	 * listener is attached.
	 */
	public MapMode currentMode;
	
	 public enum MapMode 
	 {
		 MAIN,
		 EDIT,
		 CAPTURE
	 };
	 
	 public MapView mapView;
	 public ArcGISMapViewHelper mapViewHelper;
	 public ArrayList<UISubvistaListadoPoisItem> estacionamientos; 
	 ArrayList<UITrackWithPois> tracks;
	 
	 public AlertDialog deleteDialog;
	 GraphicsLayer layerTracks;
	 GraphicsLayer layerCurrentPosition;
	 public GraphicsLayer layerEstacionamientos;
	 public GraphicsLayer layerEscale;
	 MapOptions.MapType currentMapType;
	 
	 /**
	  * Code of the point marked for editing, or -1 for none. centerAtSelectedPoi sets it, and the
	  * INITIALIZED handler re-applies it in EDIT mode.
	  */
	 int selectedEstacionamiento = -1;
	 
	// Interface to communicate changes in the selection
	public IPoisSuperiorSelectionHandler iPoisSuperiorSelectionHandler;
	
	/**
	 * End points of the current scale measurement; checkIfGetEscale nulls both when measuring is
	 * switched off.
	 */
	public Point pInitEscaleInCoord,pEndEscaleInCoord;
	MyTouchListener myTouchListener;
	public void setiPoisSuperiorSelectionHandler(IPoisSuperiorSelectionHandler iPoisSuperiorSelectionHandler) 
	{
		this.iPoisSuperiorSelectionHandler = iPoisSuperiorSelectionHandler;
	}
	
    /**
     * The mode is kept only in the field, not in the fragment arguments, so an instance the
     * platform recreates with the no-argument constructor has a null mode.
     */
    public static MapViewFragment newInstance(MapMode mode) 
    {
    	MapViewFragment f = new MapViewFragment();
    	f.currentMode = mode;
    	return f;
    }

	// Handle the creation of the fragment view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflates the layout and returns it
		return inflater.inflate(R.layout.fragment_map_view, null);
	}
	
	// Handle the after creation of the activity
		@Override
		public void onActivityCreated(Bundle savedInstanceState) 
		{
			// All map set-up happens here because it needs the inflated view and the host
			// activity.
			super.onActivityCreated(savedInstanceState);
			
			// Register to the mapcollection singleton instance
			IgmeMapCollection.getInstance().addListener(this);
			Log.e("ONACTIVITYCREATED","ONACTIVITYCREATED");
			
			// Initialize some common properties
			boolEscale = false;

			// Obtain a reference to the MapView on the layout
			mapView = (MapView) getView().findViewById(R.id.main_map);
			
			// Helper bound to the same MapView; it is not used again in this class.
			mapViewHelper = new ArcGISMapViewHelper(getActivity(), mapView);
			
			offlineBasemapLayer = null; 
			
			// Set the status changed listener
			mapView.setOnStatusChangedListener(this);
			
			// -1 until the first zoom starts, when preAction stores the real scale.
			escaleBefore = -1;
		
			// Only MAIN and EDIT get selection and dragging; CAPTURE maps take no touch handling
			// here.
			if(currentMode == MapMode.EDIT || currentMode == MapMode.MAIN)
			{
				// Instantiate a TouchListener to handle selection and movement of elements
				myTouchListener = new MyTouchListener(getActivity(), mapView);

				myTouchListener.setParentInstance(this);

				// Set the touch listener
				mapView.setOnTouchListener(myTouchListener);
				
				// Only the main map clamps zoom to the limits in maxScaleMapOffline and
				// minScaleMapOffline.
				if(currentMode == MapMode.MAIN)
					mapView.setOnZoomListener(new OnZoomListener() 
					{
			            public void preAction(float pivotX, float pivotY, double factor) 
			            {
			            	// Scale before the gesture, so postAction can tell zoom in from zoom
			            	// out.
			            	escaleBefore = mapView.getScale();
			            }
			            
						@Override
						public void postAction(float pivotX, float pivotY, double factor) 
						{ 
							boolean escala_minima_de_mapas_sin_definir = false;
							Log.i("ESCALA","postaction");
							Log.i("ESCALA","v "+pivotX);
							Log.i("ESCALA","v1 "+pivotY);
							Log.i("ESCALA","v2 "+factor);
							Log.i("ESCALA","----------"+mapView.getScale());
							Log.i("ESCALAmax",""+mapView.getMaxScale());
							Log.i("ESCALAmin",""+mapView.getMinScale());
							boolean zoomAumenta = true;
							// A larger scale number means the view zoomed out. An unchanged scale
							// still counts as zooming in.
							if(mapView.getScale()>escaleBefore)zoomAumenta = false;
							if(zoomAumenta) 
							{
								// Zoom-in clamp uses the first entry as the closest allowed scale.
								// Example: cap 5000, map max scale 1000, current 2000: 2000 <
								// 5000, so the view snaps back to 5000. A cap of 500 is at or
								// below 1000, so it becomes the current scale and nothing moves.
								// An empty list disables the clamp.
								if(maxScaleMapOffline.size()>0)
								{
									double escala_maxima = maxScaleMapOffline.get(0);
			        				if(escala_maxima <=mapView.getMaxScale())
			        				{
			        					escala_maxima = mapView.getScale();
			        				}
			        				if(mapView.getScale() < escala_maxima)	
			        				{
			        					mapView.zoomToScale(mapView.getCenter(), escala_maxima);        				
			        				}
								}
			        			
							}
							else
							{
								if(minScaleMapOffline.size()>0)
								{
									// Zoom-out clamp uses the last entry. A first entry of 0 marks
									// the limits as undefined, and then the map's own minimum
									// scale is used. Example: list [0, 50000], map min scale
									// 1000000, current 2000000: the limit becomes 1000000 and,
									// since 2000000 >= 1000000, the view zooms to it.
									double escala_minima = minScaleMapOffline.get(minScaleMapOffline.size()-1);
									if (minScaleMapOffline.get(0) == 0) // a minimum scale of 0 means the maps define none
										escala_minima_de_mapas_sin_definir = true;
									if(escala_minima >= mapView.getMinScale() || escala_minima_de_mapas_sin_definir)
									{
										escala_minima = mapView.getMinScale();
									}
									if(mapView.getScale() >= escala_minima  )
									{
										mapView.zoomToScale( mapView.getCenter(),escala_minima);	
									}
								}
							}
						}
					});
				
				
			}
				// Create local graphics layers to display the different graphics on top of the basemap
			
				GraphicsLayer otherLayer1 = new GraphicsLayer();
				// The two unnamed layers are added first and so take the lowest graphics
				// positions.
				GraphicsLayer otherLayer2 = new GraphicsLayer();
				// Layers draw in the order they are added, so the scale line sits above the
				// position marker, which sits above the points, which sit above the tracks.
				layerTracks = new GraphicsLayer();
				layerEstacionamientos = new GraphicsLayer();
				layerCurrentPosition = new GraphicsLayer();
				layerEscale = new GraphicsLayer();

				mapView.addLayer(otherLayer1);
				mapView.addLayer(otherLayer2);
				mapView.addLayer(layerTracks);
				mapView.addLayer(layerEstacionamientos);
				mapView.addLayer(layerCurrentPosition);
				mapView.addLayer(layerEscale);
				
				// Start the map
			  
				addPrimaryLayer();
				
				// The change-map button is shown only while online.
				if(getActivity() instanceof MainActivity)
				{
					// Reads the connectivity preference, not a live network check.
					if(!AppPreferences.getisOnlineConnection(getActivity()))
					{
						((MainActivity)getActivity()).buttonChangeMapHide();
					} else {
						((MainActivity)getActivity()).buttonChangeMapShow();
					}
				}
				
				// Hosts that supply locations call onLocationChanged; onDestroyView unregisters
				// the fragment.
				if(getActivity() instanceof LocalizableActivity)
					((LocalizableActivity)getActivity()).addLocationChangeListener(this);
				
				// Starts the zoom-limit lists empty and snapshots the map's current scale limits
				// and extent.
				initScaleControlOffline(); 
		    
		}

		@Override 
		public void onLocationChanged(Location location) 
		{
			// Redraws the position marker for each fix.
			loadCurrentPositionMarker(location);
		}
		
		/**
		 * The data is reloaded only once the map is loaded; before that, the INITIALIZED handler
		 * loads it.
		 */
		public void onResume() 
		{
			super.onResume();
			
			// Resume the map
			mapView.unpause();
			// Back from the notebook, the main map draws the points and tracks as stored now
			if(currentMode == MapMode.MAIN && mapView.isLoaded())
				loadData();
		}

		/**
		 * Unregisters from the collection singleton and the host so neither calls back into a
		 * destroyed view.
		 */
		public void onDestroyView()
		{
			IgmeMapCollection.getInstance().removeListener(this);
			if(getActivity() instanceof LocalizableActivity)
				((LocalizableActivity)getActivity()).removeLocationChangeListener(this);
			super.onDestroyView();
		}
		
		/**
		 * The state is saved before mapView.pause() while the view still reports its centre and
		 * scale. Any selection is cleared and its tooltip hidden, and an open delete dialog is
		 * dismissed.
		 */
		public void onPause() 
		{
			saveMapState();
			if(myTouchListener!=null)
			if(myTouchListener.selectedGraphicId>-1)
			{
				myTouchListener.hideTooltip();
				myTouchListener.selectedGraphicId = -1;
			}
			if(deleteDialog != null)
				deleteDialog.dismiss();
			
			super.onPause();
			mapView.pause();
		}
		
		/**
		 * Each call replaces both lists with empty ones, dropping any limits stored earlier.
		 */
		public void initScaleControlOffline()
		{
			minScaleMapOffline = new ArrayList<Double>();
		    maxScaleMapOffline = new ArrayList<Double>();
		    mapScaleInitMax = mapView.getMaxScale();
		    mapScaleInitMin = mapView.getMinScale();
			mapExtend = mapView.getExtent();
		}
		
		// Handle the mapReady event
		
		double escaleBefore;
		/**
		 * Scale limits and extent captured by initScaleControlOffline.
		 */
		double mapScaleInitMax;
		double mapScaleInitMin;
		ArrayList<Double> maxScaleMapOffline;
		ArrayList<Double> minScaleMapOffline;
		ArcGISLocalTiledLayer offlineBasemapLayer;
		Polygon mapExtend;
		/**
		 * Only INITIALIZED does work. INITIALIZATION_FAILED and every other status are ignored,
		 * which is why the incomplete-switch warning is suppressed.
		 */
		@SuppressWarnings("incomplete-switch")
		public void onStatusChanged(Object source, STATUS status) 
		{
			AppLogHandler.putLogVerbose(status.name());
			
			  Log.i("STATUS",status.name());
			
				switch(status) 
				{
				
				// Set a default status when initialized
				case INITIALIZED: 
					
					{	
					
					// TOPO is the default and the only type MainActivity gets; other hosts map the
					// saved preference string to STREETS or SATELLITE.
					currentMapType = MapOptions.MapType.TOPO;
					if(!(getActivity() instanceof MainActivity)) 
					{

							String mapType = AppPreferences.getMapType(getActivity());
							if (mapType.equalsIgnoreCase("MAPTYPE_STREET")) 
							{
								currentMapType = MapOptions.MapType.STREETS;
							} 
							else if (mapType.equalsIgnoreCase("MAPTYPE_SATELLITE")) 
							{
								currentMapType = MapOptions.MapType.SATELLITE;
							}
					
					}
					MapOptions mapOptions = new MapOptions(currentMapType);
					mapView.setMapOptions(mapOptions);
					
					  // When offline, the layer at index 0 is hidden.
					  if(!AppPreferences.getisOnlineConnection(getActivity()))
					  mapView.getLayer(0).setVisible(false);
					
				  
					//Load metadata 
					loadData();
					
					// Load layers recorridos e estacionamientos
										
					
					boolean isOnline = AppPreferences.getisOnlineConnection(getActivity());
					// Load and set up the base map layers
					if(IgmeMapCollection.getInstance().getEnabledMaps().size() == 0) 
					{ 
						// The collection is empty, so the saved map list is replayed into it.
						// Offline, only maps with a local cache are pushed, but opacity is applied
						// to every saved map.
						MapState mapState = AppPreferences.getMapSavedState(getActivity()); 
						if(mapState != null) 
						{
							mapView.centerAt(mapState.getMapCenter(), false);
							mapView.setScale(mapState.getMapScale(), false);
							
							for (IgmeMap map : mapState.getEnabledMaps()) 
							{
								if(isOnline)
								{
									IgmeMapCollection.getInstance().pushMap(map);
								} 
								else if(!isOnline && map.hasCache()) 
								{
									IgmeMapCollection.getInstance().pushMap(map);
								}
								IgmeMapCollection.getInstance().changeOpacity(map, map.getOpacity());
							}
						} 
						else 
						{
							// With no saved state, the view frames the loaded points.
							applyEstacionamientosCenter();
						}
					} 
					else 
					{
						// Binded to igmecollection
						if(positionalLayerIndex == 2) 
						{
							// The collection already holds maps and this view has added none of
							// them yet, so it adds their layers directly, with the same offline
							// cache rule. onMapOpacityChanged does nothing for a map whose layer
							// was skipped.
							MapState mapState = AppPreferences.getMapSavedState(getActivity());
							if(mapState != null) 
							{
								mapView.centerAt(mapState.getMapCenter(), false);
								mapView.setScale(mapState.getMapScale(), false);
								
								for (IgmeMap map : IgmeMapCollection.getInstance().getEnabledMaps())
								{
									if(isOnline)
									{
										  onMapPushed(map);
									} 
									else if(!isOnline && map.hasCache()) 
									{
										onMapPushed(map);
									}
									//iterate each map to set the opacity
									onMapOpacityChanged(map); 
								}
								
							} 
							else 
							{
								applyEstacionamientosCenter();
							}
							
						}
					}
					
					// The notebook centres on and marks the point it was opened on
					if(currentMode == MapMode.EDIT && selectedEstacionamiento != -1)
						centerAtSelectedPoi(selectedEstacionamiento);
					break;
					}
				case INITIALIZATION_FAILED: 
				{				
						
					
					break;
				}
				}
		}
		
		
		
		/**
		 * The condition reduces to a non-null, non-empty list.
		 */
		private void applyEstacionamientosCenter() {
			// Determine whether we should center on one point, multiple or a point of view
			
			if(estacionamientos != null && (estacionamientos == null || estacionamientos.size() != 0))
			{
				if(estacionamientos != null && estacionamientos.size() == 1) 
				{
					// The single-point case parses the raw strings after swapping a decimal comma
					// for a dot and opens at zoom level 18.
					double x_estacionamiento = Double.parseDouble(estacionamientos.get(0).getDboEstacionamiento().getCoordsX().replace(',', '.'));
					double y_estacionamiento = Double.parseDouble(estacionamientos.get(0).getDboEstacionamiento().getCoordsY().replace(',', '.'));
					MapOptions opt = new MapOptions(currentMapType, x_estacionamiento, y_estacionamiento, 18);
					mapView.setMapOptions(opt);

				} 
				else 
				{		
					// Several points are projected into one MultiPoint. As in
					// loadEstacionamientos, the stored Y value is passed as the first argument to
					// project.
					MultiPoint mp = new MultiPoint();
					
					for(UISubvistaListadoPoisItem item:estacionamientos)
					{
						double x = CoordinatesTransformationHelper.fromDatabaseValue(item.getDboEstacionamiento().getCoordsX());	//x
						double y = CoordinatesTransformationHelper.fromDatabaseValue(item.getDboEstacionamiento().getCoordsY());	//y
						mp.add(GeometryEngine.project(y,x, mapView.getSpatialReference()));
					}
					
					// Limit the bounds to a limit according to the top status bar
					
					mapView.setExtent(mp, (int)getResources().getDimension(R.dimen.main_status_bar_height));
					
				}
			}
			else
			{
				// No points: the map opens on a fixed default centre at zoom level 7.
				MapOptions opt = new MapOptions(currentMapType, 40.4169473, -3.7057172, 7);
				mapView.setMapOptions(opt);
			}
		}
		
		private void saveMapState() {
			// Stores the enabled maps, centre and scale; onStatusChanged and
			// persistActivityNavigationState read them back.
			MapState mapState = new MapState();
			mapState.setEnabledMaps(IgmeMapCollection.getInstance().getEnabledMaps());
			mapState.setMapCenter(mapView.getCenter());
			mapState.setMapScale(mapView.getScale());
			AppPreferences.setMapSavedState(getActivity(), mapState);
		}
	
	// Adds the primary layer to the MapView.
	// The basemap is loaded from a local tiled package.
	private void addPrimaryLayer() 
	{
				
		// The tiled package path comes from getBasemapCachePath, which copies it out of the assets
		// on first use.
		offlineBasemapLayer = new ArcGISLocalTiledLayer(getBasemapCachePath());

		offlineBasemapLayer.setMaxScale(18);
		offlineBasemapLayer.setMinScale(0);
		offlineBasemapLayer.setName("layerBaseMap");
		offlineBasemapLayer.setVisible(true); 
	    // Index 0 puts the basemap below every layer already in the view.
	    mapView.addLayer(offlineBasemapLayer, 0);
	    
		
		
	}
	// Create de basemap base if not exists 
	private String getBasemapCachePath() {
		// Retrieve the tpk file
		File cacheDir = new File(Environment.getExternalStorageDirectory(), getActivity().getPackageName());
		// The folder is named after the app package and sits in the external storage root.
		if(!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		File cacheFile = new File(cacheDir.getPath() + "/empty.tpk");
		// The asset is copied only once. After that, the existing file is reused.
		if(!cacheFile.exists()) { // Try to retrieve it from the assets directory
			try {
			InputStream is = getActivity().getAssets().open("world_empty.tpk");

		    // The asset is read with a single call into a buffer sized by available().
		    int size = is.available();
		    byte[] buffer = new byte[size];
		    is.read(buffer);
		    is.close();
		    FileOutputStream fos;
			fos = new FileOutputStream(cacheFile);
		    fos.write(buffer);
		    fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return cacheFile.getAbsolutePath();
	}

	 /* Establece el boton de centrar mi posicion */
		Point my_location;
	    /**
	     * Chooses the centre-on-me button that matches the host activity and makes it visible. For
	     * any other host, the listener is attached to a fresh ImageView that is not in the layout.
	     */
	    public void setButtonCenterMe()
	    {
	    	ImageView iv_center_me = new ImageView(getActivity());
			if(getActivity() instanceof MainActivity)
			{
				 iv_center_me = (ImageView)getView().findViewById(R.id.BT_center_me_main);
				 iv_center_me.setVisibility(View.VISIBLE);
			} 
			else if (getActivity() instanceof FieldNotebookActivity)
		    {
				 iv_center_me = (ImageView)getView().findViewById(R.id.BT_center_me_fieldNotebook);
				 iv_center_me.setVisibility(View.VISIBLE);
		    }
		    else if (getActivity() instanceof CroquisMapViewActivity)
		    {
		    	iv_center_me = (ImageView)getView().findViewById(R.id.BT_center_me_croquis);
		    	iv_center_me.setVisibility(View.VISIBLE);
		    }
			
			
	        
			iv_center_me.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					
						// my_location holds the last projected fix. It is already set when this is
						// reached from loadCurrentPositionMarker.
						mapView.centerAt(my_location, true);
						
				}
			});
	    }
	
		 public void loadData() 
		 {
			 AppLogHandler.putLogInfo("MapViewFragment > loadData");
             // Clearing the layers gives the graphics new ids, so any old selection id is dropped
             // first.
             if(myTouchListener!=null)
				myTouchListener.selectedGraphicId = -1;
			
			// Points and tracks are re-read from the database each time.
			estacionamientos = EstacionamientosComplexOperations.getEstacionamientos(getActivity()); /* Carga lista de Estacionamientos (Central) */
		
			loadTracks(); /* Carga lista de Tracks incluyendo PUNTOS */
			
			loadEstacionamientos();
			
		 }
		 
		 /**
		  * Redraws only the tracks and leaves the points as they are.
		  */
		 public void refreshTracks()
		 {
			 loadTracks();
			 
		 }
		 
		
		/**
		 * Clears and redraws every point. Incomplete answers get the incidence icon. Each graphic
		 * id is stored on its item, which links the list to the layer for deleting, centring,
		 * moving and findByGraphicId.
		 */
		private void loadEstacionamientos()
		{
			layerEstacionamientos.removeAll();
			// Load the estacionamientos
			
			if(estacionamientos != null) 
			{
				for(UISubvistaListadoPoisItem item : estacionamientos) {
					PictureMarkerSymbol symbolEstacionamiento = new PictureMarkerSymbol(getActivity().getResources().getDrawable(item.isRespuestaCompletas() ? R.drawable.mapa_point_mini : R.drawable.mapa_point_incidencia_mini));
					Point pointEstacionamiento = GeometryEngine.project(CoordinatesTransformationHelper.fromDatabaseValue(item.getDboEstacionamiento().getCoordsY()),	//y
							     CoordinatesTransformationHelper.fromDatabaseValue(item.getDboEstacionamiento().getCoordsX()), mapView.getSpatialReference()); //x
					
				    Graphic g = new Graphic(pointEstacionamiento, symbolEstacionamiento);
				    item.setGrapichId(layerEstacionamientos.addGraphic(g));
				}
			}
			
			
		    
		}
		
		/**
		 * Builds one polyline per track from its POIs in ascending FC_REGISTRO order. Example:
		 * three POIs give a start mark, a path of two segments and, if FcFin is set, an end mark
		 * on the third POI.
		 */
		private void loadTracks()
		{
			layerTracks.removeAll();
			
			DbManagerTrack dbm = new DbManagerTrack(getActivity());
			ArrayList<Object> externalTracks = dbm.getMany(null, null);
			tracks = new ArrayList<UITrackWithPois>();
			
				if(externalTracks != null) {
					for (Object ext : externalTracks) {
						
						UITrackWithPois uiTrack = new UITrackWithPois();
						
						DboTrack dbTrack = (DboTrack) ext;
						uiTrack.setTrack(dbTrack);
						uiTrack.setTrackPoi(new ArrayList<DboTrackPoi>());
						
						Polyline trackPolyline = null;
						Graphic markStart = null; 
						Graphic markEnd = null;
						
						// Picture symbol
						PictureMarkerSymbol symbolStart = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.listado_tracks_ico_inicio_mini));
						PictureMarkerSymbol symbolEnd = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.listado_tracks_ico_fin_mini));
				    	
				    	SimpleLineSymbol lineSymbolBlack = new SimpleLineSymbol(getResources().getColor(R.color.black), 5, SimpleLineSymbol.STYLE.DASH);
				    	// The wide yellow line is added first, so the black dashed line draws on
				    	// top of it.
				    	SimpleLineSymbol lineSymbolYellow = new SimpleLineSymbol(getResources().getColor(R.color.yelow), 10, SimpleLineSymbol.STYLE.SOLID); // El recorrido en si

				    	DbManagerTrackPoi dbmPoi = new DbManagerTrackPoi(getActivity());
						// Only POIs whose CD_TRACK equals this track's code are fetched.
						ArrayList<Object> trackPois = dbmPoi.getMany(String.format("%s = %d","CD_TRACK",dbTrack.getCdTrack()), String.format("%s ASC", "FC_REGISTRO"));
						Point pointPoi = null;
						if(trackPois != null) {
							for(Object extPoi : trackPois) {
								DboTrackPoi poi = (DboTrackPoi) extPoi;
								uiTrack.getTrackPoi().add(poi);
								
								pointPoi = GeometryEngine.project(CoordinatesTransformationHelper.fromDatabaseValue(poi.getCoordsY()),	//y
																	   	  CoordinatesTransformationHelper.fromDatabaseValue(poi.getCoordsX()), mapView.getSpatialReference());	//x
						    
						    	if(trackPolyline == null) {
						    		trackPolyline = new Polyline();
						    		trackPolyline.startPath(pointPoi);
						    		markStart = new Graphic(pointPoi, symbolStart);
						    	} else {
						    		trackPolyline.lineTo(pointPoi);
						    	}
							
							}
							
							if(dbTrack.getFcFin() != null) {
								markEnd = new Graphic(pointPoi, symbolEnd);
							}
						}
						
						if(trackPolyline != null) {
							Graphic graphicLineYellow = new Graphic(trackPolyline, lineSymbolYellow);
					    	layerTracks.addGraphic(graphicLineYellow);
					    	Graphic graphicLineBlack = new Graphic(trackPolyline, lineSymbolBlack);
						   	// The id kept for a track is the black line's. Only tracks with at
						   	// least one POI enter the tracks list.
						   	uiTrack.setTrackGraphicId(layerTracks.addGraphic(graphicLineBlack));
						   	tracks.add(uiTrack);
						   	layerTracks.addGraphic(markStart);
						   	if(markEnd != null)
						   		layerTracks.addGraphic(markEnd);
				    	}
						
						
					}
				}
			
	    }
		
		/**
		 * Switching measuring off clears the drawn scale line, its points and the button text. The
		 * method casts the host to MainActivity, so it applies only there.
		 */
		public void checkIfGetEscale(){
			if(boolEscale) {
				layerEscale.removeAll();
				pInitEscaleInCoord = null;
				pEndEscaleInCoord = null;
				((MainActivity)getActivity()).buttonEscaleSetText("");
			}
			this.boolEscale = ((MainActivity)getActivity()).buttonEscaleCheck();
			return;
		}
		
		/**
		 * Each fix replaces the single marker, and a null location leaves the layer empty.
		 */
		private void loadCurrentPositionMarker(Location location) {
			layerCurrentPosition.removeAll();
			if(location != null ) {
				PictureMarkerSymbol symbolCompass = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.mapa_position_rect_mini));
			    
			    Point pointCompass = GeometryEngine.project(location.getLongitude(),	//x
														location.getLatitude(), // y
														mapView.getSpatialReference());
			    my_location = pointCompass;
			    setButtonCenterMe();
			    Graphic gCompass = new Graphic(pointCompass, symbolCompass);
			    layerCurrentPosition.addGraphic(gCompass);
			}
		}
		
		/**
		 * Returns the first layer whose URL matches; a null argument matches a layer with a null
		 * URL.
		 */
		public Layer getLayerByUrl(String urlCapa) {
			Layer[] mvLayers = mapView.getLayers();
			for(Layer l : mvLayers) {
				if(urlCapa != null ? urlCapa.equals(l.getUrl()) : l.getUrl() == null) {
					return l;
				}
			}
			return null;
		}
		
		/**
		 * Captures the whole visible map area as a bitmap.
		 */
		public Bitmap getDrawingCache(){
			return mapView.getDrawingMapCache(0,0,mapView.getWidth(),mapView.getHeight());
		}

		
		
		/**
		 * The index is recorded inside the loop and removed after it, so the list is not changed
		 * while it is being iterated. An unknown code changes nothing.
		 */
		public void deleteEstacionamiento(int cdEstacionamiento) 
		{
			if(estacionamientos != null) 
			{
				int i = -1; // Index in the array to be removed
				for(UISubvistaListadoPoisItem item : estacionamientos) 
				{
					if(item.getDboEstacionamiento().getCdEstacionamiento() == cdEstacionamiento) 
					{
						layerEstacionamientos.removeGraphic(item.getGrapichId());
						i = estacionamientos.indexOf(item);
						break;
					}
				}
				
				if(i > -1)
					estacionamientos.remove(i);
				
			}
		}

		/**
		 * Stores the code for later re-selection, then re-reads the points so each symbol reflects
		 * current data while the existing graphic ids are kept. The matching point gets the edit
		 * icon and is centred; all others get their normal icon.
		 */
		public void centerAtSelectedPoi(int cdEstacionamiento){   //Fuicon vuelvo a cargar nuevos estacionamientos
			this.selectedEstacionamiento  = cdEstacionamiento;
			ArrayList<UISubvistaListadoPoisItem> arrayEstacionamientos = EstacionamientosComplexOperations.getEstacionamientos(getActivity());
			
			//para q lea los estacionamientos y lo centre
			
			if(estacionamientos != null) 
			{
				for(UISubvistaListadoPoisItem item : estacionamientos) 
				{
					int graphicId = item.getGrapichId();
					for(UISubvistaListadoPoisItem reloadedItem : arrayEstacionamientos) 
					{
						if(reloadedItem.getDboEstacionamiento().getCdEstacionamiento() == item.getDboEstacionamiento().getCdEstacionamiento() ) 
						{
							item = reloadedItem;
							item.setGrapichId(graphicId);
							break;
						}
					}
					
					if(item.getDboEstacionamiento().getCdEstacionamiento() == cdEstacionamiento)
					{
						mapView.centerAt(CoordinatesTransformationHelper.fromDatabaseValue(item.getDboEstacionamiento().getCoordsX()),
											CoordinatesTransformationHelper.fromDatabaseValue(item.getDboEstacionamiento().getCoordsY())
												,true);
						 
						PictureMarkerSymbol symbolEstacionamiento = new PictureMarkerSymbol(getActivity().getResources().getDrawable(R.drawable.mapa_point_edit_mini));
						layerEstacionamientos.updateGraphic(item.getGrapichId(),symbolEstacionamiento);
					}
					else
					{
						PictureMarkerSymbol symbolEstacionamiento = new PictureMarkerSymbol(getActivity().getResources().getDrawable(item.isRespuestaCompletas() ? R.drawable.mapa_point_mini : R.drawable.mapa_point_incidencia_mini));
						layerEstacionamientos.updateGraphic(item.getGrapichId(),symbolEstacionamiento);
					}
				}
			}
			
		}

		/**
		 * Shows the move icon and hands the graphic to the touch listener with dragging on. This
		 * needs the touch listener, so only MAIN or EDIT modes can use it.
		 */
		public void enableEstacionamientoToMove(int cdEstacionamiento){
			if(estacionamientos != null) 
			{
				for(UISubvistaListadoPoisItem item : estacionamientos) {
					if(item.getDboEstacionamiento().getCdEstacionamiento() == cdEstacionamiento) {
						     PictureMarkerSymbol symbolEstacionamiento = new PictureMarkerSymbol(getActivity().getResources().getDrawable(R.drawable.mapa_point_move_mini));
							 layerEstacionamientos.updateGraphic(item.getGrapichId(),symbolEstacionamiento);
							 myTouchListener.selectedGraphicId = item.getGrapichId(); // Registers the grapichId of the selected estacionamiento to be edited
							 myTouchListener.mapDragEnabled = true;
							 break;
					}
				}
				
				
			}
		}

		/**
		 * Linear search over the drawn points. It returns null when no item has that id, and the
		 * point list must be loaded.
		 */
		public UISubvistaListadoPoisItem findByGraphicId(int graphicId) 
		{
			for(UISubvistaListadoPoisItem item : estacionamientos) {
				if(item.getGrapichId() == graphicId)
					return item;
			}
			return null;
		}
		
		
		/**
		 * Fits the view to the track's black line. Tracks without points are not in the list, so
		 * they are ignored.
		 */
		public void navigateToTrack(int cdTrack) 
		{
			for(UITrackWithPois item : tracks) 
			{
				if(item.getTrack().getCdTrack() == cdTrack) 
				{
					Graphic g = layerTracks.getGraphic(item.getTrackGraphicId());
					mapView.setExtent((g.getGeometry()));
					
					break;
				}
			}
		}


		/**
		 * The fragment's own zoom callbacks redraw the tooltip after a zoom and hide it before
		 * one.
		 */
		@Override
		public void postAction(float pivotX, float pivotY, double factor) 
		{	
				myTouchListener.drawToolTip();
		}


		@Override
		public void preAction(float pivotX, float pivotY, double factor) 
		{
		     	myTouchListener.hideTooltip();
		}

	    /**
	     * The chosen type is kept so later MapOptions reuse it.
	     */
	    public void changeBasemap(MapOptions.MapType selectedMapType) /*Cambia el mapa del mapView por el tipo que pasamos! */
		{
			currentMapType = selectedMapType;
			
			MapOptions mapOptions = new MapOptions(selectedMapType);
			mapView.setMapOptions(mapOptions);
			
		}
	    
	    public MapView getMapView()
	    {
	    	return this.mapView;
	    }
	    
	    
	    // Try to find the instance of a layer by looking it up in the map view's layers
	    private int getIndexOfLayer(Layer layer) {
			// Matches by reference and returns -1 for a null or absent layer.
			for(int i = 0; i < mapView.getLayers().length; i++) {
				if(layer == mapView.getLayers()[i]) {
					return i;
				}
			}
			return -1;
		}

	    // Implementation of the IBindableCollection interface
		@Override
		public void onMapPushed(IgmeMap igmeMap) {
			// Check if the map can be loaded locally
				Layer l;
				// A cached map loads as a local tiled layer from its path, and an uncached one as
				// a dynamic service layer.
				if(igmeMap.hasCache()) {
					l = new ArcGISLocalTiledLayer(igmeMap.getDsUrl());
				} else {
					l = new ArcGISDynamicMapServiceLayer(igmeMap.getDsUrl());
				}
				this.mapView.addLayer(l, this.positionalLayerIndex);
				this.positionalLayerIndex++;
				// In MAIN mode the view zooms to the new layer with 10 pixels of padding. A local
				// tiled layer knows its extent at once, while a service layer waits for its own
				// INITIALIZED status.
				if(currentMode == MapMode.MAIN && l instanceof ArcGISLocalTiledLayer)
				{
					mapView.setExtent(l.getFullExtent(), 10, true);
				}
				else if(currentMode == MapMode.MAIN)
				{
					final Layer layer = l;
					l.setOnStatusChangedListener(new OnStatusChangedListener() {
					
					@Override
					public void onStatusChanged(Object source, STATUS status) {
						if(status == STATUS.INITIALIZED)
						{
							mapView.setExtent(layer.getFullExtent(), 10, true);
						}
						
					}
					});
				}
				
				
		}

		@Override
		public void onMapRemoved(IgmeMap igmeMap) {
			// The insert index drops only when a layer was actually removed, so it stays in step
			// with the pushed layers.
			if(igmeMap != null) {
				Layer l = mapView.getLayerByURL(igmeMap.getDsUrl());
				if(l != null) {
					this.mapView.removeLayer(l);
					
					this.positionalLayerIndex--;
				}
			}
		}

		@Override
		public void onMapForward(IgmeMap igmeMap) {
			// Reinserts the layer one index lower. Example: a layer at 4 moves to 3.
			Layer l = mapView.getLayerByURL(igmeMap.getDsUrl());
			int index = getIndexOfLayer(l);
			if(index > -1) {
				this.mapView.removeLayer(l);
				this.mapView.addLayer(l, index - 1);
			}
		}

		/**
		 * Moves the layer one index up. Nothing happens if the layer is not in the view.
		 */
		@Override
		public void onMapBackward(IgmeMap igmeMap) {
			// Example: a layer at index 3 goes back in at 4.
			Layer l = mapView.getLayerByURL(igmeMap.getDsUrl());
			int index = getIndexOfLayer(l);
			if(index > -1) {
				this.mapView.removeLayer(l);
				this.mapView.addLayer(l, index + 1);
			}
		}

		@Override
		public void onMapOpacityChanged(IgmeMap igmeMap) {
			Layer l = this.mapView.getLayerByURL(igmeMap.getDsUrl());
			if(l != null) {
				// Opacity is kept on a 0 to 10 scale; 7 becomes 0.7.
				l.setOpacity(igmeMap.getOpacity() / 10.0f);
		}
	}
		
		
		// Restoring the state caused by the activity lifecycle
		public void persistActivityNavigationState() 
		{
			// Restores only the centre and scale, not the maps; it does nothing when no state was
			// saved.
			MapState mapState = AppPreferences.getMapSavedState(getActivity());
			if(mapState != null) 
			{
				mapView.centerAt(mapState.getMapCenter(), false);
				mapView.setScale(mapState.getMapScale(), false);
			}
		}
}
