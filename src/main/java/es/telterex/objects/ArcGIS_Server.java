/*
 * Holds an ArcGIS server description: a numeric version and its list of folders, each with its own
 * services. The getter returns the stored folder list itself.
 */
package es.telterex.objects;

import java.util.ArrayList;

public class ArcGIS_Server {

	private double currentVersion;

	private ArrayList<ArcGIS_Folder> folders;

	public double getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(double currentVersion) {
		this.currentVersion = currentVersion;
	}

	public ArrayList<ArcGIS_Folder> getFolders() {
		return folders;
	}

	public void setFolders(ArrayList<ArcGIS_Folder> folders) {
		this.folders = folders;
	}

}
