/*
 * Holds an ordered sequence of NotificationItem entries, appended at the end by the add overloads
 * and read by position or as parallel arrays of titles, descriptions and dates, where index i of
 * each array comes from the item at position i. The backing Vector is shared with callers through
 * the constructor and getter.
 */
package com.daldetor.model;

import java.util.Vector;

public class NotificationList {

    private Vector<NotificationItem> notificationlist;

    public NotificationList(){
    	notificationlist = new Vector<NotificationItem>();
    }
    
	/**
	 * Stores the caller's Vector itself, so changes made through either reference are seen by
	 * both.
	 */
	public NotificationList(Vector<NotificationItem> notificationlist) {
		super();
		this.notificationlist = notificationlist;
	}

	public Vector<NotificationItem> getNotificationList() {
		return notificationlist;
	}

	public void setNotificationList(Vector<NotificationItem> notificationlist) {
		this.notificationlist = notificationlist;
	}

	public void addNotificationItem (NotificationItem ni){
		this.notificationlist.addElement(ni);
	}

	public void addNotificationItem (String date, String title, String description){
		this.notificationlist.addElement(new NotificationItem( date, title, description));
	}
	public void addNotificationItem (){
		this.notificationlist.addElement(new NotificationItem());
	}

	public NotificationItem getNotificationItem(int pos){
		// Throws ArrayIndexOutOfBoundsException for a position below zero or at or past
		// getCount().
		return notificationlist.elementAt(pos);
	}

	public String [] getNotificationItemTitulos(){
		String[]titulos;
		titulos = new String[notificationlist.size()];
		for(int i=0;i<notificationlist.size();i++){
			titulos[i]=notificationlist.elementAt(i).getTitle();
		}
		return titulos;
	}

	public String [] getNotificationItemDescriptions(){

		String[]desc;
		desc = new String[notificationlist.size()];
		for(int i=0;i<notificationlist.size();i++){
			desc[i]=notificationlist.elementAt(i).getDescription();
		}
		
		return desc;

	}

	public String [] getNotificationItemfechas(){

		String[]fechas;
		fechas = new String[notificationlist.size()];
		for(int i=0;i<notificationlist.size();i++){
			fechas[i]=notificationlist.elementAt(i).getDate();
		}
		return fechas;

	}

	public int getCount (){
		return notificationlist.size();
	}
	
	public void cleanList(){
		// Each item is cleaned before the list is emptied and the field set to null, after which
		// any method but setNotificationList throws NullPointerException.
		for (int i = 0; i < notificationlist.size(); i++) {
			notificationlist.elementAt(i).cleanItem();
		}
		notificationlist.clear();	
		notificationlist = null;
	}
	
}
