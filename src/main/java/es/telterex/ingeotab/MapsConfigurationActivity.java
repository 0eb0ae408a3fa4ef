/*
 * Shows two fragments side by side: the downloaded maps list and the available maps workflow. When
 * an adapter reports an action from the available maps list, the downloaded list is reloaded, so a
 * map fetched on one side appears on the other. The same reload is also offered as a public method
 * for direct callers.
 */
package es.telterex.ingeotab;

import android.app.Activity;
import android.os.Bundle;

import es.telterex.fragments.DownloadedMapsFragment;
import es.telterex.fragments.MapsWorkflowFragment;
import es.telterex.interfaces.IAdapterDependableActivity;

public class MapsConfigurationActivity extends Activity implements IAdapterDependableActivity{

    DownloadedMapsFragment downloadedMapsFragment;
    MapsWorkflowFragment workflowMapsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_configuration);
        downloadedMapsFragment = new DownloadedMapsFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.FL_downloaded_maps, downloadedMapsFragment)
                .commit();
        workflowMapsFragment = new MapsWorkflowFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.FL_available_maps, workflowMapsFragment)
                .commit();
    }

    @Override
    public void onAdapterActionReceived(int actionableViewId, int position) {
        // Actions from any other view are ignored; the position argument is not used.
        if (actionableViewId == R.id.ELV_available_maps){
            downloadedMapsFragment.loadDownloadedMaps();
        }
    }

    /**
     * Lets callers that do not go through the adapter callback force the same reload.
     */
    public void reloadDataDownloadedMapsFragment(){
        downloadedMapsFragment.loadDownloadedMaps();
    }
}
