/*
 * Holds the data for one comment row: ids, text, time, the viewer's vote, like and dislike counts,
 * flags, attraction data and an optional image name. The overloaded constructors each fill a
 * larger or different subset of fields, and any field a constructor skips keeps the Java default:
 * null for strings, 0 for ints, false for booleans. Instances stay mutable through the setters.
 * RowCommentList and RowWallCommentItem build their rows through these constructors and call
 * clearItem when they empty a row.
 */
package com.daldetor.model;

/**
 * Modelo contenedor para los datos de una fila de comentario
 *
 */
public class RowCommentItem {
	
	
	private String id;
	private String item;
	private String descripcion;
	private String time;
    private String fbId;
    private String userVote;
    /**
     * The counts are stored as given by constructors or setters; nothing here ties them to
     * userVote or bounds their range.
     */
    private int like;
    private int dislike;
    private boolean userFlagged; // flag que indica si el usuario ya ha puesto la marca de incorrecto o no
    private String icon;
    private boolean inConversation;
    private String idUser; // id del usuario que crea el comentario
    private int idAttraction; // id de la atraccion a la que pertenece el comentario
    private String nameAttraction; // nombre de la atraccion en caso de que el comentario de un una atraccion correspondiente a un muro.
    /**
     * Only the seventeen-argument constructor sets moderatorAction; every other constructor leaves
     * it false, while moderator is set by all but the ten-argument and no-argument ones.
     */
    private boolean moderator;
    private boolean moderatorAction;
    private String imageComment; //nombre de la imagen, si lo lleva, que acompaña al comentario
    
    
    /**
     * Constructor
     * @param id
     * @param item
     * @param descripcion
     * @param time
     * @param fbId
     * @param userVote
     * @param like
     * @param dislike
     * @param userFlagged
     * @param icon
     */
    public RowCommentItem(String id, String item, String descripcion, String time, String fbId, String userVote, int like, int dislike, boolean userFlagged, String icon){
		// Leaves inConversation, moderator and moderatorAction false, idAttraction 0, and idUser,
		// nameAttraction and imageComment null.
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
	}
    
    /**
     * Constructor
     * @param id
     * @param item
     * @param descripcion
     * @param time
     * @param fbId
     * @param userVote
     * @param like
     * @param dislike
     * @param userFlagged
     * @param icon
     * @param inConversation
     * @param idUser
     * @param moderator
     * @param imageComment
     */
    public RowCommentItem(String id, String item, String descripcion, String time, String fbId, String userVote, int like, int dislike, boolean userFlagged, String icon, boolean inConversation, String idUser, boolean moderator, String imageComment){
		// Leaves idAttraction at 0, nameAttraction null and moderatorAction false.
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
		this.inConversation = inConversation;
		this.idUser = idUser;
		this.moderator = moderator;
		this.imageComment = imageComment;
	}
    
    /**
     * Same as the fourteen-argument constructor minus inConversation, which therefore stays false;
     * the two overloads are told apart only by that boolean after icon, so argument order decides
     * which one runs.
     */
    public RowCommentItem(String id, String item, String descripcion, String time, String fbId, String userVote, int like, int dislike, boolean userFlagged, String icon, String idUser, boolean moderator, String imageComment){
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
		this.idUser = idUser;
		this.moderator = moderator;
		this.imageComment = imageComment;
	}
    
    /**
     * The single boolean before imageComment sets moderator; moderatorAction stays false.
     */
    public RowCommentItem(String id, String item, String descripcion, String time, String fbId, String userVote, int like, int dislike, boolean userFlagged, String icon, boolean inConversation, String idUser,int idAttraction, String nameAtt,boolean moderator, String imageComment){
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
		this.inConversation = inConversation;
		this.idUser = idUser;
		this.idAttraction = idAttraction;
		this.nameAttraction = nameAtt;
		this.moderator = moderator;
		this.imageComment = imageComment;
	}
    
    
    /**
     * The parameter order is moderatorAction then moderatorUser, and moderatorUser goes into the
     * moderator field; two booleans passed in swapped order compile and silently exchange the
     * flags.
     */
    public RowCommentItem(String id, String item, String descripcion, String time, String fbId, String userVote, int like, int dislike, boolean userFlagged, String icon, boolean inConversation, String idUser,int idAttraction, String nameAtt, boolean moderatorAction, boolean moderatorUser, String imageComment){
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
		this.inConversation = inConversation;
		this.idUser = idUser;
		this.idAttraction = idAttraction;
		this.nameAttraction = nameAtt;
		this.moderator = moderatorUser;
		this.moderatorAction = moderatorAction;
		this.imageComment = imageComment;
	}
    
    
    /**
     * Uses the get prefix rather than is, unlike isInConversation and isModerator.
     */
    public boolean getUserFlagged(){
    	return this.userFlagged;
    }
    
    public void setUserFlagged(boolean userFlagged){
		this.userFlagged = userFlagged;
	}
    
	/**
	 * Leaves every field at its default; RowCommentList.addRowCommentItem() appends rows built
	 * this way.
	 */
	public RowCommentItem(){
		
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

	public boolean isInConversation() {
		return inConversation;
	}

	public void setInConversation(boolean inConversation) {
		this.inConversation = inConversation;
	}

	public String getIdUser() {
		return idUser;
	}

	public void setIdUser(String idUser) {
		this.idUser = idUser;
	}

	public int getIdAttraction() {
		return idAttraction;
	}

	public void setIdAttraction(int idAttraction) {
		this.idAttraction = idAttraction;
	}

	public String getNameAttraction() {
		return nameAttraction;
	}

	public void setNameAttraction(String nameAttraction) {
		this.nameAttraction = nameAttraction;
	}

	public boolean isModerator() {
		return moderator;
	}

	public void setModerator(boolean moderator) {
		this.moderator = moderator;
	}

	public boolean isModeratorAction() {
		return moderatorAction;
	}

	public void setModeratorAction(boolean moderatorAction) {
		this.moderatorAction = moderatorAction;
	}

	public String getImageComment() {
		return imageComment;
	}

	public void setImageComment(String imageComment) {
		this.imageComment = imageComment;
	}

	/**
	 * Nulls only the seven string fields set here. idUser, nameAttraction, imageComment, the
	 * counts and the flags keep their values, so a cleared row still holds them.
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
