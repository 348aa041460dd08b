/*
 * Contract for receiving AttractionJSON data through a single setter.
 */
package com.daldetor.views.fragments;

import com.daldetor.api.model.AttractionJSON;

public interface SyncAttractionJSON {

	public void setAttrationJSONData(AttractionJSON data);
}
