/*
 * Builds the variable list of an attraction's detail screen. The constructor decides once which
 * rows exist and in what order, storing a row kind for each position in rows, and getView
 * dispatches on that kind. Images, description and audio each have their own view type, while
 * panorama, indoor maps, related categories and share all reuse one option row whose click goes to
 * onOptionClick. The hosting screen calls restoreGallery, restorePanorama, restoreMusic and
 * pauseMusic as it returns and pauses, and calls cleanAdapter at the end, which also closes the
 * audio player.
 */
package com.daldetor.adapters;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.daldetor.adapters.efficientloader.ExternalBitmapWorkerTask;
import com.daldetor.adapters.efficientloader.MemoryLruCache;
import com.daldetor.api.model.AttractionJSON;
import com.daldetor.customdialog.AudioPlayerLayout;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.handlechanges.GalleryImages;
import com.daldetor.memory.MemoryCache;
import com.daldetor.model.CategoryList;
import com.daldetor.model.MapList;
import com.daldetor.model.PanoramaItem;
import com.daldetor.model.PanoramaList;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.views.OnlinePanoramaActivity;
import com.daldetor.views.fragments.AttractionDetailFragmentActivity;
import com.daldetor.views.fragments.LocalIndoorMapsSherlockActivity;
import com.daldetor.views.fragments.PullToRefreshAttractionDetailFragment;
import com.fennolin.guide.R;
import com.meltanix.tut.LoaderImageView;
import com.meltanix.tut.SimpleLoaderImageView;

import java.util.ArrayList;

/**
 * The rows of an attraction's detail: its photos (a tap shows the photo full screen, with zoom),
 * its description with the guide's CSS, its audio guide, its panorama, its indoor maps, its
 * related attractions by category and sharing it. A null attraction gives no rows.
 */
public class RowAttractionDetailPullToRefreshAdapter extends BaseAdapter {

	/** Request code of the panorama; its result hands the panorama row back. */
	public static final int REQUEST_PANORAMA = 20;

	/**
	 * These are the row kinds stored in rows, not positions, since optional rows may be absent and
	 * shift every later row up.
	 */
	private static final int ROW_IMAGES = 0, ROW_DESCRIPTION = 1, ROW_AUDIO = 2, ROW_PANORAMA = 3, ROW_MAPS = 4,
			ROW_RELATED = 5, ROW_SHARE = 6;
	/**
	 * Fixes the order of the six cube faces. The panorama's url array follows this order, so a
	 * face that is missing leaves a null in its slot.
	 */
	private static final String[] PANORAMA_SIDES = { PanoramaItem.PANORAMA_FRONT, PanoramaItem.PANORAMA_BACK,
			PanoramaItem.PANORAMA_LEFT, PanoramaItem.PANORAMA_RIGHT, PanoramaItem.PANORAMA_TOP, PanoramaItem.PANORAMA_BOTTOM };

	private SherlockFragmentActivity context;
	private AttractionJSON attraction;
	private int idAttraction;
	private String lang;
	private Preferences prefs;
	private aGuideDatabase bd;
	private LayoutInflater mInflater;
	/**
	 * Holds one row kind per list position; getCount is its size, and a null attraction leaves it
	 * empty.
	 */
	private final ArrayList<Integer> rows = new ArrayList<Integer>();
	/**
	 * These two lists run parallel to the ROW_RELATED entries of rows, in the same order, so the
	 * n-th related row reads index n of both.
	 */
	private final ArrayList<Integer> relatedIds = new ArrayList<Integer>();
	private final ArrayList<String> relatedNames = new ArrayList<String>();
	private GalleryImages gallery;
	private AudioPlayerLayout audioPlayer;
	/**
	 * Set when a panorama launch begins and cleared only by restorePanorama, so repeated taps
	 * while the faces are loading start one activity.
	 */
	private boolean panoStarted;

