/*
 * Responds to taps on map markers by centring the map on the tapped item and showing one reusable
 * dialog with the item's snippet, its upper-cased title and an icon loaded through the memory
 * cache. The attraction id, image string and more-info flag are fixed per listener, so all items
 * handled by one instance share them. Unless hidden, the dialog's button opens the attraction
 * detail activity for that id.
 */
package com.daldetor.osmdroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetor.adapters.efficientloader.ExternalBitmapWorkerTask;
import com.daldetor.memory.MemoryCache;
import com.daldetor.store.Preferences;
import com.daldetor.views.fragments.AttractionDetailFragmentActivity;
import com.fennolin.guide.R;

import org.osmdroid.views.MapController;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class MyItemGestureListener<T extends OverlayItem> implements ItemizedIconOverlay.OnItemGestureListener<T> {
	private Context context;
	private Dialog dialog;
	private TextView attCategoryDialog;
	private TextView attTextDialog;
	private ImageView attIcon;
	private ImageButton attButton;
	private ImageButton attButtonStreetView;
	private boolean noMoreInfo;
	private int IDAttraction;
	private Preferences prefs;
	private MapController mc;
	private String imagenes;
	
	
	public MyItemGestureListener(Context cntxt, String imgs, boolean mInfo, int idA, MapController mc) {
		this.context = cntxt;
		// context must be assigned first because initDialog builds the dialog from it.
		this.initDialog();
		imagenes=imgs;
		noMoreInfo = mInfo;
		IDAttraction = idA;
		this.mc = mc;
		prefs = Preferences.getInstance(cntxt);
	}
	
	@Override
	public boolean onItemSingleTapUp(int index, T item) {
		T oI = item;
		Drawable d = this.context.getResources().getDrawable(R.drawable.iconaguide);
		// The map starts animating to the item before the dialog opens; returning true marks the
		// tap handled.
		mc.animateTo(item.getPoint());
		showDialog(oI.getTitle(), oI.getSnippet(), d, IDAttraction);
		return true;
	}

	@Override
	public boolean onItemLongPress(int index, T item) {
		return true;		
	}
	
	
	private void showDialog(final String titulo, String text, Drawable d, final int idAttraction) {
		// The views are looked up on every tap, but they belong to the same dialog each time.
		attCategoryDialog = (TextView) dialog.findViewById(R.id.category_att_marker);
		attTextDialog = (TextView) dialog.findViewById(R.id.title_att_marker);
		attIcon = (ImageView) dialog.findViewById(R.id.icon_att_marker);
		attButton = (ImageButton) dialog.findViewById(R.id.button_att_marker);
		attButtonStreetView = (ImageButton) dialog.findViewById(R.id.button_att_street_view);
		// The snippet goes into the category view; a null title leaves the title view's previous
		// text.
		attCategoryDialog.setText(text);
		if (titulo != null)	{
			attTextDialog.setText(titulo.toUpperCase());
		}

		//MODO MEMORY CACHING
		ExternalBitmapWorkerTask.loadIcon(context, attIcon, imagenes, MemoryCache.getInstance((Activity)context).getMemoryCache(),prefs.isIconShapeTypeCircle());
		// The icon call casts context to Activity, so the listener must be built with an Activity;
		// the street view button is always hidden.
		attButtonStreetView.setVisibility(View.GONE);
		if (noMoreInfo) {
			attButton.setVisibility(View.GONE);
		} else {
			// Each tap installs a new click listener that replaces the previous one; an id of -1
			// makes the button do nothing.
			attButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (idAttraction != -1){
						loadAttraction(idAttraction,titulo);
					}					
				}
			});
		}
		dialog.show();
	}

	public void loadAttraction(int idAttraction, String name) {
		// The id is put under the key "id" and the name under "titulo" in the extras.
		Bundle bundle = new Bundle();
		bundle.putInt("id", idAttraction);
		bundle.putString("titulo", name);
		final Intent intent = new Intent(context, AttractionDetailFragmentActivity.class);
		intent.putExtras(bundle);
	    context.startActivity(intent);			
	}
	
	private void initDialog() {
		// Built once, with no title bar, the marker layout as content and dismissal by the back
		// key allowed.
		dialog = new Dialog(context);      	      
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customized_marker_dialog);
		dialog.setCancelable(true);
	}
}
