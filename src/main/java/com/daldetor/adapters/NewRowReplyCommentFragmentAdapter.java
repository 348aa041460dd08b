/*
 * Binds the reply comments of a RowCommentList into recycled swipe rows and turns taps on the
 * like, dislike and flag buttons into background calls to the comment vote web service. getView
 * fills a ViewHolder, paints the vote icons from the item's stored user vote and wires the
 * listeners; like and dislike start UserCommentActionTask at once, while flag first asks for
 * confirmation in alertFlagComment. The task calls postVoteOrFlagUserComment off the UI thread,
 * which builds the request from the activity's tokens, posts it and hands a valid reply to
 * getSendUserLikeResponse; that stores the new vote on the item and repaints the row on the UI
 * thread, removing it when the reply marks it flagged. onPostExecute maps the resulting state code
 * to a toast, a login dialog or a Facebook logout, and cleanAdapter releases the activity,
 * context, parent and list.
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
import com.daldetor.views.fragments.social.CommentReplyActivity;
import com.daldetor.webservices.WSHttp;
import com.facebook.android.FacebookInstance;
import com.fennolin.guide.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewRowReplyCommentFragmentAdapter extends BaseAdapter{

	//###################################################################################
	//Attributes
	//###################################################################################
	private LayoutInflater mInflater;
	/**
	 * Activity that supplies the list view, access tokens, progress bar and login dialog;
	 * cleanAdapter sets it to null, so the task and response code check it before use.
	 */
	private CommentReplyActivity cfm = null;
	private FragmentActivity context;
	/**
	 * Parent list captured on the first getView call; cleanAdapter unbinds it, and the options
	 * click only acts while it is set.
	 */
	private ViewGroup container;
	private RowCommentList list;
	private Preferences prefs;
	/**
	 * Id of the profile the replies are shown for; it is compared with the app user's own ids to
	 * decide whether opening a commenter's profile also sets finishParent.
	 */
	private int idProfile;
	
	/**
	 * Result codes of the background request, switched on in onPostExecute; STATE_FAILED is the
	 * default whenever no other outcome is reached.
	 */
	private final int STATE_OK = 0;
	private final int STATE_FAILED = 1;
	private final int STATE_NOT_LOGGED = 2;
	private final int STATE_TOKEN_EXPIRED = 3;
	
	//###################################################################################
	//Constructor
	//###################################################################################

	public NewRowReplyCommentFragmentAdapter(CommentReplyActivity cfm, FragmentActivity cntext, RowCommentList commentlist, int idProfile){
		this.cfm = cfm;
		this.context = cntext;
		this.mInflater = LayoutInflater.from(context);
		this.container = null;
		this.list = commentlist;
		this.idProfile = idProfile;
		prefs = Preferences.getInstance(context);
	}

	//###################################################################################
	//Adapter methods
	//###################################################################################
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the first parent is kept, so later calls with the same list do not replace it.
		if(this.container == null){
			this.container = parent;
		}
		ViewHolder holder;
		if (convertView == null) {
			// The holder is stored as the view's tag so a recycled row skips the findViewById
			// lookups.
			convertView = mInflater.inflate(R.layout.new_row_conversations_swipe, null);
			holder = new ViewHolder();
			holder.text1CommentRow = (TextView)convertView.findViewById(R.id.user_comment);
			holder.text2CommentRow = (TextView)convertView.findViewById(R.id.user_text_comment);
			holder.timeCommentRow = (TextView)convertView.findViewById(R.id.time_comment);
			holder.likesCommentRow = (TextView)convertView.findViewById(R.id.likes_user_comment);
			holder.dislikesCommentRow = (TextView)convertView.findViewById(R.id.dislikes_user_comment);
			holder.optionsCommentsRow = (ImageView) convertView.findViewById(R.id.more_info_user_comment_options_button);
			holder.likeThisComment = (ImageButton) convertView.findViewById(R.id.like_button_user_comment);
			holder.dislikeThisComment = (ImageButton) convertView.findViewById(R.id.dislike_button_user_comment);
			holder.flagThisComment = (ImageButton) convertView.findViewById(R.id.flag_button_user_comment);
			holder.iconUserCommentsRow = (ImageView)convertView.findViewById(R.id.user_icon);
			holder.userProfile = (ImageButton)convertView.findViewById(R.id.profile_button_user_comment);
			holder.imageViewCommentsRow = (ImageView) convertView.findViewById(R.id.image_view_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Texts and the user icon are reset before binding, so a recycled row never shows the
		// previous comment's values; a null item leaves the row blank with the default icon.
		freeTextMemory(holder.text1CommentRow);
		freeTextMemory(holder.text2CommentRow);
		freeTextMemory(holder.timeCommentRow);
		freeTextMemory(holder.likesCommentRow);
		freeTextMemory(holder.dislikesCommentRow);
		holder.iconUserCommentsRow.setImageResource(R.drawable.usericon);
		
		final RowCommentItem item = list.getRowCommentItemAt(position);
		if(item != null){
			holder.text1CommentRow.setText(item.getItem());
			holder.text2CommentRow.setText(item.getDescripcion());
			holder.timeCommentRow.setText(item.getTime());
			
			holder.likesCommentRow.setText(String.valueOf(item.getLike()));
			holder.dislikesCommentRow.setText(String.valueOf(item.getDislike()));

			holder.optionsCommentsRow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(container != null && cfm.getListView() != null){
						// Asks the activity's list view to animate the row at this position open.
						cfm.getListView().openAnimate(position);
					}
				}
			});

			// Final copies let every listener and task repaint all three buttons of this row,
			// whichever one was tapped.
			final ImageButton currentFlag = holder.flagThisComment;
			final ImageButton currentLike = holder.likeThisComment;
			final ImageButton currentDislike = holder.dislikeThisComment;
			
			refreshDialogIcon(currentLike, currentDislike, currentFlag, item.getUserVote());
			
			holder.likeThisComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(v instanceof ImageButton){
						// sendCorrectVote turns a repeat like into "0", so tapping like on an
						// already liked comment withdraws the vote; the flag argument is the text
						// "null", not a null reference.
						new UserCommentActionTask(currentFlag, (ImageButton)v, currentDislike, sendCorrectVote(item.getUserVote(),"1"), "null", position).execute(item.getId());					
					}
				}
			});

			holder.dislikeThisComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(v instanceof ImageButton){
						// Same toggle as like: a stored vote of "-1" makes this tap send "0".
						new UserCommentActionTask(currentFlag, currentLike, (ImageButton)v, sendCorrectVote(item.getUserVote(),"-1"), "null", position).execute(item.getId());					
					}
				}
			});
			
			holder.flagThisComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(v instanceof ImageButton){
						// Flagging goes through a confirmation dialog before any request is sent.
						alertFlagComment(item.getId(), (ImageButton)v, currentLike, currentDislike, position);	
					}
				}
			});
			
			holder.userProfile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(v instanceof ImageButton){
						//This is true when I'm in my profile going to see another
						boolean myProfileGoing = false;
						// Comments without a user id cannot open a profile and only show a toast.
						if(item.getIdUser() != null){
							// True when the profile this screen shows is the app user's own,
							// matched by either the app id or the Twitter id.
							if( (prefs.getAppUserId() != null && prefs.getAppUserId().equals(Integer.toString(idProfile)))
									|| (prefs.getAppUserTwitterId() != null &&  prefs.getAppUserTwitterId().equals(Integer.toString(idProfile)))
								){
								myProfileGoing = true;
							}
							boolean myProfile = false;
							// True when the commenter is the app user, so the profile is opened as
							// the user's own.
							if((prefs.getAppUserId() != null && prefs.getAppUserId().equals(item.getIdUser()))
									|| (prefs.getAppUserTwitterId() != null && prefs.getAppUserTwitterId().equals(item.getIdUser()))
									){
								myProfile = true;
							}
							Utils.loadProfile(cfm, Integer.valueOf(item.getIdUser()), myProfile);
							// The activity is finished in both cases, but finishParent is set only
							// when the current screen is not the app user's own profile.
							if(!myProfileGoing){
								cfm.finishParent = true;
							}
							context.finish();						
						}else{
							if(context != null){
								Toast.makeText(context, R.string.no_profile, Toast.LENGTH_LONG).show();
							}
						}						
					}
				}
			});


			// The commenter's icon loads asynchronously through the shared memory cache, replacing
			// the default icon set above.
			ExternalBitmapWorkerTask.loadUserIcon(context, holder.iconUserCommentsRow, item.getIcon(), MemoryCache.getInstance(context).getMemoryCache(), true);
			
			// Moderators get the moderator colour and a badge drawn left of the name with 5 px
			// padding; otherwise both are reset, since a recycled row may have been a moderator's.
			if(item.isModerator()){
				holder.text1CommentRow.setTextColor(context.getResources().getColor(R.color.moderator));
				holder.text1CommentRow.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.moderator), null, null, null);
				holder.text1CommentRow.setCompoundDrawablePadding(5);
			}else{
				holder.text1CommentRow.setTextColor(context.getResources().getColor(Utils.getThemeInverseColor(context, "primary_text_content_color_theme")));
				holder.text1CommentRow.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			
			// The comment image shows only when the feature is enabled and the item has one; every
			// other case hides the view so a recycled row drops its old image.
			if(CommentImageManager.COMMENT_IMAGE_ENABLED){
				if(item.getImageComment() != null){
					holder.imageViewCommentsRow.setVisibility(View.VISIBLE);
					ExternalBitmapWorkerTask.loadIcon(context, holder.imageViewCommentsRow, item.getImageComment(), MemoryCache.getInstance(context).getMemoryCache(), false);
					final ImageView imageComment = holder.imageViewCommentsRow;
					imageComment.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Opens the bitmap currently shown in the view rather than reloading
							// it from the comment's address.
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
	 * Makes a repeated vote a withdrawal: last "1" with selected "1" gives "0"; last "-1" with
	 * selected "1" gives "1"; a null last vote returns the selection unchanged.
	 */
	private String sendCorrectVote(String lastUserVote, String voteSelected){
		if(lastUserVote != null && voteSelected != null && lastUserVote.equalsIgnoreCase(voteSelected)){
			return "0";
		}
		return voteSelected;
	}

	@Override
	public int getCount() {
		// Reports no rows once cleanAdapter has released the list.
		return list != null ? list.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the comment item.
		return position;
	}

	@Override
	public long getItemId(int position){
		return position;
	}


	//###################################################################################
	//Static Subclass
	//###################################################################################

	/** * Defines el tipo "ViewHolder" que permite almancenar los datos que se presentar√°n del item que viene de la clase "Row" */
	private static class ViewHolder {
		TextView text1CommentRow;               // variable que almacena el texto del objeto "Row"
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

	//###################################################################################
	//Other Methods
	//###################################################################################

	public void cleanAdapter(){
		// The parent is unbound before its reference is dropped, and the list is emptied before
		// being released.
		cfm = null;
		context = null;
		unbindDrawables(container);
		container = null;
		if(list != null){
			list.cleanRowCommentList();
			list = null;
		}
	}

	/**
	 * Unbind all the View and its children
	 */
	private void unbindDrawables(View view) {
		// Walks the tree depth first, detaching each background's callback, then clears every
		// group's children without requesting a new layout.
		if(view != null){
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
		if(text != null){
			// Setting null leaves the TextView empty.
			text.setText(null);
		}
	}

	/**
	 * The flag, like and dislike icons are always reset; like or dislike is then marked for option
	 * "1" or "-1", so any other value, such as "0", shows no vote.
	 */
	private void refreshDialogIcon(ImageButton like, ImageButton dislike, ImageButton flag, String option){
		// Does nothing once cleanAdapter has cleared the context.
		if(context != null){
			if(flag!= null)flag.setImageResource(R.drawable.flag_button);
			if(like!= null)like.setImageResource(R.drawable.like_button);
			if(dislike!= null)dislike.setImageResource(R.drawable.dislike_button);
			if(option != null){
				if(option.equalsIgnoreCase("1") && like != null){
					like.setImageResource(R.drawable.rating_good);
					if(dislike!= null)dislike.setImageResource(R.drawable.dislike_button);
				}else  if(option.equalsIgnoreCase("-1") && dislike != null){
					dislike.setImageResource(R.drawable.rating_bad);
					if(like!= null)like.setImageResource(R.drawable.like_button);
				}
			}
		}

	}

	/**
	 * Runs on the task's background thread: reads the user's current vote from the reply through
	 * the activity, stores it on the item at this position, then posts the repaint and possible
	 * removal to the UI thread. Returns STATE_OK whenever the reply parses, even with no activity
	 * attached; a parse error or any other exception while updating gives STATE_FAILED.
	 */
	private int getSendUserLikeResponse(String  resp, final ImageButton flagButton, final ImageButton likeButton, final ImageButton dislikeButton, final int position){
		int state = STATE_FAILED;
		try {
			try {
				JSONObject firstResp = new JSONObject(resp);
				if(cfm != null){

					final String currentUserVoteValue = cfm.getUserVote(firstResp);
					list.getRowCommentItemAt(position).setUserVote(currentUserVoteValue);
					// Views may only be touched on the UI thread, so icon and row changes are
					// posted there.
					context.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							refreshDialogIcon(likeButton, dislikeButton, flagButton, currentUserVoteValue);
							// The repaint runs before removal; a reply whose flag is true removes
							// the row at this position.
							removeCommentIfNeeded(getUserFlag(firstResp), position);

						}
					});
				}
				state = STATE_OK;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * Called from doInBackground. Returns STATE_NOT_LOGGED when there is no access token and no
	 * complete Twitter token and secret pair, STATE_TOKEN_EXPIRED when the reply reports an
	 * expired token, and otherwise the parsed result; a missing id or activity, a JSON or I/O
	 * error, or any other error code leaves STATE_FAILED.
	 */
	private int postVoteOrFlagUserComment(final ImageButton flagButton, final ImageButton likeButton, final ImageButton dislikeButton, String idComment, String vote, String flag, int position){
		int respCode = STATE_FAILED;
		try {
			if(idComment != null && cfm != null){
				if(cfm.getAccessToken() == null && (cfm.getAccessTokenTwitter() == null || cfm.getAccessTokenTwitterSecret() == null)){
					return STATE_NOT_LOGGED;
				}
				String formatComment = Utils.createJSONUserComment(context, cfm.getAccessToken(), cfm.getAccessTokenTwitter(), cfm.getAccessTokenTwitterSecret(), idComment,vote, flag, Preferences.getInstance(context).getShareFacebookMessage(), Preferences.getInstance(context).getShareTwitterMessage());
				// The built text is parsed and serialised again before sending, so malformed
				// output fails here with JSONException.
				JSONObject json = new JSONObject(formatComment);
				String userLogoutJSON = json.toString();

				String resp = WSHttp.sendUserCommentVote(userLogoutJSON);
				int errorCode = Utils.checkIsFacebookSessionValid(resp);
				// -1 marks a reply with a valid session; only then is its body parsed.
				if(errorCode == -1){
					respCode = getSendUserLikeResponse(resp, flagButton, likeButton, dislikeButton, position);
				}else if(errorCode == Constants.FACEBOOK_TOKEN_EXPIRED){
					// expired token error code
					return STATE_TOKEN_EXPIRED;
				}
			}
		} catch (JSONException  ex) {
			ex.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return respCode;
	}

	/**
	 * Must run on the UI thread since it shows a dialog. The dialog cannot be dismissed by tapping
	 * outside; confirming sends a flag of "true" with the text "null" as vote.
	 */
	public void alertFlagComment(final String currentIDComment, final ImageButton flagButton, final ImageButton likeButton, final ImageButton dislikeButton, final int position) {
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
		if(Utils.hasHoneycomb()){
			builder.setIcon(Utils.getThemeDrawable(context, "flag_button"));
		}else{
			builder.setIcon(R.drawable.flag_button);
		}
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Class that manage a User flag and user vote to a comment
	 */
	private class UserCommentActionTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Buttons of the tapped row, held only until the task ends or is cancelled, when clean()
		 * releases them.
		 */
		private ImageButton currentFlagButton;
		private ImageButton currentLikeButton;
		private ImageButton currentDislikeButton;
		private String vote;
		private String flag;
		private int rowPosition;

		/**
		 * 
		 * @param flagButton
		 * @param likeButton
		 * @param dislikeButton
		 * @param vote send null if no vote needed
		 * @param flag send null if no flag needed
		 * @param position
		 */

		public UserCommentActionTask(ImageButton flagButton, ImageButton likeButton, ImageButton dislikeButton, String vote, String flag, int position){
			this.currentFlagButton = flagButton;
			this.currentLikeButton = likeButton;
			this.currentDislikeButton = dislikeButton;
			this.vote = vote;
			this.flag = flag;
			this.rowPosition = position;
		}

		/**
		 * Shows the progress bar for the request; onPostExecute hides it after handling the
		 * result.
		 */
		@Override
		protected void onPreExecute() {
			if(cfm != null) {
				cfm.setProgressBarVisible();
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			int respCode = STATE_FAILED;
			String currentComment = params[0];
			// The request is sent only with a comment id, at least one of vote or flag, and all
			// three buttons; otherwise the task fails without network access.
			if(currentComment != null && (vote != null || flag != null) && currentFlagButton != null && currentLikeButton != null && currentDislikeButton != null){
				respCode = postVoteOrFlagUserComment(currentFlagButton, currentLikeButton, currentDislikeButton, currentComment, vote, flag, rowPosition);
			}
			return respCode;
		}

		@Override
		protected void onPostExecute(Integer code) {
			if(code == STATE_NOT_LOGGED && cfm != null){
				cfm.showLoginDialog();
			}else if(code == STATE_FAILED){
				if(context != null){
					Toast.makeText(context, R.string.comment_error, Toast.LENGTH_LONG).show();
				}
			}else if(code == STATE_OK){
				// Only a flag of "true" shows the flag toast; votes pass the text "null" and show
				// the vote toast.
				if(flag != null && flag.equals("true")){
					Toast.makeText(context, R.string.send_flag, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(context, R.string.send_vote, Toast.LENGTH_LONG).show();
				}
			}else if(code == STATE_TOKEN_EXPIRED){
				if(cfm != null && context != null){
					// An expired token logs out of Facebook, clears the stored app user id and
					// asks the user to log in again.
					FacebookInstance.getInstance(context).logoutFacebook();
					if(prefs == null){
						prefs = Preferences.getInstance(context);
					}
					prefs.setAppUserId(null);
					if(cfm != null){
						cfm.showLoginDialog();
					}
					Toast.makeText(context, R.string.facebook_token_expired, Toast.LENGTH_LONG).show();
				}
			}
			if(cfm != null){
				cfm.setProgressBarGone();
			}
			// Releases the button references once the result has been handled.
			clean();
		}

		@Override
		protected void onCancelled(){
			clean();
		}

		private void clean(){
			currentFlagButton = null;
			currentLikeButton = null;
			currentDislikeButton = null;
		}
	}

	/**
	 * 
	 * @param obj
	 * @return false if there's no flag
	 */
	private boolean getUserFlag(JSONObject obj){
		boolean retUserFlag = false;
		try {
			// A missing or JSON-null "flag" gives false, and a non-boolean value throws
			// JSONException, which is caught and also gives false.
			if(!obj.isNull("flag")){
				retUserFlag = obj.getBoolean("flag");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retUserFlag;
	}
	/**
	 * Removes a comment if user has made a flag to a row comment
	 * @param userHasFlag
	 * @param position
	 */
	private void removeCommentIfNeeded(boolean userHasFlag, int position){
		if(cfm!= null && userHasFlag){
			cfm.removeCommentRowIfFlagged(position);
		}
	}



}
