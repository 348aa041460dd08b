/*
 * Holds the state of an attraction detail screen: its item, info, rate and schedule lists, and
 * whether there are images. It also keeps an array of names with the current position in it, an
 * audio player dialog, and a panorama list with a started flag. Each wider constructor sets
 * everything the narrower one does plus its extra fields. Anything not passed keeps Java defaults
 * until its setter is called.
 */
package com.daldetor.handlechanges;

import com.daldetor.customdialog.AudioPlayerLayout;
import com.daldetor.model.AttractionInfo;
import com.daldetor.model.AttractionItem;
import com.daldetor.model.PanoramaList;
import com.daldetor.model.RateList;
import com.daldetor.model.ScheduleList;

public class HandlerAttractionDetail {
	
	//Fields
	private boolean hayImagenes;
	private AttractionItem aItem;
	private AttractionInfo info;
	private RateList rateList;
	private ScheduleList scheduleList;
	private String[] nameArray;
	/**
	 * Position inside nameArray; nothing here checks it against the array's length.
	 */
	private int currentPosition;
	private AudioPlayerLayout dialog;
	private PanoramaList panoList;
	/**
	 * Only stored here; any meaning depends on the code that reads and sets it.
	 */
	private boolean panoStarted;
	
	/**
	 * Everything starts null, false or 0; every value must come from setters.
	 */
	public HandlerAttractionDetail(){
		
	}
	
	/**
	 * Leaves dialog and panoList null and panoStarted false.
	 */
	public HandlerAttractionDetail(boolean hayImagenes, AttractionItem aItem,
			AttractionInfo info, RateList rateList,
			ScheduleList scheduleList, String[] nameArray, int currentPosition) {
		this.hayImagenes = hayImagenes;
		this.aItem = aItem;
		this.info = info;
		this.rateList = rateList;
		this.scheduleList = scheduleList;
		this.nameArray = nameArray;
		this.currentPosition = currentPosition;
	}
	
	/**
	 * Adds the audio player dialog; panoList stays null and panoStarted false.
	 */
	public HandlerAttractionDetail(boolean hayImagenes, AttractionItem aItem,
			AttractionInfo info, RateList rateList,
			ScheduleList scheduleList, String[] nameArray, int currentPosition, AudioPlayerLayout dialog) {
		this.hayImagenes = hayImagenes;
		this.aItem = aItem;
		this.info = info;
		this.rateList = rateList;
		this.scheduleList = scheduleList;
		this.nameArray = nameArray;
		this.currentPosition = currentPosition;
		this.dialog=dialog;
	}
	
	
	
	
	/**
	 * Full form, setting all ten fields, including the panorama list and whether it has started.
	 */
	public HandlerAttractionDetail(boolean hayImagenes, AttractionItem aItem,
			AttractionInfo info, RateList rateList,
			ScheduleList scheduleList, String[] nameArray, int currentPosition, AudioPlayerLayout dialog,
			PanoramaList panoList, boolean panoStarted) {
		this.hayImagenes = hayImagenes;
		this.aItem = aItem;
		this.info = info;
		this.rateList = rateList;
		this.scheduleList = scheduleList;
		this.nameArray = nameArray;
		this.currentPosition = currentPosition;
		this.dialog=dialog;
		this.panoList=panoList;
		this.panoStarted=panoStarted;
	}

	public boolean isHayImagenes() {
		return hayImagenes;
	}
	public void setHayImagenes(boolean hayImagenes) {
		this.hayImagenes = hayImagenes;
	}
	public AttractionItem getaItem() {
		return aItem;
	}
	public void setaItem(AttractionItem aItem) {
		this.aItem = aItem;
	}
	public AttractionInfo getInfo() {
		return info;
	}
	public void setInfo(AttractionInfo info) {
		this.info = info;
	}
	public RateList getRateList() {
		return rateList;
	}
	public void setRateList(RateList rateList) {
		this.rateList = rateList;
	}
	public ScheduleList getScheduleList() {
		return scheduleList;
	}
	public void setScheduleList(ScheduleList scheduleList) {
		this.scheduleList = scheduleList;
	}
	public String[] getNameArray() {
		return nameArray;
	}
	public void setNameArray(String[] nameArray) {
		this.nameArray = nameArray;
	}
	public int getCurrentPosition() {
		return currentPosition;
	}
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}
	public AudioPlayerLayout getDialog() {
		return dialog;
	}
	public void setDialog(AudioPlayerLayout dialog) {
		this.dialog = dialog;
	}

	public PanoramaList getPanoList() {
		return panoList;
	}

	public void setPanoList(PanoramaList panoList) {
		this.panoList = panoList;
	}

	public boolean isPanoStarted() {
		return panoStarted;
	}

	public void setPanoStarted(boolean panoStarted) {
		this.panoStarted = panoStarted;
	}
	
	
	
	
	

}
