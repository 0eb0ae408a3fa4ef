/*
 * Holds one folder of an ArcGIS server listing: its name and the list of services in it. The
 * setter stores the given list, and the getter returns that same list.
 */
package es.telterex.objects;

import java.util.ArrayList;

public class ArcGIS_Folder {
	
	private String folderName;
	
	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	private ArrayList<ArcGIS_Service> services;

	public ArrayList<ArcGIS_Service> getServices() {
		return services;
	}

	public void setServices(ArrayList<ArcGIS_Service> services) {
		this.services = services;
	}
	

}
