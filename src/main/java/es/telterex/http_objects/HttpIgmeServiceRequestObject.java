package es.telterex.http_objects;

import org.json.JSONObject;

/**
 * One entry of "services" in a folder listing. Gson fills it by field name; name is the
 * folder-qualified service name.
 */
public class HttpIgmeServiceRequestObject 
{
	private String name;
	private String type;
	
	public HttpIgmeServiceRequestObject(JSONObject jsonObject)
	{
		this.name = jsonObject.optString("name");
		this.type = jsonObject.optString("type");
	}
	
	public String getName() {
		return name;
	}
}
