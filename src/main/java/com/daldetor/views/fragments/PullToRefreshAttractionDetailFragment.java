/*
 * Shows the details of one attraction in a pull-to-refresh list and fills it either from the local
 * database or from a web service. The choice depends on a status flag in Preferences and on
 * whether the stored copy is more than 24 hours old. Web data is fetched on a background task and
 * written to the database through a cache object. If the fetch or the write fails, the code falls
 * back to the stored row. Once data is loaded, a sliding panel lists contact, schedule, price and
 * video entries, and tapping an entry opens the dialer, an email chooser or a viewer. Main-thread
 * callbacks and the background task share the fields attItem, rowAttDet, pTRLabel and loader, and
 * onDestroy nulls most of them.
 */
package com.daldetor.views.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.adapters.NewMoreInfoAttractionListBaseAdapter;
import com.daldetor.adapters.RowAttractionDetailPullToRefreshAdapter;
import com.daldetor.api.model.AttractionDetailParserJSON;
import com.daldetor.api.model.AttractionJSON;
import com.daldetor.cache.AttractionDetailCache;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.googleanalytics.GAApplication;
import com.daldetor.model.AttractionList;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.views.CategoryRelatedAttractionsDetail;
import com.daldetor.webservices.WSHttp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennolin.guide.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.RejectedExecutionException;

public class PullToRefreshAttractionDetailFragment extends SherlockListFragment {

	/**
	 * The running fetch task; replaced on every refresh and cancelled in
	 * cleanAttractionDetailFragment if it is not already cancelled.
	 */
	private GetDataTask loader;
	private Preferences prefs;
	private PullToRefreshListView pTRlistView;
	/**
	 * Formatted last-updated text pushed into the pull header whenever a refresh completes; stays
	 * null offline when no timestamp was ever stored.
	 */
	private String pTRLabel;
	private RowAttractionDetailPullToRefreshAdapter rowAttDet;
	/**
	 * Current detail data. It is written both from the background thread in doInBackground and
	 * from main-thread loads, and is released with cleanJSON before being replaced.
	 */
	private AttractionJSON attItem;

	private RelativeLayout linRoot;
	private aGuideDatabase bbdd;

	/**
	 * Only the id and name are stored, so onCreate reads the missing "showMenu" key as false and
	 * sets noShowMenu to false.
	 */
	public static PullToRefreshAttractionDetailFragment newInstance(int idAttraction, String title) {

		PullToRefreshAttractionDetailFragment myFragment = new PullToRefreshAttractionDetailFragment();

		Bundle args = new Bundle();

		args.putInt("idAttraction", idAttraction);

		args.putString("name", title);

		myFragment.setArguments(args);

		return myFragment;
	}

	private int idAttraction;
	private boolean noShowMenu = true;

	/**
	 * Row ids for the more-info panel, passed into the adapter and back through
	 * loadMoreInfoAction; the panel's row order does not follow these numbers.
	 */
	private final int DIRECTIONS_CONSTANT = 0;
	private final int PHONE_CONSTANT = 1;
	private final int EMAIL_CONSTANT = 2;
	private final int YOUTUBE_CONSTANT = 3;
	private final int URL_CONSTANT = 4;
	private final int PRICE_CONSTANT = 5;
	private final int CALENDAR_CONSTANT = 6;

	/**
	 * Retaining the instance keeps fields such as attItem and the adapter alive across
	 * configuration changes instead of rebuilding them.
	 */
	public PullToRefreshAttractionDetailFragment() {
		super();
		this.setHasOptionsMenu(true);
		this.setRetainInstance(true);
	}

	public boolean isNoShowMenu() {
		return noShowMenu;
	}

	public void setNoShowMenu(boolean noShowMenu) {
		this.noShowMenu = noShowMenu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The id is read but not used; every selection goes to the superclass.
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Music state lives in the adapter, so it is restored or paused only when an adapter
		// exists.
		if (rowAttDet != null)
			rowAttDet.restoreMusic();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (rowAttDet != null)
			rowAttDet.pauseMusic();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to attraction id 1 when the fragment was created without arguments.
		this.idAttraction = this.getArguments() != null ? this.getArguments().getInt("idAttraction") : 1;
		this.noShowMenu = this.getArguments() != null ? this.getArguments().getBoolean("showMenu") : true;

		GAApplication.sendFragmentSelectedToAnalytics("/Attractions", idAttraction, "/Detail");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the same root is later passed to initData and to the fetch
		// tasks to find the spinner and panel views.
		linRoot = (RelativeLayout) inflater.inflate(R.layout.new_pull_to_refresh_attraction_detail_ptr_list, null);

		return linRoot;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Data loading waits until the activity exists because the adapters, theme lookups and
		// database instance all need it.
		initData(linRoot);
	}

