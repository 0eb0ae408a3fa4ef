/*
 * Lets the user choose zoom levels for the visible map extent and asks the tile cache export task
 * for a size estimate of the topographic basemap. It then downloads that basemap and records it as
 * a map in the local database. setZoomToCurrentScale sets the seek bar range from mapResolution,
 * and estimateAmountSize and downloadMaps both turn the bar position back into a minimum and
 * maximum level. The accept button estimates first; once the estimate callback sets
 * processingFinished, the same button downloads, and moving the bar or toggling the basemap clears
 * that flag. Fields are shared between the UI thread, the Timer threads and the export callbacks,
 * which post their view changes to the UI thread.
 */
package es.telterex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.tasks.tilecache.ExportTileCacheParameters;
import com.esri.core.tasks.tilecache.ExportTileCacheTask;

import es.telterex.database.DbManagerMapas;
import es.telterex.database_objects.DboMapa;
import es.telterex.extras.AppLogHandler;
import es.telterex.extras.FileHelper;
import es.telterex.ingeotab.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Create it through newInstance: when the fields are empty, onActivityCreated rebuilds region,
 * spatial reference and resolution from the arguments that newInstance stores.
 */
@SuppressLint("InflateParams")
public class DownloadMapsWorkflowFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	/*****************************************************************************
	 * Static entities
	 *****************************************************************************/
	private enum CallBackType { ESTIMATE, DOWNLOADING, DOWNLOAD }
	/**
	 * evalProcessingMarks and MyTimerTask choose which flag, file and views to touch by this
	 * value.
	 */
	private enum CallBackMode { BASEMAP_TOPO }
	
	/**
	 * Both the size estimate and the tile cache generation are sent to this service with the same
	 * credentials.
	 */
	private final String arcGisTiledBasemapURL_Topo = "http://tiledbasemaps.arcgis.com/arcgis/rest/services/World_Topo_Map/MapServer";
	
	/*****************************************************************************
	 * Properties
	 *****************************************************************************/
	double 				amountSize;
	
	/**
	 * Built in onActivityCreated and passed to every export task this fragment creates.
	 */
	UserCredentials 	credentials;
	Envelope			mapRegion;
	SpatialReference	mapSpatialReference;
	double				mapResolution;
	int					minZoom;
	/**
	 * Final cache file of a download; the sibling ending in ".part" is the file whose length
	 * MyTimerTask reads to show progress.
	 */
	File				topoPath;
	File				topoPathPart;
	File				imagePath;
	File				imagePathPart;
	File				streetsPath;
	File				streetsPathPart;
	File				primaryPath;
	File				primaryPathPart;
	/**
	 * A non-null topoTimer means a download is being polled. The DOWNLOAD callback cancels and
	 * nulls it, and it enables the continue button once all four timers are null; topoTimer is the
	 * only one this class assigns.
	 */
	Timer				topoTimer;
	Timer				imageTimer;
	Timer				streetsTimer;
	Timer				primaryTimer;
	/**
	 * Fires ErrorTimerTask if no estimate answer arrives in time; both estimate outcomes and
	 * onError cancel it.
	 */
	private Timer 		errorTimer;
	DboMapa				mapa;
	DbManagerMapas		dbManagerMapas;
	
	/*****************************************************************************
	 * Amount size estimate
	 *****************************************************************************/
	double estimateTopo;
	/**
	 * Estimates are kept in kilobytes, while amountSize holds bytes.
	 */
	double estimateImage;
	double estimateStreets;
	double estimatePrimary;
	/**
	 * Three states per service: null means not requested, false means requested and pending or
	 * failed, and true means a positive estimate arrived.
	 */
	Boolean processingTopo = null;
	Boolean processingImage = null;
	Boolean processingStreets = null;
	Boolean processingPrimary = null;
	/**
	 * Decides whether the accept button estimates or downloads.
	 */
	boolean processingFinished = false;
	/**
	 * Period in milliseconds of the download progress poll, also used as its initial delay.
	 */
	int timerRefreshPeriod = 1000;

	/*****************************************************************************
	 * Map resolutions list, indexed by zoom level
	 *****************************************************************************/
	double[] mapResolutions = {	17155.400978415448, 		// zoom 0
			 					8577.7010765663, 	  	    // zoom 1
			 					4288.8495637068,        	// zoom 2
			 					2144.424637345,         	// zoom 3
			 					1072.212512343,         	// zoom 4
			 					536.10610580589,           	// zoom 5
			 					268.05305583381,           	// zoom 6
			 					134.02652249676,           	// zoom 7
			 					67.01328277245,            	// zoom 8
			 					33.506650817734,           	// zoom 9
			 					16.753322931343,          	// zoom 10
			 					8.3766625706817,           	// zoom 11
			 					4.1883303015425,         	// zoom 12
			 					2.0941645417125,          	// zoom 13
			 					1.0470720447616,           	// zoom 14
			 					0.5235411610761,           	// zoom 15
			 					0.2617705607847,           	// zoom 16
			 					0.1308853015382,           	// zoom 17
			 					0.0908853015382            	// zoom 18
			 					};
	
	/*****************************************************************************
	 * Methods
	 *****************************************************************************/
	public boolean isScaleValid()
	{
		// The table runs from coarse to fine resolution, so the loop leaves the finest level whose
		// resolution is still at least mapResolution. A match exists only when mapResolution is at
		// most the zoom 0 value; for example, 20000 finds none and returns false.
		int currentZoom = -1;
		
		for(int i=0 ; i < mapResolutions.length ; i++)
			if (mapResolution <= mapResolutions[i])
				currentZoom = i;	
		
		if (currentZoom > -1)
			return true;
		else
			return false;
	}
	
	/*****************************************************************************
	 * Constructors list
	 *****************************************************************************/
	public static DownloadMapsWorkflowFragment newInstance(Envelope mapRegion, SpatialReference mapSpatialReference, double mapResolution )
	{
		// The fields are set directly and kept in the arguments as well, which the system hands
		// back to a fragment it recreates.
		DownloadMapsWorkflowFragment fragment = new DownloadMapsWorkflowFragment();
		fragment.mapRegion = mapRegion;
		fragment.mapSpatialReference = mapSpatialReference;
		fragment.mapResolution = mapResolution;
		Bundle arguments = new Bundle();
		// Corners are stored as xmin, ymin, xmax, ymax, the same order onActivityCreated reads
		// them back in.
		arguments.putDoubleArray("mapRegion", new double[] { mapRegion.getXMin(), mapRegion.getYMin(), mapRegion.getXMax(), mapRegion.getYMax() });
		// Only the numeric ID is kept, and SpatialReference.create rebuilds the reference from it.
		arguments.putInt("mapSpatialReference", mapSpatialReference.getID());
		arguments.putDouble("mapResolution", mapResolution);
		fragment.setArguments(arguments);
		return fragment;
	}

	/*****************************************************************************
	 * Fragment lifecycle methods
	 *****************************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_download_maps_workflow, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// A fragment the system recreated through the default constructor reads them back.
		if (mapRegion == null)
		{
			double[] region = getArguments().getDoubleArray("mapRegion");
			mapRegion = new Envelope(region[0], region[1], region[2], region[3]);
			mapSpatialReference = SpatialReference.create(getArguments().getInt("mapSpatialReference"));
			mapResolution = getArguments().getDouble("mapResolution");
		}
		// The fragment handles every click itself, and onClick tells the sources apart by view id.
		getView().findViewById(R.id.BT_workflow_cancelar).setOnClickListener(this);
		getView().findViewById(R.id.BT_workflow_aceptar).setOnClickListener(this);
		getView().findViewById(R.id.BT_workflow_download_maps_continuar).setOnClickListener(this);
		getView().findViewById(R.id.BT_workflow_mapas_topo).setOnClickListener(this);
		((SeekBar)getView().findViewById(R.id.SB_download_maps_workflow)).setOnSeekBarChangeListener(this);
		
        credentials = new UserCredentials();
        credentials.setUserAccount("YOUR_ARCGIS_USER","YOUR_ARCGIS_PASSWORD");
        
        // Has to come after the fields are restored, because it reads mapResolution and the
        // inflated seek bar.
        setZoomToCurrentScale();
        
        dbManagerMapas = new DbManagerMapas(getActivity());
        
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		// Stops the progress poll while paused. The field keeps its reference, so the completion
		// callback can still cancel it, which a Timer allows more than once.
		if (topoTimer != null)
			topoTimer.cancel();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// The timeout of a pending estimate has no screen left to report to.
		if (errorTimer != null)
			errorTimer.cancel();
	}
	
	
	/*****************************************************************************
	 * 	Listeners
	 *****************************************************************************/
	@Override
	public void onClick(View v) 
	{
		// The checks are separate ifs rather than else-ifs; each view id matches only one of them.
		if (v.getId() == R.id.BT_workflow_cancelar)
			{
				// Quitar el fragment
				getActivity().getFragmentManager().beginTransaction().remove(DownloadMapsWorkflowFragment.this).commit();
			}
		
		if (v.getId() == R.id.BT_workflow_aceptar)
		{
			// The first press estimates. After a successful estimate, the same press downloads,
			// but only when both name and description are non-empty; otherwise nothing happens.
			if (!processingFinished)
				estimateAmountSize();
			else
			{
				if (!((EditText) getView().findViewById(R.id.ET_maps_workflow_step_02_map_name)).getText().toString().isEmpty() &&
					!((EditText) getView().findViewById(R.id.ET_maps_workflow_step_02_map_description)).getText().toString().isEmpty())
						downloadMaps();
			}
		}
		
		// Toggling the basemap puts back the continue text and forces a new estimate before any
		// download.
		if (v.getId() == R.id.BT_workflow_mapas_topo)
		{
			((Button) getView().findViewById(R.id.BT_workflow_aceptar)).setText(R.string.BT_workflow_aceptar_texto_continuar);
			processingFinished = false;
		}
		
		// Enabled only after the download callback finds every timer cleared.
		if (v.getId() == R.id.BT_workflow_download_maps_continuar)
		{
			// Quitar el fragment
			getActivity().getFragmentManager().beginTransaction().remove(DownloadMapsWorkflowFragment.this).commit();
		}
			
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		// factor equals the current zoom because setZoomToCurrentScale set max = length - 1 -
		// currentZoom. The label shows the deepest zoom level selected.
		int factor = mapResolutions.length - 1 - seekBar.getMax();
		((TextView)getView().findViewById(R.id.TV_download_maps_workflow_seek_value)).setText(String.format("%dx (Z)", progress+factor));
		
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Cambiamos el texto del botón aceptar y volvemos a necesitar estimar si queremos descargar
		((Button) getView().findViewById(R.id.BT_workflow_aceptar)).setText(R.string.BT_workflow_aceptar_texto_continuar);
		processingFinished = false;
	}
	
	
	/*****************************************************************************
	 * Methods
	 *****************************************************************************/
	private void setZoomToCurrentScale()
	{
		// Falls back to zoom 0 when the view is coarser than every listed resolution. Example:
		// mapResolution 100 gives currentZoom 7 (134.03 >= 100 > 67.01), max 11, and progress 0
		// selects level 7 only.
		int currentZoom = 0;
		
		for(int i=0 ; i < mapResolutions.length ; i++)
			if (mapResolution <= mapResolutions[i])
				currentZoom = i;
				
		((SeekBar)getView().findViewById(R.id.SB_download_maps_workflow)).setMax(mapResolutions.length - 1 - currentZoom);
		((SeekBar)getView().findViewById(R.id.SB_download_maps_workflow)).setProgress(0);
	}
	
	private void applyAmountSize(final double currentSize)
	{
		// -1 marks a failed estimate and replaces the total; any other value is added to the
		// running byte total.
		if  (currentSize == -1)
			amountSize = -1;
		else
			amountSize = amountSize + currentSize;
		
		// The runnable reads the amountSize field when it runs, not currentSize, so it shows the
		// accumulated total.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if (amountSize != -1)
				{
					((TextView) getView().findViewById(R.id.TV_workflow_mapas_size_fail)).setText("");
					
					double size = amountSize/1024;
					
					// The amount is in bytes. Example: 3145728 bytes is 3072 KB, above 1024, so
					// "3.0MB" is shown; 500000 bytes shows "488.3KB".
					if (size > 1024)
						((TextView)getView().findViewById(R.id.TV_workflow_mapas_size)).setText(String.format("%.1fMB", (amountSize/1024)/1024));
					else
						((TextView)getView().findViewById(R.id.TV_workflow_mapas_size)).setText(String.format("%.1fKB", amountSize/1024));	
				}
				else
				{
					((TextView) getView().findViewById(R.id.TV_workflow_mapas_size)).setText("");
					((TextView) getView().findViewById(R.id.TV_workflow_mapas_size_fail)).setText(R.string.estimate_fail);
				}
				
			}
		});		
	}
	
	private void estimateAmountSize()
	{
		// Every estimate and flag is reset, so a new estimate never mixes with the previous one.
		estimateTopo = 0;
		estimateImage = 0;
		estimateStreets = 0;
		estimatePrimary = 0;
		processingFinished = false;
		processingTopo = null;
		processingImage = null;
		processingStreets = null;
		processingPrimary = null;
		ToggleButton BT_workflow_mapas_topo = (ToggleButton)getView().findViewById(R.id.BT_workflow_mapas_topo);
		if (BT_workflow_mapas_topo.isChecked())
		{
			// Accept stays disabled until an estimate callback, onError or the timeout turns it
			// back on.
			getView().findViewById(R.id.BT_workflow_aceptar).setEnabled(false);
			
			getView().findViewById(R.id.LL_workflow_mapas_estimating).setVisibility(View.VISIBLE);
			// Zeroes the total and refreshes the label before new sizes are added.
			amountSize = 0;
			applyAmountSize(amountSize);
			SeekBar SB_download_maps_workflow = ((SeekBar)getView().findViewById(R.id.SB_download_maps_workflow));
			// factor is the zoom the seek bar starts at. Example: max 11 and progress 3 request
			// levels 7 through 10.
			int factor = mapResolutions.length - 1 - SB_download_maps_workflow.getMax();
			int minLevel = factor;
			int maxLevel = factor + SB_download_maps_workflow.getProgress();
			
			if (BT_workflow_mapas_topo.isChecked())
			{
				// Marks the topo estimate as pending, so the completion check waits for it.
				processingTopo = false;
				ExportTileCacheParameters exportTileCacheParameters = new ExportTileCacheParameters(true, minLevel, maxLevel, mapRegion, mapSpatialReference);
		        ExportTileCacheTask exportTileCacheTask = new ExportTileCacheTask(arcGisTiledBasemapURL_Topo, credentials);
	            // The timer is created before the request, so the callback always has one to
	            // cancel. If 30000 ms pass without an answer, ErrorTimerTask reports failure.
	            errorTimer = new Timer();
	            errorTimer.schedule(new ErrorTimerTask(), 30000);
		        exportTileCacheTask.estimateTileCacheSize(exportTileCacheParameters, new MyCallBackListener(CallBackType.ESTIMATE, CallBackMode.BASEMAP_TOPO));
			}
		}
	}
	
	/*****************************************************************************
	 * Timer Task para notificar error en la comprobación del tamaño
	 *****************************************************************************/
	private class ErrorTimerTask extends TimerTask
	{
		@Override
		public void run() 
		{
			// TimerTask runs on the Timer's own thread, so the view changes are posted to the UI
			// thread.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() 
				{
					getView().findViewById(R.id.LL_workflow_mapas_estimating).setVisibility(View.GONE);
					getView().findViewById(R.id.BT_workflow_aceptar).setEnabled(true);
					// Clears the total to zero and leaves processingFinished false, so the next
					// press estimates again.
					amountSize = 0.0;
					applyAmountSize(amountSize);
					Toast.makeText(getActivity(), R.string.toast_invalid_credentials, Toast.LENGTH_LONG).show();
				}
				
			});
		}
	}
	
	/*****************************************************************************
	 * CallBackListener defined for tilecache event
	 *****************************************************************************/
	private class MyCallBackListener implements CallbackListener {

		/**
		 * ESTIMATE answers a size request, DOWNLOAD marks generation complete, and DOWNLOADING
		 * matches neither branch in onCallback.
		 */
		CallBackType type;
		CallBackMode mode;
		ProgressBar PB_workflow_download_maps_topo;
		
		public MyCallBackListener(CallBackType type, CallBackMode mode)
		{
			this.type = type;
			this.mode = mode;
			// The view is looked up when the listener is built, so instances must be created while
			// the fragment's view exists.
			PB_workflow_download_maps_topo = (ProgressBar)getView().findViewById(R.id.PB_workflow_download_maps_topo);
		}
		
		@Override
		public void onCallback(Object objs) 
		{
			// The screen was left while the request ran, e.g. cancelled during an estimate.
			if (getActivity() == null)
				return;

			if (type == CallBackType.ESTIMATE)
			{
				errorTimer.cancel();
				
				// objs carries the size in bytes as a Long; the log divides it by 1024 with
				// integer division.
				AppLogHandler.putLogInfo(String.format("Estimate size %s onCallback: %d Kilobytes", type.name(), (Long)objs/1024));
				
                if ((Long)objs > 0)
                {
                	if  (mode == CallBackMode.BASEMAP_TOPO)
	     				estimateTopo = ((Long)objs)/1024.0;
                	
	                applyAmountSize((double)(Long)objs);
	                evalProcessingMarks(true);
		             // Si se han chequeado todos todos los servicios retirar la barra de progreso e informar
		            if ((processingTopo==null||processingTopo) && 
		            	(processingImage==null||processingImage) && 
		            	(processingStreets==null||processingStreets) && 
		            	(processingPrimary==null||processingPrimary))
		            {
	             		processingFinished = true;
	             		
	             		getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								getView().findViewById(R.id.LL_workflow_mapas_estimating).setVisibility(View.GONE);
				             	getView().findViewById(R.id.BT_workflow_aceptar).setEnabled(true);
						       	((Button) getView().findViewById(R.id.BT_workflow_aceptar)).setText(R.string.BT_workflow_aceptar_texto_descargar);	
							}
						});   	
		            }
                }
                else
                {
                	// A size of zero or less counts as a failed estimate: all sizes are dropped,
                	// topo is marked false and the failure text is shown.
                	estimateTopo = 0;
        			estimateImage = 0;
        			estimateStreets = 0;
        			estimatePrimary = 0;
                	evalProcessingMarks(false);
		            processingFinished = false;
		            
		            getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							getView().findViewById(R.id.LL_workflow_mapas_estimating).setVisibility(View.GONE);
			            	getView().findViewById(R.id.BT_workflow_aceptar).setEnabled(true);
			            	amountSize = -1;
			            	applyAmountSize(amountSize);	
						}
					});

                }
			}
			
			if (type == CallBackType.DOWNLOAD)
			{
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (mode == CallBackMode.BASEMAP_TOPO)
						{
							// Nulling the field is what lets the all-timers check below pass for
							// this service.
							topoTimer.cancel(); topoTimer = null;
							PB_workflow_download_maps_topo.setProgress(100);
	        				((TextView)getView().findViewById(R.id.TV_workflow_download_maps_topo_progress)).setText("100%");
						}
						
						if (topoTimer==null && imageTimer==null && streetsTimer==null && primaryTimer==null)
						{
							getView().findViewById(R.id.BT_workflow_download_maps_continuar).setEnabled(true);
	                	}
					}
				});
				

			}

		}

		@Override
		public void onError(Throwable e) 
		{
			if (getActivity() == null)
				return;
			// Unlike a zero-size estimate, an error clears the total to 0 instead of -1, so no
			// failure text appears.
			errorTimer.cancel();
			evalProcessingMarks(false);
            processingFinished = false;
			
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					getView().findViewById(R.id.LL_workflow_mapas_estimating).setVisibility(View.GONE);
	            	getView().findViewById(R.id.BT_workflow_aceptar).setEnabled(true);
	            	amountSize = 0.0;
	            	applyAmountSize(amountSize);
				}
			});
		}
		
		/**
		 * Records the result only under the flag that belongs to this listener's mode.
		 */
		private void evalProcessingMarks(Boolean processingValue)
		{
			if (mode==CallBackMode.BASEMAP_TOPO)
				processingTopo = processingValue;
		}
		

	}
	
	/*****************************************************************************
	 * Fills map data into local database
	 *****************************************************************************/
	private void downloadMaps()
	{
		
		ToggleButton BT_workflow_mapas_topo = (ToggleButton)getView().findViewById(R.id.BT_workflow_mapas_topo);
		if (BT_workflow_mapas_topo.isChecked())
		{	
			// Animación de cambio de pantalla
			getView().findViewById(R.id.LL_maps_workflow_step_02).animate().alpha(0.0f);
			getView().findViewById(R.id.LL_maps_workflow_step_02).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.LL_maps_workflow_step_01).animate().alpha(0.0f);
			getView().findViewById(R.id.LL_maps_workflow_step_02).animate().alpha(1f);
			getView().findViewById(R.id.LL_maps_workflow_step_01).setVisibility(View.INVISIBLE);
			
			// Generamos la tupla con nuestro mapa
	        mapa = new DboMapa();
	        mapa.setDsMapa(((EditText)getView().findViewById(R.id.ET_maps_workflow_step_02_map_name)).getText().toString());
	        mapa.setDsDescripcion(((EditText)getView().findViewById(R.id.ET_maps_workflow_step_02_map_description)).getText().toString());
	        // The size saved is the sum of the estimates in kilobytes; of these, only estimateTopo
	        // is set by the estimate callback.
	        mapa.setNmSize(estimateTopo+estimateImage+estimateStreets+estimatePrimary);
	        // The record must be inserted first, because the cache file name below is built from
	        // the code of the returned record.
	        mapa = (DboMapa) dbManagerMapas.insert(mapa);
	        
			getView().findViewById(R.id.BT_workflow_aceptar).setEnabled(false);
			
			amountSize = 0;
			applyAmountSize(amountSize);
			SeekBar SB_download_maps_workflow = ((SeekBar)getView().findViewById(R.id.SB_download_maps_workflow));
			int factor = mapResolutions.length - 1 - SB_download_maps_workflow.getMax();
			int minLevel = factor;
			int maxLevel = factor + SB_download_maps_workflow.getProgress();
			
			if (BT_workflow_mapas_topo.isChecked())
			{
				getView().findViewById(R.id.RL_maps_workflow_step_02_topo).setVisibility(View.VISIBLE);
				ExportTileCacheParameters exportTileCacheParameters = new ExportTileCacheParameters(true, minLevel, maxLevel, mapRegion, mapSpatialReference);
		        ExportTileCacheTask exportTileCacheTask = new ExportTileCacheTask(arcGisTiledBasemapURL_Topo, credentials);
		        topoPath = new File(FileHelper.getBasemapCachePath(getActivity(), FileHelper.BasemapType.TOPO), FileHelper.getFilenameForBasemap(FileHelper.BasemapType.TOPO, mapa.getCdMapa()));
		        // The part file is the one MyTimerTask measures while the cache is written.
		        topoPathPart = new File(topoPath.getAbsolutePath()+".part");

	            // Two listeners are passed with the output path: DOWNLOADING for the second
	            // argument and DOWNLOAD, which ends polling, for the third.
	            exportTileCacheTask.generateTileCache(exportTileCacheParameters, 
	            									  new MyCallBackListener(CallBackType.DOWNLOADING, CallBackMode.BASEMAP_TOPO), 
	            									  new MyCallBackListener(CallBackType.DOWNLOAD, CallBackMode.BASEMAP_TOPO), 
	            									  topoPath.getAbsolutePath());
	            // The path is set on the record here and saved by the update below.
	            mapa.setDsUrl(topoPath.getAbsolutePath());
	            
	            topoTimer = new Timer();
	            // Polls every timerRefreshPeriod ms until the DOWNLOAD callback cancels it.
	            topoTimer.scheduleAtFixedRate(new MyTimerTask(CallBackMode.BASEMAP_TOPO), timerRefreshPeriod, timerRefreshPeriod);
			}
			else
				getView().findViewById(R.id.RL_maps_workflow_step_02_topo).setVisibility(View.GONE);

            dbManagerMapas.update(mapa);

		}	
		
	}
	
	/*****************************************************************************
	 * Timer Task to manage download progress
	 *****************************************************************************/
	private class MyTimerTask extends TimerTask
	{
		CallBackMode mode;
		public MyTimerTask(CallBackMode mode) 
		{
			this.mode = mode;
		}
		
		@Override
		public void run() 
		{
			// Once the fragment is detached there is no activity to post to, so the task cancels
			// itself.
			if (getActivity() != null)
			{
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						if (mode == CallBackMode.BASEMAP_TOPO)
							applyValues(topoPathPart, estimateTopo, R.id.PB_workflow_download_maps_topo, R.id.TV_workflow_download_maps_topo_progress);
					}
					
					private void applyValues(File part, double estimate, int progressBarId, int textViewId)
					{
						// Integer division by 1024 runs before the conversion to double, so
						// kilobytes are whole. A part file that does not exist has length 0, which
						// shows 0%.
						double kbSize = part.length()/1024;
						// Example: 1048576 bytes is 1024 KB; against an estimate of 2048 KB that
						// gives 50.0 and shows "50%".
						double percentage = (kbSize/estimate)*100;
						
						((ProgressBar)getView().findViewById(progressBarId)).setProgress((int)percentage);
						((TextView)getView().findViewById(textViewId)).setText(String.format("%.0f%%", percentage));
					}
				});
			}
			else
			{
				cancel(); // Cancela la tarea
			}
		}
		
	}
	
}
