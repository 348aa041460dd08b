/*
 * Binds entries of a profile wall to rows, each wrapping a comment. A comment with no user vote is
 * shown plainly, with the time in the body and a 48 dp author icon. A comment with a vote gains a
 * header naming who liked or disliked it, with that user's icon and the time; the body is then
 * indented and the author icon shrinks to 32 dp. Icons and optional comment images load in the
 * background through a shared memory cache, and tapping an image opens the bitmap the view holds
 * at that moment. The first parent is kept so cleanAdapter can unbind the list and clear the wall
 * list, after which getCount returns zero.
 */
package com.daldetor.adapters;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldetor.adapters.efficientloader.ExternalBitmapWorkerTask;
import com.daldetor.commentimage.CommentImageManager;
import com.daldetor.memory.MemoryCache;
import com.daldetor.model.RowCommentItem;
import com.daldetor.model.RowWallCommentItem;
import com.daldetor.model.RowWallCommentList;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.social.ProfileWallFragment;
import com.fennolin.guide.R;

public class NewRowWallPTRSwipeFragmentAdapter extends BaseAdapter {

	private FragmentActivity context;
	private LayoutInflater mInflater;
	private ViewGroup container;
	private RowWallCommentList list;
	/**
	 * Sizes in dp, converted to pixels on each bind: 48 is the plain comment's icon size and the
	 * vote row's left indent, and 2 is the bottom padding under an indented body.
	 */
	private final  int paddingSubCommentEntry = 48, paddingBottomSubCommentEntry = 2;
	/**
	 * Only the activity and the comment list are stored; the fragment and the profile id are not
	 * kept.
	 */
	public NewRowWallPTRSwipeFragmentAdapter(ProfileWallFragment cfm,
			FragmentActivity cntext, RowWallCommentList commentlist,
			int idProfile) {
		context = cntext;
		mInflater = LayoutInflater.from(context);
		container = null;
		list = commentlist;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the first parent is captured; it is the root that cleanAdapter later unbinds.
		if (container == null) {
			container = parent;
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.new_row_wall_ptr_swipe,
					null);
			holder = new ViewHolder();

			holder.text1CommentRow = (TextView) convertView
					.findViewById(R.id.user_comment);
			holder.text2CommentRow = (TextView) convertView
					.findViewById(R.id.user_text_comment);

			holder.timeCommentRow = (TextView) convertView
					.findViewById(R.id.time_comment);

			holder.iconUserCommentsRow = (ImageView) convertView
					.findViewById(R.id.user_icon);

			holder.bodyBox = (LinearLayout) convertView
					.findViewById(R.id.body_time_box);

			holder.itemName = (TextView) convertView
					.findViewById(R.id.item_name);

			holder.textTypeCommentsRow = (TextView) convertView
					.findViewById(R.id.user_action_wall);

			holder.iconUserWallCommentsRow = (ImageView) convertView
					.findViewById(R.id.user_icon_wall);
			
			holder.headerItemWall=(LinearLayout) convertView.findViewById(R.id.header_item_wall);
			
			holder.bodyItemWall=(LinearLayout) convertView.findViewById(R.id.body_item_wall);
			
			holder.headerTimeComment=(TextView) convertView.findViewById(R.id.time_comment_hedaer_wall);
			
			holder.imageViewCommentsRow=(ImageView) convertView.findViewById(R.id.image_view_comment);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every text view is cleared and both icons are reset to the placeholder before binding,
		// so a recycled row shows nothing from its previous entry when an item is null or an icon
		// is still loading.
		freeTextMemory(holder.text1CommentRow);
		freeTextMemory(holder.text2CommentRow);
		freeTextMemory(holder.timeCommentRow);
		freeTextMemory(holder.itemName);
		freeTextMemory(holder.textTypeCommentsRow);
		freeTextMemory(holder.headerTimeComment);
		holder.iconUserCommentsRow
		.setImageResource(R.drawable.usericon);
		holder.iconUserWallCommentsRow
		.setImageResource(R.drawable.usericon);
		// The list is read without a null check, so rows must not be bound after cleanAdapter;
		// getCount returning zero then normally keeps getView from being called.
		RowWallCommentItem wallItem=list.getRowCommentItemAt(position);
		if(wallItem!=null){
			RowCommentItem item = wallItem.getRowCommentItem();
			if (item != null) {
				holder.text1CommentRow.setText(item.getItem());
				holder.text2CommentRow.setText(item.getDescripcion());
				
				holder.itemName.setText(String.valueOf(item.getNameAttraction()));
				// A null vote marks a plain comment: the time shows in the body, the header is
				// hidden, and 48 dp sizes both the icon square and the first text line's height.
				if(item.getUserVote()==null){
					
					holder.timeCommentRow.setVisibility(View.VISIBLE);
					holder.timeCommentRow.setText(item.getTime());
					holder.headerItemWall.setVisibility(View.GONE);
					// Padding is reset to zero because a recycled row may have been indented by
					// the vote branch.
					holder.bodyItemWall.setPadding(0, 0, 0, 0);
					int dips=Utils.dipsToPixels(context, paddingSubCommentEntry);
					LinearLayout.LayoutParams layoutParamUserIcon=new LinearLayout.LayoutParams(dips,dips);
					holder.iconUserCommentsRow.setLayoutParams(layoutParamUserIcon);
					holder.text1CommentRow.setHeight(dips);
					holder.bodyBox.setVisibility(View.VISIBLE);
					
				}else{
					
					// Vote entries move the time into the header and indent the body by 48 dp on
					// the left and 2 dp at the bottom.
					holder.headerTimeComment.setText(item.getTime());
					holder.timeCommentRow.setVisibility(View.GONE);
					holder.headerItemWall.setVisibility(View.VISIBLE);
					int dips=Utils.dipsToPixels(context, paddingSubCommentEntry);
					int dipsBottom=Utils.dipsToPixels(context, paddingBottomSubCommentEntry);
					holder.bodyItemWall.setPadding(dips, 0, 0, dipsBottom);
					// Writes the like or dislike text for the vote values "1" and "-1". Any other
					// value leaves the text as cleared above.
					setAction(holder.textTypeCommentsRow,wallItem.getActionAppUserName(),item.getUserVote());
					ExternalBitmapWorkerTask.loadUserIcon(context,
							holder.iconUserWallCommentsRow,
							wallItem.getActionAppUserIcon(), MemoryCache
									.getInstance(context).getMemoryCache(), true);
					 // The dips variable, used above for the indent, is reused here for the 32 dp
					 // icon and first-line height.
					 dips=Utils.dipsToPixels(context, 32);
					LinearLayout.LayoutParams layoutParamUserIcon=new LinearLayout.LayoutParams(dips,dips);
					holder.iconUserCommentsRow.setLayoutParams(layoutParamUserIcon);
					holder.text1CommentRow.setHeight(dips);
					holder.bodyBox.setVisibility(View.GONE);
					
				}
				
				// The author icon is loaded for both kinds of entry, after its size has been set
				// by the branch above.
				ExternalBitmapWorkerTask.loadUserIcon(context,
						holder.iconUserCommentsRow,
						item.getIcon(),
						MemoryCache.getInstance(context).getMemoryCache(), true);
				
				// For moderator actions, the first characters of the action text, as many as the
				// acting user's name has, take the moderator color. This colors the name where the
				// formatted text starts with it.
				if(item.isModeratorAction()){
					Spannable wordtoSpan = new SpannableString(holder.textTypeCommentsRow.getText().toString());
					wordtoSpan.setSpan(new ForegroundColorSpan(context.getResources()
							.getColor(R.color.moderator)), 0,
							wallItem.getActionAppUserName().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.textTypeCommentsRow.setText(wordtoSpan);
				}else{
					holder.textTypeCommentsRow
					.setTextColor(context.getResources()
							.getColor(
									Utils.getThemeInverseColor(context,
											"primary_text_content_color_theme")));
				}
				
				// Comment text color is set in both branches so a recycled row does not keep the
				// moderator color.
				if(item.isModerator()){
					holder.text1CommentRow
					.setTextColor(context.getResources()
							.getColor(R.color.moderator));
				}else{
					holder.text1CommentRow
					.setTextColor(context.getResources()
							.getColor(
									Utils.getThemeInverseColor(context,
											"primary_text_content_color_theme")));
				}
				
				//if its enabled the show images feature in the profile wall
				if(CommentImageManager.COMMENT_IMAGE_ENABLED){
					//if comment have image then show it and open it on click
					if(item.getImageComment()!=null){
						holder.imageViewCommentsRow.setVisibility(View.VISIBLE);
						ExternalBitmapWorkerTask.loadIcon(context, holder.imageViewCommentsRow, item.getImageComment(), MemoryCache.getInstance(context).getMemoryCache(), false);
						// Captured as a final local so the listener reads the view's drawable at
						// tap time. That drawable must be a BitmapDrawable for the cast to
						// succeed.
						final ImageView imageComment=holder.imageViewCommentsRow;
						holder.imageViewCommentsRow.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CommentImageManager.openImageComment(context, ((BitmapDrawable)imageComment.getDrawable()).getBitmap());
							}
						});
						
					}else{
						// The image view is hidden both when there is no image and when the
						// feature is off, so recycled rows never show an old image.
						holder.imageViewCommentsRow.setVisibility(View.GONE);
					}
				}else{
					holder.imageViewCommentsRow.setVisibility(View.GONE);
				}
				
			}
		}
		
		

		return convertView;
	}

	@Override
	public int getCount() {
		return list != null ? list.getCount() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the wall entry.
		return position;
	}

	private static class ViewHolder {
		ImageView iconUserCommentsRow;
		ImageView iconUserWallCommentsRow;
		ImageView imageViewCommentsRow;
		TextView text1CommentRow;
		TextView text2CommentRow;
		TextView itemName;
		TextView textTypeCommentsRow;
		TextView timeCommentRow;
		TextView headerTimeComment;
		LinearLayout bodyBox;
		LinearLayout headerItemWall;
		LinearLayout bodyItemWall;
	}
	/**
	 * Method for clean the adapter and release its references
	 */
	public void cleanAdapter(){
		// Context is dropped first, then the captured list is unbound, then the wall list is
		// cleared and released.
		context=null;
		unbindDrawables(container);
		container=null;
		if(list!=null){
			list.cleanRowCommentList();
			list=null;
		}
	}
	/**
	 * Releases the drawable callbacks and removes the child views recursively
	 * @param view
	 */
	private void unbindDrawables(View view){
		if(view!=null){
			if(view.getBackground()!=null){
				view.getBackground().setCallback(null);
			}
			if(view instanceof ViewGroup){
				// Depth first: each child is unbound before its parent's children are removed
				// without a new layout request.
				for(int i=0;i<((ViewGroup)view).getChildCount();i++){
					unbindDrawables(((ViewGroup)view).getChildAt(i));
				}
				((ViewGroup)view).removeAllViewsInLayout();
			}
		}
	}
	/**
	 * Method for free the memory in the textview in the row
	 * @param text
	 */
	private void freeTextMemory(TextView text){
		if(text!=null){
			text.setText(null);
		}
	}
	/**
	 * method for set the vote action text with the user name and its icon
	 */
	private void setAction(TextView textView,String user,String voteAction,ImageView icon){
		// Besides the text, this form also sets the icon background to the theme's like or dislike
		// drawable.
		if(voteAction!=null&&context!=null){
			if(voteAction.equals("1")){
				textView.setText(context.getString(R.string.wall_user_like_this, user));
				icon.setBackgroundResource(Utils.getThemeDrawable(context, "like_button"));
				
			}else if(voteAction.equals("-1")){
				textView.setText(context.getString(R.string.wall_user_dislike_this, user));
				icon.setBackgroundResource(Utils.getThemeDrawable(context, "dislike_button"));
			}
		}
		
	}
	/**
	 * method for set the vote action text with the user name
	 */
	private void setAction(TextView textView,String user,String voteAction){
		// Does nothing when the vote is null or the adapter has been cleaned (context is null), so
		// the text stays cleared.
		if(voteAction!=null&&context!=null){
			if(voteAction.equals("1")){
				textView.setText(context.getString(R.string.wall_user_like_this, user));
			}else if(voteAction.equals("-1")){
				textView.setText(context.getString(R.string.wall_user_dislike_this, user));
			}
		}
		
	}

}
