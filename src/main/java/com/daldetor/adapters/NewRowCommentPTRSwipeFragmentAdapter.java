/*
 * Binds a RowCommentList into reusable comment rows and wires each row's like, dislike, flag,
 * reply, profile, options, conversation and image controls. Votes and flags run in
 * UserCommentActionTask. Its doInBackground calls postVoteOrFlagUserComment, which builds the
 * request JSON through Utils and posts it with WSHttp. For a valid response,
 * getSendUserLikeResponse stores the returned vote on the item and posts a UI runnable that
 * redraws the icons and may remove a flagged row through the fragment. onPostExecute turns the
 * integer state into a toast, a login dialog or a Facebook logout. Tasks share cfm, context, list
 * and container with the adapter, and cleanAdapter nulls them, so most task steps check cfm or
 * context first.
 */
package com.daldetor.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldetor.adapters.efficientloader.ExternalBitmapWorkerTask;
import com.daldetor.adapters.efficientloader.ExternalBitmapWorkerTaskCommentImage;
import com.daldetor.commentimage.CommentImageManager;
import com.daldetor.memory.MemoryCache;
import com.daldetor.model.RowCommentItem;
import com.daldetor.model.RowCommentList;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Constants;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.PullToRefreshSwipeCommentsFragment;
import com.daldetor.views.fragments.social.CommentConversationActivity;
import com.daldetor.views.fragments.social.CommentReplyActivity;
import com.daldetor.webservices.WSHttp;
import com.facebook.android.FacebookInstance;
import com.fennolin.guide.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter whose rows are built from the shared RowCommentList; row position is the index into
 * that list and is also the index handed back to the fragment for animation and removal.
 */
public class NewRowCommentPTRSwipeFragmentAdapter extends BaseAdapter {
    private FragmentActivity context;
    private LayoutInflater mInflater;
    private RowCommentList list;
    private boolean topComments;
    private PullToRefreshSwipeCommentsFragment cfm;
    private Preferences prefs;
    private int idAttraction;
    /**
     * First parent seen by getView; the options click acts only once it is set, and cleanAdapter
     * walks it to release drawables.
     */
    private ViewGroup container;
    
    /**
     * Result codes returned from the background vote/flag work and switched on in onPostExecute;
     * STATE_FAILED is also the default whenever a step cannot complete.
     */
    private final int STATE_OK = 0;
	private final int STATE_FAILED = 1;
	private final int STATE_NOT_LOGGED = 2;
	private final int STATE_TOKEN_EXPIRED = 3;
	
	/**
	 * The container is left null here and is captured from the first getView call; preferences are
	 * looked up once and reused by the profile click and the token-expiry path.
	 */
	public NewRowCommentPTRSwipeFragmentAdapter(PullToRefreshSwipeCommentsFragment cfm, FragmentActivity cntext, RowCommentList commentlist, boolean topComments, int idAttraction) {
		this.cfm = cfm;
		context = cntext;
        mInflater = LayoutInflater.from(context);
        container = null;
        list = commentlist;
        this.topComments = topComments;
        this.idAttraction = idAttraction;
        prefs = Preferences.getInstance(context);
    }
	
