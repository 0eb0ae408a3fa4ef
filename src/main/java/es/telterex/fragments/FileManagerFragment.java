/*
 * Browses folders starting at the application path, listing subfolders and files whose path
 * contains ".tpk". Tapping a folder descends into it, and tapping a file reports its path together
 * with the stored origin code to the listener. A history of visited paths drives a header that
 * goes back one level. The header appears after descending and is hidden again once the history is
 * back to a single entry.
 */
package es.telterex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import es.telterex.adapters.FileManagerListAdapter;
import es.telterex.extras.FileHelper;
import es.telterex.ingeotab.R;
import es.telterex.interfaces.IFileSelectListener;
import es.telterex.objects.FileManagerItem;

import java.io.File;
import java.util.ArrayList;

@SuppressLint({ "InflateParams", "DefaultLocale" })
public class FileManagerFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener{

	// May be null, in which case file picks and cancel are ignored.
	private IFileSelectListener listener;
	// Returned unchanged with each picked file, set through newInstance.
	int origin;
	FileManagerListAdapter adapter;
	// The visited paths used as a stack, whose last entry is the folder on screen.
	ArrayList<String> history;
	
	public void setIFileSelectedListener(IFileSelectListener listener){
		this.listener = listener;
	}
	
	public static FileManagerFragment newInstance(int origin){
		FileManagerFragment fragment = new FileManagerFragment();
		fragment.origin = origin;
		
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_file_manager, null);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Must exist before the first getFileList, which appends to it.
		history = new ArrayList<String>();
		
		adapter = new FileManagerListAdapter(getActivity(), 0,getFileList(FileHelper.getApplicationPath(getActivity())));
		ListView LV_fragment_filemanager = (ListView) getView().findViewById(R.id.LV_fragment_filemanager);
		LV_fragment_filemanager.setAdapter(adapter);
		LV_fragment_filemanager.setOnItemClickListener(this);
		
		getView().findViewById(R.id.LL_fragment_file_manager_directory_header).setOnClickListener(this);
		getView().findViewById(R.id.BT_filemanager_cancelar).setOnClickListener(this);
	}
	
	private ArrayList<FileManagerItem> getFileList(String path){
		// A path already present is not added again, so going back does not duplicate it. For
		// [root, root/a], back removes root/a and then lists root, which is already in the
		// history.
		if(!history.contains(path))
			history.add(path);
		
		ArrayList<FileManagerItem> items = new ArrayList<FileManagerItem>();
		File dir = new File(path.replace("file:///", ""));
		// listFiles returns null when the folder can't be read, and a path that is not a folder
		// gives an empty list.
		if(dir.isDirectory() && dir.listFiles() != null){
			for(File file : dir.listFiles()){
				// Folders are always listed. A file is listed when its lowercased full path
				// contains ".tpk" anywhere, so "/maps/Area.TPK" matches.
				if(file.isDirectory())
					items.add(new FileManagerItem(file.getName(), file.getAbsolutePath(), true));
				else if(file.getAbsolutePath().toLowerCase().contains(".tpk"))
					items.add(new FileManagerItem(file.getName(), file.getAbsolutePath(), false));
			}
		}
		return items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Each descent builds a new adapter for the chosen folder and puts it on the ListView.
		FileManagerItem item =  adapter.getItem(position);
		if(item.isDirectory()){
			getView().findViewById(R.id.LL_fragment_file_manager_directory_header).setVisibility(View.VISIBLE);
			adapter = new FileManagerListAdapter(getActivity(), 0,getFileList(item.getPath()));
			ListView LV_fragment_filemanager = (ListView) getView().findViewById(R.id.LV_fragment_filemanager);
			LV_fragment_filemanager.setAdapter(adapter);
		}
		else if(listener != null)
			listener.onFileSelected(origin,item.getPath());
	}

	@Override
	public void onClick(View v) {
		// A cancel arrives at the listener as the button's own view id with a null path, not as
		// the stored origin.
		if(v.getId() == R.id.BT_filemanager_cancelar && listener != null)
			listener.onFileSelected(v.getId(), null);
		if(v.getId() == R.id.LL_fragment_file_manager_directory_header){
			String prevPath;
			// Drops the current folder and relists the new last entry. This needs at least two
			// entries, which holds because the header only appears after descending.
			history.remove(history.size() - 1);
			prevPath = history.get(history.size()-1);
			adapter = new FileManagerListAdapter(getActivity(), 0,getFileList(prevPath));
			ListView LV_fragment_filemanager = (ListView) getView().findViewById(R.id.LV_fragment_filemanager);
			LV_fragment_filemanager.setAdapter(adapter);
			
			// Back at the starting folder, there is nothing further to go back to, so the header
			// is hidden.
			if(history.size() == 1)
				getView().findViewById(R.id.LL_fragment_file_manager_directory_header).setVisibility(View.GONE);
			
		}
	}
}
