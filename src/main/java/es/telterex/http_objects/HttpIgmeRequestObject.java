/*
 * Holds a map server listing reply: a version number, folder names and service entries, set
 * through the setters or parsed by the JSONObject constructor. The constructor always leaves both
 * lists non-null, and empty when their key is absent.
 */
package es.telterex.http_objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Objeto de petición http para obtener el contenido completo
 * de un servicio.
 *
 */
public class HttpIgmeRequestObject 
{
	private double currentVersion;
	private ArrayList<String> folders;
	private ArrayList<HttpIgmeServiceRequestObject> services;
	
	public double getCurrentVersion() {
		return currentVersion;
	}
	public void setCurrentVersion(double currentVersion) {
		this.currentVersion = currentVersion;
	}
	public ArrayList<String> getFolders() {
		return folders;
	}
	public void setFolders(ArrayList<String> folders) {
		this.folders = folders;
	}
	public ArrayList<HttpIgmeServiceRequestObject> getServices() {
		return services;
	}
	public void setServices(ArrayList<HttpIgmeServiceRequestObject> services) {
		this.services = services;
	}
	
	public HttpIgmeRequestObject(JSONObject jsonObject)
	{
		// optDouble gives NaN when currentVersion is missing or not numeric, so zero does not mean
		// absent.
		this.currentVersion = jsonObject.optDouble("currentVersion");
			
		this.folders = new ArrayList<String>();
		
		JSONArray foldersJSONArray = jsonObject.optJSONArray("folders");
		// A non-string folder element is still added, as the text that optString gives for it.
		if(foldersJSONArray != null)
			for(int i = 0; i < foldersJSONArray.length(); i++)
				this.folders.add(foldersJSONArray.optString(i));
		
		this.services = new ArrayList<HttpIgmeServiceRequestObject>();
		
		JSONArray servicesJSONArray = jsonObject.optJSONArray("services");
		// optJSONObject yields null for an element that is not an object, and that null goes to
		// the nested constructor as is.
		if(servicesJSONArray != null)
			for(int i = 0; i < servicesJSONArray.length(); i++)
				this.services.add(new HttpIgmeServiceRequestObject(servicesJSONArray.optJSONObject(i)));
	}
}
