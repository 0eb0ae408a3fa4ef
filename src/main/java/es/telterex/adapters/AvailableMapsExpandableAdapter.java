/*
 * Feeds an expandable list from one ArcGIS_Server: each group is one of its folders and each child
 * is one of that folder's services, shown by name. Every count, item and view reads the server's
 * folder list afresh on each call. setServer therefore swaps the whole tree, and
 * notifyDataSetChanged makes the list redraw from it. Row views are inflated once and then reused,
 * with only their text reset.
 */
package es.telterex.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import es.telterex.ingeotab.R;
import es.telterex.objects.ArcGIS_Folder;
import es.telterex.objects.ArcGIS_Server;
import es.telterex.objects.ArcGIS_Service;

@SuppressLint("InflateParams")
public class AvailableMapsExpandableAdapter extends BaseExpandableListAdapter {
	//region Global Variables
	LayoutInflater inflater;
	Context context;
	/**
	 * Source of every group and child. It must be non-null before the list asks for counts, since
	 * getGroupCount calls it directly.
	 */
	ArcGIS_Server server;
	//endregion

	//region public methods
	public void setServer(ArcGIS_Server server) {
		this.server = server;
		// Without this the list keeps showing rows built from the previous server.
		notifyDataSetChanged();
	}
	//endregion

	//region Constructor
	public AvailableMapsExpandableAdapter(Context context, ArcGIS_Server server) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.server = server;
	}
	//endregion

	//region BaseExpandableListAdapter Methods
	@Override
	public int getGroupCount() {
		return this.server.getFolders().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.server.getFolders().get(groupPosition).getServices().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.server.getFolders().get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.server.getFolders().get(groupPosition).getServices().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The position, so the list finds its expanded groups again after a refresh. hasStableIds
		// returns false, as an id does not follow a folder that moves.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Position within its folder only, so the same id repeats across folders. That is allowed
		// because ids are declared unstable.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
		if (view == null) {
			// Inflated without a parent. A recycled view already holds this layout and is reused
			// as is.
			view = inflater.inflate(R.layout.groupitem_available_maps, null);
		}
		ArcGIS_Folder folder = (ArcGIS_Folder)getGroup(groupPosition);
		TextView title = (TextView)view.findViewById(R.id.TV_groupitem_available_maps);
		title.setText(folder.getFolderName());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = inflater.inflate(R.layout.childitem_available_maps, null);
		}
		ArcGIS_Service service = (ArcGIS_Service)getChild(groupPosition, childPosition);
		TextView title = (TextView)view.findViewById(R.id.TV_childitem_available_maps);
		title.setText(service.getName());
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	//endregion
}
