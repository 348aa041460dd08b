/*
 * Binds each comment of a RowCommentList to a swipe row layout and wires its like, dislike, flag,
 * options, profile and image buttons. A like, dislike or confirmed flag runs
 * UserCommentActionTask. In the background, postVoteOrFlagUserComment builds a JSON request from
 * the activity's access tokens, posts it through WSHttp and checks the session.
 * getSendUserLikeResponse then stores the returned vote on the item and posts the icon refresh and
 * any row removal to the UI thread. onPostExecute turns the result state into toasts, the login
 * dialog or a Facebook logout. cleanAdapter nulls the activity, context and list, and most later
 * callbacks check for null and skip their work.
 */
package com.daldetor.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldetor.adapters.efficientloader.ExternalBitmapWorkerTask;
import com.daldetor.commentimage.CommentImageManager;
import com.daldetor.memory.MemoryCache;
import com.daldetor.model.RowCommentItem;
import com.daldetor.model.RowCommentList;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Constants;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.social.CommentConversationActivity;
import com.daldetor.webservices.WSHttp;
import com.facebook.android.FacebookInstance;
import com.fennolin.guide.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewRowConversationFragmentAdapter extends BaseAdapter {

	/**
	 * Result codes that doInBackground returns and onPostExecute branches on; they are
	 * per-instance fields but are used as constants.
	 */
	private final int STATE_OK = 0;
	private final int STATE_FAILED = 1;
	private final int STATE_NOT_LOGGED = 2;
	private final int STATE_TOKEN_EXPIRED = 3;
	
	private FragmentActivity context;
	private LayoutInflater mInflater;
	private RowCommentList list;
	private static class ViewHolder {
		TextView text1CommentRow;
		TextView text2CommentRow;
		TextView timeCommentRow;
		TextView likesCommentRow;
		TextView dislikesCommentRow;
		ImageView optionsCommentsRow;
		ImageButton likeThisComment;
		ImageButton dislikeThisComment;
		ImageButton flagThisComment;
		ImageView iconUserCommentsRow;
        ImageButton userProfile;
        ImageView imageViewCommentsRow;
	}
	
	/**
	 * Set to the first parent seen in getView. The options click needs it non-null, and
	 * cleanAdapter unbinds drawables from this whole view tree.
	 */
	private ViewGroup container;
	private CommentConversationActivity cfm;
	
	/**
	 * Profile id of the conversation being shown. The profile button compares it with the stored
	 * user ids to decide whether the parent activity must also close.
	 */
	private int idProfile;
	
    private Preferences prefs;
    
	public NewRowConversationFragmentAdapter(CommentConversationActivity cfm, FragmentActivity cntext, RowCommentList commentlist, int idProfile){
		this.cfm = cfm;
		this.context = cntext;
		this.mInflater = LayoutInflater.from(context);
		this.container = null;
		this.list = commentlist;
		this.idProfile = idProfile;
		prefs = Preferences.getInstance(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Only the first parent is kept; later calls never replace it.
		if (container==null){
			container = parent;
		}

		// check if convertView is not nothing, if it isn't nothing
        // we can use it directly
        ViewHolder holder;
        // ViewHolder pattern: only new rows are inflated and searched for child views; recycled
        // rows get their holder back from the view tag.
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.new_row_conversations_swipe, null);
            holder = new ViewHolder();
            holder.text1CommentRow = (TextView) convertView.findViewById(R.id.user_comment);
            holder.text2CommentRow = (TextView) convertView.findViewById(R.id.user_text_comment);
            holder.timeCommentRow = (TextView) convertView.findViewById(R.id.time_comment);
			holder.likesCommentRow = (TextView) convertView.findViewById(R.id.likes_user_comment);
			holder.dislikesCommentRow = (TextView) convertView.findViewById(R.id.dislikes_user_comment);
			holder.optionsCommentsRow = (ImageView) convertView.findViewById(R.id.more_info_user_comment_options_button);
			holder.likeThisComment = (ImageButton) convertView.findViewById(R.id.like_button_user_comment);
			holder.dislikeThisComment = (ImageButton) convertView.findViewById(R.id.dislike_button_user_comment);
			holder.flagThisComment = (ImageButton) convertView.findViewById(R.id.flag_button_user_comment);
			holder.iconUserCommentsRow = (ImageView) convertView.findViewById(R.id.user_icon);
			holder.userProfile = (ImageButton) convertView.findViewById(R.id.profile_button_user_comment);
			holder.imageViewCommentsRow = (ImageView) convertView.findViewById(R.id.image_view_comment);
            convertView.setTag(holder);
            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
		// A recycled row still shows the previous position's data, so its texts are cleared and
		// the icon reset to the placeholder before rebinding. If the item is null, the row is
		// returned blank this way.
		freeTextMemory(holder.text1CommentRow);
		freeTextMemory(holder.text2CommentRow);
		freeTextMemory(holder.timeCommentRow);
		freeTextMemory(holder.likesCommentRow);
		freeTextMemory(holder.dislikesCommentRow);
        holder.iconUserCommentsRow.setImageResource(R.drawable.usericon);
        
		final RowCommentItem item = list.getRowCommentItemAt(position);
		if (item!=null){
	        holder.text1CommentRow.setText(item.getItem());
	        holder.text2CommentRow.setText(item.getDescripcion());
	        holder.timeCommentRow.setText(item.getTime());
	        holder.likesCommentRow.setText(String.valueOf(item.getLike()));
	        holder.dislikesCommentRow.setText(String.valueOf(item.getDislike()));
	        holder.optionsCommentsRow.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Opens the swipe panel of this row in the activity's list view.
					if (container!= null && cfm.getListView()!=null){
						cfm.getListView().openAnimate(position);
					}
				}
				
			});
			// Final copies let the listeners capture this row's buttons; the task redraws them
			// when the server replies.
			final ImageButton currentFlag = holder.flagThisComment;
			final ImageButton currentLike = holder.likeThisComment;
			final ImageButton currentDislike = holder.dislikeThisComment;
			// Both vote icons are reset first because refreshDialogIcon leaves them as they are
			// when the stored vote is null or unknown.
			currentLike.setImageResource(R.drawable.like_button);
			currentDislike.setImageResource(R.drawable.dislike_button);
			refreshDialogIcon(currentLike, currentDislike, currentFlag, item.getUserVote());
			holder.likeThisComment.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (v instanceof ImageButton) {
						// Clicking like again undoes the vote: with a stored vote of "1",
						// sendCorrectVote returns "0"; with "-1" or null it returns "1". The flag
						// argument is the literal string "null".
						new UserCommentActionTask(currentFlag, (ImageButton) v, currentDislike, sendCorrectVote(item.getUserVote(), "1"), "null", position).execute(item.getId());

					}
				}
			});
			holder.dislikeThisComment.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (v instanceof ImageButton) {
						// Same toggle for dislike: a stored "-1" sends "0", anything else sends
						// "-1".
						new UserCommentActionTask(currentFlag, currentLike, (ImageButton) v, sendCorrectVote(item.getUserVote(), "-1"), "null", position).execute(item.getId());
					}
				}
			});
			holder.flagThisComment.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (v instanceof ImageButton) {
						alertFlagComment(item.getId(), (ImageButton) v, currentLike, currentDislike, position);
					}
				}
			});
			
			holder.userProfile.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (v instanceof ImageButton) {
						boolean myProfileGoing = false;
						if (item.getIdUser()!=null){
							// myProfileGoing is true when the conversation's profile id matches
							// the stored app user id or Twitter id.
							if ((prefs.getAppUserId()!=null && prefs.getAppUserId().equals(Integer.toString(idProfile))) || (prefs.getAppUserTwitterId()!=null && prefs.getAppUserTwitterId().equals(Integer.toString(idProfile)))){
								myProfileGoing = true;
							}
							boolean myProfile = false;
							// myProfile tells loadProfile whether the comment's author is the
							// current user.
							if ((prefs.getAppUserId()!=null && prefs.getAppUserId().equals(item.getIdUser())) || (prefs.getAppUserTwitterId()!=null && prefs.getAppUserTwitterId().equals(item.getIdUser()))){
								myProfile = true;
							}
							// Integer.valueOf throws NumberFormatException if the user id is not
							// numeric.
							Utils.loadProfile(cfm, Integer.valueOf(item.getIdUser()), myProfile);
							// The conversation activity closes after opening the profile;
							// finishParent is set first so the parent also closes unless the
							// conversation is the user's own.
							if (!myProfileGoing){
								// Set before finish() so the activity can read it while closing.
								cfm.finishParent = true;
							}
							context.finish();
						}else if (context!=null){
							Toast.makeText(context, R.string.no_profile, Toast.LENGTH_LONG).show();	
						}
						
					}
				}
			});

			// Loads the author's icon asynchronously, going through the shared memory cache, over
			// the placeholder set above.
			ExternalBitmapWorkerTask.loadUserIcon(context, holder.iconUserCommentsRow, item.getIcon(), MemoryCache.getInstance(context).getMemoryCache(), true);
			
			// Both branches set color and compound drawable, so a recycled moderator row does not
			// keep the moderator style.
			if (item.isModerator()){
				holder.text1CommentRow.setTextColor(context.getResources().getColor(R.color.moderator));
				holder.text1CommentRow.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.moderator), null, null, null);
				holder.text1CommentRow.setCompoundDrawablePadding(5);
			}else{
				holder.text1CommentRow.setTextColor(context.getResources().getColor(Utils.getThemeInverseColor(context, "primary_text_content_color_theme")));
				holder.text1CommentRow.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			
			// The image is shown only when the feature is enabled and the item has an image. In
			// every other case it is hidden so a recycled row drops its previous image.
			if (CommentImageManager.COMMENT_IMAGE_ENABLED){
				if (item.getImageComment()!=null){
					holder.imageViewCommentsRow.setVisibility(View.VISIBLE);
					ExternalBitmapWorkerTask.loadIcon(context, holder.imageViewCommentsRow, item.getImageComment(), MemoryCache.getInstance(context).getMemoryCache(), false);
					final ImageView imageComment = holder.imageViewCommentsRow;
					imageComment.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// Opens the bitmap the view currently shows. The cast requires that
							// the view's drawable is a BitmapDrawable.
							CommentImageManager.openImageComment(context, ((BitmapDrawable)imageComment.getDrawable()).getBitmap());
						}
					});
				}else{
					holder.imageViewCommentsRow.setVisibility(View.GONE);
				}
			}else{
				holder.imageViewCommentsRow.setVisibility(View.GONE);
			}
			
		}
		return convertView;
	}
	
	/**
	 * Return the correct value to send to the server
	 * @param lastUserVote
	 * @param voteSelected
	 * @return
	 */
	private String sendCorrectVote(String lastUserVote, String voteSelected){
		// Same value twice means the vote is withdrawn: ("1","1") gives "0", ("-1","1") gives "1",
		// and (null,"-1") gives "-1". Case is ignored.
		if (lastUserVote!=null && voteSelected!=null && lastUserVote.equalsIgnoreCase(voteSelected)){
			return "0"; //Send Neutral vote
		}else{
			return voteSelected;
		}
	}

	@Override
	public int getCount() {
		if (list!=null){
			return list.getCount();
		}else{
			return 0;	
		}
		
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the RowCommentItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * After this call getCount returns 0. Pending tasks find context and activity null and skip
	 * their toasts and dialogs.
	 */
	public void cleanAdapter(){
		this.cfm = null;
		this.context = null;
		unbindDrawables(container);
		this.container = null;
		if (list!=null){
			list.cleanRowCommentList();
			list = null;
		}
	}

	/**
	 * Depth-first: each child's background callback is cleared before its parent's children are
	 * removed with removeAllViewsInLayout, which does not request a new layout pass.
	 */
	private void unbindDrawables(View view) {
	    if (view != null){
	    	if (view.getBackground() != null) {
	            view.getBackground().setCallback(null);
	        }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            	unbindDrawables(((ViewGroup) view).getChildAt(i));
	            }
	            ((ViewGroup) view).removeAllViewsInLayout();
	        }
	    }
    }
	
	private void freeTextMemory(TextView text){
		if (text!=null){
			text.setText(null);
		}
	}
	
	/**
	 * Does nothing once the adapter is cleaned. Vote "1" highlights like, "-1" highlights dislike,
	 * "0" resets both; any other value leaves the like and dislike icons as they are.
	 */
	private void refreshDialogIcon(ImageButton like, ImageButton dislike, ImageButton flag, String option){
		if (context!=null){
			if (flag!=null){
				flag.setImageResource(R.drawable.flag_button);
			}
			// The flag icon is reset to its default even when option is null.
			if (option!=null){
				if (option.equalsIgnoreCase("1") && like!=null){
					like.setImageResource(R.drawable.rating_good);
					
					if (dislike!=null){
						dislike.setImageResource(R.drawable.dislike_button);
					}
				}else if (option.equalsIgnoreCase("-1") && dislike!=null){
					dislike.setImageResource(R.drawable.rating_bad);
					
					if (like!=null){
						like.setImageResource(R.drawable.like_button);
					}
				}else if (option.equalsIgnoreCase("0")){
					if (like!=null){
						like.setImageResource(R.drawable.like_button);
					}
					if (dislike!=null){
						dislike.setImageResource(R.drawable.dislike_button);
					}
				}
			}
		}
	}
	
	/**
	 * Runs on the task's background thread. The vote the activity reads from the reply is stored
	 * on the item, so the next click toggles from the server's value. A missing item at the
	 * position or malformed JSON ends in STATE_FAILED. With the activity null, the result is
	 * STATE_OK and nothing changes.
	 */
	private int getSendUserLikeResponse(String resp, final ImageButton flagButton, final ImageButton likeButton, final ImageButton dislikeButton, final int position){
		JSONObject firstResp;
		try {
			firstResp = new JSONObject(resp);
			if (cfm!=null){
				final String currentUserVoteValue = cfm.getUserVote(firstResp);
				list.getRowCommentItemAt(position).setUserVote(currentUserVoteValue);
				context.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						refreshDialogIcon(likeButton, dislikeButton, flagButton, currentUserVoteValue);
						// The icons are refreshed first; the row is then removed only if the
						// reply's "flag" is true.
						removeCommentIfNeeded(getUserFlag(firstResp), position);
					}
				});
								
			}
			return STATE_OK;
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
		return STATE_FAILED;
	}
	
    /**
     * Returns STATE_NOT_LOGGED when there is no Facebook token and not both a Twitter token and
     * secret. A null comment id, a null activity or any caught exception gives STATE_FAILED.
     */
    private int postVoteOrFlagUserComment(ImageButton flagButton, ImageButton likeButton, ImageButton dislikeButton, String idComment, String vote, String flag, int position){
    	
    	try {
			if (idComment!=null && cfm!=null ){
				if (cfm.getAccessToken()!=null || (cfm.getAccessTokenTwitter()!=null && cfm.getAccessTokenTwitterSecret()!=null)){
					String formatComment = Utils.createJSONUserComment(context, cfm.getAccessToken(), cfm.getAccessTokenTwitter(), cfm.getAccessTokenTwitterSecret(), idComment, vote, flag,
			                Preferences.getInstance(context).getShareFacebookMessage(),
			                Preferences.getInstance(context).getShareTwitterMessage());
					// The round trip through JSONObject rejects a malformed request string with a
					// JSONException before anything is sent.
					JSONObject json = new JSONObject(formatComment);
					String userCommentJSON = json.toString();
					String resp = WSHttp.sendUserCommentVote(userCommentJSON);
					
					// -1 means the session is valid, FACEBOOK_TOKEN_EXPIRED maps to
					// STATE_TOKEN_EXPIRED, and any other code counts as a failure.
					int errorCode = Utils.checkIsFacebookSessionValid(resp);
		        	if (errorCode==-1){ //Valid session
		        		int state = getSendUserLikeResponse(resp, flagButton, likeButton, dislikeButton, position);
		        		return state;
		        	}else if (errorCode==Constants.FACEBOOK_TOKEN_EXPIRED){ //Expired token
		        		return STATE_TOKEN_EXPIRED;
		        	}else{
		        		return STATE_FAILED;
		        	}
				}else{
					return STATE_NOT_LOGGED;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return STATE_FAILED;
    }
    
	/**
     * Ask for confirmation and flag a comment
     * @param currentIDComment
     * @param flagButton
     * @param likeButton
     * @param dislikeButton
     * @param position
     */
    public void alertFlagComment(final String currentIDComment, final ImageButton flagButton, final ImageButton likeButton, final ImageButton dislikeButton, final int position){

        // The dialog cannot be dismissed with back. "Yes" sends the flag with vote "null" and flag
        // "true"; "No" only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.flag_comment_message_confirmation)
               .setCancelable(false)
               .setTitle(R.string.flag_comment_dialog_title)
               .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                   	new UserCommentActionTask(flagButton, likeButton, dislikeButton, "null", "true", position).execute(currentIDComment);
                   }
               })
               .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               });
        
        // Honeycomb and later take the flag icon from the current theme; older versions use the
        // fixed drawable.
        if (Utils.hasHoneycomb()){
			builder.setIcon(Utils.getThemeDrawable(context, "flag_button"));
        }else{
			builder.setIcon(R.drawable.flag_button);
        }
        
        AlertDialog alert = builder.create();
        alert.show();
    
    }
    
    /**
     * Get user flag
     * @param obj
     * @return
     */
    private boolean getUserFlag(JSONObject obj){
    	// A missing or null "flag" gives false. A value that is not a boolean throws a
    	// JSONException, which is caught, and also gives false.
    	boolean flagged = false;
    	try {
			if (!obj.isNull("flag")){
				flagged = obj.getBoolean("flag");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return flagged;
    }
    
    /**
     * Remove the row if the comment was flagged
     * @param flagged
     * @param position
     */
    private void removeCommentIfNeeded(boolean flagged, int position){
    	if (cfm!=null && flagged){
    		cfm.removeCommentRowIfFlagged(position);
    	}
    }
	
	/**
	 * Like-Dislike-Flag AsyncTask
	 */
	private class UserCommentActionTask extends AsyncTask<String, Void, Integer> {
        
        /**
         * Buttons of the row that started the task; they are redrawn from the reply and released
         * in clean().
         */
        private ImageButton currentFlagButton;
        private ImageButton currentLikeButton;
        private ImageButton currentDislikeButton;
        /**
         * Sent as-is; the unused one of the pair carries the literal string "null".
         */
        private String vote;
        private String flag;
        /**
         * Position taken at click time, used to update the item and to remove the row.
         */
        private int rowPosition;
        
        public UserCommentActionTask(ImageButton flagButton, ImageButton likeButton, ImageButton dislikeButton, String vote, String flag, int position){
        	this.currentFlagButton = flagButton;
        	this.currentLikeButton = likeButton;
        	this.currentDislikeButton = dislikeButton;
        	this.vote = vote;
        	this.flag = flag;
        	this.rowPosition = position;
        }
        
        @Override
        protected void onPreExecute() {
        	// The progress bar shown here is hidden in onPostExecute but not in onCancelled.
        	if (cfm!=null){
        		cfm.setProgressBarVisible();	
        	}
        }

        @Override
        protected Integer doInBackground(String... params) {
            String currentComment = params[0];
            
	        // All three buttons and a comment id are required; otherwise the task fails without
	        // any network call.
	        if (currentComment != null && (vote!=null || flag!=null) && currentFlagButton!=null && currentLikeButton!=null && currentDislikeButton!=null){	
	            return postVoteOrFlagUserComment(this.currentFlagButton, this.currentLikeButton, this.currentDislikeButton, currentComment, this.vote, this.flag, this.rowPosition);
	        }else{
	        	return STATE_FAILED;
	        }
        }

        @Override
        protected void onPostExecute(Integer state) {
            if (state==STATE_NOT_LOGGED){
            	if (cfm!=null){
            		cfm.showLoginDialog();	
            	}
        	}else if (state==STATE_FAILED){
        		if (context!=null){
        			Toast.makeText(context, R.string.comment_error, Toast.LENGTH_LONG).show();	
        		}
        	}else if (state==STATE_OK){
        		// Only the flag dialog passes "true"; votes pass "null" and get the vote toast.
        		if (flag!=null && flag.equals("true")){
        			if (context!=null){
        				Toast.makeText(context, R.string.send_flag, Toast.LENGTH_LONG).show();	
        			}
        		}else{
        			if (context!=null){
        				Toast.makeText(context, R.string.send_vote, Toast.LENGTH_LONG).show();	
        			}
        		}
        	}else if (state==STATE_TOKEN_EXPIRED){
        		// On an expired token the Facebook session is logged out and the stored app user
        		// id cleared, then the login dialog and an error toast are shown. This happens
        		// only while both the activity and context are set.
        		if (cfm!=null && context!=null){
        			FacebookInstance.getInstance(context).logoutFacebook();	
					if (prefs==null){
						prefs = Preferences.getInstance(context);
					}
					prefs.setAppUserId(null);
					//Open login dialog
					if (cfm!=null){
						cfm.showLoginDialog();	
					}
					//Show error
					Toast.makeText(context, R.string.facebook_token_expired, Toast.LENGTH_LONG).show();		
        		}
        	}
        	if (cfm!=null){
        		cfm.setProgressBarGone();	
        	}
            // Drops the button references once the result is handled.
            clean();
        }
        
        @Override
        protected void onCancelled() {
        	clean();
        }
        
        private void clean(){
        	this.currentFlagButton = null;
        	this.currentLikeButton = null;
        	this.currentDislikeButton = null;
        }
	}
}
