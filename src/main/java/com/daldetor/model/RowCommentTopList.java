/*
 * Keeps an ordered ArrayList of RowCommentTopItem rows, with appends at the end, bounds-checked
 * reads and removals by index, and two ways to empty it. cleanRowCommentList sets the list to
 * null. Afterwards only removeTopCommentAtPosition and cleanRowCommentList are usable, since they
 * check for null; every other method dereferences the list directly.
 */
package com.daldetor.model;

import java.util.ArrayList;

public class RowCommentTopList {

	
	private ArrayList<RowCommentTopItem> commentlist;
	
	
	/**
	 * Stores the caller's list reference, not a copy, so changes made through either side show in
	 * both; a null argument makes the first add or count throw.
	 */
	public RowCommentTopList(ArrayList<RowCommentTopItem> commentlist){
		this.commentlist = commentlist;
	}
	
	public RowCommentTopList() {
		this.commentlist = new ArrayList<RowCommentTopItem>();
	}
	
	public void addRowCommentItem(){
		this.commentlist.add(new RowCommentTopItem());
	}
	
	public void addRowCommentItem(RowCommentTopItem item){
		this.commentlist.add(item);
	}
	
	
	public void addRowCommentItem(String id, String item, String descripcion, String time, String fbId, String userVote, int like, int dislike, boolean userFlagged, String icon, String name, int itemId, boolean isKing, boolean moderator, String imageComment){
		this.commentlist.add(new RowCommentTopItem(id, item, descripcion, time, fbId, userVote, like, dislike, userFlagged, icon, name, itemId, isKing, moderator, imageComment));
	}
	
	public void addRowCommentItem(String id, String item, String descripcion, String time, String fbId, String userVote, int like, int dislike, boolean userFlagged, String icon, String name, int itemId,boolean inConvers,String idUser, boolean isKing, boolean moderator, String imageComment){
		this.commentlist.add(new RowCommentTopItem(id, item, descripcion, time, fbId, userVote, like, dislike, userFlagged, icon, name, itemId,inConvers,idUser, isKing, moderator, imageComment));
	}
	
	/**
	 * Obtiene un item del comentario TOP
	 * @param pos
	 */
	public RowCommentTopItem getRowCommentItemAt(int pos){
		// Out-of-range positions give null instead of an exception: with three rows, pos 3 or -1
		// both return null.
		if(pos>=0 && pos<this.commentlist.size()){
			return this.commentlist.get(pos);
		}else{
			return null;
		}
		
	}
	
	public int getCount(){
		return this.commentlist.size();
	}
	
	/**
	 * funcion para eliminar un comentario de la lista
	 * @param position
	 */
	public void removeTopCommentAtPosition(int position){
		if(this.commentlist != null && (position >= 0 && position < this.commentlist.size())){
			this.commentlist.remove(position);
		}
	}
	
	/**
	 * Clears each row's fields, empties the list and then drops it, unlike resetRowCommentList,
	 * which keeps the empty list for reuse.
	 */
	public void cleanRowCommentList(){
		if(this.commentlist != null){
			//primero borramos las entradas
			for(RowCommentTopItem row :this.commentlist){
				if(row != null){
					row.clearItem();
				}
			}
			this.commentlist.clear();
			this.commentlist = null;
		}
	}
	
	/**
	 * Vacia la lista manteniendola disponible para su reutilizacion
	 */
	public void resetRowCommentList(){
		// There is no null check here, so calling this after cleanRowCommentList throws
		// NullPointerException.
		for(RowCommentTopItem row :this.commentlist){
			if(row != null){
				row.clearItem();
			}
		}
		this.commentlist.clear();
	}
	
}
