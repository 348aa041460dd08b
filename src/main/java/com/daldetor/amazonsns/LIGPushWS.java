/*
 * Registers a device with a push back end over HTTP. The create methods build a JSON body by
 * string concatenation, and postDevice or putDevice sends it to the base URL followed by
 * apiId/lang/Devices, returning the response body as text. The base server comes from the
 * WSHttp.SERVER_SETTING system property when it is set, otherwise from SERVER.
 */
package com.daldetor.amazonsns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import com.daldetor.webservices.WSHttp;

public class LIGPushWS {
	
	private static final String SERVER =  "https://ws.push-service.example/rest/resources";
	private static final String PATH_GUIDE = "/Guides";
	private static final String BASE_URL = SERVER + PATH_GUIDE + "/";

	/**
	 * BASE_URL on the server the "guide.ws.server" setting names, else on SERVER.
	 */
	private static String baseUrl() {
		return System.getProperty(WSHttp.SERVER_SETTING, SERVER) + PATH_GUIDE + "/";
	}
		
	private static final String SEPARATOR = "/";
	
	private static final String SEPARATOR_PARAMS = "?";	
	 
	// BASE_URL{guideId}/{language}/Devices
	private static final String PATH_DEVICES = "Devices";

	private static final String DEFAULT_CHARSET = "utf-8";
	
	/**
	 * A null registrationId or amazonAnr is left out, and each optional field ends in ", " so the
	 * always-present appVersion closes the object without a trailing comma. Example: (null, "abc",
	 * "2") gives {"registrationId": "abc", "platform" : "android", "appVersion" : "2"}. A null
	 * appVersion is written as the quoted text null.
	 */
	public static String createPostDeviceJSON(String amazonAnr, String registrationId, String appVersion) {				
		String params = "{";		
		params += (registrationId != null ?"\"registrationId\": \"" + registrationId + "\", " : "") ;
		params += (amazonAnr != null ? "\"amazonArn\": \""+ amazonAnr + "\", ":"");
        params += "\"platform\" : \"android\", ";
        params += "\"appVersion\" : \""+ appVersion + "\"";
        params += "}";
		return params;
	
	}
	
	
	public static String postDevice(String apiId, String lang, String json)  throws UnsupportedEncodingException, IOException {		
		try {	
			
			DefaultHttpClient httpclient = new DefaultHttpClient();		    		    
		    // Example: apiId "7" and lang "en" post to the base URL followed by 7/en/Devices.
		    HttpPost httpost = new HttpPost(baseUrl() + apiId + SEPARATOR + lang + SEPARATOR + PATH_DEVICES);
			    		    
		    httpost.setHeader("Content-type", "application/json");
		    
		    StringEntity se = new StringEntity(json, DEFAULT_CHARSET); //"utf-8"
		    httpost.setEntity(se);
	  		    		    
		    // The body is read whatever the HTTP status, so an error reply is returned the same
		    // way as a successful one.
		    HttpResponse response = httpclient.execute(httpost);
			
		    HttpEntity entity = response.getEntity();

		    InputStream es = entity.getContent();
			// Lines are joined without their line breaks, so a multi-line reply comes back as one
			// line.
			BufferedReader lector = new BufferedReader (new InputStreamReader(es, DEFAULT_CHARSET), 8);
			StringBuilder sb = new StringBuilder();
			String linea = lector.readLine();
			while (linea != null)
			{
				sb.append(linea);
				linea = lector.readLine();
			}
		
			return sb.toString();		    
		} catch (UnsupportedEncodingException e)
		 {
			// Only encoding errors become a returned message; other IOExceptions from connecting
			// or reading reach the caller.
			return e.getMessage();
		}			
	}
	
	
	public static String createPutDeviceJSON(String amazonAnr, String registrationId, boolean status, boolean mentionsStatus,String appVersion) {				
		String params = "{";		 
		params += (registrationId != null ?"\"registrationId\": \"" + registrationId + "\", " : "") ;
		params += (amazonAnr != null ? "\"amazonArn\": \""+ amazonAnr + "\", ":"");
		// Both flags are written unquoted, as JSON true or false.
		params += "\"pushEnabled\" :" + status + ", ";	
		params += "\"pushEnabledMentions\" :" + mentionsStatus + ", ";
		params += "\"appVersion\" : \""+ appVersion + "\"";
		params += "}";
		return params;
	}
	
	
	public static String putDevice(String apiId, String lang, String json)  throws UnsupportedEncodingException, IOException {		
		try {	
	
			DefaultHttpClient httpclient = new DefaultHttpClient();		    		    
		    // Uses the same URL as postDevice but sends the body with PUT.
		    HttpPut httput = new HttpPut(baseUrl() + apiId + SEPARATOR + lang + SEPARATOR + PATH_DEVICES);
			    		    
		    httput.setHeader("Content-type", "application/json");
		    
		    StringEntity se = new StringEntity(json, DEFAULT_CHARSET); //"utf-8"
		    httput.setEntity(se);
	  		    		    
		    HttpResponse response = httpclient.execute(httput);
			
		    HttpEntity entity = response.getEntity();

		    InputStream es = entity.getContent();
			BufferedReader lector = new BufferedReader (new InputStreamReader(es, DEFAULT_CHARSET), 8);
			StringBuilder sb = new StringBuilder();
			String linea = lector.readLine();
			while (linea != null)
			{
				sb.append(linea);
				linea = lector.readLine();
			}
		
			return sb.toString();		    
		} catch (UnsupportedEncodingException e)
		 {
			return e.getMessage();
		}			
	}
	
	
	
}
