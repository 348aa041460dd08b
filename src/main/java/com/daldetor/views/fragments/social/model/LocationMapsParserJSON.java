/*
 * Turns a JSON response text into a single address string. The constructor parses the text once
 * into root, and parseJSONLocationMaps then scans the results array in order for the first element
 * that has a type matching the area tag and a formatted address. Any failure ends in an empty
 * string rather than an exception.
 */
package com.daldetor.views.fragments.social.model;

import com.daldetor.api.model.Tags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationMapsParserJSON {

    private JSONObject root;

    /**
     * If the text cannot be parsed, root stays null and parseJSONLocationMaps returns "" without
     * reading anything.
     */
    public LocationMapsParserJSON (String result) {
        try {
            root = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            root = null;
        } catch (Exception e) {
			e.printStackTrace();
			root = null;
		} 
    }
    
    public String parseJSONLocationMaps () {
    	
    	try {
    		if (root!=null) {
    			if (!root.isNull(Tags.TAG_RESULTS)) {
    				JSONArray resultsArray = root.getJSONArray(Tags.TAG_RESULTS);
    				
    				// Scans elements in order. For example, if element 0 matches the type but has
    				// no formatted address and element 1 has both, element 1's address is
    				// returned.
    				for (int i = 0; i < resultsArray.length(); i++) {
	    				JSONObject element = resultsArray.getJSONObject(i);
	    				
	    				if (!element.isNull(Tags.TAG_TYPES)) {
		    				JSONArray typesArray = element.getJSONArray(Tags.TAG_TYPES);
		    				for (int l=0; l<typesArray.length();l++) {
		    					String typeString = typesArray.getString(l);
		    					// contains is a substring test, so a type string that only
		    					// includes the tag also matches. A match without an address does
		    					// not stop the search.
		    					if (typeString.contains(Tags.TAG_AREA_3)) {
		    						// Check if has a formated address
		    						if (!element.isNull(Tags.TAG_FORMATED_ADDRESS)) {
		    							return element.getString(Tags.TAG_FORMATED_ADDRESS);
		    						}	    						
		    					}
		    				}
	    				}	    				
    				}    				
    			}    			
    		}    		
    	} catch (JSONException e) {
			e.printStackTrace();		
		}
    	
    	// Reached when root is null, results are missing or JSON null, nothing matches, or a
    	// JSONException cuts the scan short.
    	return "";
    	
    }

}
