/*
 * Plain data holder for one map service's description. In MapsHttpOperations.getMapinfo, Gson
 * fills it from the server's JSON reply, and then mapURL is overwritten with the service's
 * MapServer address from HttpConstants.URL_MAP_SERVER.
 */
package es.telterex.http_objects;

public class HttpIgmeServiceInfo 
{
	/**
	 * Stays 0.0 when Gson finds no currentVersion key, because Gson leaves unmatched fields at
	 * their defaults.
	 */
	private double currentVersion;
	private String mapName;
	private String serviceDescription;
	private HttpIgmeServiceExtent initialExtent;
	private String description; 
	private HttpIgmeServiceDocumentInfo documentInfo;
	/**
	 * Whatever the JSON held here is replaced after parsing, e.g. service "geo/base" gives BASE +
	 * "/geo/base/MapServer".
	 */
	private String mapURL;
	
	public double getCurrentVersion() {
		return currentVersion;
	}
	public void setCurrentVersion(double currentVersion) {
		this.currentVersion = currentVersion;
	}
	public String getServiceDescription() {
		return serviceDescription;
	}
	public HttpIgmeServiceExtent getInitialExtent() {
		return initialExtent;
	}
	public void setInitialExtent(HttpIgmeServiceExtent initialExtent) {
		this.initialExtent = initialExtent;
	}
	public void setServiceDescription(String ervidesDescription) {
		this.serviceDescription = ervidesDescription;
	}
	public String getMapName() {
		return mapName;
	}
	public void setMapName(String mapName) {
		this.mapName = mapName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public HttpIgmeServiceDocumentInfo getDocumentInfo() {
		return documentInfo;
	}
	public void setDocumentInfo(HttpIgmeServiceDocumentInfo documentInfo) {
		this.documentInfo = documentInfo;
	}
	public String getMapURL() {
		return mapURL;
	}
	public void setMapURL(String mapURL) {
		this.mapURL = mapURL;
	}
	
	
}
