/*
 * Turns one attraction's JSON text into an AttractionJSON. The constructor parses the text and
 * creates the empty target. parseAttractionDetailJSON then copies every present, non-null key into
 * it, including the nested image, panorama, rate and schedule structures, and getAttractionJSON
 * hands back the result. The parse step must run before the getter, or the caller gets an unfilled
 * object.
 */
package com.daldetor.api.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttractionDetailParserJSON 
{
	private JSONObject root;
	private AttractionJSON attItem;
	/**
	 * Only passed on to each SchedulesJSON this parser builds.
	 */
	private String lang;
	
	/**
	 * If the text is not valid JSON, the exception is printed and root, attItem and lang all stay
	 * null, so parsing later does nothing and getAttractionJSON returns null.
	 */
	public AttractionDetailParserJSON(String attDetail, String lang)
	{
		try 
		{
			root = new JSONObject(attDetail);
			attItem = new AttractionJSON();
			this.lang = lang;
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void parseAttractionDetailJSON()
	{
		if (root != null)
		{
			getAttractionElement(attItem, root);						
		}
	}
		
	/**
	 * The whole copy sits in one try block. A key holding the wrong type throws JSONException and
	 * stops the copy at that key: fields copied earlier remain set, and later ones stay unset.
	 * Absent keys and JSON null are both skipped by isNull.
	 */
	private void getAttractionElement(AttractionJSON attItem, JSONObject attObj)
	{	
		try 
		{			
			if ((attItem != null) && (attObj != null))
			{
				if (!attObj.isNull(Tags.TAG_ID))
				{
					attItem.setId(attObj.getInt(Tags.TAG_ID));
				}
				if (!attObj.isNull(Tags.TAG_NAME))
				{
					attItem.setName(attObj.getString(Tags.TAG_NAME));
				}
				if (!attObj.isNull(Tags.TAG_URI))				
				{
					attItem.setUri(attObj.getString(Tags.TAG_URI));
				}
				if (!attObj.isNull(Tags.TAG_CATEGORIES))
				{
					attItem.setCategories(attObj.getString(Tags.TAG_CATEGORIES));
				}
                if (!attObj.isNull(Tags.TAG_ICON_URL))
                {
                    attItem.setIconUrl(attObj.getString(Tags.TAG_ICON_URL));
                }
                if (!attObj.isNull(Tags.TAG_NEGATIVE_VOTES))
                {
                    attItem.setNegativeVotes(attObj.getInt(Tags.TAG_NEGATIVE_VOTES));
                }
                if (!attObj.isNull(Tags.TAG_POSITIVE_VOTES))
                {
                    attItem.setPositiveVotes(attObj.getInt(Tags.TAG_POSITIVE_VOTES));
                }                
				if (!attObj.isNull(Tags.TAG_URL))
				{
					attItem.setUrl(attObj.getString(Tags.TAG_URL));
				}
				if (!attObj.isNull(Tags.TAG_ADDRESS))
				{
					attItem.setAddress(attObj.getString(Tags.TAG_ADDRESS));
				}
				if (!attObj.isNull(Tags.TAG_DESCRIPTION))
				{
					attItem.setDescription(attObj.getString(Tags.TAG_DESCRIPTION));
				}             
		        if (!attObj.isNull(Tags.TAG_LATITUDE))
		        {
		            attItem.setLatitude(attObj.getDouble(Tags.TAG_LATITUDE));
		        }
		        if (!attObj.isNull(Tags.TAG_LONGITUDE))
		        {
		            attItem.setLongitude(attObj.getDouble(Tags.TAG_LONGITUDE));
		        }
                if (!attObj.isNull(Tags.TAG_FEATURED))
                {
                    attItem.setFeatured(attObj.getBoolean(Tags.TAG_FEATURED));
                }
                if (!attObj.isNull(Tags.TAG_PHONE))
                {
                    attItem.setPhone(attObj.getString(Tags.TAG_PHONE));
                }
                if (!attObj.isNull(Tags.TAG_EMAIL))
                {
                    attItem.setEmail(attObj.getString(Tags.TAG_EMAIL));
                }
                if (!attObj.isNull(Tags.TAG_VIDEO_URL))
                {
                    attItem.setVideoUrl(attObj.getString(Tags.TAG_VIDEO_URL));
                }
                if (!attObj.isNull(Tags.TAG_CATEGORIES_ID)) 
                {
                    attItem.setCategoriesIds(attObj.getString(Tags.TAG_CATEGORIES_ID));
                }
				if (!attObj.isNull(Tags.TAG_SHORT_DESCRIPTION))
				{
					attItem.setShortDescription(attObj.getString(Tags.TAG_SHORT_DESCRIPTION));
				}
				if (!attObj.isNull(Tags.TAG_IMAGES))
				{
					JSONArray imgArray = attObj.getJSONArray(Tags.TAG_IMAGES);
					// Entries whose text contains "_icon_" are dropped. One banner URL plus one
					// icon URL yields a MediasJSON with one item, and an array of only icons still
					// sets an empty MediasJSON.
					MediasJSON medias = new MediasJSON();
					for (int i =0; i < imgArray.length(); i++)
					{
						// Filter icon images
						if (!imgArray.getString(i).contains("_icon_"))
						{
							medias.addMediaItem(imgArray.getString(i));
						}

					}
					attItem.setMedias(medias);
				}
                if (!attObj.isNull(Tags.TAG_PANORAMA))
                {
                    // Each of the six faces is optional; missing ones are left unset on the
                    // PanoramaJSON.
                    JSONObject pano = attObj.getJSONObject(Tags.TAG_PANORAMA);                    
                    PanoramaJSON panoramas = new PanoramaJSON();
                    if (!pano.isNull(Tags.TAG_PANORAMA_BOTTOM)) 
                    {
                        panoramas.setUrlBottom(pano.getString(Tags.TAG_PANORAMA_BOTTOM));
                    }
                    if (!pano.isNull(Tags.TAG_PANORAMA_TOP)) 
                    {
                        panoramas.setUrlTop(pano.getString(Tags.TAG_PANORAMA_TOP));
                    }
                    if (!pano.isNull(Tags.TAG_PANORAMA_BACK)) 
                    {
                        panoramas.setUrlBack(pano.getString(Tags.TAG_PANORAMA_BACK));
                    }
                    if (!pano.isNull(Tags.TAG_PANORAMA_FRONT)) 
                    {
                        panoramas.setUrlFront(pano.getString(Tags.TAG_PANORAMA_FRONT));
                    }
                    if (!pano.isNull(Tags.TAG_PANORAMA_LEFT)) 
                    {
                        panoramas.setUrlLeft(pano.getString(Tags.TAG_PANORAMA_LEFT));
                    }
                    if (!pano.isNull(Tags.TAG_PANORAMA_RIGHT)) 
                    {
                        panoramas.setUrlRight(pano.getString(Tags.TAG_PANORAMA_RIGHT));
                    }
                    attItem.setPanorama(panoramas);
                }
                if (!attObj.isNull(Tags.TAG_RATES))
                {
                    JSONArray ratesArray = attObj.getJSONArray(Tags.TAG_RATES);
                    RatesJSON rates = new RatesJSON();
                    
                    for (int i =0; i < ratesArray.length(); i++)
                    {
                        // The item's description key fills setAdmission, and its admission key,
                        // read as a double and narrowed to float, fills setPrice. For
                        // {"description":"Adult","admission":12.5} the rate gets admission "Adult"
                        // and price 12.5f. A rate with neither key is still added.
                        RateJSON rate = new RateJSON();
                        if (!ratesArray.getJSONObject(i).isNull(Tags.TAG_DESCRIPTION))
                        {
                            rate.setAdmission(ratesArray.getJSONObject(i).getString(Tags.TAG_DESCRIPTION));
                        }
                        if (!ratesArray.getJSONObject(i).isNull(Tags.TAG_ADMISSION))
                        {
                            rate.setPrice((float)ratesArray.getJSONObject(i).getDouble(Tags.TAG_ADMISSION));
                        }
                        rates.addRateItem(rate);
                    }
                    attItem.setRates(rates);
                }
                if (!attObj.isNull(Tags.TAG_SCHEDULES))
                {		                    
		            JSONArray schArray = attObj.getJSONArray(Tags.TAG_SCHEDULES);		                    
		            // Sized by the number of lines and given the language. Start and end dates are
		            // set on this shared SchedulesJSON, not on each line, so a line without dates
		            // keeps those of the previous line, and the last values set remain after the
		            // loop.
		            SchedulesJSON scheds = new SchedulesJSON(schArray.length(), lang);
		            
		            for (int i =0; i < schArray.length(); i++)
		            {
		            	ScheduleJSON sched = new ScheduleJSON();
		            	JSONObject schline = schArray.getJSONObject(i);
		            	
	            		if (!schline.isNull(Tags.TAG_START_DATE)) 
	            		{
	            			scheds.setStartDate(schline.getString(Tags.TAG_START_DATE));
	            		}
	            		if (!schline.isNull(Tags.TAG_END_DATE)) 
	            		{
	            			scheds.setEndDate(schline.getString(Tags.TAG_END_DATE));
	            		}
	            		// The seven day flags go in Monday to Sunday as 1 or 0; a line with monday
	            		// and friday true gives 1,0,0,0,1,0,0.
	            		sched.setDate(scheds.getDayTimes(isDaySelected(Tags.TAG_MONDAY, schline),
	            									 isDaySelected(Tags.TAG_TUESDAY, schline),
	            									 isDaySelected(Tags.TAG_WEDNESDAY, schline),
	            									 isDaySelected(Tags.TAG_THURSDAY, schline),
	            									 isDaySelected(Tags.TAG_FRIDAY, schline),
	            									 isDaySelected(Tags.TAG_SATURDAY, schline),
	            									 isDaySelected(Tags.TAG_SUNDAY, schline)
	            									 ));
	            								

	            		// A time is set only when both hours are present; a line with just one of
	            		// them leaves the schedule without a time.
	            		if ((!schline.isNull(Tags.TAG_START_HOUR)) && (!schline.isNull(Tags.TAG_END_HOUR))) 
	            		{
	            			sched.setTime(scheds.getTime(schline.getString(Tags.TAG_START_HOUR),
	            										 schline.getString(Tags.TAG_END_HOUR)));
	            		}		            			            		

	            		scheds.addScheduleJSON(sched);
	            	}
		            attItem.setSchedules(scheds);
		        }
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Null if the constructor failed to parse; unfilled if parseAttractionDetailJSON was never
	 * called.
	 */
	public AttractionJSON getAttractionJSON()
	{
		return this.attItem;
	}
		
	/**
	 * Gives 1 only when the key exists and is true. A missing key, JSON null, false, or a value
	 * getBoolean rejects all give 0; the last case prints the exception first.
	 */
	private int isDaySelected(String day, JSONObject schedule)
	{
		try
		{
			if ((day != null) && (schedule != null))
			{
				if (!schedule.isNull(day)) 
				{	
					if (schedule.getBoolean(day))
					{
						return 1;
					}				
				}
			}
		}	
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return 0;
	}
}
