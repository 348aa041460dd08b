/*
 * Binds a RowCommentList to the rows of a list for the mentions screen. It inflates the row layout
 * only when no recycled view is given, and keeps the row's child views in a holder stored as the
 * view's tag. Each getView call clears the old text and resets the user icon. It then fills in the
 * name, comment, time and like/dislike counts of the item at that position, styles moderator
 * authors, and loads the icon and optional comment image through ExternalBitmapWorkerTask with the
 * shared memory cache. The first parent seen in getView is kept so cleanAdapter can later detach
 * its drawables, remove its children and clear the list.
 */
package com.daldetor.adapters;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetor.adapters.efficientloader.ExternalBitmapWorkerTask;
import com.daldetor.commentimage.CommentImageManager;
import com.daldetor.memory.MemoryCache;
import com.daldetor.model.RowCommentItem;
import com.daldetor.model.RowCommentList;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.social.ProfileMentionsFragment;
import com.fennolin.guide.R;

public class NewRowMentionsPTRSwipeFragmentAdapter extends BaseAdapter{

	private ProfileMentionsFragment cfm;
	private RowCommentList list;
	private LayoutInflater mInflater;
	private FragmentActivity context;
	/**
	 * Set from the first parent passed to getView and read only by cleanAdapter, which unbinds its
	 * drawables.
	 */
	private ViewGroup container;


	public NewRowMentionsPTRSwipeFragmentAdapter(ProfileMentionsFragment cfm, FragmentActivity cntext, RowCommentList l){
		this.cfm=cfm;
		this.context=cntext;
		this.mInflater = LayoutInflater.from(context);
		this.container=null;
		this.list=l;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the first parent is captured; later calls with a different parent do not replace
		// it.
		if(container==null){
		 container=parent;
		}
		ViewHolder holder;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.new_row_mentions, null);

			// Creates a ViewHolder and stores references to the child views
			holder = new ViewHolder();			
			holder.text1CommentRow=(TextView)convertView.findViewById(R.id.user_comment);
			holder.text2CommentRow=(TextView)convertView.findViewById(R.id.user_text_comment);
			holder.timeCommentRow=(TextView)convertView.findViewById(R.id.time_comment);
			holder.likesCommentRow=(TextView)convertView.findViewById(R.id.likes_user_comment);
			holder.dislikesCommentRow=(TextView)convertView.findViewById(R.id.dislikes_user_comment);
			holder.iconUserCommentsRow=(ImageView)convertView.findViewById(R.id.user_icon);
			holder.itemName = (TextView)convertView.findViewById(R.id.item_name);
			
			holder.imageViewCommentsRow = (ImageView)convertView.findViewById(R.id.image_view_comment);
			convertView.setTag(holder);

		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row still shows the previous item's text, so clearing it first means a null
		// item at this position leaves an empty row instead of old data.
		freeTextMemory(holder.text1CommentRow);
		freeTextMemory(holder.text2CommentRow);
		freeTextMemory(holder.timeCommentRow);
		freeTextMemory(holder.likesCommentRow);
		freeTextMemory(holder.dislikesCommentRow);
		freeTextMemory(holder.itemName);
		// The placeholder stays until loadUserIcon sets this item's icon, so a recycled row does
		// not keep another user's picture.
		holder.iconUserCommentsRow.setImageResource(R.drawable.usericon);

		final RowCommentItem item=list.getRowCommentItemAt(position);
		if(item!=null)
		{
			holder.itemName.setText(String.valueOf(item.getNameAttraction()));
			holder.text1CommentRow.setText(item.getItem());
			holder.text2CommentRow.setText(item.getDescripcion());
			holder.timeCommentRow.setText(item.getTime());
			holder.likesCommentRow.setText(String.valueOf(item.getLike()));
			holder.dislikesCommentRow.setText(String.valueOf(item.getDislike()));

			ExternalBitmapWorkerTask.loadUserIcon(context, holder.iconUserCommentsRow, item.getIcon(), MemoryCache.getInstance(context).getMemoryCache(), true);

			// Both branches set the color and the left drawable, because a recycled row taken from
			// a moderator entry would otherwise keep the badge and color.
			if(item.isModerator()){
				holder.text1CommentRow.setTextColor(context.getResources().getColor(R.color.moderator));
				holder.text1CommentRow.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.moderator), null, null, null);
				holder.text1CommentRow.setCompoundDrawablePadding(5);
			}
			else {
				holder.text1CommentRow.setTextColor(context.getResources().getColor(Utils.getThemeInverseColor(context, "primary_text_content_color_theme")));
				holder.text1CommentRow.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			/*
			 * Carga los comentarios con imagen
			 */
			if(CommentImageManager.COMMENT_IMAGE_ENABLED){
				// Every path sets the image view's visibility, so a recycled row never keeps the
				// previous item's image state.
				if (item.getImageComment()!=null){               
					holder.imageViewCommentsRow.setVisibility(View.VISIBLE);
					ExternalBitmapWorkerTask.loadIcon(context, holder.imageViewCommentsRow, item.getImageComment(), MemoryCache.getInstance(context).getMemoryCache(), false);

					// The listener reads the drawable at click time, so it opens whatever bitmap
					// has been loaded into this view by then, not the one present when the row was
					// bound.
					final ImageView imageComment = holder.imageViewCommentsRow;

					holder.imageViewCommentsRow.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							CommentImageManager.openImageComment(context,((BitmapDrawable)imageComment.getDrawable()).getBitmap());
						}
					});
				}else {
					holder.imageViewCommentsRow.setVisibility(View.GONE);
				}
			}  else {
				holder.imageViewCommentsRow.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	@Override
	public int getCount() {
		// After cleanAdapter sets the list to null, the adapter reports zero rows.
		return (list!=null)?list.getCount():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the RowCommentItem, so callers must look the
		// item up in the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The container is unbound before it is set to null, and the list is cleaned before it is
	 * dropped; afterwards getCount returns 0.
	 */
	public void cleanAdapter(){
		this.cfm=null;
		this.context=null;
		unbindDrawables(container);
		container=null;
		if(list!=null)
		{
			list.cleanRowCommentList();
			list=null;
		}
		
	}
	/**
	 * Depth first, detaches each view's background callback, then walks its children, then removes
	 * them from the group without asking for a new layout pass.
	 */
	private void unbindDrawables(View view) {
        if (view != null)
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

	private void freeTextMemory(TextView text){
		if(text!=null)
			text.setText(null);
	}
	/**
	 * Caches the row's child views so rebinding a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder{
	
		TextView text1CommentRow;
		TextView text2CommentRow;
		TextView timeCommentRow;
		TextView likesCommentRow;
		TextView dislikesCommentRow;
		TextView itemName;
		ImageView imageViewCommentsRow;
		ImageView iconUserCommentsRow;
	}
}
