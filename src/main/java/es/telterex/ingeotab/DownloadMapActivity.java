/*
 * Shows an ArcGIS map on which the user picks an area to keep for offline use. Pressing save
 * passes the visible extent, spatial reference and resolution to a new
 * DownloadMapsWorkflowFragment. That fragment is added to the FL_download_map panel only if its
 * isScaleValid check passes. Once the map reports INITIALIZED, a marker is drawn at the last known
 * GPS fix and a centre-on-me button is shown. A layer or initialization failure, or the back
 * button in the layout, ends with RESULT_CANCELED. The system back key ends with RESULT_OK and an
 * empty intent.
 */
package es.telterex.ingeotab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;

import es.telterex.fragments.DownloadMapsWorkflowFragment;

/**
 * Actividad para la descarga de mapas para consultas
 * sin conexión.
 *
 */
@SuppressLint("DefaultLocale")
public class DownloadMapActivity extends Activity implements 
	OnStatusChangedListener, View.OnClickListener
{	
	public static final int REQUESTED_MAP_CODE = 951357842;
	public static final String REQUESTED_MAP = "REQUESTED_MAP";
	
	MapView mapView;
	boolean createAsTilePackage = true;
	double amountSize = 0.0;
	DownloadMapsWorkflowFragment downloadMapsWorkflowFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_map);
		mapView = (MapView)findViewById(R.id.MV_activity_download_map);
		mapView.enableWrapAround(true);
		mapView.setOnStatusChangedListener(this);
		
		findViewById(R.id.IV_activity_download_map_guardar).setOnClickListener(this);
		findViewById(R.id.IV_activity_download_map_atras).setOnClickListener(this);
		// A panel the system recreated with the activity is shown again.
		if (getFragmentManager().findFragmentById(R.id.FL_download_map) != null)
			findViewById(R.id.FL_download_map).setVisibility(View.VISIBLE);
		
		credential = new UserCredentials();
		credential.setUserAccount("user@example.com", "PASSWORD_PLACEHOLDER");
	}

	/**
	 * Adds the position marker once the map is initialized. Any layer or initialization failure
	 * closes the activity as cancelled.
	 */
	@Override
	public void onStatusChanged(Object source, STATUS status) 
	{
		if (status == OnStatusChangedListener.STATUS.INITIALIZED) 
	    {
	    	loadCurrentPositionMarker();
	    }
		
		if(status == OnStatusChangedListener.STATUS.LAYER_LOADED)
		{
		}
		
		if(status == OnStatusChangedListener.STATUS.LAYER_LOADING_FAILED || 
				status == OnStatusChangedListener.STATUS.INITIALIZATION_FAILED)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	UserCredentials credential;
	String basemapURL, primarymapURL;
	int randomKey;
	
	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.IV_activity_download_map_atras)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
		
		if(v.getId() == R.id.IV_activity_download_map_guardar)
		{
			Envelope extentForTPK = new Envelope();
			// queryEnvelope fills extentForTPK with the bounding envelope of the visible extent.
			mapView.getExtent().queryEnvelope(extentForTPK);
			downloadMapsWorkflowFragment  =
					DownloadMapsWorkflowFragment.newInstance(extentForTPK, 
										mapView.getSpatialReference(),
										mapView.getResolution());
			
			// When the scale check fails, nothing is shown and the field is cleared, so a rejected
			// fragment is never kept or added.
			if(downloadMapsWorkflowFragment.isScaleValid())
			{
				getFragmentManager()
					.beginTransaction()
					.add(R.id.FL_download_map, downloadMapsWorkflowFragment)
					.commit();
				// The panel starts fully transparent and fades in to opaque while it is made
				// visible.
				findViewById(R.id.FL_download_map).setAlpha(0.0f);
				findViewById(R.id.FL_download_map).animate().alpha(1.0f);
				findViewById(R.id.FL_download_map).setVisibility(View.VISIBLE);
			}
			else
				downloadMapsWorkflowFragment = null;
		}
		
		if(v.getId() == R.id.BT_activity_download_map_continuar)
		{
		}
	}

	/**
	 * Called from onStatusChanged at INITIALIZED, when the map's spatial reference exists for
	 * projecting. If getLastKnownLocation returns null because no GPS fix is stored, the layer is
	 * still added, but it is empty and the centre button is not set up.
	 */
	private void loadCurrentPositionMarker()
	{
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		
		GraphicsLayer posLayer = new GraphicsLayer();
		
		if(lastLocation != null)
		{
	        PictureMarkerSymbol pmsCompass = new PictureMarkerSymbol(getResources().
	        		getDrawable(R.drawable.mapa_position_rect_mini));
	        // Converts the longitude and latitude pair into the map's spatial reference, so the
	        // marker lands in map coordinates.
	        my_location = GeometryEngine.project(lastLocation.getLongitude(), lastLocation.getLatitude(), mapView.getSpatialReference());
	        // my_location is set first because the click handler bound here reads it.
	        setButtonCenterMe();
	        Graphic gphCompass = new Graphic(my_location, pmsCompass);
	        posLayer.addGraphic(gphCompass);
		}
        mapView.addLayer(posLayer);
	}

	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent();
			
		setResult(RESULT_OK, intent);
		
		finish();
	}
	
	Point my_location;
	/**
	 * Makes the centre button visible and binds it to an animated pan. The handler reads
	 * my_location at click time, so it uses the value projected last.
	 */
	public void setButtonCenterMe() {
		ImageView iv_center_me = (ImageView) this.findViewById(R.id.BT_center_me_download);

		iv_center_me.setVisibility(View.VISIBLE);

		iv_center_me.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				mapView.centerAt(my_location, true);
			}
		});
	}	
}
