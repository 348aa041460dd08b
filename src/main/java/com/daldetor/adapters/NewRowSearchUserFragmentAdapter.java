/*
 * Feeds a list view with one row per user profile, showing the profile name and an icon loaded in
 * the background through a shared memory cache. Rows are recycled through a holder kept in each
 * view's tag. Each bind first clears the text and restores the placeholder icon, so a recycled row
 * never shows the previous user. The first parent seen by getView is kept, so cleanAdapter can
 * later strip drawable callbacks and child views from the whole list and drop the profile data.
 * After that call getCount reports zero.
 */
package com.daldetor.adapters;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldetor.adapters.efficientloader.ExternalBitmapWorkerTask;
import com.daldetor.memory.MemoryCache;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.social.model.ProfileJSON;
import com.daldetor.views.fragments.social.model.ProfilesJSON;
import com.fennolin.guide.R;

public class NewRowSearchUserFragmentAdapter extends BaseAdapter {
	
	/**
	 * Activity used for resources, the inflater and the image loader; cleanAdapter sets it to
	 * null.
	 */
	private FragmentActivity context;
	private LayoutInflater mInflater;
	/**
	 * Parent list captured on the first getView call; it is the root that cleanAdapter unbinds.
	 */
	private ViewGroup container;
	private ProfilesJSON list;
	/**
	 * When true, only the first row shows the header block; when false, every row hides it.
	 */
	private boolean popularUsers;

	public NewRowSearchUserFragmentAdapter(FragmentActivity cntext, ProfilesJSON commentlist,boolean popularUsers) {
		context = cntext;
		this.popularUsers=popularUsers;
		mInflater = LayoutInflater.from(context);
		container = null;
		list = commentlist;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the first parent is kept, so later calls never replace it.
		if (container == null) {
			container = parent;
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.new_row_search_user,
					null);
			holder = new ViewHolder();
			holder.iconUserCommentsRow=(ImageView) convertView
					.findViewById(R.id.profile_user_icon);
			holder.itemName = (TextView) convertView
					.findViewById(R.id.profile_user_name);
			holder.containerHeaderRow=(LinearLayout) convertView.findViewById(R.id.container_header_sliding_menu);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Clearing the name and resetting the icon first means a recycled row shows nothing from
		// its old user if the item is null or the icon is still loading.
		freeTextMemory(holder.itemName);
		holder.iconUserCommentsRow
		.setImageResource(R.drawable.usericon);

		if (list != null) {
			ProfileJSON item = list.getProfileItem(position);
			if (item != null) {
				// String.valueOf turns a null name into the text "null" rather than failing.
				holder.itemName.setText(String.valueOf(item
						.getUserProfileName()));
				ExternalBitmapWorkerTask.loadUserIcon(context,
						holder.iconUserCommentsRow,
						item.getUserProfileIconUrl(), MemoryCache
								.getInstance(context).getMemoryCache(), true);
				// Moderators get the moderator color and a leading badge with 5 px padding. Other
				// users get the theme text color, and their drawable is removed explicitly because
				// a recycled row may still carry the badge.
				if (item.isModeratorUser()) {
					holder.itemName.setTextColor(context.getResources()
							.getColor(R.color.moderator));
					holder.itemName.setCompoundDrawablesWithIntrinsicBounds(
							context.getResources().getDrawable(
									R.drawable.moderator), null, null, null);
					holder.itemName.setCompoundDrawablePadding(5);
				} else {
					holder.itemName
							.setTextColor(context.getResources()
									.getColor(
											Utils.getThemeInverseColor(context,
													"primary_text_content_color_theme")));
					holder.itemName.setCompoundDrawablesWithIntrinsicBounds(
							null, null, null, null);
				}

			}
		}
		// Visibility is set in every branch because a recycled view may come from row 0 with the
		// header still shown.
		if(popularUsers){
			if(position==0){
				holder.containerHeaderRow.setVisibility(View.VISIBLE);
			}else{
				holder.containerHeaderRow.setVisibility(View.GONE);
			}
		}else{
			holder.containerHeaderRow.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}

	@Override
	public int getCount() {
		// With no list the adapter reports zero rows, which is also its state after cleanAdapter.
		return list != null ? list.getCount() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself, not the profile; callers must look the profile up by
		// position.
		return position;
	}

	private static class ViewHolder {
		ImageView iconUserCommentsRow;
		TextView itemName;
		LinearLayout containerHeaderRow;
	}
	/**
	 * Method for clean the adapter and release its references
	 */
	public void cleanAdapter(){
		// Context is dropped first, then the captured list view is unbound, then the profile list
		// is cleared and released.
		context=null;
		unbindDrawables(container);
		container=null;
		if(list!=null){
			list.cleanList();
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
				// Recursion is depth first, so each child is unbound before its parent's children
				// are removed; removeAllViewsInLayout removes them without requesting a new
				// layout.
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
}
