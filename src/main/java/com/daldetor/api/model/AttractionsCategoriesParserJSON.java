/*
 * Parses a list response into an AttractionsJSON, with one summary AttractionJSON per entry of the
 * attractions array, carrying only id, name, uri, categories, icon, coordinates and the featured
 * flag. Call the parse method before the getter.
 */
package com.daldetor.api.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttractionsCategoriesParserJSON 
{
	private JSONObject root;
	private AttractionsJSON attslist;
	
	/**
	 * On invalid JSON, root and attslist both stay null, so parsing is skipped and the getter
	 * returns null.
	 */
	public AttractionsCategoriesParserJSON(String category)
	{
		try 
		{
			root = new JSONObject(category);
			attslist = new AttractionsJSON();
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void parseJSONAttractionsCategories()
	{
		try
		{
			// A missing or null attractions key leaves the list empty; a non-object entry throws
			// and ends the loop, keeping the entries added before it.
			if ((root != null) && (!root.isNull(Tags.TAG_ATTRACTIONS)))
			{
				JSONArray elements = root.getJSONArray(Tags.TAG_ATTRACTIONS);
				for (int i=0; i < elements.length(); i++)
				{
					addAttractionElement(this.attslist, elements.getJSONObject(i));				
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	private void addAttractionElement(AttractionsJSON attslist, JSONObject catObj)
	{
		// Each entry has its own try, and the element is added only after all its fields are read,
		// so one wrong-typed field drops just that entry.
		if ((attslist != null) && (catObj != null))
		{
			try
			{
				AttractionJSON attElement = new AttractionJSON();
								
				if (!catObj.isNull(Tags.TAG_CATEGORIES))
				{
					attElement.setCategories(catObj.getString(Tags.TAG_CATEGORIES));
				}
				if (!catObj.isNull(Tags.TAG_NAME))
				{
					attElement.setName(catObj.getString(Tags.TAG_NAME));
				}
				if (!catObj.isNull(Tags.TAG_URI))
				{
					attElement.setUri(catObj.getString(Tags.TAG_URI));
				}
				if (!catObj.isNull(Tags.TAG_ID))
				{
					attElement.setId(catObj.getInt(Tags.TAG_ID));
				}
                if (!catObj.isNull(Tags.TAG_ICON_URL))
                {
                    attElement.setIconUrl(catObj.getString(Tags.TAG_ICON_URL));
                }
                if (!catObj.isNull(Tags.TAG_LATITUDE))
                {
                    attElement.setLatitude(catObj.getDouble(Tags.TAG_LATITUDE));
                }
                if (!catObj.isNull(Tags.TAG_LONGITUDE))
                {
                    attElement.setLongitude(catObj.getDouble(Tags.TAG_LONGITUDE));
                }
                if (!catObj.isNull(Tags.TAG_FEATURED))
                {
                    attElement.setFeatured(catObj.getBoolean(Tags.TAG_FEATURED));
                }                
				
				attslist.addAttractionItem(attElement);				
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}
			
	public AttractionsJSON getAttractionsCategoriesJSON()
	{
		return this.attslist;
		
	}
}
