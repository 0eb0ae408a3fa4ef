/*
 * Shows one DboEstacionamiento at a time from the list passed to newInstance: its error in metres,
 * its coordinate system name, and the latitude, longitude and altitude returned by
 * CoordinatesTransformationHelper. Next and previous step through the list and wrap around at the
 * ends. Lookups by code, erase notices and selection events from other components all end in
 * changeEstacionamiento, which checks the index, fills the fields and notifies both listeners. The
 * list must be set before onActivityCreated, which selects the first entry.
 */
package es.telterex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.telterex.database_objects.DboEstacionamiento;
import es.telterex.extras.AppLogHandler;
import es.telterex.extras.CoordinatesTransformationHelper;
import es.telterex.ingeotab.R;
import es.telterex.interfaces.IPoisSuperiorSelectionHandler;
import es.telterex.objects.HelperPointSCoordsInfo;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class PoisSuperiorFragment extends Fragment implements View.OnClickListener,
		IPoisSuperiorSelectionHandler {

	/**
	 * Stays -1 until an index is accepted; a rejected index leaves it unchanged.
	 */
	private int currentIndex = -1;
	private ArrayList<DboEstacionamiento> estacionamientos;
	private IPoisSuperiorSelectionHandler iPoisSuperiorSelectionHandler,
			mapViewSelectedPoiListener;
	private DboEstacionamiento selectedEstacionamiento;

	public void setMapViewSelectedPoiListener(
			IPoisSuperiorSelectionHandler mapViewSelectedPoiListener) {
		this.mapViewSelectedPoiListener = mapViewSelectedPoiListener;
	}

	public void setiPoisSuperiorSelectionHandler(
			IPoisSuperiorSelectionHandler iPoisSuperiorSelectionHandler) {
		this.iPoisSuperiorSelectionHandler = iPoisSuperiorSelectionHandler;
	}

	public DboEstacionamiento getSelectedEstacionamiento() {
		return selectedEstacionamiento;
	}

	public static PoisSuperiorFragment newInstance(
			ArrayList<DboEstacionamiento> estacionamientos) {
		PoisSuperiorFragment psf = new PoisSuperiorFragment();
		psf.estacionamientos = estacionamientos;
		return psf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pois_superior, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getView().findViewById(R.id.BT_pois_superior_next_poi)
				.setOnClickListener(this);
		getView().findViewById(R.id.IV_pois_superior_poi).setOnClickListener(
				this);
		changeEstacionamiento(0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.BT_pois_superior_next_poi) {
			nextPoi();
		}
		// A click on the POI image steps backwards.
		if (v.getId() == R.id.IV_pois_superior_poi) {
			prevPoi();
		}
	}

	/**
	 * Ignores calls made before the view exists and any index outside the list, so an empty list
	 * never shows anything. The error is printed with %d, so 12 becomes "12m".
	 */
	private void changeEstacionamiento(int index) {
		if (getView() != null && estacionamientos.size() > 0 && index > -1
				&& index < estacionamientos.size()) {
			currentIndex = index;
			selectedEstacionamiento = estacionamientos.get(currentIndex);
			((TextView) getView().findViewById(R.id.TV_pois_superior_error))
					.setText(String.format("%dm",
							selectedEstacionamiento.getNmError()));
			HelperPointSCoordsInfo helperPointSCoordsInfo = CoordinatesTransformationHelper
					.coordinateToPoint(
							selectedEstacionamiento.getCoordsX(),
							selectedEstacionamiento.getCoordsY(),
							selectedEstacionamiento.getCoordsZ(),
							selectedEstacionamiento.getCdSistemaCoordenadas(),
							getActivity());
			((TextView) getView().findViewById(R.id.TV_pois_superior_scoords))
					.setText(helperPointSCoordsInfo.getDboSCoordenadas()
							.getDsSCoordenas());
			((TextView) getView().findViewById(R.id.TV_pois_superior_latitude))
					.setText(helperPointSCoordsInfo.getLatitude());
			((TextView) getView().findViewById(R.id.TV_pois_superior_longitude))
					.setText(helperPointSCoordsInfo.getLongitude());
			((TextView) getView().findViewById(R.id.TV_pois_superior_altitude))
					.setText(helperPointSCoordsInfo.getAltiude());

			// The same object goes to the selection handler first, then to the map view listener.
			if (iPoisSuperiorSelectionHandler != null) {
				iPoisSuperiorSelectionHandler
						.onSelectedPoiChanged(selectedEstacionamiento);
			}
			if (mapViewSelectedPoiListener != null) {
				mapViewSelectedPoiListener
						.onSelectedPoiChanged(selectedEstacionamiento);
			}
		}
	}

	/**
	 * Keeps the index of the last matching entry; with no match it falls back to 0 and selects the
	 * first entry.
	 */
	public void navigateToCdEstacionamiento(int cdEstacionamiento) {
		int indexEstacionamiento = 0;
		for (DboEstacionamiento estacionamiento : estacionamientos) {
			if (estacionamiento.getCdEstacionamiento() == cdEstacionamiento) {
				indexEstacionamiento = estacionamientos
						.indexOf(estacionamiento);
			}
		}
		changeEstacionamiento(indexEstacionamiento);
	}

	/**
	 * Selects the last entry. The list is the one given to newInstance, so a removal shows here
	 * only if it was made on that list. An emptied list gives -1, which is rejected.
	 */
	public void estacionamientoErased() {
		changeEstacionamiento(estacionamientos.size() - 1);
	}

	/**
	 * Wraps from the first entry to the last, so with four entries index 0 goes to 3.
	 */
	private void prevPoi() {
		AppLogHandler.putLogVerbose("prevPoi Called");
		int newIndex = currentIndex - 1;
		if (newIndex == -1) {
			newIndex = estacionamientos.size() - 1;
		}
		changeEstacionamiento(newIndex);
	}

	/**
	 * Wraps from the last entry to the first, so with four entries index 3 goes to 0.
	 */
	private void nextPoi() {
		AppLogHandler.putLogVerbose("nextPoi Called");
		int newIndex = currentIndex + 1;
		if (newIndex == estacionamientos.size()) {
			newIndex = 0;
		}
		changeEstacionamiento(newIndex);
	}

	/**
	 * Selects the first entry with the same code, which notifies both listeners again; nothing
	 * changes when no entry matches.
	 */
	@Override
	public void onSelectedPoiChanged(DboEstacionamiento estacionamiento) {
		for (DboEstacionamiento item : estacionamientos) {
			if (estacionamiento.getCdEstacionamiento() == item
					.getCdEstacionamiento()) {
				changeEstacionamiento(estacionamientos.indexOf(item));
				break;
			}
		}
	}
}
