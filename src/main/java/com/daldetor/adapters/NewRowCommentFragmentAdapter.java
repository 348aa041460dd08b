/*
 * Binds each item of a RowCommentList to a recycled row showing the author, text, time, vote
 * counts and user icon, plus a collapsible options panel with like, dislike and flag buttons. A
 * like or dislike click, or confirming the flag dialog, starts a UserCommentActionTask. On a
 * background thread the task builds JSON from the fragment's access tokens, posts it, reads the
 * returned vote into the list item and posts an icon refresh to the UI thread. The fragment cfm
 * supplies tokens, vote parsing, the progress bar and the login dialog. cleanAdapter releases cfm,
 * context, the list and the remembered parent, and the task checks cfm and context for null before
 * using them.
 */
package com.daldetor.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldetor.adapters.efficientloader.ExternalBitmapWorkerTask;
import com.daldetor.memory.MemoryCache;
import com.daldetor.model.RowCommentItem;
import com.daldetor.model.RowCommentList;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.PullToRefreshCommentsFragment;
import com.daldetor.webservices.WSHttp;
import com.fennolin.guide.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewRowCommentFragmentAdapter extends BaseAdapter{

	private FragmentActivity context;
	private LayoutInflater mInflater;
	private RowCommentList list;
	private WSHttp webservices;
	/**
	 * Fragment that supplies access tokens, parses the vote out of server replies and owns the
	 * progress bar and login dialog; cleanAdapter sets it to null.
	 */
	private PullToRefreshCommentsFragment cfm;

	/**
	 * The first parent passed to getView, kept only so that cleanAdapter can unbind the row views
	 * under it.
	 */
	private ViewGroup container;
	
	/**
	 * Result codes returned by postVoteOrFlagUserComment and compared in onPostExecute to choose a
	 * toast or the login dialog.
	 */
	private final int STATE_OK=0;
	private final int STATE_FAILED=1;
	private final int STATE_NOT_LOGGED=2;
	
	
	/**
	 * Stored as the row's tag so that a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder{
		TextView text1CommentRow;
		TextView text2CommentRow;
		TextView timeCommentRow;
		TextView likesCommentRow;
		TextView dislikesCommentRow;
		
		ImageView optionsCommentsRow;
		
		ImageButton likeThisComment;
		ImageButton dislikeThisComment;
		ImageButton flagThisComment;
		
		LinearLayout containerOptionsCommentRow;
		
		ImageView iconUserCommentsRow;
	}
	
	public NewRowCommentFragmentAdapter(PullToRefreshCommentsFragment cfm,FragmentActivity cntext, RowCommentList commentlist){
		this.cfm=cfm;
		this.context=cntext;
		webservices = new WSHttp();

		mInflater = LayoutInflater.from(context);
		
		container=null;
		
		list=commentlist;

	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Only the first parent is remembered; later calls keep it even if ListView passes another
		// parent.
		if(container==null){
			container=parent;
		}
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.new_row_comments,null);
			holder = new ViewHolder();
			
			holder.text1CommentRow=(TextView)convertView.findViewById(R.id.user_comment);
			holder.text2CommentRow=(TextView)convertView.findViewById(R.id.user_text_comment);
			holder.timeCommentRow=(TextView)convertView.findViewById(R.id.time_comment);

			holder.likesCommentRow=(TextView)convertView.findViewById(R.id.likes_user_comment);
			holder.dislikesCommentRow=(TextView)convertView.findViewById(R.id.dislikes_user_comment);

			holder.optionsCommentsRow=(ImageView)convertView.findViewById(R.id.more_info_user_comment_options_button);

			holder.likeThisComment=(ImageButton)convertView.findViewById(R.id.like_button_user_comment);
			holder.dislikeThisComment=(ImageButton)convertView.findViewById(R.id.dislike_button_user_comment);
			holder.flagThisComment=(ImageButton)convertView.findViewById(R.id.flag_button_user_comment);

			holder.containerOptionsCommentRow=(LinearLayout)convertView.findViewById(R.id.more_info_user_comment_options_layout);
			holder.iconUserCommentsRow=(ImageView)convertView.findViewById(R.id.user_icon);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A recycled row still holds the previous comment's texts; they are cleared first so that
		// a null item leaves a blank row rather than stale data.
		freeTextMemory(holder.text1CommentRow);
		freeTextMemory(holder.text2CommentRow);
		freeTextMemory(holder.timeCommentRow);
		freeTextMemory(holder.likesCommentRow);
		freeTextMemory(holder.dislikesCommentRow);
		
		// Resets to the placeholder before the asynchronous load, so a recycled row does not show
		// the previous author's icon while the new one loads.
		holder.iconUserCommentsRow.setImageResource(R.drawable.usericon);
		
		
		final RowCommentItem item = list.getRowCommentItemAt(position);
		if(item!=null){
			holder.text1CommentRow.setText(item.getItem());
			holder.text2CommentRow.setText(item.getDescripcion());
			holder.timeCommentRow.setText(item.getTime());
			holder.likesCommentRow.setText(String.valueOf(item.getLike()));
			holder.dislikesCommentRow.setText(String.valueOf(item.getDislike()));

			// This local shadows the container field; the panel is hidden on every bind so that a
			// recycled row always starts collapsed.
			final LinearLayout container= holder.containerOptionsCommentRow;
			container.setVisibility(View.GONE);
			
			holder.optionsCommentsRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(container!=null){
                        // isShown decides the toggle: fade-out sets GONE only when it ends, and
                        // fade-in sets VISIBLE as soon as it starts.
                        if(container.isShown()){
							runFadeOutAnimationOn(context,container);
                        }else{
							runFadeInAnimationOn(context, container);
                        }
					}
				}
			});

			final ImageButton currentFlag=holder.flagThisComment;
			final ImageButton currentLike=holder.likeThisComment;
			final ImageButton currentDislike=holder.dislikeThisComment;
			
			// Icons come from the vote stored on the item, which getSendUserLikeResponse updates
			// after each server reply.
			refreshDialogIcon(currentLike,currentDislike,currentFlag,item.getUserVote(),item.getUserFlagged());
			
			holder.likeThisComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v instanceof ImageButton){
						// The vote is computed from the item's vote at click time; the server's
						// answer then updates the item and the icons.
						new UserCommentActionTask(currentFlag,(ImageButton)v,currentDislike,sendCorrectVote(item.getUserVote(),"1"),"null",position).execute(item.getId());
					}
				}
				
			});
			
			holder.dislikeThisComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v instanceof ImageButton){
						// Dislike works like like but with "-1"; the flag argument is the literal
						// string "null", not a null reference, so it passes the null check in
						// doInBackground.
						new UserCommentActionTask(currentFlag,currentLike,(ImageButton)v,sendCorrectVote(item.getUserVote(),"-1"),"null",position).execute(item.getId());
					}
				}
			});
			
			holder.flagThisComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v instanceof ImageButton){
						// Flagging is not sent at once; the confirmation dialog starts the task
						// only if the user says yes.
						alertFlagComment(item.getId(),(ImageButton)v,currentLike,currentDislike,position);
					}				
				}
			});
			
			// The icon loads asynchronously through the shared memory cache into the row's
			// ImageView.
			ExternalBitmapWorkerTask.loadUserIcon(context, holder.iconUserCommentsRow, item.getIcon(), MemoryCache.getInstance(context).getMemoryCache(), true);
		}
		return convertView;
	}
	
	// Selecting the same vote again sends "0" to withdraw it
	private String sendCorrectVote(String lastUserVote,String voteSelected){
		
		// Example: last vote "-1" and like pressed gives "1"; last vote null gives the selected
		// value unchanged.
		if(lastUserVote!=null && voteSelected!=null){
			return lastUserVote.equalsIgnoreCase(voteSelected) ? "0" : voteSelected;
		}
		
		return voteSelected;
		
	}

	@Override
	public int getCount() {
		// After cleanAdapter the list is null, so the adapter reports zero rows.
		if(list!=null){
			return list.getCount();
		}else{
			return 0;
		}
	}

	/**
	 * Returns the position boxed, not the RowCommentItem; callers that need the item must read it
	 * from the list.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Unbinds the remembered parent before nulling it, then empties and drops the list.
	 */
	public void cleanAdapter(){

		cfm=null;
		
		context=null;
		
		webservices=null;
				
		unbindDrawables(container);
		
		container=null;
		
	    if(list!=null){
	        list.cleanRowCommentList();
			list=null;
	    }
	}
    
   
	/**
	 * Recurses depth-first: each view's background drawable loses its callback, then every
	 * ViewGroup has its children removed after they have been visited.
	 */
	private void unbindDrawables(View view) {
	 	if(view!=null){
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
	
	private void freeTextMemory(TextView text) {
	 	if(text!=null){
	 		text.setText(null);
	 	}
	}
	
	/**
	 * The view stays visible while it fades and only becomes GONE in onAnimationEnd.
	 */
	private void runFadeOutAnimationOn(Context context, final View target) {
        Animation.AnimationListener listener;
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                target.setVisibility(View.GONE);
            }
        };
        animation.setAnimationListener(listener);
        target.startAnimation(animation);
    } 
    
    /**
     * The view is made VISIBLE in onAnimationStart so the fade-in can be seen.
     */
    private void runFadeInAnimationOn(Context ctx, final View target) {
        Animation.AnimationListener listener;
        Animation animation = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in);
        listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                target.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {}
        };
        animation.setAnimationListener(listener);
        target.startAnimation(animation);
    }

    
    /**
     * Does nothing once context is cleared. Any vote other than "1" or "-1", including "0", shows
     * both the like and dislike icons unselected, and the flagged state is not reflected here.
     */
    private void refreshDialogIcon(ImageButton like, ImageButton dislike, ImageButton flag,String option, boolean flagged){
 		if(context!=null){ 		  
 		
			// All three buttons are first reset to their default images; the branches below then
			// mark the like or dislike for the current vote.
			if(flag!=null){
				 flag.setImageResource(R.drawable.flag_button);
			}
		  
			if(like!=null){
				like.setImageResource(R.drawable.like_button);
			}
			if(dislike!=null){
				dislike.setImageResource(R.drawable.dislike_button);
			}
		  
		    if(option!=null){
	    		if(option.equalsIgnoreCase("1")){
	    			if(like!=null){
	    				like.setImageResource(R.drawable.rating_good);
		    			if(dislike!=null){
		    	    		dislike.setImageResource(R.drawable.dislike_button);
		    			}
	    			}
	    		}else if(option.equalsIgnoreCase("-1")){
	    			if(dislike!=null){
	    				dislike.setImageResource(R.drawable.rating_bad);
		    			if(like!=null){
		    				like.setImageResource(R.drawable.like_button);
		    			}
	    			}
	    		}
		    }
 		}
    }
    
 
	/**
	 * Runs on the task's background thread. It parses the reply, stores cfm's reading of the vote
	 * on the item at the clicked position, and posts the icon refresh to the UI thread, since
	 * views must not be touched from a worker thread. Any exception, such as a null or malformed
	 * reply or a stale position, gives STATE_FAILED; a null cfm returns STATE_OK without updating
	 * anything.
	 */
	private int getSendUserLikeResponse(String resp,final ImageButton flagButton, final ImageButton likeButton,final ImageButton dislikeButton,int position){
		int result=STATE_OK;
		try {
			try{
				final JSONObject firstResp=new JSONObject(resp);
				if(cfm!=null){
					final String currentUserVoteValue=cfm.getUserVote(firstResp);
					// Storing the vote on the item lets later getView calls and the next
					// sendCorrectVote see the server's value.
					list.getRowCommentItemAt(position).setUserVote(currentUserVoteValue);
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshDialogIcon(likeButton,dislikeButton,flagButton,currentUserVoteValue,getUserFlag(firstResp));
						}
					});
				}
			}catch (JSONException e) {
				result=STATE_FAILED;
				e.printStackTrace();
			}
		}catch(Exception e){
			result=STATE_FAILED;
			e.printStackTrace();
		}
		return result;
	}
	
	  
	 /**
	  * Runs in the background. It needs a comment id and cfm, and the user counts as logged in
	  * with the plain access token or with both Twitter token and secret; otherwise it returns
	  * STATE_NOT_LOGGED. JSON, encoding and IO errors all map to STATE_FAILED.
	  */
	 private int postVoteOrFlagUserComment(ImageButton flagButton,ImageButton likeButton,ImageButton dislikeButton,String idComment,String vote,String flag,int position){
		int result=STATE_OK;
		try{ 
			if(idComment!=null && cfm!=null){
				if(cfm.getAccessToken()!=null ||(cfm.getAccessTokenTwitter()!=null && cfm.getAccessTokenTwitterSecret()!=null)){
					String formatComment = Utils.createJSONUserComment(context, cfm.getAccessToken(),cfm.getAccessTokenTwitter(),cfm.getAccessTokenTwitterSecret(), idComment, vote,flag,Preferences.getInstance(context).getShareFacebookMessage(),Preferences.getInstance(context).getShareTwitterMessage());
					// Parsing the built string and serializing it again means malformed output
					// fails here with JSONException before any request is sent.
					JSONObject commentJson=new JSONObject(formatComment);
					// Blocking network call, which is why this path only runs from doInBackground.
					String resp=WSHttp.sendUserCommentVote(commentJson.toString());
					result=getSendUserLikeResponse(resp,flagButton,likeButton,dislikeButton,position);
				}else{
					result=STATE_NOT_LOGGED;
				}
			}else{
				result=STATE_FAILED;
			}
		}catch(JSONException e){
			result=STATE_FAILED;
        	e.printStackTrace();
        }catch (UnsupportedEncodingException e) {
			result=STATE_FAILED;
			e.printStackTrace();
		}catch (IOException e) {
			result=STATE_FAILED;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The dialog cannot be dismissed by back or by an outside tap. "Yes" starts a task with vote
	 * "null" and flag "true", and "No" only cancels the dialog.
	 */
	public void alertFlagComment(final String currentIDComment, final ImageButton flagButton,final ImageButton likeButton,final ImageButton dislikeButton,final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.flag_comment_message_confirmation).setCancelable(false).setTitle(R.string.flag_comment_dialog_title)
        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
				new UserCommentActionTask(flagButton,likeButton,dislikeButton,"null","true",position).execute(currentIDComment);
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                 dialog.cancel();
            }
        });
        // From Honeycomb on, the dialog icon comes from the theme; older versions use the fixed
        // drawable.
        if(Utils.hasHoneycomb()){
        	builder.setIcon(Utils.getThemeDrawable(context,"flag_button"));
        }else{
            builder.setIcon(R.drawable.flag_button);
        }
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * A missing or JSON-null "flag" gives false, and so does a value that is not a boolean, after
     * its exception is printed.
     */
    private boolean getUserFlag(JSONObject obj) {
		boolean result = false;
		try {
			if(!obj.isNull("flag")){
				result = obj.getBoolean("flag");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
    
	/**
	 * One task per click. It keeps the row's three buttons for the icon refresh and drops them in
	 * clean, both after it finishes and when it is cancelled.
	 */
	private class UserCommentActionTask extends AsyncTask<String, Void, Integer>{
		private ImageButton currentFlagButton;
		private ImageButton currentLikeButton;
		private ImageButton currentDislikeButton;
		private String vote;
		private String flag;
		private int rowPosition;

		public UserCommentActionTask(ImageButton flagButton,ImageButton likeButton,ImageButton dislikeButton,String vote,String flag,int position){
			this.currentFlagButton=flagButton;
			this.currentLikeButton=likeButton;
			this.currentDislikeButton=dislikeButton;
			this.vote=vote;
			this.flag=flag;
			this.rowPosition=position;
		}
		
		@Override
        protected void onPreExecute() {
			if(cfm!=null){
				cfm.setProgressBarVisible();
			}
        }

		@Override
		protected Integer doInBackground(String... params) {
			String currentComment = params[0];
			// Gives STATE_FAILED without any network call if the comment id is null, both vote and
			// flag are null, or any button is missing.
			return (currentComment!=null && (vote!=null || flag!=null) && currentFlagButton!=null && currentLikeButton!=null && currentDislikeButton!=null) ? postVoteOrFlagUserComment(currentFlagButton,currentLikeButton,currentDislikeButton,currentComment,vote,flag,rowPosition) : Integer.valueOf(STATE_FAILED);
		}
		
		@Override
		protected void onPostExecute(Integer state) {
			// The Integer state is unboxed for each comparison. The progress bar shown in
			// onPreExecute is hidden below for every outcome.
			if(state==STATE_NOT_LOGGED && cfm!=null){
				cfm.showLoginDialog();
			}else if(state==STATE_FAILED){
				if(context!=null){
					Toast.makeText(context, R.string.comment_error, Toast.LENGTH_LONG).show();
				}
			}else if(state==STATE_OK){
				if(context!=null){
					Toast.makeText(context, R.string.send_vote, Toast.LENGTH_LONG).show();
				}
			}
			if(cfm!=null){
				cfm.setProgressBarGone();
			}
			clean();
		}
		
		@Override
		protected void onCancelled() {
			clean();
		}
		
		private void clean(){
			currentFlagButton=null;
			currentLikeButton=null;
			currentDislikeButton=null;
		}
	}
}
