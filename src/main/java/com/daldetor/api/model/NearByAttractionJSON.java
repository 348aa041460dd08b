/*
 * Pairs an AttractionJSON with a distance that is stored as raw text and only formatted when read.
 * getDistance passes the text through roundTwoDecimals. cleanJSON clears the attraction but leaves
 * the distance.
 */
package com.daldetor.api.model;

import java.text.DecimalFormat;

public class NearByAttractionJSON {
	private AttractionJSON attJSON = null;
	private String distance = null;
	
	public NearByAttractionJSON(AttractionJSON attJSON, String distance) {
		this.attJSON = attJSON;
		this.distance = distance;
	}
	
	public NearByAttractionJSON() {
		this.attJSON = null;
	}

	public AttractionJSON getAttJSON() {
		return attJSON;
	}

	public void setAttJSON(AttractionJSON attJSON) {
		this.attJSON = attJSON;
	}
	
	public String getDistance() {
		return roundTwoDecimals(distance);
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	// Returns "?" when the distance cannot be parsed
	private String roundTwoDecimals(String d) {
        String s = "?";
        try {
            // A null or non-numeric distance throws here and is caught below.
            Double doub = Double.parseDouble(d);
            // The pattern keeps at most one decimal place: "3.456" becomes "3.5", and "2.0"
            // becomes "2" because optional zeros are dropped; the replace turns a locale comma
            // separator into a dot.
            DecimalFormat twoDForm = new DecimalFormat("####.#");
            s = twoDForm.format(doub).replace(",", ".");
        } catch (Exception e) {
        }
        
        return s;
    }
	
	public void cleanJSON() {
		if (attJSON != null) {
			attJSON.cleanJSON();
			attJSON = null;
		}
	}
}
