/*
 * Wraps a RowCommentItem together with the name and icon of the user tied to an action on a wall.
 * Each constructor forwards the comment fields to the RowCommentItem constructor with the matching
 * shape and stores the two extra strings itself. clearItem clears the inner comment in place and
 * then nulls those two strings.
 */
package com.daldetor.model;

public class RowWallCommentItem {
	
	/**
	 * Every constructor except the no-argument one creates this inner item, and the setter can
	 * replace it, including with null.
	 */
	private RowCommentItem rowCommentItem;
	private String actionAppUserName;
	private String actionAppUserIcon;
	
	/**
	 * name and iconActionFB fill the action user's name and icon. The thirteen-argument
	 * RowCommentItem constructor used here leaves inConversation false.
	 */
	public RowWallCommentItem(String id, String item, String descripcion, String time, String fbId, String userVote, int like, int dislike, boolean userFlagged, String icon, String idUser, String name, String iconActionFB, boolean moderator, String imageComment){
		this.rowCommentItem= new RowCommentItem(id, item, descripcion, time, fbId, userVote, like, dislike, userFlagged, icon,idUser, moderator, imageComment);
		this.actionAppUserIcon = iconActionFB;
		this.actionAppUserName = name;
	}
	
	/**
	 * Builds the inner item with the ten-argument constructor, so idUser, moderator and
	 * imageComment stay unset on it.
	 */
	public RowWallCommentItem(String id, String item, String descripcion, String time, String fbId, String userVote, int like, int dislike, boolean userFlagged, String icon, String name, String iconActionUser){
		this.rowCommentItem= new RowCommentItem(id, item, descripcion, time, fbId, userVote, like, dislike, userFlagged, icon);
		this.actionAppUserIcon = iconActionUser;
		this.actionAppUserName = name;
	}
	
	/**
	 * Only the comment fields go to the inner item; the name and icon are kept on this wrapper.
	 */
	public RowWallCommentItem(String id, String item, String descripcion, String time, String fbId, String userVote, int like, int dislike, boolean userFlagged, String icon, boolean inConvers, String idUser, String name, String iconActionUser, boolean moderator, String imageComment){
		this.rowCommentItem = new RowCommentItem(id, item, descripcion, time, fbId, userVote, like, dislike, userFlagged, icon, inConvers, idUser, moderator, imageComment);
		this.actionAppUserIcon = iconActionUser;
		this.actionAppUserName = name;
	}
	
	/**
	 * The single moderator flag goes to the inner item's moderator field, leaving its
	 * moderatorAction false.
	 */
	public RowWallCommentItem(String id, String item, String descripcion, String time, String fbId, String userVote, int like, int dislike, boolean userFlagged, String icon, boolean inConversation, String idUser,int idAttraction, String nameAtt, String nameActionUser, String iconActionUser, boolean moderator, String imageComment){
		this.rowCommentItem = new RowCommentItem(id, item, descripcion, time, fbId, userVote, like, dislike, userFlagged, icon, inConversation, idUser,idAttraction, nameAtt, moderator, imageComment);
		this.actionAppUserIcon = iconActionUser;
		this.actionAppUserName = nameActionUser;
	}
	
	/**
	 * moderatorAction and moderatorUser are forwarded in the same order, so the inner item stores
	 * moderatorUser as moderator and moderatorAction separately.
	 */
	public RowWallCommentItem(String id, String item, String descripcion, String time, String fbId, String userVote, int like, int dislike, boolean userFlagged, String icon, boolean inConversation, String idUser,int idAttraction, String nameAtt, String nameActionUser, String iconActionUser,boolean moderatorAction, boolean moderatorUser, String imageComment){
		this.rowCommentItem = new RowCommentItem(id, item, descripcion, time, fbId, userVote, like, dislike, userFlagged, icon, inConversation, idUser,idAttraction, nameAtt, moderatorAction, moderatorUser, imageComment);
		this.actionAppUserIcon = iconActionUser;
		this.actionAppUserName = nameActionUser;
	}

	/**
	 * Leaves rowCommentItem null, so getRowCommentItem returns null until a row is set; clearItem
	 * allows for that case.
	 */
	public RowWallCommentItem(){
		
	}

	public RowCommentItem getRowCommentItem() {
		return rowCommentItem;
	}

	public void setRowCommentItem(RowCommentItem rowCommentItem) {
		this.rowCommentItem = rowCommentItem;
	}

	public String getActionAppUserIcon() {
		return actionAppUserIcon;
	}

	public void setActionAppUserIcon(String actionAppUserIcon) {
		this.actionAppUserIcon = actionAppUserIcon;
	}

	public String getActionAppUserName() {
		return actionAppUserName;
	}

	public void setActionAppUserName(String actionAppUserName) {
		this.actionAppUserName = actionAppUserName;
	}
	

	/**
	 * The inner item is cleared in place rather than dropped, so any holder of the same
	 * RowCommentItem also sees its string fields nulled.
	 */
	public void clearItem(){
		if(this.rowCommentItem != null){
			this.rowCommentItem.clearItem();
		}
		this.actionAppUserName = null;
		this.actionAppUserIcon = null;
	}


}
