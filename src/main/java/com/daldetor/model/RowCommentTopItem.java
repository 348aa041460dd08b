/*
 * Holds the data for one row of a top comment list. It has the same core fields as RowCommentItem
 * plus the author name, an itemId and an isKing flag, but no attraction name or moderatorAction.
 * One constructor takes inConversation and idUser and the other does not, and skipped fields keep
 * Java defaults. RowCommentTopList creates and clears these rows.
 */
package com.daldetor.model;

/**
 * Modelo contenedor para los datos de una fila de comentario top
 *
 */

public class RowCommentTopItem {
	
	private String id; //id del comentario
	private String item;
	private String descripcion; // contenido del comentario
	private String time;
    private String fbId; // id de facebook
    private String userVote; // valoracion que ha dado el usuario
    private int like; // numero de likes
    private int dislike; // numero de dislikes
    private boolean userFlagged; // flag que indica si el usuario ya ha puesto la marca de incorrecto o no
    private String icon;
    private String name; // nombre del autor del comentario
    private int itemId; // id de la atraccion donde esta
    private boolean inConversation;
    private String idUser;
	private boolean isKing; // si es rey o no
	private boolean moderator;
	private String imageComment; //nombre de la imagen, si lo lleva, que acompaña al comentario
	
	public String getIdUser() {
		return idUser;
	}

	public void setIdUser(String idUser) {
		this.idUser = idUser;
	}

	public boolean isInConversation() {
		return inConversation;
	}

	public void setInConversation(boolean inConversation) {
		this.inConversation = inConversation;
	}
	
    /**
     * Leaves inConversation false and idUser null.
     */
    public RowCommentTopItem(String id, String item, String descripcion, String time, String fbId, String userVote, int like, int dislike, boolean userFlagged, String icon, String name, int itemId, boolean isKing, boolean moderator, String imageComment){
		this.id = id;
		this.item = item;
		this.descripcion = descripcion;
		this.time = time;
		this.fbId = fbId;
		this.userVote = userVote;
		this.like = like;
		this.dislike = dislike;
		this.userFlagged = userFlagged;
		this.icon = icon;
		this.name = name;
		this.itemId = itemId;
		this.isKing = isKing;
		this.moderator = moderator;
		this.imageComment = imageComment;
	}
    
    /**
     * Here inConversation and idUser sit between itemId and isKing; the three booleans isKing,
     * moderator and imageComment's neighbours must be passed in this exact order, since swapped
     * booleans compile silently.
     */
    public RowCommentTopItem(String id, String item, String descripcion, String time, String fbId, String userVote, int like, int dislike, boolean userFlagged, String icon, String name, int itemId, boolean inConversation, String idUser, boolean isKing, boolean moderator, String imageComment){
		this.id = id;
		this.item = item;
		this.descripcion = descripcion;
		this.time = time;
		this.fbId = fbId;
		this.userVote = userVote;
		this.like = like;
		this.dislike = dislike;
		this.userFlagged = userFlagged;
		this.icon = icon;
		this.name = name;
		this.itemId = itemId;
		this.inConversation = inConversation;
		this.idUser = idUser;
		this.isKing = isKing;
		this.moderator = moderator;
		this.imageComment = imageComment;
	}
    
    /**
     * Uses the get prefix rather than is, unlike isInConversation, isKing and isModerator.
     */
    public boolean getUserFlagged(){
    	return this.userFlagged;
    }
    
    public void setUserFlagged(boolean userFlagged){
		this.userFlagged = userFlagged;
	}
    
	/**
	 * Leaves all fields at defaults; RowCommentTopList.addRowCommentItem() appends such empty
	 * rows.
	 */
	public RowCommentTopItem(){
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFbId() {
		return fbId;
	}

	public void setFbId(String fbId) {
		this.fbId = fbId;
	}

	public String getUserVote() {
		return userVote;
	}

	public void setUserVote(String userVote) {
		this.userVote = userVote;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public int getDislike() {
		return dislike;
	}

	public void setDislike(int dislike) {
		this.dislike = dislike;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	/**
	 * The accessor pair is isKing and setKing for the field isKing, following bean naming for a
	 * boolean.
	 */
	public boolean isKing() {
		return isKing;
	}

	public void setKing(boolean isKing) {
		this.isKing = isKing;
	}
	
	public boolean isModerator() {
		return moderator;
	}

	public void setModerator(boolean moderator) {
		this.moderator = moderator;
	}

	public String getImageComment() {
		return imageComment;
	}

	public void setImageComment(String imageComment) {
		this.imageComment = imageComment;
	}


	/**
	 * Nulls only the seven core string fields. name, idUser, imageComment, itemId, the counts and
	 * the flags are left as they were.
	 */
	public void clearItem(){
		this.id = null;
		this.item = null;
		this.descripcion = null;
		this.time = null;
		this.fbId = null;
		this.userVote = null;
		this.icon = null;
	}


}
