/*
 * Shows file and directory entries in a list, each row with the entry's name and an icon chosen
 * from its type and file name.
 */
package es.telterex.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.telterex.ingeotab.R;
import es.telterex.objects.FileManagerItem;

import java.util.List;

@SuppressLint("InflateParams")
public class FileManagerListAdapter extends ArrayAdapter<FileManagerItem> {

    LayoutInflater inflater;

    public FileManagerListAdapter(Context context, int resource, List<FileManagerItem> objects) {
        super(context, resource, objects);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileManagerItem currentFile = getItem(position);

        // A row is inflated without a parent only when there is no recycled view to reuse.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.listitem_filemanager, null);

        // Every branch sets an icon, so a recycled row never keeps the previous entry's image.
        if (currentFile.isDirectory())
            ((ImageView)convertView.findViewById(R.id.IV_lisitem_filemanager)).setImageResource(R.drawable.workflow_filemanager_ico_dir);
        else {
            // Matches ".xml" anywhere in the lower-cased name, so "Data.XML" and "notes.xml.bak"
            // both get the XML icon. Directories never reach this test.
            if (currentFile.getFilename().toLowerCase().contains(".xml"))
                ((ImageView)convertView.findViewById(R.id.IV_lisitem_filemanager)).setImageResource(R.drawable.workflow_filemanager_ico_file_xml);
            else
                ((ImageView)convertView.findViewById(R.id.IV_lisitem_filemanager)).setImageResource(R.drawable.workflow_filemanager_ico_file);
        }
        ((TextView)convertView.findViewById(R.id.TV_listitem_filemanager)).setText(currentFile.getFilename());

        return convertView;
    }
}