	private void initData(final RelativeLayout linRoot) {
		prefs = Preferences.getInstance(this.getActivity());
		bbdd = aGuideDatabase.getInstance(this.getActivity());

		pTRlistView = (PullToRefreshListView) linRoot.findViewById(R.id.ptr_list);
		pTRlistView.getRefreshableView().setVerticalFadingEdgeEnabled(false);
		pTRlistView.getRefreshableView().setCacheColorHint(0);
		pTRlistView.getRefreshableView().setVerticalScrollBarEnabled(false);

		pTRlistView.getLoadingLayoutProxy().setHeaderBackground(Utils.getThemeLayout(this.getSherlockActivity(), "list_selector2"));
		pTRlistView.getLoadingLayoutProxy().setLoadingDrawable(this.getSherlockActivity().getResources().getDrawable(Utils.getThemeDrawable(this.getSherlockActivity(), "ic_action_refresh")));
		// A manual pull always fetches from the web service, whatever the age of the stored data.
		pTRlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				initThread(linRoot);
			}
		});

		// Stored timestamp in milliseconds; for example, a value stored at 10:00 becomes stale
		// after 10:00 the next day, since 86400000 ms is 24 hours.
		long lastUpdated = bbdd.getLastUpdatedAttDet(idAttraction);
		long currentTime = System.currentTimeMillis();
		if (prefs.getStatus()) {

			// Comprovem si les dades tenen mes de 24 hores
			if ((currentTime - lastUpdated) > (86400000L)) {
				// The label is not set here; loadDataFromCache sets it after a successful store.
				loadDataFromWS();
			} else {
				// A zero timestamp means nothing was recorded, so the current time is shown and
				// written back as the last update.
				if (lastUpdated == 0) {
					pTRLabel = DateUtils.formatDateTime(this.getSherlockActivity(), currentTime, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
					updateLastUpdatedLabel(currentTime);
				} else
					pTRLabel = DateUtils.formatDateTime(this.getSherlockActivity(), lastUpdated, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);

				loadDataFromBD(idAttraction, prefs.getDefaultLanguage());
			}
		} else {
			// With the flag off, stored data is always used even if stale, and the label is only
			// set when a timestamp exists.
			if (lastUpdated != 0)
				pTRLabel = DateUtils.formatDateTime(this.getSherlockActivity(), lastUpdated, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);

			loadDataFromBD(idAttraction, prefs.getDefaultLanguage());
		}

	}

	/**
	 * Called from doInBackground; returns null when the response is null, which sends
	 * onPostExecute down the database fallback path.
	 */
	private AttractionJSON getAttDetailResponse(String resp) {
		AttractionJSON aItem = null;
		if (resp != null) {
			AttractionDetailParserJSON parser = new AttractionDetailParserJSON(resp, prefs.getDefaultLanguage());
			parser.parseAttractionDetailJSON();

			// Process parsed data
			aItem = parser.getAttractionJSON();
		}
		return aItem;
	}

	/**
	 * Opens a new detail screen only when the id exists locally; an unknown id does nothing.
	 */
	public void loadAttraction(int idAtt, String name) {

		if (bbdd.existsAttractionID(idAtt)) {
			final Bundle bundle = new Bundle();

			bundle.putInt("id", idAtt);
			bundle.putString("titulo", name);
			final Intent intent = new Intent(this.getActivity(), AttractionDetailFragmentActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Exactly one related attraction opens its detail directly. Zero or several open the category
	 * list screen with the category id, the current attraction id and the title.
	 */
	public void startCategoryListOrCategoryDetail(int idCat, int idAtt, String idioma, String nameSubCat) {
		AttractionList attList = bbdd.getDatosSubAttractionByCategoryList(idCat, idAtt, idioma);
		if (attList.getCount() == 1) {
			this.loadAttraction(attList.getAttractionItem(0).getId(), attList.getAttractionItem(0).getTitulo());
		} else {
			final Bundle bundleCatDetail = new Bundle();
			bundleCatDetail.putInt("IDCat", idCat);
			bundleCatDetail.putInt("id", idAtt);
			bundleCatDetail.putString("title_actionbar", nameSubCat);

			final Intent callCatDetail = new Intent(this.getActivity(), CategoryRelatedAttractionsDetail.class);
			callCatDetail.putExtras(bundleCatDetail);
			startActivity(callCatDetail);

		}
		attList.cleanList();
		attList = null;
	}

	public void restoreGallery(Intent data) {
		if (rowAttDet != null)
			rowAttDet.restoreGallery(data);
	}

	public void restorePanorama() {
		if (rowAttDet != null)
			rowAttDet.restorePanorama();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter must be cleaned before cleanAttractionDetailFragment nulls rowAttDet.
		if (rowAttDet != null)
			rowAttDet.cleanAdapter();
		cleanAttractionDetailFragment();
	}

	/**
	 * Cancelling with true also interrupts the background thread. Because prefs is nulled here, a
	 * later doInBackground sees prefs as null and returns without fetching.
	 */
	public void cleanAttractionDetailFragment() {
		if (loader != null) {
			if (!loader.isCancelled()) {
				this.loader.cancel(true);
				this.loader = null;
			}
		}
		prefs = null;
		bbdd = null;
		linRoot = null;
		rowAttDet = null;
	}

	/**
	 * Returns the flag from uploadAttractionDetailDB unchanged; a true value makes the caller
	 * reload from the database instead of trusting the fresh data.
	 */
	private boolean uploadCache(AttractionJSON datosAtt, long lastUpdated) {
		AttractionDetailCache attDetailCache = new AttractionDetailCache(this.getSherlockActivity().getApplicationContext(), idAttraction, datosAtt, lastUpdated);
		boolean error = attDetailCache.uploadAttractionDetailDB();
		attDetailCache.cleanAttractionDetailCache();
		attDetailCache = null;
		return error;
	}

	private void loadDataFromCache(AttractionJSON datosAtt) {
		// This runs from onPostExecute, so the fragment may already be detached; without an
		// activity nothing is stored or shown.
		if (this.getSherlockActivity() != null) {
			// The same timestamp is both written to the database and formatted into the header
			// label, so the two always agree.
			long lastUpdated = System.currentTimeMillis();
			boolean error = uploadCache(datosAtt, lastUpdated);
			if (error) {
				this.loadDataFromBD(idAttraction, prefs.getDefaultLanguage());
			} else {
				pTRLabel = DateUtils.formatDateTime(this.getSherlockActivity(), lastUpdated, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
				if (linRoot != null)
					loadData(attItem);
			}
		}
	}

	/**
	 * Shows the spinner, installs an empty adapter, loads the stored JSON for the given language
	 * and swaps in a filled adapter, then reveals the list and ends any running refresh.
	 */
	private void loadDataFromBD(int idAtt, String lang) {
		final ProgressBar pBar = (ProgressBar) linRoot.findViewById(R.id.activity_circle_progress_attraction_detail);
		if (pBar != null)
			pBar.setVisibility(View.VISIBLE);

		// bbdd may have been nulled by cleanup, so it is fetched again before use.
		if (bbdd == null)
			bbdd = aGuideDatabase.getInstance(this.getActivity());

		// Si ja existeix l'objecte JSON l'eliminem
		if (attItem != null) {
			attItem.cleanJSON();
			attItem = null;
		}

		rowAttDet = new RowAttractionDetailPullToRefreshAdapter(this.getSherlockActivity(), null, idAttraction);
		this.setListAdapter(rowAttDet);

		attItem = bbdd.getAttractionJSONDataMacroFromNM(idAtt, lang);
		loadData(attItem);

		if (pTRlistView != null) {
			pTRlistView.setVisibility(View.VISIBLE);
			pTRlistView.onRefreshComplete();
			pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);
		}
		if (pBar != null)
			pBar.setVisibility(View.GONE);
	}

	private void loadDataFromWS() {
		loader = new GetDataTask(idAttraction, prefs.getDefaultLanguage(), linRoot);
		try {
			// If the executor rejects the task, the exception is only printed and the list stays
			// empty.
			loader.execute();
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		}
		// An empty adapter is set right away so the list has an adapter while the task runs.
		rowAttDet = new RowAttractionDetailPullToRefreshAdapter(this.getSherlockActivity(), null, idAttraction);
		this.setListAdapter(rowAttDet);
	}

	private void loadData(AttractionJSON datosAtt) {
		if (datosAtt != null && this.getSherlockActivity() != null) {
			((AttractionDetailFragmentActivity) this.getSherlockActivity()).setAttrationJSONData(this.attItem);
			rowAttDet = new RowAttractionDetailPullToRefreshAdapter(this.getSherlockActivity(), datosAtt, idAttraction);
			this.setListAdapter(rowAttDet);
			loadMoreInfoData(linRoot);
		}
	}

	/**
	 * Starts a new fetch for the pull gesture and overwrites the loader reference without touching
	 * the existing adapter.
	 */
	private void initThread(final RelativeLayout relRoot) {
		loader = new GetDataTask(idAttraction, prefs.getDefaultLanguage(), relRoot);
		try {
			loader.execute();
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		}
	}

	private void updateLastUpdatedLabel(long time) {
		if (bbdd != null && prefs != null) {
			// Writes the time into the lastUpdatedAttDet column of the attraction row with this
			// id, which initData reads on the next start.
			bbdd.updateLastUpdatedPTRFromTable("attraction", "lastUpdatedAttDet", time, idAttraction);
		}
	}

	public AttractionJSON getAttractionJSON() {
		return attItem;
	}

	/**
	 * The id, language and root view are captured when the task is created, so later changes to
	 * the fragment's fields do not affect a running fetch.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, AttractionJSON> {

		private int idAtt;
		private String lang;
		private RelativeLayout linRoot;
		private ProgressBar pBar;

		public GetDataTask(int idAtt, String lang, RelativeLayout linRoot) {
			this.idAtt = idAtt;
			this.lang = lang;
			this.linRoot = linRoot;
		}

		@Override
		protected void onPreExecute() {
			// The list is hidden and the spinner shown only when a root was given; otherwise pBar
			// stays null and later callbacks skip it.
			if (linRoot != null) {
				this.pBar = (ProgressBar) linRoot.findViewById(R.id.activity_circle_progress_attraction_detail);
				if (pBar != null)
					pBar.setVisibility(View.VISIBLE);
				if (pTRlistView != null)
					pTRlistView.setVisibility(View.GONE);
			}
		}

		@Override
		protected AttractionJSON doInBackground(Void... args) {
			// If the flag is off or prefs has been nulled, the task cancels itself, so onCancelled
			// runs instead of onPostExecute.
			if (prefs != null && prefs.getStatus()) {
				try {
					String resp = WSHttp.getAttractionDetailJSON(prefs.getIdGuide(), lang, idAtt);
					attItem = getAttDetailResponse(resp);
					return attItem;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				this.cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(AttractionJSON result) {
			if (!this.isCancelled()) {
				// On a null result, a toast is shown only when the flag is on, the old data is
				// dropped and the stored record is loaded if it exists; otherwise the list stays
				// empty.
				if (result == null) {
					if (prefs != null && prefs.getStatus() && getActivity() != null)
						Toast.makeText(getActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();

					rowAttDet = new RowAttractionDetailPullToRefreshAdapter(getSherlockActivity(), null, idAttraction);
					setListAdapter(rowAttDet);
					// Si ja existeix l'objecte JSON l'eliminem
					if (attItem != null) {
						attItem.cleanJSON();
						attItem = null;
					}

					if (bbdd.existsAttractionID(idAtt)) {
						attItem = bbdd.getAttractionJSONDataMacroFromNM(idAtt, lang);
						loadData(attItem);
					}
				} else {
					loadDataFromCache(result);
				}
				if (pTRlistView != null) {
					pTRlistView.setVisibility(View.VISIBLE);
					pTRlistView.onRefreshComplete();
					pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);
				}
				if (pBar != null)
					pBar.setVisibility(View.GONE);
				super.onPostExecute(result);
			}
		}

		/**
		 * Restores the list and stops the refresh indicator, the same as the end of onPostExecute,
		 * so a cancelled pull does not leave the list hidden.
		 */
		@Override
		protected void onCancelled() {
			if (pTRlistView != null) {
				pTRlistView.setVisibility(View.VISIBLE);
				pTRlistView.onRefreshComplete();
				pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);
			}
			if (pBar != null)
				pBar.setVisibility(View.GONE);
		}
	}

	private void listMoreInfo(final View linRoot, final String[] moreInfo, final int photos[], final int ids[]) {
		final SlidingUpPanelLayout layout = (SlidingUpPanelLayout) linRoot.findViewById(R.id.sliding_layout);
		// A fade color of 0 removes the dimming over the content when the panel is open.
		layout.setCoveredFadeColor(0);

		LinearLayout labelContainer = (LinearLayout) linRoot.findViewById(R.id.container_attraction_detail_masinfo_list);
		labelContainer.setVisibility(View.VISIBLE);
		// The empty listener makes the container clickable, so taps on it are consumed and do not
		// reach views behind it.
		labelContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		LinearLayout handleContainer = (LinearLayout) linRoot.findViewById(R.id.container_handle_masinfo_list);
		final ImageView label = (ImageView) handleContainer.findViewById(R.id.handle);
		layout.setDragView(handleContainer);
		// The collapsed panel is exactly as tall as the handle image; without a drawable the
		// library's default height is kept.
		if (label.getDrawable() != null) {
			int heightHandler = label.getDrawable().getIntrinsicHeight();
			layout.setPanelHeight(heightHandler);
		}
		layout.collapsePanel();
		layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
			}

			@Override
			public void onPanelExpanded(View panel) {
				if (label != null) {
					// The handle icon is swapped so it always shows the action that the next drag
					// will perform.
					label.setImageResource(R.drawable.collapse_more_info);
				}
			}

			@Override
			public void onPanelCollapsed(View panel) {
				if (label != null)
					label.setImageResource(R.drawable.expaned_more_info);
			}

			@Override
			public void onPanelAnchored(View panel) {

			}

			@Override
			public void onPanelHidden(View panel) {
			}
		});
		ListView listView = (ListView) layout.findViewById(R.id.attraction_detail_masinfo_list);
		NewMoreInfoAttractionListBaseAdapter newMoreInfoAdapter = new NewMoreInfoAttractionListBaseAdapter(this.getSherlockActivity(), moreInfo, photos, ids);
		listView.setAdapter(newMoreInfoAdapter);

		if (pTRlistView != null)
			pTRlistView.invalidate();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The clicked position indexes ids, which was built in the same order as the
				// labels, so each row dispatches its own action.
				loadMoreInfoAction(ids[arg2]);
			}
		});
	}

	/**
	 * Works in two passes: first it sets flags and counts the present fields to size the arrays,
	 * then it fills them in display order: address, phone, email, web, schedules, rates, video.
	 */
	private void loadMoreInfoData(View linRoot) {

		boolean hasAddress = false, hasPhone = false, hasEmail = false, hasVideo = false, hasUrl = false, hasRates = false, hasSchedules = false;
		int count = 0;
		if (attItem != null) {
			if (attItem.getAddress() != null) {
				String temp = attItem.getAddress().trim();
				if (!temp.equals("")) {
					hasAddress = true;
					count++;
				}
			}
			if (attItem.getPhone() != null) {
				String temp = attItem.getPhone().trim();
				// Unlike the other fields, a phone counts unless it is exactly "-", so an empty
				// phone still adds a row.
				if (!temp.equals("-")) {
					hasPhone = true;
					count++;
				}
			}
			if (attItem.getEmail() != null) {
				String temp = attItem.getEmail().trim();
				if (!temp.equals("")) {
					hasEmail = true;
					count++;
				}
			}

			if (attItem.getVideoUrl() != null) {
				String temp = attItem.getVideoUrl().trim();
				if (!temp.equals("")) {
					hasVideo = true;
					count++;
				}
			}
			if (attItem.getUrl() != null) {
				String temp = attItem.getUrl().trim();
				if (!temp.equals("")) {
					hasUrl = true;
					count++;
				}
			}

			// Rates and schedules count only when the first entry has a value.
			if (attItem.getRates() != null && attItem.getRates().getCount() > 0 && attItem.getRates().getRateItem(0).getAdmission() != null) {
				hasRates = true;
				count++;
			}

			if (attItem.getSchedules() != null && attItem.getSchedules().getCount() > 0 && attItem.getSchedules().getScheduleJSON(0).getDate() != null) {
				hasSchedules = true;
				count++;
			}

		}
		int photos[] = new int[count];
		String moreInfo[] = new String[count];
		int ids[] = new int[count];

		// Reset so count now serves as the write index into the arrays.
		count = 0;
		if (hasAddress) {
			ids[count] = DIRECTIONS_CONSTANT;
			photos[count] = Utils.getThemeDrawable(this.getSherlockActivity(), "ic_action_directions");
			moreInfo[count] = this.getSherlockActivity().getResources().getString(R.string.direccion);
			count++;
		}

		if (hasPhone) {
			ids[count] = PHONE_CONSTANT;
			photos[count] = Utils.getThemeDrawable(this.getSherlockActivity(), "ic_action_call");
			moreInfo[count] = this.getSherlockActivity().getResources().getString(R.string.telefono);
			count++;
		}
		if (hasEmail) {
			ids[count] = EMAIL_CONSTANT;
			photos[count] = Utils.getThemeDrawable(this.getSherlockActivity(), "ic_action_email");
			moreInfo[count] = "Email";
			count++;
		}
		if (hasUrl) {
			ids[count] = URL_CONSTANT;
			photos[count] = Utils.getThemeDrawable(this.getSherlockActivity(), "ic_action_web_site");
			moreInfo[count] = this.getSherlockActivity().getResources().getString(R.string.irA);
			count++;
		}
		if (hasSchedules) {
			ids[count] = CALENDAR_CONSTANT;
			photos[count] = Utils.getThemeDrawable(this.getSherlockActivity(), "ic_action_go_to_today");

			// Dates and times are paired by index, so horas must be at least as long as dias. For
			// example, {"Mon","Tue"} and {"9-17","10-14"} give "Mon  -  9-17\nTue  -  10-14".
			String[] dias = attItem.getSchedules().getScheduleJSONDates();
			String[] horas = attItem.getSchedules().getScheduleJSONTimes();

			String horaris = "";
			for (int i = 0; i < dias.length; i++) {
				horaris += dias[i] + "  -  ";
				horaris += horas[i];
				if (i != dias.length - 1)
					horaris += "\n";
			}
			moreInfo[count] = horaris;
			count++;
		}
		if (hasRates) {
			ids[count] = PRICE_CONSTANT;
			photos[count] = Utils.getThemeDrawable(this.getSherlockActivity(), "ic_action_labels");

			// Prices are joined with newlines, with none after the last one, so the row shows one
			// price per line.
			String[] rates = attItem.getRates().getAdmissionPrice();
			String preus = "";
			for (int i = 0; i < rates.length; i++) {
				preus += rates[i];
				if (i != rates.length - 1)
					preus += "\n";
			}
			moreInfo[count] = preus;
			count++;
		}
		if (hasVideo) {
			// Video is always the last slot, so count is not advanced after it.
			ids[count] = YOUTUBE_CONSTANT;
			photos[count] = Utils.getThemeDrawable(this.getSherlockActivity(), "ic_action_play_over_video");
			moreInfo[count] = "Youtube";
		}

		// The panel is set up only when at least one row exists; otherwise it keeps its layout
		// defaults.
		if (photos.length > 0)
			listMoreInfo(linRoot, moreInfo, photos, ids);
	}

	private void loadMoreInfoAction(int option) {
		// The directions, price and schedule rows do nothing when tapped; only phone, email, video
		// and web launch an intent.
		switch (option) {
		case DIRECTIONS_CONSTANT:
			break;
		case PHONE_CONSTANT:
			callNumber(attItem.getPhone());
			break;
		case EMAIL_CONSTANT:
			sendEmail(attItem.getEmail());
			break;
		case YOUTUBE_CONSTANT:
			openVideoYoutube(attItem.getVideoUrl());
			break;
		case URL_CONSTANT:
			openBrowser(attItem.getUrl());
			break;
		}
	}

	private void sendEmail(String urlEmail) {
		if (prefs.getStatus()) {
			// The address goes in the EXTRA_EMAIL array, and a chooser lets the user pick the mail
			// app; with the flag off, prefs.messageError runs instead.
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			String[] recipients = new String[]{ urlEmail };
			emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
			emailIntent.setType("text/plain");
			this.getSherlockActivity().startActivity(Intent.createChooser(emailIntent, "Email"));
			emailIntent = null;
			recipients = null;
		} else {
			prefs.messageError();
		}
	}

	private void openVideoYoutube(String youtubeID) {
		if (prefs.getStatus()) {
			if (youtubeID != null) {
				String url = youtubeID;
				if (!youtubeID.startsWith("http://") && !youtubeID.startsWith("https://"))
					url = "http://" + youtubeID;

				Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				this.getActivity().startActivity(Intent.createChooser(videoIntent, "Video"));
				videoIntent = null;
				url = null;
			}
		} else {
			prefs.messageError();
		}
	}

	private void callNumber(String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in. Unlike the other actions,
		// it does not check the status flag.
		String uri = "tel:" + phone;
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
		this.getSherlockActivity().startActivity(Intent.createChooser(intent, this.getSherlockActivity().getText(R.string.telefono)));
		uri = null;
		intent = null;
	}

	private void openBrowser(String url) {
		if (prefs.getStatus()) {
			if (Uri.parse(url).getScheme() == null)
				url = "http://" + url;
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			this.getSherlockActivity().startActivity(browserIntent);
			browserIntent = null;
		} else {
			prefs.messageError();
		}
	}
}
