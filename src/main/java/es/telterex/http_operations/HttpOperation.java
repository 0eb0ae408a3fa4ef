/*
 * Runs one blocking HTTP GET with Apache HttpClient and returns the response body as text.
 */
package es.telterex.http_operations;

import es.telterex.extras.AppLogHandler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Operación de conexión con HTTP
 *
 */
public class HttpOperation 
{
	/**
	 * Only status 200 returns the body; any other status gives empty text, and an exception gives
	 * null after being logged. Callers must tell null apart from empty text.
	 */
	public static String doHttpRequest(String requestURL)
	{
		try
		{
			HttpClient httpclient = new DefaultHttpClient();

			HttpParams httpParams = httpclient.getParams();
			// Connecting and each socket read are capped at the same CONNECTION_TIMEOUT, ten
			// seconds.
			HttpConnectionParams.setConnectionTimeout(httpParams,
					HttpConstants.CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams,
					HttpConstants.CONNECTION_TIMEOUT);

			// An invalid URL throws here in the outer try, so it is both logged and printed.
			// Failures in execute or reading the body reach the inner catch and are only logged.
			HttpGet request = new HttpGet(requestURL);

			try 
			{
				// Ejecutar llamada
				HttpResponse response = httpclient.execute(request);
				// Comprobar si hay un error en la ejecución
				String body = "";
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
				{
					// Obtener contenido si no es un error
					HttpEntity responseEntity = response.getEntity();
					body = EntityUtils.toString(responseEntity);
				}

				return body;
			} 
			catch (Exception e) 
			{
				AppLogHandler.putLogError(e);
			}
		}
		catch (Exception e)
		{
			AppLogHandler.putLogError(e);
			e.printStackTrace();
		}
		return null;
	}
}
