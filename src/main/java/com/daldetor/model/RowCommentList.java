package com.daldetor.model;

import java.util.ArrayList;

/**
 * Modelo contenedor para guardar una lista de objetos de tipo RowCommentItem
 *
 */
public class RowCommentList {

	
	/**
	 * Set to null by cleanRowCommentList. After that, every method except removeCommentAtPosition
	 * and cleanRowCommentList throws NullPointerException.
	 */
	private ArrayList<RowCommentItem> commentlist;
	
	
	/**
	 * Constructor
	 * @param commentlist
	 */
	public RowCommentList(ArrayList<RowCommentItem> commentlist){
		// Stores the caller's list itself, so changes made here and by the caller affect the same
		// list.
		this.commentlist = commentlist;
	}
	
	/**
	 * Constructor con una lista vacia
	 */
	public RowCommentList() {
		this.commentlist = new ArrayList<RowCommentItem>();
	}
	
	/**
	 * añade un objeto de tipo RowCommentItem a la lista
	 */
	public void addRowCommentItem(){
		// Adds an item whose fields are all null, 0 or false.
		this.commentlist.add(new RowCommentItem());
	}
	
	/**
	 * añade un objeto de tipo RowCommentItem a la lista
	 */
	public void addRowCommentItem(RowCommentItem item){
		this.commentlist.add(item);
	}
	
	/**
	 * añade un objeto de tipo RowCommentItem a la lista en una posicion
	 * @param position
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
	public void addRowCommentItem(int position, String id, String item, String descripcion, String time, String fbId, String userVote, int like, int dislike, boolean userFlagged, String icon){
		// position must be between 0 and getCount() inclusive, otherwise ArrayList.add throws
		// IndexOutOfBoundsException. For example, with 3 items, 0 to 3 are valid.
		this.commentlist.add(position,new RowCommentItem(id, item, descripcion, time, fbId, userVote, like, dislike, userFlagged, icon));
	}
	
	/**
	 * añade un objeto de tipo RowCommentItem a la lista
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
	public void addRowCommentItem(String id, String item, String descripcion, String time, String fbId, String userVote, int like, int dislike, boolean userFlagged, String icon){
		this.commentlist.add(new RowCommentItem(id, item, descripcion, time, fbId, userVote, like, dislike, userFlagged, icon));
	}
	
	/**
	 * añade un objeto de tipo RowCommentItem a la lista con indicador de inConversation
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
	 * @param inConvers
	 * @param idUser
	 * @param moderator
	 * @param imageComment
	 */
	public void addRowCommentItem(String id, String item, String descripcion, String time, String fbId, String userVote, int like, int dislike, boolean userFlagged, String icon, boolean inConvers, String idUser, boolean moderator, String imageComment){
		this.commentlist.add(new RowCommentItem(id, item, descripcion, time, fbId, userVote, like, dislike, userFlagged, icon,inConvers,idUser, moderator, imageComment));
	}
	
	/**
	 * inserta un objeto de tipo RowCommentItem en la lista en la posicion indicada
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
	 * @param idUser
	 * @param moderator
	 * @param imageComment
	 * @param pos
	 */
	public void insertRowCommentItem(String id, String item, String descripcion, String time, String fbId, String userVote, int like, int dislike, boolean userFlagged, String icon, String idUser, boolean moderator, String imageComment, int pos){
		// pos must be between 0 and getCount() inclusive; equal to getCount() appends. The new
		// item has inConversation false.
		this.commentlist.add(pos, new RowCommentItem(id, item, descripcion, time, fbId, userVote, like, dislike, userFlagged, icon,idUser, moderator, imageComment));
		
	}
	
	/**
	 * añade un objeto de tipo RowCommentItem al final de la lista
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
	 * @param idUser
	 * @param moderator
	 * @param imageComment
	 */
	public void insertRowCommentItem(String id, String item, String descripcion, String time, String fbId, String userVote, int like, int dislike, boolean userFlagged, String icon, String idUser, boolean moderator, String imageComment){
		// Appends to the end; the item has inConversation false.
		this.commentlist.add(new RowCommentItem(id, item, descripcion, time, fbId, userVote, like, dislike, userFlagged, icon,idUser, moderator, imageComment));
		
	}
	
	/**
	 * añade un objeto de tipo RowCommentItem a la lista en una posicion con indicador de inConversation
	 * @param position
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
	 * @param inConvers
	 * @param idUser
	 * @param moderator
	 * @param imageComment
	 */
	public void addRowCommentItem(int position, String id, String item, String descripcion, String time, String fbId, String userVote, int like, int dislike, boolean userFlagged, String icon, boolean inConvers, String idUser, boolean moderator, String imageComment){
		// position must be between 0 and getCount() inclusive.
		this.commentlist.add(position,new RowCommentItem(id, item, descripcion, time, fbId, userVote, like, dislike, userFlagged, icon,inConvers,idUser, moderator, imageComment));
	}
	
	/**
	 * Inserta un comentario sin id de facebook, sin voto y sin marca de incorrecto
	 * @param id
	 * @param item
	 * @param descripcion
	 * @param time
	 * @param like
	 * @param dislike
	 * @param icon
	 * @param idUser
	 * @param moderator
	 * @param imageComment
	 */
	public void insertRowCommentItem(String id, String item, String descripcion, String time, int like, int dislike, String icon, String idUser, boolean moderator, String imageComment){
		// fbId and userVote are null and userFlagged is false. Unlike its namesake overloads, this
		// method appends.
		this.commentlist.add(new RowCommentItem(id, item, descripcion, time, null, null, like, dislike, false, icon,idUser, moderator, imageComment));
	}
	
	
	public void addRowCommentItem(String id, String item, String descripcion, String time, String fbId, String userVote, int like, int dislike, boolean userFlagged, String icon, boolean inConvers, String idUser,int idAtt, String nameAtt, boolean moderator, String imageComment){
		// Adds an item with the attraction id and name; moderatorAction stays false.
		this.commentlist.add(new RowCommentItem(id, item, descripcion, time, fbId, userVote, like, dislike, userFlagged, icon,inConvers,idUser,idAtt,nameAtt, moderator, imageComment));
	}
	
	/**
	 * Obtiene un item del comentario
	 * @param pos
	 */
	public RowCommentItem getRowCommentItemAt(int pos){
		// A position out of range returns null instead of throwing, so callers must check for
		// null.
		if(pos>=0 && pos<this.commentlist.size()){
			return this.commentlist.get(pos);
		}else{
			return null;
		}
		
	}
	
	/**
	 * funcion para eliminar un comentario de la lista
	 * @param position
	 */
	public void removeCommentAtPosition(int position){
		// Out-of-range positions and a cleaned list are ignored silently.
		if(this.commentlist != null && (position >= 0 && position < this.commentlist.size())){
			this.commentlist.remove(position);
		}
	}
	
	/**
	 * Obtiene la longitud de la lista
	 */
	public int getCount(){
		// Throws NullPointerException after cleanRowCommentList.
		return this.commentlist.size();
	}
	
	/**
	 * Final release: after this call the object cannot be reused. Use resetRowCommentList to keep
	 * it usable.
	 */
	public void cleanRowCommentList(){
		if(this.commentlist != null){
			//primero borramos las entradas
			for(RowCommentItem row :this.commentlist){
				if(row != null){
					// Also clears items that other lists or callers may still hold, because the
					// items are shared, not copied.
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
		// Throws NullPointerException if cleanRowCommentList was called before, since it does not
		// check for null.
		for(RowCommentItem row :this.commentlist){
			if(row != null){
				row.clearItem();
			}
		}
		this.commentlist.clear();
	}
}
