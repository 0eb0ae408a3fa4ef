/*
 * Puts the field notebook fragment in the main frame and a clinometer fragment in a side drawer.
 * openClinometer and closeClinometer lock the drawer open or shut, so the drawer moves only
 * through these calls and not by swiping. The back key always ends with RESULT_OK and an empty
 * intent.
 */
package es.telterex.ingeotab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import es.telterex.fragments.ClinometerFragment;
import es.telterex.fragments.FieldNotebookFragment;

/**
 * Actividad que muestra la libreta de campo y también el clinómetro.
 *
 */
public class FieldNotebookActivity extends LocalizableActivity 
{
	public static String INTENT_ACTION_ADD_POI = "INTENT_ACTION_ADD_POI";
	public static String INTENT_ACTION_LIST_POI = "INTENT_ACTION_LIST_POI";
	public static String INTENT_ACTION_EDIT_POI = "INTENT_ACTION_EDIT_POI";
	public static String INTENT_INTERCHANGEBLE_MAP_INFO = "INTENT_INTERCHANGEBLE_MAP_INFO";
	public static String INTENT_EXTRA_EDIT_POI_ID = "INTENT_EXTRA_EDIT_POI_ID";

	ClinometerFragment clinometerFragment;
	FieldNotebookFragment fieldNotebookFragment;
	DrawerLayout drawerLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_field_notebook);
		fieldNotebookFragment = new FieldNotebookFragment(); 
		getFragmentManager().beginTransaction()
							.replace(R.id.FL_content_frame, fieldNotebookFragment)
							.commit();
		
		clinometerFragment = ClinometerFragment.newInstance(true);
		
		getFragmentManager().beginTransaction()
							.replace(R.id.FL_content_drawer, clinometerFragment)
							.commit();
		
		// Both clinometer methods use drawerLayout, so neither may be called before onCreate has
		// run.
		drawerLayout = (DrawerLayout)findViewById(R.id.DL_drawer_layout);
	}
	
	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent();
		
		setResult(RESULT_OK, intent);
		
		finish();
	}

	public void openClinometer()
	{
		// LOCKED_OPEN stops the user from swiping the drawer shut, so it stays open until
		// closeClinometer runs.
		drawerLayout.openDrawer(findViewById(R.id.FL_content_drawer));
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
		// initialize runs on every openClinometer call, after the drawer has been asked to open.
		clinometerFragment.initialize();
	}
	
	public void closeClinometer()
	{
		drawerLayout.closeDrawer(findViewById(R.id.FL_content_drawer));
		// LOCKED_CLOSED stops the user from swiping the drawer open by hand, leaving
		// openClinometer as the only way to show it.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
}
