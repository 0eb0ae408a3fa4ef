/*
 * Mutable holder for one map service, filled one value at a time through setters. Every value
 * starts null, and only the name, description and url can be read back.
 */
package es.telterex.objects;

/**
 * One map service of a folder. url is the service's MapServer address.
 */
public class ArcGIS_Service {

	private String name;
	private String description;
	private String documentTitle;
	private String documentComments;
	/**
	 * Stays null until setInitialExtent is called. No getter returns it.
	 */
	private ArcGIS_Extent initialExtent;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDocumentTitle(String documentTitle) {
		this.documentTitle = documentTitle;
	}

	public void setDocumentComments(String documentComments) {
		this.documentComments = documentComments;
	}

	/**
	 * Stores the reference it is given.
	 */
	public void setInitialExtent(ArcGIS_Extent initialExtent) {
		this.initialExtent = initialExtent;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
