/*
 * Shows the enabled maps from the shared IgmeMapCollection in a list, with a text shown instead
 * when none are enabled. The fragment listens to the collection from onActivityCreated until
 * onDestroyView and rebuilds the list whenever a map is pushed or removed. Reordering and opacity
 * events are received but cause no change here.
 */
package es.telterex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import es.telterex.adapters.LayersTooltipListAdapter;
import es.telterex.ingeotab.R;
import es.telterex.objects.IgmeMap;
import es.telterex.objects.IgmeMapCollection;

@SuppressLint("InflateParams")
public class LayersTooltipFragment extends Fragment implements IgmeMapCollection.IBindableCollection {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_layers_tooltip, null);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered only once the view exists and removed in onDestroyView, so collection
        // callbacks reach this fragment only while reloadMaps can find its views.
        IgmeMapCollection.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        IgmeMapCollection.getInstance().removeListener(this);
        super.onDestroyView();
    }

    private void reloadMaps(){
        // Each reload builds a fresh adapter from the current enabled maps instead of updating the
        // old one.
        LayersTooltipListAdapter adapter = new LayersTooltipListAdapter(getActivity(), 0, IgmeMapCollection.getInstance().getEnabledMaps());
        ListView  LV_fragment_layer_tooltip = (ListView) getView().findViewById(R.id.LV_fragment_layer_tooltip);
        LV_fragment_layer_tooltip.setAdapter(adapter);
        // The text is visible only when the enabled count is zero; otherwise it is removed from
        // the layout.
        getView().findViewById(R.id.TV_fragment_layer_tooltip).setVisibility(IgmeMapCollection.getInstance().getEnabledMaps().size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMapPushed(IgmeMap igmeMap) {
        // A push that arrives while the fragment is detached is skipped.
        if(getActivity()!= null)
            reloadMaps();
    }

    @Override
    public void onMapRemoved(IgmeMap igmeMap) {
        reloadMaps();
    }

    /**
     * These events are not reflected; the list is rebuilt only on push and removal.
     */
    @Override
    public void onMapForward(IgmeMap igmeMap) {

    }

    @Override
    public void onMapBackward(IgmeMap igmeMap) {

    }

    @Override
    public void onMapOpacityChanged(IgmeMap igmeMap) {

    }

}
