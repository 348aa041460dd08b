/*
 * Binds a list of top comments to swipeable list rows: fills each row's texts, user icon, vote
 * highlight, badges and optional image, and wires the like, dislike, flag, reply, profile,
 * conversation and image buttons. Votes and flags go through UserCommentActionTask, which shows
 * the fragment's progress bar, posts a JSON payload built from the fragment's access tokens, and
 * stores the returned vote on the list item. That same step refreshes the row's icons on the UI
 * thread and may remove a flagged row. onPostExecute then turns the state code into a toast or a
 * login dialog. The fragment, activity and list are shared by the rows and the tasks; cleanAdapter
 * nulls them, and many of these paths check for null before touching them.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldetor.adapters.efficientloader.ExternalBitmapWorkerTask;
import com.daldetor.commentimage.CommentImageManager;
import com.daldetor.memory.MemoryCache;
import com.daldetor.model.RowCommentTopItem;
import com.daldetor.model.RowCommentTopList;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Constants;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.PullToRefreshSwipeCommentsTopFragment;
import com.daldetor.views.fragments.social.CommentConversationActivity;
import com.daldetor.views.fragments.social.CommentReplyActivity;
import com.daldetor.webservices.WSHttp;
import com.facebook.android.FacebookInstance;
import com.fennolin.guide.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewRowCommentPTRSwipeTopFragmentAdapter extends BaseAdapter {

	/**
	 * Result codes of the background vote/flag work, read by onPostExecute. STATE_OK is produced
	 * only by getSendUserLikeResponse after the server reply parses.
	 */
	private  final int STATE_OK = 0;
	private  final int STATE_FAILED = 1;
	private  final int STATE_NOT_LOGGED = 2;
	private  final int STATE_TOKEN_EXPIRED = 3;
	/**
	 * Fragment that supplies the access tokens, the progress bar, the login dialog, the swipe list
	 * view and row removal; nulled by cleanAdapter.
	 */
	private PullToRefreshSwipeCommentsTopFragment cfm;
	private FragmentActivity context;
	private LayoutInflater mInflater;
	/**
	 * Parent taken from the first getView call; kept so cleanAdapter can strip its drawables, and
	 * checked before opening a row's swipe options.
	 */
	private ViewGroup container;
	private RowCommentTopList list;
	private Preferences prefs;

	// The constructor
	public NewRowCommentPTRSwipeTopFragmentAdapter(PullToRefreshSwipeCommentsTopFragment cfm,FragmentActivity cntext, RowCommentTopList commentlist) {
		this.cfm = cfm;
		this.context = cntext;
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(this.context);
		container = null;
		list = commentlist;
		prefs = Preferences.getInstance(context);
	}

	// Build the row view for the comment at the given position.
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(container == null){
			container = parent;
		}
		ViewHolder holder = null;
		if (convertView == null) {
			// Is a new view
			convertView = mInflater.inflate(R.layout.new_row_comments_ptr_swipe_top, null);
			holder = new ViewHolder();
			holder.text1CommentRow = (TextView) convertView.findViewById(R.id.user_comment);
			holder.text2CommentRow = (TextView) convertView.findViewById(R.id.user_text_comment);
			holder.timeCommentRow = (TextView) convertView.findViewById(R.id.time_comment);
			holder.likesCommentRow = (TextView) convertView.findViewById(R.id.likes_user_comment);
			holder.dislikesCommentRow = (TextView) convertView.findViewById(R.id.dislikes_user_comment);
			holder.likeThisComment = (ImageButton) convertView.findViewById(R.id.like_button_user_comment);
			holder.dislikeThisComment = (ImageButton) convertView.findViewById(R.id.dislike_button_user_comment);
			holder.flagThisComment = (ImageButton) convertView.findViewById(R.id.flag_button_user_comment);
			holder.iconUserCommentsRow = (ImageView) convertView.findViewById(R.id.user_icon);
			holder.replyThisComment = (ImageButton) convertView.findViewById(R.id.reply_button_user_comment);
			holder.userProfile = (ImageButton) convertView.findViewById(R.id.profile_button_user_comment);
			holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
			holder.optionsCommentsRow = (ImageView) convertView.findViewById(R.id.more_info_user_comment_options_button);
			holder.viewConversation = (TextView) convertView.findViewById(R.id.view_conversation);
			holder.iconTopComment = (ImageView) convertView.findViewById(R.id.icon_top_comment);
			holder.imageViewCommentsRow = (ImageView) convertView.findViewById(R.id.image_view_comment);
			convertView.setTag(holder);
		} else {
			// Get holder back...much faster than inflate
			holder = (ViewHolder) convertView.getTag();
		}
		//Free memory from comments textviews
		freeTextMemory(holder.text1CommentRow);
		freeTextMemory(holder.text2CommentRow);
		freeTextMemory(holder.timeCommentRow);
		freeTextMemory(holder.likesCommentRow);
		freeTextMemory(holder.dislikesCommentRow);
		freeTextMemory(holder.itemName);
		// Reset ImageView 
		holder.iconUserCommentsRow.setImageResource(R.drawable.usericon);
		final RowCommentTopItem item = list.getRowCommentItemAt(position);
		if(item != null){
			holder.text1CommentRow.setText(item.getItem());
			holder.text2CommentRow.setText(item.getDescripcion());
			holder.timeCommentRow.setText(item.getTime());
			holder.likesCommentRow.setText(String.valueOf(item.getLike()));
			holder.dislikesCommentRow.setText(String.valueOf(item.getDislike()));
			holder.itemName.setText(String.valueOf(item.getName()));

			// The swipe list view is given position + 1, not position: tapping options on row 0
			// opens index 1.
			holder.optionsCommentsRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (container != null && cfm.getpTRlistView() != null){
						cfm.getpTRlistView().openAnimate(position + 1);
					}	
				}
			});

			// Final copies let the click handlers and the tasks they start update the buttons of
			// this same row.
			final ImageButton currentFlag = holder.flagThisComment;
			final ImageButton currentLike = holder.likeThisComment;
			final ImageButton currentDislike = holder.dislikeThisComment; 
			// Both buttons go back to their neutral images first. refreshDialogIcon leaves them
			// untouched when the vote is null or not "1"/"-1"/"0", and a recycled row would otherwise
			// keep the old highlight.
			currentLike.setImageResource(R.drawable.like_button);
			currentDislike.setImageResource(R.drawable.dislike_button);

			refreshDialogIcon(currentLike, currentDislike, currentFlag, item.getUserVote());

			holder.likeThisComment.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {
					if(v instanceof ImageButton){
						// The flag argument is the literal string "null", not a null reference.
						// The vote toggles via sendCorrectVote: if the stored vote is already "1",
						// this sends "0".
						new UserCommentActionTask(currentFlag,(ImageButton)v,currentDislike,sendCorrectVote(item.getUserVote(), "1"),"null",position).execute(item.getId());
					}
				}
			});
			holder.dislikeThisComment.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					if (v instanceof ImageButton){
						new UserCommentActionTask(currentFlag,currentLike,(ImageButton)v,sendCorrectVote(item.getUserVote(), "-1"),"null",position).execute(item.getId());
					}
				}
			});

			holder.flagThisComment.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {
					if (v instanceof ImageButton){
						// Flagging is not sent directly; it waits for the confirmation dialog.
						alertFlagComment(item.getId(),(ImageButton)v,currentLike,currentDislike,position);
					}
				}
			});

			holder.replyThisComment.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {
					if (v instanceof ImageButton){
						// A comment that is part of a conversation opens the conversation screen
						// with only name and ids; otherwise the reply screen gets a full copy of
						// the comment. Integer.valueOf throws NumberFormatException if the id is
						// not numeric.
						if (item.isInConversation()){
							Intent i = new Intent(context, CommentConversationActivity.class);
							Bundle data = new Bundle();
							data.putString("userName", item.getItem());
							data.putInt("idAttraction", item.getItemId());
							data.putInt("idComment", Integer.valueOf(item.getId()));
							i.putExtras(data);
							context.startActivity(i);
						}
						else{
							Intent i = new Intent(context, CommentReplyActivity.class);
							Bundle data = new Bundle();
							data.putInt("idAttraction", item.getItemId());
							data.putInt("idComment", Integer.valueOf(item.getId()));
							data.putString("idUser", item.getIdUser());
							data.putString("commentName", item.getItem());
							data.putString("commentIcon", item.getIcon());
							data.putString("commentText", item.getDescripcion());
							data.putInt("commentLikes", item.getLike());
							data.putInt("commentDislikes", item.getDislike());
							data.putString("commentTime", item.getTime());
							data.putBoolean("isUserModerator", item.isModerator());
							i.putExtras(data);
							context.startActivity(i);
						}		
						
					}
				}
			});

			holder.userProfile.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {
					if (v instanceof ImageButton){
						if (item.getIdUser()!= null){
							boolean myProfile = false;
							// The profile counts as the user's own when the author id equals
							// either the stored app user id or the stored Twitter id.
							if ((prefs.getAppUserId() != null && prefs.getAppUserId().equals(item.getIdUser())) || (prefs.getAppUserTwitterId() != null && prefs.getAppUserTwitterId().equals(item.getIdUser()))){
								myProfile = true;
							}
							Utils.loadProfile(context, Integer.valueOf(item.getIdUser()), myProfile);
						}	
						else{
							if (context != null){
								Toast.makeText(context, R.string.no_profile, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			});


			// The icon comes from the shared in-memory bitmap cache when present, otherwise it is
			// loaded in the background.
			ExternalBitmapWorkerTask.loadUserIcon(context, holder.iconUserCommentsRow,item.getIcon(), MemoryCache.getInstance(context).getMemoryCache(), true);
			
			// Both branches set visibility because rows are recycled; leaving one out would keep
			// the previous item's badge.
			if(item.isKing()){
				holder.iconTopComment.setVisibility(View.VISIBLE);
			}
			else {
				holder.iconTopComment.setVisibility(View.GONE);
			}
			if(item.isInConversation()){
				holder.viewConversation.setVisibility(View.VISIBLE);
			}
			else{
				holder.viewConversation.setVisibility(View.GONE);
			}
			holder.viewConversation.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if (v instanceof TextView){
						Intent i = new Intent(context, CommentConversationActivity.class);
						Bundle data = new Bundle();
						data.putString("userName", item.getItem());
						data.putInt("idAttraction", item.getItemId());
						data.putInt("idComment", Integer.valueOf(item.getId()));
						i.putExtras(data);
						context.startActivity(i);
					}
				}
			});
			// The else branch resets color and removes the compound drawable, so a recycled
			// moderator row does not keep its styling.
			if(item.isModerator()){
				holder.text1CommentRow.setTextColor(context.getResources().getColor(R.color.moderator));
				holder.text1CommentRow.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.moderator), null, null, null);
				holder.text1CommentRow.setCompoundDrawablePadding(5);
			}
			else{
				holder.text1CommentRow.setTextColor(context.getResources().getColor(Utils.getThemeInverseColor(context,"primary_text_content_color_theme")));
				holder.text1CommentRow.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			
			// The image row is shown only when the feature switch is on and the item carries an
			// image; in all other cases it is hidden.
			if(CommentImageManager.COMMENT_IMAGE_ENABLED){
				if (item.getImageComment() != null){
					holder.imageViewCommentsRow.setVisibility(View.VISIBLE);
					ExternalBitmapWorkerTask.loadIcon(context, holder.imageViewCommentsRow, item.getImageComment(), MemoryCache.getInstance(context).getMemoryCache(), false);
					final ImageView imageComment = holder.imageViewCommentsRow;
					imageComment.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							// Opens the bitmap currently shown in the view, i.e. whatever the
							// loader has placed there.
							CommentImageManager.openImageComment(context, ((BitmapDrawable)imageComment.getDrawable()).getBitmap());
						}
					});
				}
				else{
					holder.imageViewCommentsRow.setVisibility(View.GONE);
				}
			}
			else{
				holder.imageViewCommentsRow.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Sending the same vote again clears it. Examples: last "1", selected "1" gives "0"; last
	 * "-1", selected "1" gives "1"; last null gives the selected value. Comparison ignores case.
	 */
	private String sendCorrectVote(String lastUserVote, String voteSelected){
		String vote = null;
		if(lastUserVote != null && voteSelected != null && lastUserVote.equalsIgnoreCase(voteSelected)){
			vote = "0";
		}
		else{
			vote = voteSelected;
		}
		return vote;
	}

	// Count of number of elements
	public int getCount() {
		// Zero once cleanAdapter has dropped the list.
		return list != null ? list.getCount() : 0;
	}

	/**
	 * Returns the position itself, not the comment; rows read items through list instead.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Running tasks see null cfm and context afterwards and skip their UI work. Unbinding must
	 * happen before container is nulled, since it is the only reference.
	 */
	public void cleanAdapter() {
		cfm = null;
		context = null;
		unbindDrawables(container);
		container = null;
		if(list != null){
			list.cleanRowCommentList();
			list = null;
		}
	}

	// Unbind all drawables from view
	private void unbindDrawables(View view) {
		// Depth-first: children are detached from their background callbacks first, then
		// removeAllViewsInLayout drops them without requesting a new layout.
		if (view != null) {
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
	// Method to free Text content
	private void freeTextMemory(TextView text) {
		if (text != null){
			text.setText(null);
		}		
	}
	/**
	 * Flag always returns to its plain icon. "1" highlights like and resets dislike; "-1" does the
	 * opposite. "0" resets both. Other values change neither button. Does nothing once the adapter
	 * is cleaned.
	 */
	private void refreshDialogIcon(ImageButton like, ImageButton dislike, ImageButton flag, String option){
		if (context != null){
			if (flag != null){
				flag.setImageResource(R.drawable.flag_button);	
			}
			if (option != null){
				// The null test is part of the condition: with option "1" and a null like button,
				// control falls to the "-1" and "0" tests, both fail, and nothing changes.
				if(option.equalsIgnoreCase("1") && like != null){		
					like.setImageResource(R.drawable.rating_good);
					if(dislike != null){
						dislike.setImageResource(R.drawable.dislike_button);
					}
				}
				else if (option.equalsIgnoreCase("-1") && dislike != null){
					dislike.setImageResource(R.drawable.rating_bad);
					if(like != null){
						like.setImageResource(R.drawable.like_button);
					}
				}
				else if (option.equalsIgnoreCase("0")){
					if(like != null){
						like.setImageResource(R.drawable.like_button);
					}
					if(dislike != null){
						dislike.setImageResource(R.drawable.dislike_button);
					}
				}
			}
		}
	}

	/**
	 * Runs on the background thread. It parses the reply, asks the fragment for the resulting vote
	 * and stores it on the item at position, so the next tap's sendCorrectVote compares against
	 * the server's value. Icon refresh and optional row removal are posted to the UI thread.
	 * Returns STATE_OK even when cfm is null and nothing is updated. Unparseable JSON and any
	 * other exception give STATE_FAILED.
	 */
	private int getSendUserLikeResponse(final String resp, final ImageButton flagButton,final ImageButton likeButton,final ImageButton dislikeButton, final int position){
		try {
			JSONObject response;
			try {
				response = new JSONObject(resp); 
				final JSONObject firstResp = response;
				if(cfm != null){
					final String currentUserVoteValue = cfm.getUserVote(firstResp);
					list.getRowCommentItemAt(position).setUserVote(currentUserVoteValue);
					// View changes must run on the UI thread, not on the task's worker thread.
					context.runOnUiThread(new Runnable() {
						public void run() {
							refreshDialogIcon(likeButton, dislikeButton, flagButton,currentUserVoteValue);
							removeCommentIfNeeded(getUserFlag(firstResp),position);
						}
					});
				}	
			} catch (JSONException e) {
				e.printStackTrace();
				return STATE_FAILED;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return STATE_FAILED;
		}
		return STATE_OK;
	}

	/**
	 * A Facebook token alone, or a Twitter token together with its secret, is required; otherwise
	 * STATE_NOT_LOGGED. The payload is parsed into a JSONObject and serialized again, so malformed
	 * output from createJSONUserComment surfaces as a JSONException and STATE_FAILED.
	 */
	private int postVoteOrFlagUserComment(ImageButton flagButton,ImageButton likeButton,ImageButton dislikeButton, String idComment, String vote, String flag,int position){
		try {
			if(idComment != null && cfm != null ){
				String userCommentJSON = null;
				if((cfm.getAccessToken() != null) || ((cfm.getAccessTokenTwitter() != null) && (cfm.getAccessTokenTwitterSecret() != null))){
					// format Json to send
					String formatComment =  Utils.createJSONUserComment(context, cfm.getAccessToken(), cfm.getAccessTokenTwitter(), cfm.getAccessTokenTwitterSecret(), idComment,vote,flag,
							Preferences.getInstance(context).getShareFacebookMessage(), Preferences.getInstance(context).getShareTwitterMessage());
					JSONObject json = new JSONObject(formatComment);
					userCommentJSON = json.toString();
				}	
				else{
					return STATE_NOT_LOGGED;
				}
				// Blocking network call; an IOException here maps to STATE_FAILED.
				String resp = WSHttp.sendUserCommentVote(userCommentJSON);
				int errorCode = Utils.checkIsFacebookSessionValid(resp);
				// An error code of -1 means the session check passed and the reply is processed;
				// the token-expired code asks for a new login.
				if(errorCode == -1){
					return getSendUserLikeResponse(resp, flagButton,likeButton,dislikeButton,position);
				}
				else if (errorCode == Constants.FACEBOOK_TOKEN_EXPIRED){
					return STATE_TOKEN_EXPIRED;
				}

			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			return STATE_FAILED;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return STATE_FAILED;
		} catch (IOException e) {
			e.printStackTrace();
			return STATE_FAILED;
		}
		// Reached for any other error code, a null comment id or a detached fragment.
		return STATE_FAILED;
	}

	/**
	 * The dialog cannot be dismissed by back or outside touch; only the two buttons close it.
	 * Confirming starts a task with vote "null" and flag "true".
	 */
	public void alertFlagComment(final String currentIDComment, final ImageButton flagButton, final ImageButton likeButton,final ImageButton dislikeButton,final int position){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.flag_comment_message_confirmation)
		.setCancelable(false)
		.setTitle(R.string.flag_comment_dialog_title)
		.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				new UserCommentActionTask(flagButton,likeButton,dislikeButton,"null","true",position).execute(currentIDComment);
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		if(Utils.hasHoneycomb()){
			// On Honeycomb and later the icon is taken from the current theme; older versions use
			// the fixed drawable.
			builder.setIcon(Utils.getThemeDrawable(context, "flag_button"));
		}
		else{
			builder.setIcon(R.drawable.flag_button);
		}
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * One task per tap. It holds the row's three buttons until it finishes or is cancelled, then
	 * drops them.
	 */
	private class UserCommentActionTask extends AsyncTask<String, Void, Integer> {
		private ImageButton currentFlagButton;
		private ImageButton currentLikeButton;
		private ImageButton currentDislikeButton;
		private String vote;
		private String flag;
		private int rowPosition;

		public UserCommentActionTask(ImageButton flagButton, ImageButton likeButton,ImageButton dislikeButton, String vote, String flag, int position) {
			currentFlagButton = flagButton;
			currentLikeButton = likeButton;
			currentDislikeButton = dislikeButton;
			this.vote = vote;
			this.flag = flag;
			this.rowPosition = position;
		}

		@Override
		protected void onPreExecute(){
			if (cfm != null){
				cfm.setProgressBarVisible();
			}
		}
		@Override
		protected Integer doInBackground(String... params) {				

			// params[0] is the comment id passed to execute.
			String currentComment = params[0];
			if(currentComment == null || (vote == null && flag == null) || currentFlagButton == null || currentLikeButton == null
					|| currentDislikeButton == null) {
				return STATE_FAILED;
			}
			return postVoteOrFlagUserComment(currentFlagButton,currentLikeButton,currentDislikeButton,currentComment, vote,flag,rowPosition);
		}

		@Override
		protected void onPostExecute(final Integer state) {
			// The state is unboxed and compared with the constants; any value matching none of
			// them shows no message.
			if(state == STATE_NOT_LOGGED && cfm != null){
				cfm.showLoginDialog();
			}
			else if (state == STATE_FAILED){
				if(context != null){
					Toast.makeText(context, R.string.comment_error, Toast.LENGTH_LONG).show();
				}	
			}
			else if(state == STATE_OK){
				// Only the flag dialog passes "true"; vote taps pass the string "null" and so get
				// the vote-sent toast.
				if(flag != null && flag.equals("true")){
					if(context != null){
						Toast.makeText(context, R.string.send_flag, Toast.LENGTH_LONG).show();	
					}				
				}else{
					if(context != null){
						Toast.makeText(context, R.string.send_vote, Toast.LENGTH_LONG).show();
					}	
				}
			}
			else if (state == STATE_TOKEN_EXPIRED && cfm != null && context != null){
				// An expired Facebook token logs the user out, clears the stored app user id, then
				// asks for login again. prefs is fetched again if it is null.
				FacebookInstance.getInstance(context).logoutFacebook();
				if (prefs == null){
					prefs = Preferences.getInstance(context);
				}
				prefs.setAppUserId(null);
				if (cfm!= null){
					cfm.showLoginDialog();
				}
				if (context != null){
					Toast.makeText(context, R.string.facebook_token_expired, Toast.LENGTH_LONG).show();
				}
			}
			// The progress bar is hidden whatever the outcome, as long as the fragment is still
			// attached.
			if (cfm!= null){
				cfm.setProgressBarGone();
			}
			clean();	
		}

		@Override
		protected void onCancelled() {
			clean();
		}

		private void clean(){
			currentFlagButton = null;
			currentLikeButton = null;
			currentDislikeButton = null;
		}
	}


	/**
	 * Returns false when the key is missing or JSON null (isNull covers both), or when the value
	 * is not a boolean and getBoolean throws.
	 */
	private boolean getUserFlag(JSONObject obj){
		boolean flag = false;
		try {
			if (!obj.isNull("flag")){
				flag = obj.getBoolean("flag");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}					
		return flag;
	}

	/**
	 * The row is removed only when the server reported the comment as flagged and the fragment is
	 * still attached.
	 */
	private void removeCommentIfNeeded(boolean isFlag, int position) {
		if(cfm != null){
			if(isFlag){
				cfm.removeCommentRowIfFlagged(position);
			}				
		}
	}

	/**
	 * Cached in each row's tag so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView text1CommentRow;
		TextView text2CommentRow;
		TextView timeCommentRow;
		TextView likesCommentRow;
		TextView dislikesCommentRow;
		ImageButton dislikeThisComment;
		ImageButton likeThisComment;
		ImageButton flagThisComment;
		ImageButton userProfile;
		ImageView iconUserCommentsRow;
		ImageView imageViewCommentsRow;
		ImageButton replyThisComment;
		TextView itemName;
		ImageView optionsCommentsRow;
		ImageView iconTopComment;
		TextView viewConversation;
	}
}
