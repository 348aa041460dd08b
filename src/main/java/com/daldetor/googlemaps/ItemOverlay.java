/*
 * Puts tappable markers on a Google Maps v1 MapView and reacts to taps with a details dialog.
 * addOverlay and clear change the item list and call populate, so the base ItemizedOverlay reads
 * items back through size and createItem. onTap uses the tapped index to pick an image and
 * attraction id, moves the map to the item, and fills a dialog that the constructors build once
 * and reuse. That dialog opens Street View through an ACTION_VIEW intent or, if allowed, the
 * attraction detail screen. draw can also paint a man bitmap at a fixed point.
 */
package com.daldetor.googlemaps;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetor.utils.AssetsUtils;
import com.daldetor.views.fragments.AttractionDetailFragmentActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.fennolin.guide.R;

import java.util.ArrayList;

public class ItemOverlay extends ItemizedOverlay {
	
	//Fields
	private final Context mContext;
	/**
	 * Backing list for createItem and size; an index here is the same index used into imagenes and
	 * IDAttraction.
	 */
	private ArrayList<OverlayItem> mOverlays=new ArrayList<OverlayItem>();
	/**
	 * Point where draw paints the man bitmap, only used when pintarMan is true.
	 */
	private GeoPoint punto=null;
	private ImageView attIcon;
	private TextView attCategoryDialog;
	private TextView attTextDialog;
	private boolean pintarMan;
	private ImageButton attButton;
	private ImageButton attButtonStreetView;
	private Dialog dialog;
	/**
	 * Asset image names matched to items by index; a null array or a null entry makes onTap show
	 * the iconaguide drawable.
	 */
	private String[] imagenes;
	private MapController mc;
	private Intent streetIntent;
	/**
	 * When true, showDialog hides the detail button instead of wiring it to loadAttraction.
	 */
	private boolean noMoreInfo;
	/**
	 * Attraction id for each item index, handed to loadAttraction from the dialog's detail button.
	 */
	private int[] IDAttraction;
	
	/**
	 * Variant with no per-item images, so every tap shows the default icon; mContext must be set
	 * before initDialog because the dialog is built from it.
	 */
	public ItemOverlay(Drawable marker,Context context,GeoPoint punto,boolean pintarMan,boolean mInfo,int[] idA,MapController mc) {
		// boundCenterBottom anchors the marker so the bottom centre of the drawable sits on each
		// item's point.
		super(boundCenterBottom(marker));

		this.mContext=context;
		this.punto=punto;
		initDialog();
		this.pintarMan=pintarMan;
		this.imagenes=null;
		streetIntent = new Intent(android.content.Intent.ACTION_VIEW);
		this.noMoreInfo=mInfo;
		this.IDAttraction=idA;
		this.mc=mc;
	}
	
	
	/**
	 * Same as the constructor above, but with per-item image names read through AssetsUtils on
	 * tap.
	 */
	public ItemOverlay(Drawable marker,Context context,GeoPoint punto,boolean pintarMan,String[] imagenes,boolean mInfo,int[] idA,MapController mc) {
		super(boundCenterBottom(marker));

		this.mContext=context;
		this.punto=punto;
		initDialog();
		this.pintarMan=pintarMan;
		this.imagenes=imagenes;
		streetIntent = new Intent(android.content.Intent.ACTION_VIEW);
		this.noMoreInfo=mInfo;
		this.IDAttraction=idA;
		this.mc=mc;
	}
	
	/**
	 * Context-free variant: initDialog is not called, so dialog stays null; detail info is turned
	 * off and every index maps to a single id 0.
	 */
	public ItemOverlay(Drawable marker,MapController mc) {
		super(boundCenterBottom(marker));

		this.mContext=null;
		this.punto=null;
		this.pintarMan=false;
		this.imagenes=null;
		this.noMoreInfo=true;
		streetIntent = new Intent(android.content.Intent.ACTION_VIEW);
		IDAttraction=new int[1];
		IDAttraction[0]=0;
		this.mc=mc;
	}
	
