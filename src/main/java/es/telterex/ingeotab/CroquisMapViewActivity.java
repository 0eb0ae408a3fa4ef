/*
 * Shows a map fragment in capture mode and, when OK is pressed, writes the fragment's drawing
 * cache to a JPEG file and returns that file's URI as the activity result. Cancel ends with
 * RESULT_CANCELED. onCreate must run before any click, since it creates the fragment that onClick
 * reads.
 */
package es.telterex.ingeotab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import es.telterex.extras.AppLogHandler;
import es.telterex.fragments.MapViewFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * Actividad para la captura de un snapshot del mapa
 *
 */
public class CroquisMapViewActivity extends LocalizableActivity implements
		View.OnClickListener 
{
	MapViewFragment mapViewFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_croquis_map_view);
		
		mapViewFragment = MapViewFragment
				.newInstance(MapViewFragment.MapMode.CAPTURE);
		
		// commit is asynchronous, so the fragment is attached after onCreate returns, not within
		// it.
		getFragmentManager().beginTransaction()
							.replace(R.id.FL_croquis_map_view, mapViewFragment)
							.commit();
		
		findViewById(R.id.IV_croquis_map_view_bto_ok).setOnClickListener(this);
		findViewById(R.id.IV_croquis_map_view_bto_cancelar).setOnClickListener(this);
		
		findViewById(R.id.RL_croquis_map_view).setDrawingCacheEnabled(true);
	}

	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.IV_croquis_map_view_bto_cancelar)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
		
		if(v.getId() == R.id.IV_croquis_map_view_bto_ok)
		{
			File mapSnapshotFile = getTempFile();
			if (mapSnapshotFile != null) 
			{
			    try 
			    {
			    	// On success the buttons stay hidden, since finish follows; only the catch
			    	// branch shows them again.
			    	findViewById(R.id.IV_croquis_map_view_bto_ok).setVisibility(View.GONE);
			    	findViewById(R.id.IV_croquis_map_view_bto_cancelar).setVisibility(View.GONE);
			    	
			        Bitmap  mapSnapshot = mapViewFragment.getDrawingCache();
			        
			        OutputStream fout =  new FileOutputStream(mapSnapshotFile);
			        try
			        {
			            // Quality 100 is the highest JPEG setting that Bitmap.compress accepts.
			            mapSnapshot.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			            fout.flush();
			        }
			        finally
			        {
			            // close runs even when compress or flush throws, and the exception then
			            // reaches the outer catch before RESULT_OK is set.
			            fout.close();
			        }
			        
			        // The action is the class's toString(), i.e. "class
			        // es.telterex.ingeotab.CroquisMapViewActivity". The data carries the snapshot file
			        // URI.
			        Intent data = new Intent(CroquisMapViewActivity.class.toString(), Uri.fromFile(mapSnapshotFile));
			        setResult(RESULT_OK, data);
			        // Recycling follows compress, which still needs the bitmap's pixels.
			        mapSnapshot.recycle();
			        finish();
			    } 
			    catch (Exception e) 
			    {
			    	AppLogHandler.putLogError(e);
			    	// The buttons come back, so the capture can be tried again or cancelled.
			    	findViewById(R.id.IV_croquis_map_view_bto_ok).setVisibility(View.VISIBLE);
			    	findViewById(R.id.IV_croquis_map_view_bto_cancelar).setVisibility(View.VISIBLE);
			    }
			}
		}
	}

	/**
	 * Places the file in a folder named after the package under external storage, creating only
	 * that one folder when it is missing. The name carries a random number from 0 to 9998, e.g.
	 * IGME_MAPSNAPSHOT_42.JPG. Two captures can draw the same number, and then the later write
	 * replaces the earlier file.
	 */
	private File getTempFile() 
	{  
	    File path = new File(Environment.getExternalStorageDirectory(), getPackageName());
	    if (!path.exists()) 
	    	path.mkdir();
	    
	    return new File(path, String.format("IGME_MAPSNAPSHOT_%d.JPG", new Random().nextInt(9999)));          
	}  
}
