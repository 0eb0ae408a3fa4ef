/*
 * Lists files for adding POIs. Position 0 uses its own layout and shows the file's full absolute
 * path; every other row shows just the name with a directory or file icon. Each row stores its
 * position as a tag, and clicks go to the IAdapterDependableActivity with R.id.IV_poisitemFile as
 * the action and the position as the value.
 */
package es.telterex.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.telterex.ingeotab.R;
import es.telterex.interfaces.IAdapterDependableActivity;

import java.io.File;
import java.util.List;

public class POIsAddListAdapter extends  ArrayAdapter<File> implements View.OnClickListener{

 	LayoutInflater inflater;
 	IAdapterDependableActivity iAdapterDependableActivity;


	public void setiAdapterDependableActivity(
			IAdapterDependableActivity iAdapterDependableActivity) {
		this.iAdapterDependableActivity = iAdapterDependableActivity;
	}

	public POIsAddListAdapter(Context context, int resource,
			List<File> objects) {
		super(context, resource, objects);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A new row is inflated on every call; convertView is never reused.
		View itemView;
		if(position == 0){
			itemView = inflater.inflate(R.layout.listitem_pois_add_first, null);
			File file = getItem(position);
			TextView textName = ((TextView)itemView.findViewById(R.id.CTV_poisNameFile));
			textName.setText(file.getAbsolutePath());	
			ImageView iv_poisitemFileFirst = (ImageView)itemView.findViewById(R.id.IV_poisitemFileFirst);
			iv_poisitemFileFirst.setOnClickListener(this);
			itemView.setOnClickListener(this);
			itemView.setTag(position);
		}else{
			itemView = inflater.inflate(R.layout.listitem_pois_add, null);
			File file = getItem(position);
			TextView textName = ((TextView)itemView.findViewById(R.id.CTV_poisNameFile));
			textName.setText(file.getName());
			if (file.isDirectory()) {
				((ImageView)itemView
						.findViewById(R.id.IV_poisitemFile))
						.setImageResource(R.drawable.mapa_bto_pois_add_directory);
			} else {
				((ImageView)itemView
						.findViewById(R.id.IV_poisitemFile))
						.setImageResource(R.drawable.mapa_bto_pois_add_file);
			}
		}
		itemView.setOnClickListener(this);
		itemView.setTag(position);
		return itemView;
	}

	@Override
	public void onClick(View v) {	
		// On the first row only its image counts and sends position 0; a click on the first row
		// itself is dropped by the position check below.
		if(v.getId() ==  R.id.IV_poisitemFileFirst){
			if(iAdapterDependableActivity != null){
				iAdapterDependableActivity.onAdapterActionReceived(R.id.IV_poisitemFile, 0);
			}
		}else{
			// The position comes from the tag set in getView.
			int position = (Integer)v.getTag();
			if(position != 0){
				if(iAdapterDependableActivity != null){
					iAdapterDependableActivity.onAdapterActionReceived(R.id.IV_poisitemFile, position);
				}
			}
		}
	}

}