	 public View getView(final int position, View convertView, ViewGroup parent)
     {
	     ViewHolder holder;
	     // Only the first parent is kept, so later calls with another parent do not replace it.
	     if(container == null)
	     {
	    	 container = parent;
	     }
	     // A new row is inflated only when there is no recycled view; its child views are looked
	     // up once and cached in a ViewHolder stored as the view's tag.
	     if (convertView == null)
	     {
	    	convertView = mInflater.inflate(R.layout.new_row_comments_ptr_swipe, null);
            holder = new ViewHolder();
            holder.text1CommentRow = (TextView)convertView.findViewById(R.id.user_comment);
            holder.text2CommentRow = (TextView)convertView.findViewById(R.id.user_text_comment);
            holder.timeCommentRow = (TextView)convertView.findViewById(R.id.time_comment);
            holder.likesCommentRow = (TextView)convertView.findViewById(R.id.likes_user_comment);
            holder.dislikesCommentRow = (TextView)convertView.findViewById(R.id.dislikes_user_comment);
            holder.likeThisComment = (ImageButton)convertView.findViewById(R.id.like_button_user_comment);
            holder.dislikeThisComment = (ImageButton)convertView.findViewById(R.id.dislike_button_user_comment);
            holder.flagThisComment = (ImageButton)convertView.findViewById(R.id.flag_button_user_comment);
            holder.iconUserCommentsRow = (ImageView)convertView.findViewById(R.id.user_icon);
            holder.replyThisComment = (ImageButton)convertView.findViewById(R.id.reply_button_user_comment);
            holder.userProfile = (ImageButton)convertView.findViewById(R.id.profile_button_user_comment);
            holder.optionsCommentsRow = (ImageView)convertView.findViewById(R.id.more_info_user_comment_options_button);
            holder.sectionCommentsRow = (TextView)convertView.findViewById(R.id.header);
            holder.sectionCommentsLayoutRow = (LinearLayout)convertView.findViewById(R.id.header_layout);
        	holder.imageViewCommentsRow = (ImageView)convertView.findViewById(R.id.image_view_comment);
            holder.viewConversation = (TextView)convertView.findViewById(R.id.view_conversation);
            convertView.setTag(holder);
	     }
	     else
	     {
	    	 holder = (ViewHolder) convertView.getTag();
	     }
	
	     //Always clear texts before refresh holder
	     freeTextMemory(holder.text1CommentRow);
	     freeTextMemory(holder.text2CommentRow);
	     freeTextMemory(holder.timeCommentRow);
	     freeTextMemory(holder.likesCommentRow);
	     freeTextMemory(holder.dislikesCommentRow);
	     freeTextMemory(holder.sectionCommentsRow);
	
	     // The default icon is set before the asynchronous load so a recycled row does not show
	     // the previous user's picture while the new one loads.
	     holder.iconUserCommentsRow.setImageResource(R.drawable.usericon);
	
	     // Bind the data efficiently with the holder.
	     final RowCommentItem item = list.getRowCommentItemAt(position);
	     
	     if(item != null)
	     {
	    	 holder.text1CommentRow.setText(item.getItem());
	    	 holder.text2CommentRow.setText(item.getDescripcion());
		     holder.timeCommentRow.setText(item.getTime());
		     holder.likesCommentRow.setText(String.valueOf(item.getLike()));
		     holder.dislikesCommentRow.setText(String.valueOf(item.getDislike()));
		     
		   //Set event for options image view button
	     	holder.optionsCommentsRow.setOnClickListener(new OnClickListener() 
	     	{
	    		 public void onClick(View v) 
	    		 {
	    			 if(container != null)
	    			 {
	    				 if(cfm.getpTRlistView() != null)
	    				 {
	    					 cfm.getpTRlistView().openAnimate(position+1);
	    				 }
	    			 }
	    		
	    		 }
	    	 });
		     
		     //Current like/dislike/flag button the user clicks
		     final ImageButton currentFlag = holder.flagThisComment;
		     final ImageButton currentLike = holder.likeThisComment;
		     final ImageButton currentDislike = holder.dislikeThisComment;
		     
		     //Reset like/dislike/flag images
		     currentLike.setImageResource(R.drawable.like_button);
		     currentDislike.setImageResource(R.drawable.dislike_button);
		     //Refresh correct like/dislike/flag actual images
		     refreshDialogIcon(currentLike, currentDislike, currentFlag, item.getUserVote(), item.getUserFlagged());
		     
	        //Like OnClickListener
		     holder.likeThisComment.setOnClickListener(new OnClickListener() 
		     {
		    	 public void onClick(View v) 
		    	 {
		    		//Avoid exceptions
		    		 if(v instanceof ImageButton)
		    		 {
		    			 // sendCorrectVote toggles: if this user's stored vote is already "1" the
		    			 // request sends "0" to withdraw it, otherwise "1". The flag argument is
		    			 // the string "null", not a null reference, so the task treats this as a
		    			 // vote.
		    			 new UserCommentActionTask(currentFlag, (ImageButton)v, currentDislike, sendCorrectVote(item.getUserVote(), "1"), "null", position).execute(item.getId());
		    		 }
		    	 }
		     });
	
		     //Dislike OnClickListener
		     holder.dislikeThisComment.setOnClickListener(new OnClickListener() 
		     {
		    	 public void onClick(View v) 
		    	 {
		    		//Avoid exceptions
		    		 if(v instanceof ImageButton)
		    		 {
		    			 // Same toggle for dislike: a stored "-1" sends "0", anything else sends
		    			 // "-1".
		    			 new UserCommentActionTask(currentFlag, currentLike, (ImageButton)v, sendCorrectVote(item.getUserVote(), "-1"), "null", position).execute(item.getId());
		    		 }
		    	 }
		     });
	
		     //Flag OnClickListener
		     holder.flagThisComment.setOnClickListener(new OnClickListener() 
		     {
		    	 public void onClick(View v) 
		    	 {
		    		//Avoid exceptions
	    			 if(v instanceof ImageButton)
	    			 {
			    		 //Call flag user comment action
			 	    	 alertFlagComment(item.getId(), (ImageButton)v, currentLike, currentDislike, position);
	    			 }
		    	 }
		     });
		     
		     //Reply OnClickListener
		     holder.replyThisComment.setOnClickListener(new OnClickListener() 
		     {
		    	 public void onClick(View v) 
		    	 {
		    		//Avoid exceptions
		    		 if(v instanceof ImageButton)
		    		 {
		    			 // Comments already in a conversation open the conversation screen; others
		    			 // open the reply screen with the full comment copied into the extras, so
		    			 // that screen gets the comment's data from the extras alone.
		    			 if(item.isInConversation())
		    			 {
		    				 Intent i = new Intent(context, CommentConversationActivity.class);
							 Bundle data = new Bundle();
							 data.putString("userName", item.getItem());
							 data.putInt("idAttraction", idAttraction);
							 // The comment id is stored as a string on the item and must parse as
							 // a decimal integer here.
							 data.putInt("idComment", Integer.valueOf(item.getId()));
							 i.putExtras(data);
							 context.startActivity(i);
		    			 }
		    			 else
		    			 {
							Intent i = new Intent(context, CommentReplyActivity.class);
							Bundle data = new Bundle();
							data.putInt("idAttraction", idAttraction);
							data.putString("idUser", item.getIdUser());
							data.putInt("idComment", Integer.valueOf(item.getId()));
							data.putString("commentName", item.getItem());
							data.putString("commentIcon", item.getIcon());
							data.putString("commentText", item.getDescripcion());
							data.putInt("commentLikes", item.getLike());
							data.putInt("commentDislikes", item.getDislike());
							data.putString("commentTime", item.getTime());
							data.putBoolean("isUserModerator", item.isModerator());
							data.putString("commentImage", item.getImageComment());
							i.putExtras(data);
							context.startActivity(i);
		    			 }
		    		 }
		    	 }
		     });
		     
		     //User profile OnClickListener
		     holder.userProfile.setOnClickListener(new OnClickListener() 
		     {
		    	 public void onClick(View v) 
		    	 {
		    		//Avoid exceptions
		    		 if(v instanceof ImageButton)
		    		 {
		    			 if(item.getIdUser() != null)
		    			 {
		    				 //Check if it is App user profile
				    		boolean myProfile = false;
				    		// The profile counts as the app user's own if the comment's user id
				    		// matches either the stored app user id or the stored Twitter id.
				    		if((prefs.getAppUserId() != null && prefs.getAppUserId().equals(item.getIdUser())) || 
				    			(prefs.getAppUserTwitterId() != null && prefs.getAppUserTwitterId().equals(item.getIdUser())))
				    		{
				    			myProfile = true;
				    		}
				    		 
				    		Utils.loadProfile(context, Integer.valueOf(item.getIdUser()), myProfile);
		    			 }
		    			 //Comment user posted from site/app and don't have a valid profile
		    			 else
		    			 {
		    				 // A null user id marks a comment that has no profile to open, so a
		    				 // toast is shown instead.
		    				 if(context != null)
		    				 {
		    					 Toast.makeText(context, R.string.no_profile,  Toast.LENGTH_LONG).show();
		    				 }
		    			 }
		    		 }
		    	 }
		     });
		     
		    // Set item's icon
		     ExternalBitmapWorkerTask.loadUserIcon(context, holder.iconUserCommentsRow, item.getIcon(), MemoryCache.getInstance(context).getMemoryCache(), true);
			
			// Section headers: with topComments, row 0 is headed "top comment" and row 1 "all
			// comments"; without it, row 0 is headed "all comments". Every other row hides the
			// header, which also clears a header left visible on a recycled row.
			if(topComments && position == 0)
			{
				holder.sectionCommentsLayoutRow.setVisibility(View.VISIBLE);
				holder.sectionCommentsRow.setText(R.string.top_comment);
				holder.sectionCommentsRow.setBackgroundColor(context.getResources().getColor(Utils.getThemeColor(context, "section_comments")));
			}
			else if(!topComments && position == 0)
			{
				holder.sectionCommentsLayoutRow.setVisibility(View.VISIBLE);
				holder.sectionCommentsRow.setText(R.string.all_comments);
				holder.sectionCommentsRow.setBackgroundColor(context.getResources().getColor(Utils.getThemeColor(context, "section_comments")));
			}
			else if (topComments && position == 1)
			{
				holder.sectionCommentsLayoutRow.setVisibility(View.VISIBLE);
				holder.sectionCommentsRow.setText(R.string.all_comments);
				holder.sectionCommentsRow.setBackgroundColor(context.getResources().getColor(Utils.getThemeColor(context, "section_comments")));
			}
			else
			{
				holder.sectionCommentsLayoutRow.setVisibility(View.GONE);
			}
			
			//Set view for comment next under current comment
			if(item.isInConversation())
			{
				holder.viewConversation.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.viewConversation.setVisibility(View.GONE);
			}
			
			//View conversation OnClickListener
		     holder.viewConversation.setOnClickListener(new OnClickListener() 
		     {
		    	 public void onClick(View v) 
		    	 {
		    		//Avoid exceptions
		    		if(v instanceof TextView)
		    		{
		    			//Open comment conversation
		    			 Intent i = new Intent(context, CommentConversationActivity.class);
						 Bundle data = new Bundle();
						 data.putString("userName", item.getItem());
						 data.putInt("idAttraction", idAttraction);
						 data.putInt("idComment", Integer.valueOf(item.getId()));
						 i.putExtras(data);
						 context.startActivity(i);
		    		}
		    	 }
		     });
			
		  //Changing the text color of a comment created from moderator
		    if(item.isModerator())
		    {
		    	//Set moderator user name image
			    holder.text1CommentRow.setTextColor(context.getResources().getColor(R.color.moderator));
			    // Moderator names get a colour and a leading badge; the else branch restores the
			    // theme colour and removes the badge, since a recycled row may have been a
			    // moderator's.
			    holder.text1CommentRow.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.moderator), null, null, null);
			    holder.text1CommentRow.setCompoundDrawablePadding(5);
		    }
		    else
		    {
			    holder.text1CommentRow.setTextColor(context.getResources().getColor(Utils.getThemeInverseColor(context, "primary_text_content_color_theme")));
			    holder.text1CommentRow.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); 
		    }
		    
		    //When image comment has a file name, do query to get image
			if(CommentImageManager.COMMENT_IMAGE_ENABLED)
			{
				if(item.getImageComment() != null)
				{
					holder.imageViewCommentsRow.setVisibility(View.VISIBLE);
					ExternalBitmapWorkerTaskCommentImage.loadIcon(context, holder.imageViewCommentsRow, item.getImageComment(), MemoryCache.getInstance(context).getMemoryCache(), false);
					final ImageView imageComment = holder.imageViewCommentsRow;
					imageComment.setOnClickListener(new OnClickListener() 
				     {
				    	 public void onClick(View v) 
				    	 {
				    		 // Reads the bitmap the view is showing at tap time, so the opened
				    		 // image is whatever the loader has set by then.
				    		 CommentImageManager.openImageComment(context, ((BitmapDrawable)imageComment.getDrawable()).getBitmap());
				    	 }
				     });
				}
				else
				{
					holder.imageViewCommentsRow.setVisibility(View.GONE);
				}
			}
			else
			{
				holder.imageViewCommentsRow.setVisibility(View.GONE);
			}
	     }
	
	     return convertView;
     }
	 
	 /**
	  * Turns a button press into the vote to send. Worked cases: stored "1", pressed "1" gives
	  * "0"; stored "-1", pressed "1" gives "1"; stored null, pressed "-1" gives "-1". The match
	  * ignores case.
	  */
	 private String sendCorrectVote(String lastUserVote, String voteSelected)
	 {
		 if(lastUserVote != null && voteSelected != null && lastUserVote.equalsIgnoreCase(voteSelected))
		 {
			 return "0";
		 }
		 else
		 {
			 return voteSelected;
		 }
	 }
	
	 public int getCount()
	 {
	    // Returns zero after cleanAdapter has dropped the list.
	    return list != null? list.getCount() : 0;
     }
	
	 public Object getItem(int position)
	 {
	    // Returns the position itself, not the comment; comment data is read from the list by
	    // position.
	    return position;
     }
	
	 public long getItemId(int position)
	 {
	    return position;
     }
	 
	 /**
	  * Drops references to the fragment and activity so running tasks skip their fragment and
	  * toast steps, then releases the row views before container is cleared, because
	  * unbindDrawables needs it. Finally empties and releases the comment list.
	  */
	 public void cleanAdapter()
	 {
		 cfm = null;
		 context = null;
		 
	     unbindDrawables(container);
	     container = null;
		if(list != null)
		{
			 list.cleanRowCommentList();
			 list = null;
		}
	 }
	 
	 /**
	  * Recursively detaches each background drawable's callback from its view and then removes all
	  * children, depth first, so the views and drawables no longer reference each other.
	  */
	 private void unbindDrawables(View view) 
	 {
		 if(view != null)
		 {
		      if (view.getBackground() != null) 
		      {
		    	  view.getBackground().setCallback(null);
		      }
	
		      if (view instanceof ViewGroup) 
		      {
		    	  for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
		    	  {
		    		  unbindDrawables(((ViewGroup) view).getChildAt(i));
		    	  }
		    	  ((ViewGroup) view).removeAllViewsInLayout();
		      }
		  }
	 }
	
	 private void freeTextMemory(TextView text)
	 {
		 if(text != null)
		 {
			 text.setText(null);
		 }
	 }
	 
	 private static class ViewHolder 
	 {
		 ImageView iconUserCommentsRow;
		 TextView text1CommentRow;
		 TextView text2CommentRow;
		 TextView timeCommentRow;
		 TextView likesCommentRow;
		 TextView dislikesCommentRow;
		 ImageButton likeThisComment;
		 ImageButton dislikeThisComment;
		 ImageButton flagThisComment;
		 ImageButton replyThisComment;
		 ImageButton userProfile;
		 ImageView optionsCommentsRow;
		 TextView sectionCommentsRow;
		 LinearLayout sectionCommentsLayoutRow;
		 ImageView imageViewCommentsRow;
		 TextView viewConversation;
     }
	 
	 /**
	  * Always restores the plain flag image when context is set. Vote "1" highlights like and
	  * plain dislike, "-1" does the reverse, "0" shows both plain, and any other value leaves like
	  * and dislike unchanged. With a null context nothing changes.
	  */
	 private void refreshDialogIcon(ImageButton like, ImageButton dislike, ImageButton flag, String option, boolean flagged)
	 {
		 if(context != null)
		 {
			 //Clean flag image
			 if(flag != null)
			 {
				 flag.setImageResource(R.drawable.flag_button);
			 }
			 
			 if(option != null)
			 {
				 if(option.equalsIgnoreCase("1") && like != null)
				 {
					 like.setImageResource(R.drawable.rating_good);
					 if(dislike != null)
					 {
						 dislike.setImageResource(R.drawable.dislike_button);
					 }
				 }
				 else if (option.equalsIgnoreCase("-1") && dislike != null)
				 {
					 dislike.setImageResource(R.drawable.rating_bad);
					 if(like != null)
					 {
						 like.setImageResource(R.drawable.like_button);
					 }
				 }
				 else if (option.equalsIgnoreCase("0"))
				 {
					 if(like != null)
					 {
						 like.setImageResource(R.drawable.like_button);
					 }
					 if(dislike != null)
					 {
						 dislike.setImageResource(R.drawable.dislike_button);
					 }
				 }
			 }
		 }
	 }
	 
	 
	 /**
	  * Called from the background thread. The response is parsed, the fragment extracts the user's
	  * vote, and that vote is stored on the item so the next click toggles from the server's
	  * value. Icon changes and possible removal are posted to the UI thread. Returns STATE_OK even
	  * when cfm is null and nothing is updated; any exception yields STATE_FAILED.
	  */
	 private int getSendUserLikeResponse(String resp, ImageButton flagButton, ImageButton likeButton, ImageButton dislikeButton, int position)
	 {
		 try 
		 {
			 JSONObject firstResp = new JSONObject(resp);
			 
			 //Get user vote
			 if(cfm != null)
			 {
				 final String currentUserVoteValue = cfm.getUserVote(firstResp);
				 list.getRowCommentItemAt(position).setUserVote(currentUserVoteValue);
				 
				 context.runOnUiThread(new Runnable() 
				 {
					 public void run() 
					 {
						//Change dialog icon states after user likes 
						 refreshDialogIcon(likeButton, dislikeButton, flagButton, currentUserVoteValue, getUserFlag(firstResp));
						 // Runs after the icon refresh, so a flagged row is redrawn and then
						 // removed.
						 removeCommentIfNeeded(getUserFlag(firstResp), position);
					 }
				 });
			 }
		    
			return STATE_OK;
		 } 
		 catch (JSONException e) { e.printStackTrace(); } 
		  catch (Exception e) { e.printStackTrace(); }
		 
		return STATE_FAILED;
	 }
	 
	 /**
	  * Runs on the background thread and blocks on the network call. It requires a Facebook token,
	  * or both a Twitter token and secret, since && binds tighter than ||. A null id or fragment
	  * yields STATE_FAILED, and a session error code of -1 is treated as success and parsed
	  * further.
	  */
	 private int postVoteOrFlagUserComment(ImageButton flagButton, ImageButton likeButton, ImageButton dislikeButton, String idComment, String vote, String flag, int position)
	 {
		try 
		{
			//Validate id comment to vote
			if(idComment != null)
			{
				if(cfm != null)
				{
					//Validate access token to user facebook used to create comment
					if(cfm.getAccessToken() != null || cfm.getAccessTokenTwitter() != null && cfm.getAccessTokenTwitterSecret() != null)
					{
						String formatComment =  Utils.createJSONUserComment(context, cfm.getAccessToken(), cfm.getAccessTokenTwitter(), cfm.getAccessTokenTwitterSecret(), idComment, vote, flag, 
								Preferences.getInstance(context).getShareFacebookMessage(), Preferences.getInstance(context).getShareTwitterMessage());
						// The built string is parsed and serialised again; text that is not a JSON
						// object throws JSONException and ends as STATE_FAILED.
						JSONObject json = new JSONObject(formatComment);
						String userCommentJSON = json.toString();
						String resp = WSHttp.sendUserCommentVote(userCommentJSON);
						int errorCode = Utils.checkIsFacebookSessionValid(resp);
						if(errorCode == -1)
						{
							return getSendUserLikeResponse(resp, flagButton, likeButton, dislikeButton, position);
						}
						else if(errorCode == Constants.FACEBOOK_TOKEN_EXPIRED)
						{
							// An expired Facebook token is reported separately so onPostExecute
							// can log the user out; every other error code is a plain failure.
							return STATE_TOKEN_EXPIRED;
						}
						else
						{
							return STATE_FAILED;
						}
					}
					else
					{
						return STATE_NOT_LOGGED;
					}
				}
			}    
		} 
		catch (JSONException e) 
		{ 
			e.printStackTrace();
		} 
		catch (UnsupportedEncodingException e) 
		{ 
			e.printStackTrace();
		}
		catch (IOException e) 
		{ 
			e.printStackTrace();
		}
		
		return STATE_FAILED;
	 }
	 
	 /**
	  * The dialog cannot be dismissed by back or an outside touch, so the user must answer. A
	  * confirmed flag starts a task with vote "null" and flag "true"; onPostExecute later checks
	  * that "true" to choose the flag toast.
	  */
	 public void alertFlagComment(final String currentIDComment, final ImageButton flagButton, final ImageButton likeButton, final ImageButton dislikeButton, final int position)
	 {
		 final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    builder.setMessage(R.string.flag_comment_message_confirmation)
		           .setCancelable(false)
		           .setTitle(R.string.flag_comment_dialog_title)
		           .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() 
		           {
		               public void onClick(DialogInterface dialog, int id) 
		               {
		            	   new UserCommentActionTask(flagButton, likeButton, dislikeButton, "null", "true", position).execute(currentIDComment);
		               }
		           })
		           .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() 
		           {
		               public void onClick(DialogInterface dialog, int id) 
		               {
		                   dialog.cancel();
		               }
		           });
		    //Set dialog flag icon
		    if(Utils.hasHoneycomb())
		    {
		    	builder.setIcon(Utils.getThemeDrawable(context, "flag_button"));
		    }
		    else
		    {
		    	builder.setIcon(R.drawable.flag_button);
		    }
		    final AlertDialog alert = builder.create();
		    alert.show();	 
	 }
	 
	 /**
	  * Reads "flag" from the response: a missing or null value gives false, and a value that is
	  * not a boolean throws JSONException, which is caught and also gives false.
	  */
	 private boolean getUserFlag(JSONObject obj)
	 {
		 boolean flagged = false;
		try 
		{
			if(!obj.isNull("flag"))
			 {
				 flagged = obj.getBoolean("flag");
			 }
		} 
		catch (JSONException e) { e.printStackTrace(); }
		
		return flagged;
	 }
	 
	//Remove current comment from list if user vote the comment as inappropriated
	 private void removeCommentIfNeeded(boolean flagged, int position)
	 {
		 if(cfm != null && flagged)
		 {
			//Eliminate top comment text section if removed the comment
			if(position == 0 && topComments)
			{
				topComments = false;
			}
			//Remove comment view from list
			cfm.removeCommentRowIfFlagged(position);
		 }
	 }
	 
	//Async user action class. ImageButton flag, ImageButton like, ImageButton dislike, String vote, String flag
	 private class UserCommentActionTask extends AsyncTask<String, Void, Integer> 
	 {
		private String vote;
		private String flag;
		private ImageButton currentFlagButton;
		private ImageButton currentLikeButton;
		private ImageButton currentDislikeButton;
		private int rowPosition;
		 
		public UserCommentActionTask(ImageButton flagButton, ImageButton likeButton, ImageButton dislikeButton, String vote, String flag, int position)
		{
			super();
			this.currentFlagButton = flagButton;
			this.currentLikeButton = likeButton;
			this.currentDislikeButton = dislikeButton;
			this.vote = vote;
			this.flag = flag;
			this.rowPosition = position;
		}
		 
		@Override
		protected void onPreExecute() 
		{
			// The progress bar is shown before the request and hidden in onPostExecute whatever
			// the result.
			if(cfm != null)
			{
				cfm.setProgressBarVisible();
			}
		}

		@Override
	    protected Integer doInBackground(String... params) 
		{
			String currentComment = params[0];
			
			int resp = STATE_FAILED;
			 
			// Any missing id or button skips the request and the task reports STATE_FAILED.
			if(currentComment != null && (vote != null || flag != null) && currentFlagButton != null && currentLikeButton != null && currentDislikeButton != null)
			{
				resp = postVoteOrFlagUserComment(currentFlagButton, currentLikeButton, currentDislikeButton, currentComment, vote, flag, rowPosition);
			}
			
		    return resp;
	    }

		@Override
	    protected void onPostExecute(final Integer state) 
		{
			// State is unboxed for each comparison; the fragment must still exist to show the
			// login dialog.
			if(state == STATE_NOT_LOGGED && cfm != null)
			{
				cfm.showLoginDialog();
			}
			else if (state == STATE_FAILED)
			{
				if(context != null)
				{
					Toast.makeText(context, R.string.comment_error,  Toast.LENGTH_LONG).show();
				}
			}
			else if (state == STATE_OK)
			{
				if(context != null)
				{
					// Only the confirmed flag path passes "true", so every vote reports the vote
					// toast.
					if((flag != null && flag.equals("true")))
					{
						if(context != null)
						{
							 Toast.makeText(context, R.string.send_flag,  Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						if(context != null)
						{
							 Toast.makeText(context, R.string.send_vote,  Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			else if (state == STATE_TOKEN_EXPIRED)
			{
				// An expired token logs out of Facebook, clears the stored app user id and shows
				// the login dialog, so the next attempt starts from a fresh login.
				if(cfm != null && context != null)
				{
					//Close session on facebook
					FacebookInstance.getInstance(context).logoutFacebook();
					
					if(prefs == null)
					{
						prefs = Preferences.getInstance(context);
					}
					prefs.setAppUserId(null);
					
					//Show login card
					if(cfm != null)
					{
						cfm.showLoginDialog();
					}
					
					if(context != null)
					{
					Toast.makeText(context, R.string.facebook_token_expired,  Toast.LENGTH_LONG).show();
					}
				}
				
			}
			
			//Turn off progress bar when finish any case
			if(cfm != null)
			{
				// Hides the progress bar in every branch, including unknown states.
				cfm.setProgressBarGone();
			}
			
			// Drops the button references when the task ends or is cancelled so it no longer holds
			// on to the row's views.
			clean();
	    }
		
		 @Override
         protected void onCancelled() 
		 {
			 clean();
         }
		
		 private void clean()
		 {
			 currentFlagButton = null;
			 currentLikeButton = null;
			 currentDislikeButton = null;
		 }
	}
}
