package es.telterex.http_objects;

import com.google.gson.annotations.SerializedName;

/**
 * "documentInfo" of a map service, filled by Gson. The JSON keys are capitalised.
 */
public class HttpIgmeServiceDocumentInfo 
{
	@SerializedName("Title")
	private String title;
	@SerializedName("Author")
	private String author;
	@SerializedName("Comments")
	private String comments;
	@SerializedName("Subject")
	private String subject;
	@SerializedName("Keywords")
	private String keywords;
	
	public String getTitle() {
		return title;
	}
	public String getComments() {
		return comments;
	}
}
