/*
 * Fetches a URL with an HTTP GET and returns the body as a string when the status is below 400 and
 * there is a body. In every other case it returns the status code as text, with 599 for any thrown
 * error. Callers tell a failure from a page by the result's short length.
 */
package com.quavaren.player.download;

import android.util.Log;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class HttpFetcher {
	
	public static String fetch(String url) {
		int code;
	    try {
	    	DefaultHttpClient httpClient = new DefaultHttpClient();
	    	HttpGet httpGet = new HttpGet();
	    	httpGet.setURI(new URI(url));
	    	HttpResponse response = httpClient.execute(httpGet);
	    	code = response.getStatusLine().getStatusCode();
	        // Accept 2xx and 3xx codes
	        if (code < 400) {
	        	HttpEntity entity = response.getEntity();
	        	if (entity != null)
	        		return EntityUtils.toString(entity);
	        } 
	    } catch (Exception e) {
	    	code = 599;
	    	Log.e("eDitionPlayer.Player", "getResponseFromURL: (" + url + ") " + e.getMessage());
	    }
		// Reached with a status of 400 or more, with a body-less success, or with 599 after an
		// exception.
		return Integer.toString(code);
	}
}
