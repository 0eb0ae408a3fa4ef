/*
 * Hosts the main map fragment in a content frame and shows side panels in a drawer layout:
 * configuration or clinometer in the right drawer container, the tracks list in the left one. Each
 * open method first commits the fragment into its container, then opens the drawer, locks it and
 * disables the main fragment's functions. Each close method does the reverse: it closes and locks
 * the drawer, re-enables the functions, then removes the fragment. Other public methods let panels
 * change buttons inside the main fragment's view, with the scale button's state kept in a boolean.
 * On resume the map is refreshed once if the configuration fragment has set its flag.
 */
package es.telterex.ingeotab;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esri.android.runtime.ArcGISRuntime;

import es.telterex.extras.AppPreferences;
import es.telterex.fragments.ClinometerFragment;
import es.telterex.fragments.ConfigurationFragment;
import es.telterex.fragments.MainFragment;
import es.telterex.fragments.TracksListFragment;

public class MainActivity extends LocalizableActivity {

    public MainFragment mainFragment;
    ClinometerFragment clinometerFragment;
    TracksListFragment tracksFragment;
    ConfigurationFragment configurationFragment;
    DrawerLayout drawerLayout;
    LinearLayout leftDrawerLayout;
    /**
     * Mirrors which background the scale button shows: true after buttonEscaleOn, false after
     * buttonEscaleOff.
     */
    boolean buttonEscaleOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Display device = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        device.getMetrics(metrics);
        float density = getResources().getDisplayMetrics().density;
        // Converts pixels to density-independent units for the log only, e.g. 1080 px at density
        // 3.0 gives 360 dp.
        float widthDP = metrics.widthPixels / density;
        Log.d("Display", "Width in Pixel: " + metrics.widthPixels + " | Width in DP: " + widthDP + " | Device density :" + density);

        ArcGISRuntime.setClientId("YOUR_ARCGIS_CLIENT_ID");

        // Initialize the main, clinometer, tracks and configuration fragments
        mainFragment = new MainFragment();
        // The panel fragments are built once here and the same instances are reused on every open
        // and close; only the main fragment is shown at start.
        clinometerFragment = ClinometerFragment.newInstance(false);
        tracksFragment = new TracksListFragment();
        configurationFragment = new ConfigurationFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.FL_content_frame, mainFragment)
                .commit();

        drawerLayout = (DrawerLayout) findViewById(R.id.DL_drawer_layout);
        leftDrawerLayout = (LinearLayout) findViewById(R.id.DL_drawer_layout_left);

        // Stores the topographic map type every time the activity is created.
        AppPreferences.setMapType(this,"MAPTYPE_TOPO");
    }

    private void openRightMenu() {
        View leftDrawer = findViewById(R.id.FL_content_drawer_left);
        // Layout params width is in pixels, so the left container is set to 400 px before the
        // right drawer opens.
        leftDrawer.getLayoutParams().width = 400;
        drawerLayout.openDrawer(findViewById(R.id.FL_content_drawer));
        // This lock mode form applies to both drawers, so neither can be swiped open or shut until
        // a close method relocks them closed.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        mainFragment.disableFuncions();
    }

    private void closeRightMenu(){
        drawerLayout.closeDrawer(findViewById(R.id.FL_content_drawer));
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mainFragment.enableFunctions();
    }

    private void closeLeftMenu(){
        drawerLayout.closeDrawer(findViewById(R.id.FL_content_drawer_left));
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mainFragment.enableFunctions();
    }

    private void openLeftMenu(){
        View leftDrawer = findViewById(R.id.FL_content_drawer_left);
        // getDimension returns pixels as a float, and the cast drops the fraction.
        leftDrawer.getLayoutParams().width = (int) getResources().getDimension(R.dimen.clinometer_container_width);
        drawerLayout.openDrawer(findViewById(R.id.FL_content_drawer_left));
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        mainFragment.disableFuncions();
    }


    public void openConfigurationMenu(){
        getFragmentManager().beginTransaction()
                .replace(R.id.FL_content_drawer, configurationFragment)
                .commit();
        // The commit runs later on the main thread, so the drawer may start opening before the
        // fragment is attached.
        openRightMenu();
    }

    public void closeConfigurationMenu(){
        // The drawer is closed before its fragment is removed, so it does not slide shut empty.
        closeRightMenu();
        getFragmentManager().beginTransaction()
                .remove(configurationFragment)
                .commit();
    }

    public void openClinometer(){
        getFragmentManager().beginTransaction()
                .replace(R.id.FL_content_drawer, clinometerFragment)
                .commit();
        openRightMenu();
    }

    public void closeClinometer(){
        closeRightMenu();
        getFragmentManager().beginTransaction()
                .remove(clinometerFragment)
                .commit();
    }

    public void openTracks(){
        // Uses add rather than replace, so closeTracks must remove this instance before openTracks
        // adds it again; adding a fragment that is already added throws.
        getFragmentManager().beginTransaction()
                .add(R.id.FL_content_drawer_left, tracksFragment)
                .commit();
        openLeftMenu();
    }

    public void closeTracks(){
        closeLeftMenu();
        getFragmentManager().beginTransaction()
                .remove(tracksFragment)
                .commit();
    }

    public void closeMapsList(){
        mainFragment.getView().findViewById(R.id.FL_maps_list).setVisibility(View.GONE);
    }

    public void notifyMainFragmentToNavigateToTrack(int cdTrack){
        mainFragment.navigateToTack(cdTrack);
    }

    /**
     * This hides the change-basemap button, and buttonChangeMapShow shows it. Both do nothing
     * while the main fragment has no view.
     */
    public void buttonChangeMapHide(){
        if (mainFragment.getView() != null) {
            View btn = mainFragment.getView().findViewById(R.id.BT_change_basemap);
            btn.setVisibility(View.GONE);
        }
    }

    public void buttonChangeMapShow(){
        if (mainFragment.getView() != null) {
            View btn = mainFragment.getView().findViewById(R.id.BT_change_basemap);
            btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flips the scale button and returns the new state: if it was off, buttonEscaleOn runs and
     * true is returned.
     */
    public boolean buttonEscaleCheck(){
        if( buttonEscaleOn )buttonEscaleOff();
        else buttonEscaleOn();
        return buttonEscaleOn;
    }

    public void buttonEscaleOn(){
        // Unlike the change-map methods, this needs the main fragment's view to exist.
        mainFragment.getView().findViewById(R.id.BT_getEscale).setBackground( getResources().
            getDrawable(R.drawable.escala_bto_press));

        buttonEscaleOn = true;
    }

    public void buttonEscaleOff(){
        mainFragment.getView().findViewById(R.id.BT_getEscale).setBackground( getResources().
                getDrawable(R.drawable.escala_bto_rest));
        buttonEscaleOn = false;
    }

    public void buttonEscaleSetText(String text){
        TextView tv = (TextView)mainFragment.getView().findViewById(R.id.TV_escale);
        tv.setText(text);
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called, so back never finishes the activity here; it only hides
        // the map callout.
        mainFragment.getMapViewFragment().getMapView().getCallout().hide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (configurationFragment != null){
            if (configurationFragment.gotoMapsConfig){
                // The flag is cleared before refreshing, so each return from the maps
                // configuration refreshes the map only once.
                configurationFragment.gotoMapsConfig = false;
                mainFragment.refreshMap();
            }
        }
    }
}
