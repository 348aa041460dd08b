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
import com.daldetor.views.fragments.social.ProfileActivityFragment;
import com.fennolin.guide.R;

public class NewRowActivityPTRSwipeFragmentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private FragmentActivity context;
	private RowCommentList list;
	private int idProfile;
	private ViewGroup container;
	private ProfileActivityFragment cfm;

	public NewRowActivityPTRSwipeFragmentAdapter(ProfileActivityFragment ac,
			FragmentActivity intemu, RowCommentList commentlist, int idProfile) {
		cfm = ac;
		context = intemu;
		mInflater = LayoutInflater.from(context);
		container = null;
		list = commentlist;
		this.idProfile = idProfile;
	}

	/**
	 * The number of items in the list is determined by the number of comments
	 * in our list.
	 * 
	 * @see android.widget.ListAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list reports zero rows.
		return (list != null ? list.getCount() : 0);
	}

	/**
	 * Returns the index of the row as its item.
	 * 
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// The item is the position itself, not the comment entry.
		return position;
	}

	/**
	 * Use the list index as a unique id.
	 * 
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they shift when rows are inserted or removed.
		return position;
	}

	/**
	 * Make a view to hold each row.
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;
		// Kept from the first call so cleanAdapter can later unbind drawables across the whole
		// list.
		if (container == null)
			container = parent;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to reinflate it. We only inflate a new View when the convertView
		// supplied
		// by ListView is null.
		if (convertView == null) {
			// With a null parent, layout params on the row's root element are not applied.
			convertView = mInflater.inflate(R.layout.new_row_activity_ptr_swipe,
					null);

			// Creates a ViewHolder and store references to the children
			// views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.text1CommentRow = (TextView) convertView
					.findViewById(R.id.user_comment);
			holder.text2CommentRow = (TextView) convertView
					.findViewById(R.id.user_text_comment);
			holder.timeCommentRow = (TextView) convertView
					.findViewById(R.id.time_comment);
			holder.iconUserCommentsRow = (ImageView) convertView
					.findViewById(R.id.user_icon);
			holder.itemName = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.typeCommentsRow = (ImageView) convertView
					.findViewById(R.id.type_comment);
			holder.imageViewCommentsRow = (ImageView) convertView
					.findViewById(R.id.image_view_comment);

			// Bind the data efficiently with the holder.
			convertView.setTag(holder);

		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled rows are cleared first, so text and icon from a previous row do not remain when
		// the entry is null.
		freeTextMemory(holder.text1CommentRow);
		freeTextMemory(holder.text2CommentRow);
		freeTextMemory(holder.timeCommentRow);
		freeTextMemory(holder.itemName);
		holder.iconUserCommentsRow.setImageResource(R.drawable.usericon);
		// Bind the data efficiently with the holder.

		RowCommentItem entry = list.getRowCommentItemAt(position);

		if (entry != null) {
			holder.text1CommentRow.setText(entry.getItem());
			holder.text2CommentRow.setText(entry.getDescripcion());
			holder.timeCommentRow.setText(entry.getTime());
			holder.itemName.setText(String.valueOf(entry.getNameAttraction()));

			// A null vote shows the comment icon, "1" the good icon and "-1" the bad icon.
			if (entry.getUserVote() == null)
				holder.typeCommentsRow.setBackgroundResource(Utils
						.getThemeDrawable(context, "ic_action_comment"));
			else {

				if (entry.getUserVote().equals("1"))
					holder.typeCommentsRow
							.setBackgroundResource(Utils.getThemeDrawable(context,
									"ic_action_good"));
				else if (entry.getUserVote().equals("-1"))
					holder.typeCommentsRow.setBackgroundResource(Utils
							.getThemeDrawable(context, "ic_action_bad"));
			}

			ExternalBitmapWorkerTask.loadUserIcon(context,
					holder.iconUserCommentsRow, entry.getIcon(), MemoryCache
							.getInstance(context).getMemoryCache(), true);

					// Both branches set the color and the left drawable, so a recycled moderator
					// row is fully reset for a regular user.
					if (entry.isModerator()) {
						holder.text1CommentRow.setTextColor(context.getResources()
						.getColor(R.color.moderator));
				
						holder.text1CommentRow
								.setCompoundDrawablesWithIntrinsicBounds(context
										.getResources().getDrawable(
												R.drawable.moderator), null,
										null, null);
						// Padding between the drawable and the text is in pixels.
						holder.text1CommentRow
								.setCompoundDrawablePadding(5);
					} else {
						holder.text1CommentRow.setTextColor(context.getResources()
								.getColor(
										Utils.getThemeInverseColor(context,
												"primary_text_content_color_theme")));
						holder.text1CommentRow
								.setCompoundDrawablesWithIntrinsicBounds(null,
										null, null, null);
					}

			// The image view is shown only when the feature is enabled and the entry has an image.
			if (CommentImageManager.COMMENT_IMAGE_ENABLED) {
				if (entry.getImageComment() != null) {
					holder.imageViewCommentsRow.setVisibility(View.VISIBLE);
					ExternalBitmapWorkerTask.loadIcon(context,
							holder.imageViewCommentsRow,
							entry.getImageComment(),
							MemoryCache.getInstance(context).getMemoryCache(),
							false);

					// The listener reads the drawable when it is clicked, not when the row is
					// bound.
					final ImageView imageComment = holder.imageViewCommentsRow;

					imageComment.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {

							CommentImageManager.openImageComment(context,
									((BitmapDrawable) imageComment.getDrawable())
											.getBitmap());
						}
					});
				} else {
					holder.imageViewCommentsRow.setVisibility(View.GONE);
				}
			} else {
				holder.imageViewCommentsRow.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	// --------------------------------------------

	private static class ViewHolder {
		TextView text1CommentRow;
		TextView text2CommentRow;
		TextView timeCommentRow;
		ImageView iconUserCommentsRow;
		TextView itemName;
		ImageView typeCommentsRow;
		ImageView imageViewCommentsRow;

	}

	/**
	 * Solicitud para liberar todos los recursos asociados al adaptador,
	 * incluida la lista {@link RowCommentList}
	 */
	public void cleanAdapter() {
		// After this call context and list are null, so the adapter must not bind rows again.
		cfm = null;
		context = null;
		// Runs before container is cleared, because it needs that reference.
		unbindDrawables(container);
		container = null;
		if (list != null) {
			list.cleanRowCommentList();
			list = null;
		}
	}

	private void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				// Detaching the callback stops the drawable from holding a reference back to its
				// view.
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

	private void freeTextMemory(TextView tw) {
		if (tw != null) {
			// A null text is shown as empty.
			tw.setText(null);
		}
	}

}