	public RowAttractionDetailPullToRefreshAdapter(SherlockFragmentActivity context, AttractionJSON attraction, int idAttraction) {
		this.context = context;
		this.attraction = attraction;
		this.idAttraction = idAttraction;
		this.prefs = Preferences.getInstance(context);
		this.lang = prefs.getDefaultLanguage();
		this.bd = aGuideDatabase.getInstance(context);
		this.mInflater = LayoutInflater.from(context);
		// Rows are added in this order: images when there is at least one photo, then the
		// description always, then audio, panorama and maps when the database has them, then one
		// row per related category, then share always. An attraction with nothing optional
		// therefore has exactly two rows.
		if (attraction != null) {
			// A missing media list becomes an empty array, so gallery is set for any non-null
			// attraction even when there is no images row.
			String[] images = attraction.getMedias() != null ? attraction.getMedias().getMediasItemUrls() : new String[0];
			gallery = new GalleryImages(0, images, MemoryCache.getInstance(context).getMemoryCache());
			if (images.length > 0) {
				rows.add(ROW_IMAGES);
			}
			rows.add(ROW_DESCRIPTION);
			if (bd.existsAudios(idAttraction, lang)) {
				rows.add(ROW_AUDIO);
			}
			if (bd.existPanoramaFromAttraction(idAttraction)) {
				rows.add(ROW_PANORAMA);
			}
			if (bd.existsMapsFromAttraction(idAttraction)) {
				rows.add(ROW_MAPS);
			}
			if (bd.existsSubAttractionsCategoriesFromAttraction(idAttraction, lang)) {
				CategoryList related = bd.getSubAttractionsCategoriesFromAttraction(idAttraction, lang);
				// Related rows are appended back to back. That is what lets later code turn a
				// position into a related index by subtracting the position of the first related
				// row.
				for (int i = 0; i < related.getCount(); i++) {
					rows.add(ROW_RELATED);
					relatedIds.add(related.getCategoryItem(i).getId());
					relatedNames.add(related.getCategoryItem(i).getTitulo());
				}
			}
			rows.add(ROW_SHARE);
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns (0 to 3), so that a recycled view always
		// has the layout its row kind expects.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		switch (rows.get(position)) {
		case ROW_IMAGES:
			return 0;
		case ROW_DESCRIPTION:
			return 1;
		case ROW_AUDIO:
			return 2;
		// Panorama, maps, related and share all use the option layout, so they share a single
		// type.
		default:
			return 3;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		switch (rows.get(position)) {
		case ROW_IMAGES:
			return getImagesView(convertView);
		case ROW_DESCRIPTION:
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_attraction_detail_description, null);
			}
			// Uses the stored item CSS, or the theme default when none is stored. A null
			// description renders as an empty body.
			String css = prefs.getItemCSS() != null ? prefs.getItemCSS() : Utils.getThemeCSSItemDesc();
			String description = attraction.getDescription() != null ? attraction.getDescription() : "";
			((WebView) convertView.findViewById(R.id.webview_detail_description)).loadDataWithBaseURL(null,
					"<html><head><style>" + css + "</style></head><body>" + description + "</body></html>", "text/html", "utf-8", null);
			return convertView;
		case ROW_AUDIO:
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_attraction_detail_audio, null);
			}
			LinearLayout container = (LinearLayout) convertView.findViewById(R.id.container_audio_detail);
			// One player lives for the whole adapter. When the list recreates the audio row,
			// restorePlayer moves that player into the new container instead of creating a second
			// one.
			if (audioPlayer == null) {
				audioPlayer = new AudioPlayerLayout(context, container, idAttraction, lang);
			} else {
				audioPlayer.restorePlayer(context, container);
			}
			return convertView;
		default:
			return getOptionView(position, convertView);
		}
	}

	private View getImagesView(View convertView) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_attraction_detail_images, null);
		}
		LinearLayout strip = (LinearLayout) convertView.findViewById(R.id.container_images_detail);
		// A recycled images row still holds the previous thumbnails. Clearing it first keeps the
		// strip from growing on every bind.
		strip.removeAllViews();
		// Each thumbnail is a 120 dp square, converted to pixels for the device's density.
		int size = Utils.dipsToPixels(context, 120);
		String[] images = gallery.getImages();
		for (int i = 0; i < images.length; i++) {
			// Copied into a final local so that each click listener keeps its own photo index.
			final int index = i;
			SimpleLoaderImageView loader = new SimpleLoaderImageView(context, null, size, size, gallery.getmCache());
			strip.addView(loader, new LinearLayout.LayoutParams(size, size));
			loader.setImageDrawable(images[i]);
			loader.getImageView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showImage(index);
				}
			});
		}
		return convertView;
	}

	/**
	 * The photo at index on the whole screen, zoomable.
	 */
	private void showImage(int index) {
		// The gallery's current image is updated before the dialog appears, so its state names the
		// photo on screen.
		gallery.setCurrentImage(index);
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		// The viewer is sized to the full display in pixels and reads through the same cache as
		// the thumbnails.
		LoaderImageView loader = new LoaderImageView(context, null, width, height, gallery.getmCache());
		dialog.setContentView(loader);
		loader.setImageDrawable(gallery.getImages()[index]);
		dialog.show();
	}

	private View getOptionView(final int position, View convertView) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_featured, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text1_features);
		// Color, hidden second text and arrow are reapplied on every bind, so any recycled option
		// row is fully reset whatever kind it showed before.
		text.setTextColor(prefs.getPrimaryTextColor());
		convertView.findViewById(R.id.text2_features).setVisibility(View.GONE);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon_features);
		((ImageView) convertView.findViewById(R.id.arrow_features)).setImageResource(Utils.getThemeDrawable(context, "ic_navigation_next_item"));
		final int row = rows.get(position);
		switch (row) {
		case ROW_PANORAMA:
			text.setText(R.string.detail_panorama);
			icon.setImageResource(Utils.getThemeDrawable(context, "ic_action_switch_camera"));
			break;
		case ROW_MAPS:
			text.setText(R.string.indoor_maps);
			icon.setImageResource(Utils.getThemeDrawable(context, "ic_action_make_available_offline"));
			break;
		case ROW_RELATED:
			// Example: with rows [IMAGES, DESCRIPTION, AUDIO, RELATED, RELATED, SHARE], position 4
			// minus the first related position 3 gives relatedNames index 1.
			text.setText(relatedNames.get(position - rows.indexOf(ROW_RELATED)));
			icon.setImageResource(Utils.getThemeDrawable(context, "ic_action_view_as_list"));
			break;
		default:
			text.setText(R.string.detail_share);
			icon.setImageResource(Utils.getThemeDrawable(context, "ic_action_labels"));
			break;
		}
		// Each bind installs a new listener, so a recycled row acts on its current row kind and
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOptionClick(row, position);
			}
		});
		return convertView;
	}

	private void onOptionClick(int row, int position) {
		switch (row) {
		case ROW_PANORAMA:
			if (!panoStarted) {
				PanoramaList sides = bd.getPanoramaSidesFromAttraction(idAttraction);
				// Example: if the database has no top face, urls[4] stays null. It is skipped
				// while loading but is still passed in the extra.
				final String[] urls = new String[PANORAMA_SIDES.length];
				for (int i = 0; i < urls.length; i++) {
					PanoramaItem side = sides.getPanoramaItemFromSide(PANORAMA_SIDES[i]);
					urls[i] = side != null ? side.getExternalURL() : null;
				}
				panoStarted = true;
				// The panorama takes its faces from the memory cache, so the sides are loaded
				// there first.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// Runs off the main thread and fetches each existing face into the shared
						// memory cache before the activity opens.
						MemoryLruCache memCache = MemoryCache.getInstance(context).getMemoryCache();
						for (String url : urls) {
							if (url != null) {
								ExternalBitmapWorkerTask.loadBitmap(context, url, memCache);
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Starts only after every face has been attempted. It uses
						// startActivityForResult with REQUEST_PANORAMA so the return can be
						// matched to this row.
						Intent panorama = new Intent(context, OnlinePanoramaActivity.class);
						panorama.putExtra("idAtt", idAttraction);
						panorama.putExtra("sides", urls);
						context.startActivityForResult(panorama, REQUEST_PANORAMA);
					}
				}.execute();
			}
			break;
		case ROW_MAPS:
			// Maps are read from the database on each tap. Paths and ids go into parallel extras,
			// with the attraction name as the title.
			MapList maps = bd.getMapsFromAttraction(idAttraction);
			Intent indoor = new Intent(context, LocalIndoorMapsSherlockActivity.class);
			indoor.putExtra("maps", maps.getMapItemPaths());
			indoor.putExtra("idsMapas", maps.getIDsMaps());
			indoor.putExtra("titulo", attraction.getName());
			context.startActivity(indoor);
			break;
		case ROW_RELATED:
			// Uses the same offset rule as getOptionView to turn the position into a related
			// category.
			int index = position - rows.indexOf(ROW_RELATED);
			PullToRefreshAttractionDetailFragment detail = (PullToRefreshAttractionDetailFragment) context
					.getSupportFragmentManager().findFragmentByTag(AttractionDetailFragmentActivity.TAG_DETAIL);
			// If no detail fragment is found under its tag, the tap does nothing.
			if (detail != null) {
				detail.startCategoryListOrCategoryDetail(relatedIds.get(index), idAttraction, lang, relatedNames.get(index));
			}
			break;
		default:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, attraction.getName());
			// The shared text is the name alone when the url is null or empty; otherwise it is the
			// name, a space and the url.
			share.putExtra(Intent.EXTRA_TEXT, attraction.getName()
					+ (attraction.getUrl() != null && attraction.getUrl().length() > 0 ? " " + attraction.getUrl() : ""));
			context.startActivity(Intent.createChooser(share, context.getString(R.string.detail_share)));
			break;
		}
	}

	/**
	 * Back from the gallery: shows the photo the result names ("currentImage").
	 */
	public void restoreGallery(Intent data) {
		// A missing result, or one without currentImage, leaves the current photo unchanged, as
		// does a call after cleanAdapter.
		if (gallery != null && data != null && data.hasExtra("currentImage")) {
			gallery.setCurrentImage(data.getIntExtra("currentImage", 0));
		}
	}

	/**
	 * Back from the panorama: its row may start it again.
	 */
	public void restorePanorama() {
		panoStarted = false;
	}

	public void restoreMusic() {
		// Rebinding the rows makes the audio row call restorePlayer with its container again.
		notifyDataSetChanged();
	}

	public void pauseMusic() {
		// Does nothing when the audio row has never been shown.
		if (audioPlayer != null) {
			audioPlayer.pausePlayer();
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Method for clean the adapter and release its references
	 */
	public void cleanAdapter() {
		// The player is closed first, because once its reference is cleared the adapter can no
		// longer reach it.
		if (audioPlayer != null) {
			audioPlayer.closePlayer();
			audioPlayer = null;
		}
		context = null;
		attraction = null;
		mInflater = null;
		prefs = null;
		bd = null;
		gallery = null;
	}
}
