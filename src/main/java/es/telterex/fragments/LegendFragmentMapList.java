/*
 * Shows a snapshot of the enabled maps that have no tile cache and, when one is tapped, puts a
 * LegendFragment for that map in the FL_legend container. The list is built once in
 * onActivityCreated from the shared IgmeMapCollection. The click handler reaches through
 * MainActivity's main fragment to find the live layer by the map's URL.
 */
package es.telterex.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;

import es.telterex.adapters.LegendFragmentMapListAdapter;
import es.telterex.ingeotab.MainActivity;
import es.telterex.ingeotab.R;
import es.telterex.objects.IgmeMap;
import es.telterex.objects.IgmeMapCollection;

import java.util.ArrayList;

public class LegendFragmentMapList extends Fragment {

    private ListView mListView;
    private LegendFragmentMapListAdapter adapter;

    public static LegendFragmentMapList newInstance() {
        return new LegendFragmentMapList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The ListView reference is kept so that onActivityCreated,
        // which runs after this, can fill it.
        View view = inflater.inflate(R.layout.fragment_legend_map_list, null);
        mListView = (ListView) view.findViewById(R.id.LV_legend_map_list);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null result leaves the list empty, with no adapter and no click handler.
        ArrayList<IgmeMap> capas = IgmeMapCollection.getInstance().getEnabledMaps();
        if (capas != null) {
            // Filtrar las capas que son de teselas
            ArrayList<IgmeMap> dataSource = new ArrayList<>();
            for (IgmeMap item : capas) {
                // Only maps without a cache are kept. For example, enabled maps A (cached) and B
                // (not cached) leave just B in the list.
                if (!item.hasCache())
                    dataSource.add(item);
            }

            if (dataSource != null) {
                adapter = new LegendFragmentMapListAdapter(getActivity(), R.id.TV_legend_map_list, dataSource);
                mListView.setAdapter(adapter);

                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The position indexes the filtered dataSource held by the adapter, not
                        // capas.
                        IgmeMap map = adapter.getItem(position);

                        // The layer is looked up by the map's data-source URL. The cast requires
                        // that layer to be a dynamic map service layer. The legend then replaces
                        // this list inside FL_legend.
                        ArcGISDynamicMapServiceLayer layer = (ArcGISDynamicMapServiceLayer) ((MainActivity) getActivity()).mainFragment.mapViewFragment.getLayerByUrl(
                                map.getDsUrl());
                        ((MainActivity) getActivity()).mainFragment.getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.FL_legend, LegendFragment.newInstance(map.getDsMapa(), layer)).commit();
                    }
                });
            }
        }
    }
}