	//Shows a dialog with the item's description, a Street View button and,
	//unless disabled, a button to open the attraction detail.
	private void showDialog(String titulo,String text,Drawable d,final GeoPoint puntoItem,final int idAttraction){
		
		
		// Views are looked up again on each tap because the one dialog is reused, and these fields
		// are overwritten every time.
		attCategoryDialog=(TextView) dialog.findViewById(R.id.category_att_marker);
		attTextDialog=(TextView) dialog.findViewById(R.id.title_att_marker);
		attIcon=(ImageView)dialog.findViewById(R.id.icon_att_marker);
		attButton=(ImageButton) dialog.findViewById(R.id.button_att_marker);
		attButtonStreetView=(ImageButton) dialog.findViewById(R.id.button_att_street_view);
		
		attCategoryDialog.setText(text);
		// The title is shown in upper case; the snippet goes in the category view.
		attTextDialog.setText(titulo.toUpperCase());					
		attIcon.setImageDrawable(d);
		attButtonStreetView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				dialog.dismiss();
				// GeoPoint holds microdegrees, so dividing by 1E6 gives decimal degrees, for
				// example 40416775 becomes 40.416775.
				streetIntent.setData(Uri.parse("google.streetview:cbll="+puntoItem.getLatitudeE6()/1E6+","+puntoItem.getLongitudeE6()/1E6+"&cbp=1,180,,0,1.0"));
				// The dialog is already dismissed, so if no app can take the intent the exception
				// is only logged.
				try{
					mContext.startActivity(streetIntent);
					}catch(Exception e){
						Log.e("ERROR MAPS",e.toString());
					}
			}
		});
		
		
		// A new listener is set on each tap, so the button always opens the attraction that was
		// last tapped.
		if(noMoreInfo){
			attButton.setVisibility(View.GONE);
		}else{
			attButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					
					loadAttraction(idAttraction,titulo);
					
				}
			});
		}  							
		
	
		
		dialog.show();	
		
		
		
						
	}
		
	//Class responsible for open the Street View into the Google Maps application.
	public class StreetViewListener implements DialogInterface.OnClickListener{
		
		/**
		 * Decimal-degree coordinates used by onClick; setCoordenadas must be called first or both
		 * stay 0.0.
		 */
		private double lat;
		private double longi;
		private Intent streetIntent=new Intent(android.content.Intent.ACTION_VIEW);

		public void setCoordenadas(double latitud,double longitud){
			lat=latitud;
			longi=longitud;
		}

		/**
		 * Builds the same Street View URI as the dialog button, but from the stored decimal
		 * degrees.
		 */
		public void onClick(DialogInterface arg0, int arg1) {
			streetIntent.setData(Uri.parse("google.streetview:cbll="+lat+","+longi+"&cbp=1,180,,0,1.0"));
			try{
			mContext.startActivity(streetIntent);
			}catch(Exception e){
				Log.e("ERROR MAPS",e.toString());
			}
		}
		
	};
	
	//Method to add an overlay to the ArrayList and update the overlay
	//using populate()
	public void addOverlay(OverlayItem overlay) {
	    // populate must follow every change to the list so the base overlay re-reads size and
	    // createItem.
	    mOverlays.add(overlay);
	    populate();
	}
	
	//Method: Return an overlayItem from the array list based on its index.
	@Override
	protected OverlayItem createItem(int i) {
	  return mOverlays.get(i);
	}
	
	//Getter for ArrayList size.
	@Override
	public int size() {
	  return mOverlays.size();
	}
	
	/**
	 * Handles a tap on item i. It picks a drawable, animates the map to the item and opens the
	 * dialog. Returning true marks the tap as handled. imagenes, when not null, and IDAttraction
	 * must both have an entry for i.
	 */
	@Override
	protected boolean onTap(int i) {
		OverlayItem item=mOverlays.get(i);
		
		Drawable d;
		if(imagenes!=null && imagenes[i]!=null){
			d=AssetsUtils.getDrawable(mContext, imagenes[i]);
		}else{
			d=mContext.getResources().getDrawable(R.drawable.iconaguide);
		}
		
		// The map centres on the item while the dialog opens.
		mc.animateTo(item.getPoint());
		showDialog(item.getTitle(), item.getSnippet(),d,item.getPoint(),IDAttraction[i]);
		
		return true;
	}
	
	//Method: Clear ArrayList.
	public void clear() {
	    // Clearing also needs populate, or the overlay would keep drawing stale items.
	    mOverlays.clear();
	    populate();
	}
	
	//Draw method. Draws the overlay items and, if enabled, a man mark
	//on the given location.
	public boolean draw(Canvas canvas,MapView mapView,boolean shadow,long when) {
	    // The base draw paints the markers first, so the man bitmap is painted on top of them.
	    super.draw(canvas, mapView, shadow);
	    if(pintarMan){
	    	 Point screenPts = new Point();
	 	    // Converts the geographic point to screen pixels for this frame's projection.
	 	    mapView.getProjection().toPixels(punto, screenPts );
	 	    Drawable d=mContext.getResources().getDrawable(R.drawable.manshadow);
	 	   Bitmap bmp = BitmapFactory.decodeResource( mContext.getResources(), R.drawable.manshadow);
	 	       
	 	    // The bitmap's top-left corner is raised by the drawable's height so its bottom edge
	 	    // rests on the point: a point at (100,300) with height 48 draws from (100,252).
	 	    canvas.drawBitmap(bmp, screenPts.x, screenPts.y-d.getIntrinsicHeight(), null);
	    }
	    
	    return true;
	}
	
	private void initDialog(){
		//Init the dialog to show on tap.
		dialog=new Dialog(mContext);
		// The no-title feature is requested before setContentView, as Android requires.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customized_marker_dialog);
		dialog.setCancelable(true);
	}
	
	
	/**
	 * Opens AttractionDetailFragmentActivity with the attraction id under "id" and its name under
	 * "titulo".
	 */
	public void loadAttraction(int idAttraction,String name){
		Bundle b=new Bundle();
		b.putInt("id",idAttraction);
		b.putString("titulo", name);
		Intent newActivity = new Intent(mContext,AttractionDetailFragmentActivity.class);
		newActivity.putExtras(b);
		mContext.startActivity(newActivity);
	}

	
	
	

}
