/*
 * Keeps an ordered ArrayList of RowWallCommentItem rows, with many add and insert overloads that
 * build a row from loose fields and either append it or place it at an index. getRowCommentItemAt
 * and getCount read the same list the adders fill. There are two teardown paths:
 * resetRowCommentList empties the list and keeps it for reuse, while cleanRowCommentList also
 * drops the list reference, so it has to be the last call made on the object.
 */
package com.daldetor.model;

import java.util.ArrayList;

// Contenedor de comentarios
public class RowWallCommentList {
	
	/**
	 * Order matters here: positional adds shift later rows up by one. This field becomes null
	 * after cleanRowCommentList.
	 */
	private ArrayList<RowWallCommentItem> commentlist;
	
	/**
	 * Stores the caller's list itself rather than a copy, so rows added here also show up in the
	 * caller's list, and the reverse.
	 */
	public RowWallCommentList(ArrayList<RowWallCommentItem> commentlist){
		this.commentlist = commentlist;
	}
	
	public RowWallCommentList() {
		commentlist = new ArrayList<RowWallCommentItem>();
	}
	
	/**
	 * Appends a row built by RowWallCommentItem's no-argument constructor, with whatever defaults
	 * that class sets.
	 */
	public void addRowCommentItem() {
		commentlist.add(new RowWallCommentItem());
	}
	
	public void addRowCommentItem(RowWallCommentItem object){
		commentlist.add(object);
	}
	
	/**
	 * Inserts at pos instead of appending. pos must be from 0 to getCount() inclusive, or
	 * ArrayList throws IndexOutOfBoundsException. With 3 rows, pos 0 puts the new row first and
	 * pos 3 is the same as appending.
	 */
	public void addRowCommentItem(int pos , String ids, String items, String descripcion, String momento,String fbComId,String userVotedComment,int likes,int dislikes,  boolean flagged, String icon, 
			String appUserName, String appUserIcon){
		commentlist.add(pos, new RowWallCommentItem(ids, items, descripcion, momento, fbComId, userVotedComment, likes, dislikes, flagged, icon, appUserName, appUserIcon));

	}
	
	public void addRowCommentItem(String ids, String items, String descripcion, String momento, String fbComId,String userVotedComment,int likes,int dislikes,  boolean flagged, 
			String icon, String appUserName, String appUserIcon){
		commentlist.add(new RowWallCommentItem(ids, items, descripcion, momento, fbComId, userVotedComment, likes, dislikes, flagged, icon, appUserName, appUserIcon));

	}
	
	/**
	 * Unlike the overload above, passes st_moderator_user, st_user, isModeration and picUrl
	 * through to the row constructor.
	 */
	public void addRowCommentItem(String ids, String items, String descripcion, String momento, String fbComId, String userVotedComment, int likes, int dislikes,
			boolean flagged, String icon, boolean st_moderator_user, String st_user, String appUserName, String appUserIcon, boolean isModeration, String picUrl){
		commentlist.add(new RowWallCommentItem(ids, items, descripcion, momento, fbComId, userVotedComment, likes, dislikes, flagged, icon, st_moderator_user, st_user, appUserName, appUserIcon, isModeration, picUrl));

	}
	
	/**
	 * Follows the same index rules as the other positional overload. It passes statusAprobacion as
	 * a String where the adders pass moderator data.
	 */
	public void insertRowCommentItem(String ids, String items, String descripcion, String momento,String fbComId,String userVotedComment,int likes,int dislikes, boolean flagged, 
			String icon, String statusAprobacion, int pos, String appUserName, String appUserIcon, boolean isModeration, String picUrl) {
		commentlist.add(pos,new RowWallCommentItem(ids, items, descripcion, momento, fbComId, userVotedComment, likes, dislikes, flagged, icon, statusAprobacion, appUserName, appUserIcon, isModeration, picUrl));
	}
	
	public void insertRowCommentItem(String ids, String items, String descripcion, String momento,String fbComId,String userVotedComment,int likes,int dislikes, boolean flagged, 
			String icon, String statusAprobacion, String appUserName, String appUserIcon, boolean isModeration, String picUrl) {
		commentlist.add(new RowWallCommentItem(ids, items, descripcion, momento, fbComId, userVotedComment, likes, dislikes, flagged, icon, statusAprobacion, appUserName, appUserIcon, isModeration, picUrl));
	}
	
	// Sin id de Facebook, sin voto del usuario y sin marcar
	public void insertRowCommentItem(String ids, String items, String descripcion, String momento,
			int likes,int dislikes, String icon, String statusAprobacion, String appUserName, String appUserIcon, boolean isModeration, String picUrl) {
		commentlist.add(new RowWallCommentItem(ids, items, descripcion, momento, null, null, likes, dislikes, false, icon, statusAprobacion, appUserName, appUserIcon, isModeration, picUrl));
	}
	
	public void addRowCommentItem(String ids, String items, String descripcion, String momento, String fbComId,String userVotedComment,int likes,int dislikes,
			 boolean flagged, String icon, boolean st_moderator_user, String userid_str, int st_moderator_user_int , String st_user, String appUserName, String appUserIcon, boolean isModeration, String picUrl){
		commentlist.add(new RowWallCommentItem(ids, items, descripcion, momento, fbComId, userVotedComment, likes, dislikes, flagged,  icon, st_moderator_user, userid_str, st_moderator_user_int, st_user, appUserName, appUserIcon, isModeration, picUrl));

	}
	
	/**
	 * Differs from the overload above only by the extra isModerationSubcomment flag placed before
	 * isModeration. Swapping these two booleans at a call site still compiles.
	 */
	public void addRowCommentItem(String ids, String items, String descripcion, String momento, String fbComId,String userVotedComment,int likes,int dislikes,
			 boolean flagged, String icon, boolean st_moderator_user, String userid_str, int st_moderator_user_int , String st_user, String appUserName, String appUserIcon, boolean isModerationSubcomment, boolean isModeration, String picUrl){
		commentlist.add(new RowWallCommentItem(ids, items, descripcion, momento, fbComId, userVotedComment, likes, dislikes, flagged, icon, st_moderator_user, userid_str, st_moderator_user_int, st_user, appUserName, appUserIcon, isModerationSubcomment, isModeration, picUrl));

	}
	
	/**
	 * Out-of-range positions, including negatives and any pos on an empty list, return null rather
	 * than throwing, so callers must check the result.
	 */
	public RowWallCommentItem getRowCommentItemAt(int pos) {
		if(pos >= 0 && pos < commentlist.size()) return  commentlist.get(pos);
		else return null;
	}
	
	public int getCount() {
		return commentlist.size();
	}
	
	/**
	 * Calls clearItem on each non-null row, empties the list, then drops it. After this, every
	 * other method throws NullPointerException, while a second call does nothing because of the
	 * null check.
	 */
	public void cleanRowCommentList() {
		if (commentlist != null) {
			for (RowWallCommentItem rwci : commentlist) {
				if (rwci != null) rwci.clearItem();
			}
			commentlist.clear();
			commentlist = null;
		}
	}
	
	/**
	 * Clears rows the same way as cleanRowCommentList but keeps the empty list so it can be
	 * refilled. It has no null guard, so it must not be called after cleanRowCommentList.
	 */
	public void resetRowCommentList() {
		for (RowWallCommentItem rwci : commentlist) {
			if (rwci != null) rwci.clearItem();
		}
		commentlist.clear();
	}

}
