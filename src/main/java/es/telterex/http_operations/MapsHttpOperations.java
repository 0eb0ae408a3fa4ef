package es.telterex.http_operations;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import es.telterex.database.DbConstants;
import es.telterex.database.DbManagerCacheMapServer;
import es.telterex.database_objects.DboMapCacheItem;
import es.telterex.http_objects.HttpIgmeRequestObject;
import es.telterex.http_objects.HttpIgmeServiceInfo;

/**
 * Fetches folder and service listings from the map server. Each raw JSON response is cached in the
 * local database under its exact URL.
 */
public class MapsHttpOperations 
{
	Context context;
	boolean refreshCache;
	
	/**
	 * With refreshCache set, every request goes to the network and its cache row is renewed.
	 */
	public MapsHttpOperations(Context context, boolean refreshCache)
	{
		this.context = context;
		this.refreshCache = refreshCache;
	}
	
	/**
	 * Returns the cached JSON for the URL unless refreshCache is set or the cached answer is null or
	 * empty; otherwise it downloads and
	 * stores the result in the URL's row. The stored value is exactly what doHttpRequest returned,
	 * so it can be empty text or null.
	 */
	private String getFromCacheIfExists(String requestUrl)
	{
		DbManagerCacheMapServer cacheMapServer;
		cacheMapServer = new DbManagerCacheMapServer(this.context);
		// Las comillas simples se duplican para no romper la cláusula SQL
		DboMapCacheItem mapServer = (DboMapCacheItem) cacheMapServer.getOne(String.format("%s = '%s'", DbConstants.TABLE_CACHE_MAPSERVER_COLUMN_DS_URL, requestUrl.replace("'", "''")));
		String response;
		if(mapServer != null && ! this.refreshCache && !TextUtils.isEmpty(mapServer.getDsJsonCache()))
		{
			response = mapServer.getDsJsonCache();
		}
		else
		{
			response = HttpOperation.doHttpRequest(requestUrl);
			if (mapServer != null)
			{
				mapServer.setDsJsonCache(response);
				cacheMapServer.update(mapServer);
				return response;
			}
			mapServer = new DboMapCacheItem();
			mapServer.setDsUrl(requestUrl);
			mapServer.setDsJsonCache(response);
			cacheMapServer.insert(mapServer);
		}
		return response;
	}
	
	public HttpIgmeRequestObject getFolders()
	{
		String requestUrl = HttpConstants.URL_MAPS_FOLDERS;
		String response = this.getFromCacheIfExists(requestUrl);
		return (new Gson()).fromJson(response, HttpIgmeRequestObject.class);
	}
	
	public HttpIgmeRequestObject getMapsInFolder(String folder)
	{
		String requestUrl = String.format(HttpConstants.URL_MAPS_FOLDER_SERVICES, folder);
		String response = this.getFromCacheIfExists(requestUrl);
		return (new Gson()).fromJson(response, HttpIgmeRequestObject.class);
	}
	
	public HttpIgmeServiceInfo getMapinfo(String service)
	{
		String requestUrl = String.format(HttpConstants.URL_MAPS_FOLDER_SERVICE_MAPSERVER, service);
		String response = this.getFromCacheIfExists(requestUrl);
		HttpIgmeServiceInfo requestObject = (new Gson()).fromJson(response, HttpIgmeServiceInfo.class);
		// The map URL comes from the service path, not from the response. For example, "a/b" gives
		// .../services/a/b/MapServer.
		requestObject.setMapURL(String.format(HttpConstants.URL_MAP_SERVER, service));
		return requestObject;
	}
	
	
}
