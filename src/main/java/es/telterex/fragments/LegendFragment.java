/*
 * Shows the legend of one dynamic map service layer, with the given name as its header. The legend
 * is requested on an AsyncTask, and the entries of all sublayers are flattened into one list shown
 * through an inner adapter. The back button replaces the FL_legend frame with
 * LegendFragmentMapList, using the fragment manager of the main fragment held by MainActivity.
 */
package es.telterex.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISLayerInfo;
import com.esri.core.map.Legend;

import es.telterex.ingeotab.MainActivity;
import es.telterex.ingeotab.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LegendFragment extends Fragment 
{
	public static final String TAG = LegendFragment.class.getSimpleName();

	/**
	 * Set only through newInstance and not saved in the fragment's arguments.
	 */
	private ArcGISDynamicMapServiceLayer mLayer;
	private ListView mListView;

	private String name;

	private LegendFragment myInstance;

	public static LegendFragment newInstance(String name, ArcGISDynamicMapServiceLayer mLayer) 
	{
		LegendFragment fragment = new LegendFragment();
		fragment.name = name;
		fragment.mLayer = mLayer;

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view =  inflater.inflate(R.layout.legend_dialog_fragment_layout, null);
		// Kept so the task's onPostExecute can attach the adapter later.
		mListView = (ListView) view.findViewById(R.id.LV_legend);

		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);

		myInstance = this;

		getView().findViewById(R.id.BT_legend_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((MainActivity)getActivity()).mainFragment.getFragmentManager().beginTransaction().replace(R.id.FL_legend, LegendFragmentMapList.newInstance()).commit();
			}
		});

		((TextView)getView().findViewById(R.id.TV_legend_map_name)).setText(name);
		((TextView)getView().findViewById(R.id.TV_legend_map_name)).setOnClickListener(null);
		// The legend is fetched on a worker thread and the list is filled when it completes. A
		// fragment the system recreated has no layer to ask; back leads to the map list again.
		if (mLayer != null)
			new FetchLegendTask().execute();
	}

	private class FetchLegendTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Receives the legend entries of every sublayer, in the order the layer returns them.
         */
        ArrayList<Legend> leyends = new ArrayList<Legend>();

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs on a worker thread and returns the layer's success flag for the legend request.
			return mLayer.retrieveLegendInfo();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// onPostExecute runs on the UI thread, so the list can be changed here.
			super.onPostExecute(result);

			if (result) {
                for (ArcGISLayerInfo layerInfo : mLayer.getLayers()) {
                    // Sublayers without a legend add nothing.
                    if (layerInfo.getLegend() != null) {
                        leyends.addAll(layerInfo.getLegend());
                    }
                }
				// All entries are shown in one flat list, without a heading for each sublayer.
				mListView.setAdapter(new LayerLegendAdapter(leyends));
			} else {
				// On failure the error is only logged and the list stays empty.
				Log.e("INGEOTAB", "FetchLegendTask > onPostExecute > result is FALSE");
			}
		}
	}

	private class LayerLegendAdapter extends BaseAdapter {
		private final List<Legend> mLegends;

		public LayerLegendAdapter(List<Legend> legends) {
			// A null list becomes an empty one, so getCount returns 0 instead of throwing.
			mLegends = (legends == null) ? Collections.<Legend> emptyList() : legends;
		}
		@Override
		public int getCount() {
			return mLegends.size();
		}
		@Override
		public Object getItem(int position) {
			return mLegends.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are not stable across data changes.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when the ListView has none to recycle.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.layer_legend_item_layout, null);
			}

			Legend legend = mLegends.get(position);

            // Set the label text
			TextView textView = (TextView) convertView.findViewById(R.id.TV_layer_legend_item_layout);
			textView.setText(legend.getLabel());

            // Set the image drawable
            ImageView imageView = (ImageView) convertView.findViewById(R.id.IV_layer_legend_item_layout);
            Bitmap bitmap = legend.getImage();
            // Passing the resources lets the drawable scale the bitmap for the screen density.
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            // The bounds use the ImageView's current width and height, which are 0 until it has
            // been laid out.
            drawable.setBounds(0,0,imageView.getWidth(),imageView.getHeight());
            imageView.setImageDrawable(drawable);

			return convertView;
		}
	}
}
