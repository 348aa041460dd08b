/*
 * Holds the parts of a search run: a Thread, the HandlerDialog it reports to, a UserLocation, the
 * search text, and whether the dialog was closed. The no-argument constructor leaves all of them
 * null or false. Nothing here starts, joins or checks the thread.
 */
package com.daldetor.handlechanges;

import com.daldetor.maps.UserLocation;

public class NearByThread {

	//Fields
	private Thread thread;
	private HandlerDialog handler;
	private UserLocation ul;
	private String textSearch;
	/**
	 * Only stored and returned here; any meaning depends on the code that sets and reads it.
	 */
	private boolean dialogClosed;
	
	public NearByThread(){
		
	}
	
	/**
	 * Stores the given references as they are, with no null checks.
	 */
	public NearByThread(Thread thread, HandlerDialog handler, UserLocation ul,
			String textSearch, boolean dialogClosed) {
		this.thread = thread;
		this.handler = handler;
		this.ul = ul;
		this.textSearch = textSearch;
		this.dialogClosed = dialogClosed;
	}
	public Thread getThread() {
		return thread;
	}
	public void setThread(Thread thread) {
		this.thread = thread;
	}
	public HandlerDialog getHandler() {
		return handler;
	}
	public void setHandler(HandlerDialog handler) {
		this.handler = handler;
	}
	public UserLocation getUl() {
		return ul;
	}
	public void setUl(UserLocation ul) {
		this.ul = ul;
	}
	public String getTextSearch() {
		return textSearch;
	}
	public void setTextSearch(String textSearch) {
		this.textSearch = textSearch;
	}
	public boolean isDialogClosed() {
		return dialogClosed;
	}
	public void setDialogClosed(boolean dialogClosed) {
		this.dialogClosed = dialogClosed;
	}
	
	
	
	

}
